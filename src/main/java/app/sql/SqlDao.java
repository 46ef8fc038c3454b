package app.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import midavia.sdaresthttp.dto.ColMetaDTO;
import midavia.sdaresthttp.dto.QueryResponseDTO;
import midavia.sdaresthttp.dto.RowResponseDTO;
import midavia.sdaresthttp.model.IndexInfo;

/**
 * Data access over a JDBC connection supplied by the caller. The shown implementation closes its
 * own statements and result sets but never the connection. Paged queries count every row but keep
 * only the requested page. Single-row queries return null values when nothing matches and throw
 * SQLException on a second row. Parameters bind in list order to the 1-based placeholders. A null
 * or empty list runs the sql without binding.
 */
public interface SqlDao extends SequenceProvider {

    /**
     * @param maxRows - 0 as No limit
     *
     * @see PreparedStatement#executeUpdate()
     * @see PreparedStatement#setMaxRows(int)
     */
    int executeUpdate(Connection conn, String sql, List<Object> params, Integer maxRows) throws SQLException;

    /**
     * @param pattern - null for all as wildcard
     *
     * @see DatabaseMetaData#getTables(String, String, String, String[])
     */
    List<String> listTables(Connection conn, String pattern) throws SQLException;

    /**
     * @param pattern - null for all as wildcard
     *
     * @see DatabaseMetaData#getIndexInfo(String, String, String, boolean, boolean)
     */
    List<IndexInfo> listIndexes(Connection conn, String pattern, String tableName) throws SQLException;

    /**
     * @param pageSize - 0 or less returns all rows without paging
     *
     * @see Statement#executeQuery(String)
     * @see Statement#setMaxRows(int)
     */
    QueryResponseDTO queryPage(Connection conn, String querySql,
            Integer pageNumber, Integer pageSize) throws SQLException;

    /**
     * Queries a single row; more than one row is an error.
     */
    RowResponseDTO queryOne(Connection conn, String sql,
            List<Object> params) throws SQLException;



    /**
     * Queries a single row; more than one row is an error.
     *
     * @param binaryType - "bytes" reads binary columns as bytes, otherwise as text
     */
    RowResponseDTO queryOneWithType(Connection conn, String sql, List<Object> params,
            String binaryType) throws SQLException;

    /**
     * @see PreparedStatement#executeUpdate()
     */
    int executeUpdateDefault(Connection conn, String sql, List<Object> params) throws SQLException;

    /**
     * @see DatabaseMetaData#getColumns(String, String, String, String)
     */
    List<ColMetaDTO> listColumns(Connection conn, String pattern, String tableName) throws SQLException;

    /**
     * @param pageSize - 0 or less returns all rows without paging
     *
     * @see Statement#executeQuery(String)
     * @see Statement#setMaxRows(int)
     */
    QueryResponseDTO queryPageBytes(Connection conn, String sql,
            Integer pageNumber, Integer pageSize) throws SQLException;

    /**
     * Queries a single row, binary columns as bytes; more than one row is an error.
     */
    RowResponseDTO queryFirstBytes(Connection conn, String sql) throws SQLException;

}
