/*
 * Runs SQL over a caller-supplied JDBC Connection and turns results and database metadata into
 * DTOs. Page queries go through executeQuery, which caps the statement, reads column metadata and
 * hands the open ResultSet to buildPage. Single-row queries build metadata and values in one pass
 * in queryOneWithType. The metadata listings read fixed column positions from DatabaseMetaData
 * results. Each method closes the statements and result sets it opens in a finally block but never
 * closes or commits the connection.
 */
package app.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.support.io.ValueConverter;
import app.sql2.SqlTypes;
import midavia.sdaresthttp.dto.ColMetaDTO;
import midavia.sdaresthttp.dto.QueryResponseDTO;
import midavia.sdaresthttp.dto.RowResponseDTO;
import midavia.sdaresthttp.model.IndexInfo;

public class JdbcSqlDao extends AbstractSqlDao implements SqlDao {

    private static SqlDao instance = null;

    /**
     * Upper bound on the rows a page query may return; the statement is asked for one more row so
     * that going past the bound can be detected.
     */
    private final int maxRows = 100000;
    private final int defaultLimit = 10000;
    /**
     * Token compared against binaryType; only this exact value makes binary columns come back as
     * byte arrays instead of text.
     */
    private final String bytesType = "bytes";


    public static SqlDao getInstance() {
        if (instance == null) {
            instance = new JdbcSqlDao();
        }
        return instance;
    }

    private JdbcSqlDao() {
        super();
    }


    private QueryResponseDTO executeQuery(Connection conn, String querySql,
            Integer pageNumber, Integer pageSize,
            String binaryType) throws SQLException {

        Statement st = conn.createStatement();
        ResultSet rs = null;

        try {
            // Fetching maxRows + 1 lets buildPage tell a result of exactly 100000 rows apart from
            // one that went past the limit.
            st.setMaxRows(maxRows + 1);
            rs = st.executeQuery(querySql);
            // Metadata is read before buildPage consumes the rows because it decides which columns
            // are binary.
            List<ColMetaDTO> columnMeta = readColumnMeta(rs);

            return buildPage(rs, columnMeta, pageNumber, pageSize, binaryType);
        } finally {
            closeQuietly(rs);
            closeQuietly(st);
        }
    }

    /**
     * Walks every row to count the total, but materialises only the rows inside the requested
     * page; a null, zero or negative pageSize keeps every row.
     */
    private QueryResponseDTO buildPage(ResultSet rs, List<ColMetaDTO> columnMeta,
            Integer pageNumber, Integer pageSize,
            String binaryType) throws SQLException {
        List<Object[]> content = new ArrayList<Object[]>();
        QueryResponseDTO page = new QueryResponseDTO(columnMeta, content);

        final int columnSize = ValueConverter.sizeOf(columnMeta);
        if (rs == null || columnSize == 0) {
            return page;
        }

        final boolean isBinaryContent = ValueConverter.isEqual(binaryType, bytesType);
        final boolean[] isBinaryType = new boolean[columnSize];
        for (int j = 0; j < columnSize; j++) {
            ColMetaDTO colMeta = columnMeta.get(j);
            isBinaryType[j] = SqlTypes.isBinaryType(colMeta.getColumnTypeName());
        }

        final int pn = ValueConverter.toIntOrZero(pageNumber);
        final int ps = ValueConverter.toIntOrZero(pageSize);

        // Example: pageNumber 2 and pageSize 10 give firstRow 20 and lastRow 29, so the 21st to
        // 30th rows are kept.
        final int firstRow = pn * ps;
        final int lastRow = firstRow + ps - 1;

        int numberOfElements = 0;
        Object[] line = null;
        while (rs.next()) {

            // numberOfElements is the zero-based index of the current row here; it is incremented
            // for every row, kept or not.
            if (ps <= 0 || (numberOfElements >= firstRow && numberOfElements <= lastRow)) {
                line = new Object[columnSize];
                for (int i = 1; i <= columnSize; i++) {
                    final int index = i - 1;
                    line[index] = isBinaryType[index] ? (isBinaryContent ? rs.getBytes(i)
                            : ValueConverter.toText(rs.getObject(i)))
                            : rs.getObject(i);
                }
                content.add(line);
            }

            numberOfElements++;
        }

        // Checked only after the loop, so with the maxRows + 1 cap this fires when the database
        // had more than 100000 rows; the collected page is not returned.
        if (numberOfElements > maxRows) {
            throw new SQLException("Too many rows on result! Please constrict the query and try again!");
        }

        final int newSize = content.size();
        // Without paging, the whole result counts as one page, so size equals the row count.
        final int actualSize = ps > 0 ? ps : numberOfElements;
        final boolean isPaged = ps > 0;
        // Example: 45 rows of size 10 give 5 pages, with pageNumber 4 last; with no paging and no
        // rows, 0/0 is NaN, which casts to 0, and isLast becomes true.
        final int totalPages = (int) Math.ceil((double) numberOfElements / actualSize);
        final boolean isFirst = pn == 0;
        final boolean isLast = totalPages <= 0 || pn == totalPages - 1;

        page.setTotalElements(numberOfElements);
        page.setNumberOfElements(newSize);
        page.setTotalPages(totalPages);
        page.setSize(actualSize);
        page.setPaged(isPaged);
        page.setNumber(pn);
        page.setFirst(isFirst);
        page.setLast(isLast);

        return page;
    }

    /**
     * Builds zero-based column descriptors; only columnNoNulls marks a column not-null, so
     * columnNullableUnknown counts as nullable. A column count of 0 or less raises SQLException.
     */
    private List<ColMetaDTO> readColumnMeta(ResultSet rs) throws SQLException {
        ResultSetMetaData m = rs.getMetaData();
        final int columnCount = m.getColumnCount();

        if (columnCount <= 0) {
            throw new SQLException("[Error]Column number unknown!");
        }

        List<ColMetaDTO> columnMeta = new ArrayList<ColMetaDTO>();

        for (int i = 1; i <= columnCount; i++) {
            ColMetaDTO cm = new ColMetaDTO(i - 1);
            cm.setColumnName(m.getColumnName(i));
            cm.setColumnTypeName(m.getColumnTypeName(i));
            cm.setColumnDisplaySize(m.getColumnDisplaySize(i));
            cm.setColumnNotNull(m.isNullable(i) == ResultSetMetaData.columnNoNulls);

            columnMeta.add(cm);
        }

        return columnMeta;
    }


    /**
     * The maxRows parameter hides the field of the same name; null, zero or a negative value
     * leaves the driver's row limit untouched. Parameters are bound 1-based in list order.
     */
    @Override
    public int executeUpdate(Connection conn, String sql,
            List<Object> params, Integer maxRows) throws SQLException {

        PreparedStatement st = conn.prepareStatement(sql);
        try {
            int mr = ValueConverter.toIntOrZero(maxRows);
            if (mr > 0) {
                st.setMaxRows(mr);
            }

            int size = ValueConverter.sizeOf(params);
            for (int i = 0; i < size; ++i) {
                st.setObject(i + 1, params.get(i));
            }

            return st.executeUpdate();
        } finally {
            closeQuietly(st);
        }
    }

    /**
     * pattern is passed as the catalog argument, every table name matches %, and only TABLE and
     * VIEW types are requested; column 3 is TABLE_NAME.
     */
    @Override
    public List<String> listTables(Connection conn, String pattern) throws SQLException {
        ResultSet rs = null;
        try {
            rs = conn.getMetaData()
                .getTables(pattern, null, "%", new String[] {"TABLE", "VIEW"});

            List<String> r = new ArrayList<String>();

            while (rs != null && rs.next()) {
                r.add(rs.getString(3));
            }

            return r;

        } finally {
            closeQuietly(rs);
        }
    }

    /**
     * Nullable columns come first, from a separate listColumns query. Each getIndexInfo row is one
     * column of one index, so a multi-column index yields several entries; unique=false includes
     * non-unique indexes.
     */
    @Override
    public List<IndexInfo> listIndexes(Connection conn, String pattern, String tableName) throws SQLException {
        List<IndexInfo> indexes = new ArrayList<IndexInfo>();
        ResultSet rs = null;
        try {
            Set<String> nullableColumns = listNullableColumns(conn, pattern, tableName);
            rs = conn.getMetaData()
                .getIndexInfo(pattern, null, tableName, false, false);

            while (rs != null && rs.next()) {
                String indexName = rs.getString(6);
                // Rows without an index name, such as table statistics rows, are skipped.
                if (ValueConverter.isEmpty(indexName)) {
                    continue;
                }

                String columnName = rs.getString(9);
                String uniqueString = rs.getString(4);
                // Column 4 is NON_UNIQUE, so the value false or 0 means the index is unique.
                Boolean isUnique = ValueConverter.isEqual(uniqueString, "false")
                        || ValueConverter.isEqual(uniqueString, "0");
                // A column missing from the nullable set, including a null column name, is
                // reported as not nullable.
                Boolean nullable = nullableColumns.contains(columnName);

                indexes.add(new IndexInfo(indexName, columnName, isUnique, nullable));
            }

            return indexes;
        } finally {
            closeQuietly(rs);
        }
    }

    private Set<String> listNullableColumns(Connection conn, String pattern, String tableName) throws SQLException {
        Set<String> r = new HashSet<String>();
        for (ColMetaDTO column : listColumns(conn, pattern, tableName)) {
            if (!column.isColumnNotNull()) r.add(column.getColumnName());
        }
        return r;
    }

    @Override
    public QueryResponseDTO queryPage(Connection conn, String querySql,
            Integer pageNumber, Integer pageSize) throws SQLException {

        // A null binaryType returns binary columns as text.
        return executeQuery(conn, querySql, pageNumber, pageSize, null);
    }

    @Override
    public RowResponseDTO queryOne(Connection conn, String sql, List<Object> params)
            throws SQLException {

        // Unlike queryPage, the single-row form defaults to returning binary columns as bytes.
        return queryOneWithType(conn, sql, params, bytesType);
    }

    /**
     * Uses a PreparedStatement only when there are parameters, otherwise a plain Statement; st
     * always points at whichever one must be closed. No row gives a null value array with full
     * metadata, and a second row raises SQLException.
     */
    @Override
    public RowResponseDTO queryOneWithType(Connection conn, String sql, List<Object> params, String binaryType)
            throws SQLException {
        final int paramSize = ValueConverter.sizeOf(params);
        PreparedStatement pt = null;
        Statement st = null;

        if (paramSize > 0 ) {
            pt = conn.prepareStatement(sql);
            st = pt;
        }
        else {
            st = conn.createStatement();
        }

        ResultSet rs = null;

        try {
            // a second row is only fetched to detect a non-unique result
            st.setMaxRows(2);

            if (paramSize > 0) {
                for (int i = 0; i < paramSize; ++i) {
                    pt.setObject(i + 1, params.get(i));
                }

                rs = pt.executeQuery();
            } else {
                rs = st.executeQuery(sql);
            }

            // first check meta info, now we know the type of data.
            ResultSetMetaData m = rs.getMetaData();

            final int columnCount = m.getColumnCount();

            if (columnCount <= 0) {
                throw new SQLException("[Error]Column number unknown!");
            }

            List<ColMetaDTO> columnMeta = new ArrayList<ColMetaDTO>();
            // The first row is fetched before the metadata loop so that each value is read in the
            // same pass that records its column type.
            boolean hasRow = rs.next();
            Object[] objectValues = hasRow ? new Object[columnCount] : null;


            for (int i = 1; i <= columnCount; i++) {

                ColMetaDTO cm = new ColMetaDTO(i - 1);
                columnMeta.add(cm);

                cm.setColumnName(m.getColumnName(i));

                String typeName = m.getColumnTypeName(i);
                cm.setColumnTypeName(typeName);
                cm.setColumnDisplaySize(m.getColumnDisplaySize(i));
                cm.setColumnNotNull(m.isNullable(i) == ResultSetMetaData.columnNoNulls);

                if (hasRow) {
                    objectValues[i - 1] = SqlTypes.isBinaryType(typeName)
                            ? (ValueConverter.isEqual(binaryType, bytesType) ? rs.getBytes(i)
                                    : ValueConverter.toText(rs.getObject(i)))
                            : rs.getObject(i);
                }
            }

            if (hasRow) {
                hasRow = rs.next();
            }

            if (hasRow) {
                throw new SQLException("[Error]Unique row vialotion!"
                        + ValueConverter.LINE_SEPARATOR
                        + "Check Sql:" + ValueConverter.LINE_SEPARATOR + sql);
            }

            return new RowResponseDTO(columnMeta, objectValues);
        } finally {
            closeQuietly(rs);
            closeQuietly(st);
        }
    }

    @Override
    public int executeUpdateDefault(Connection conn, String sql,
            List<Object> params) throws SQLException {

        return executeUpdate(conn, sql, params, defaultLimit);
    }

    /**
     * Columns are numbered 0, 1, 2 in driver order from the running list size; result columns 4,
     * 6, 7 and 11 are COLUMN_NAME, TYPE_NAME, COLUMN_SIZE and NULLABLE.
     */
    @Override
    public List<ColMetaDTO> listColumns(Connection conn, String pattern, String tableName) throws SQLException {
        List<ColMetaDTO> r = new ArrayList<ColMetaDTO>();
        ResultSet rs = null;
        try {
            rs = conn.getMetaData()
                .getColumns(pattern, null, tableName, "%");

            while (rs != null && rs.next()) {

                Integer index = r.size();
                ColMetaDTO cm = new ColMetaDTO(index);

                cm.setColumnName(rs.getString(4));
                cm.setColumnTypeName(rs.getString(6));
                cm.setColumnDisplaySize(rs.getInt(7));
                cm.setColumnNotNull(rs.getInt(11) == DatabaseMetaData.columnNoNulls);

                r.add(cm);
            }

            return r;

        } finally {
            closeQuietly(rs);
        }
    }

    @Override
    public QueryResponseDTO queryPageBytes(Connection conn, String sql, Integer pageNumber, Integer pageSize)
            throws SQLException {

        return executeQuery(conn, sql, pageNumber, pageSize, bytesType);
    }

    @Override
    public RowResponseDTO queryFirstBytes(Connection conn, String sql) throws SQLException {

        return queryOneWithType(conn, sql, null, bytesType);
    }



}
