/*
 * Declares the database browsing and row editing operations a service provides: listing schemas,
 * and the columns and indexes of a table, querying rows with column selection, filters, ordering
 * and paging, and reading, inserting, updating or deleting one row described by a request object.
 */
package app.db.service;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import midavia.sdaresthttp.dto.ColMetaDTO;
import midavia.sdaresthttp.dto.ColOrderByDTO;
import midavia.sdaresthttp.dto.ColSelectDTO;
import midavia.sdaresthttp.dto.ColWhereDTO;
import midavia.sdaresthttp.dto.DbLoginDTO;
import midavia.sdaresthttp.dto.IndexMetaDTO;
import midavia.sdaresthttp.dto.QueryResponseDTO;
import midavia.sdaresthttp.dto.RowRequestDTO;
import midavia.sdaresthttp.dto.RowResponseDTO;

public interface DbMetaOperations extends BaseService {

    /**
     * The only operation that takes login details instead of an already open Connection.
     */
    List<String> listSchemas(DbLoginDTO remoteEngine) throws SQLException;

    QueryResponseDTO queryRows(Connection conn, String schema, String table, List<ColSelectDTO> select, List<ColWhereDTO> where, List<ColOrderByDTO> orderBy, Integer pageNo, Integer pageRows) throws SQLException;

    List<ColMetaDTO> listColumns(Connection conn, String schema, String table) throws SQLException;

    List<IndexMetaDTO> listIndexes(Connection conn, String schema, String table, Boolean includeFK) throws SQLException;

    /**
     * Deletion reports its outcome as a boolean, while the other row operations return a response
     * object.
     */
    boolean deleteRow(Connection conn, RowRequestDTO rowRequest) throws SQLException;

    RowResponseDTO updateRow(Connection conn, RowRequestDTO rowRequest) throws SQLException;

    RowResponseDTO insertRow(Connection conn, RowRequestDTO rowRequest) throws SQLException;

    RowResponseDTO selectRow(Connection conn, RowRequestDTO rowRequest) throws SQLException;

}
