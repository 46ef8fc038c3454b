/*
 * Answers JDBC column questions for a DbfResultSet by reading its RowMetadata on every call, so
 * the answers follow whatever metadata the result set holds at that moment. Column positions are
 * 1-based and are checked against the column count before the 0-based lookup. Each column's
 * one-byte type code is mapped to a Java class name and to a java.sql.Types value. Attributes the
 * metadata does not hold come back as fixed constants.
 */
package midavia.jdbc;

import app.dravovik.Column;
import app.dravovik.ConnectionInfo;
import app.dravovik.RowMetadata;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import midavia.common.ValueUtil;

public class ResultSetMetaDataImpl implements ResultSetMetaData {
    /**
     * The result set whose columns are described; it is read here, never changed.
     */
    private final DbfResultSet resultSet;
    
    public ResultSetMetaDataImpl(DbfResultSet resultSet) {
        super();
        this.resultSet = resultSet;
    }
    
    /**
     * Shared lookup for the per-column methods. A position outside 1..getColumnCount() throws
     * SQLException, and so does any position when there is no metadata. Otherwise position n reads
     * entry n-1, so position 1 reads entry 0.
     */
    private Column getColumnInfo(int columnOrder) throws SQLException {
        RowMetadata columnList = getColumnList();
        int colCount = (columnList == null ? 0 : columnList.getColumnCount());
        Column column;
        
        if ((columnOrder < 1) || (columnOrder > colCount)) {
            throw new SQLException("ColOrder:" + columnOrder + " is invalid!");
        }

        column = columnList.getColumn(columnOrder - 1);
        return column;
    }
    
    private RowMetadata getColumnList() {
        return this.resultSet.getColumnInfo();
    }

    /**
     * Ignores the column and returns the database base name of the result set's connection, or
     * null when either the result set or its connection is missing.
     */
    @Override
    public String getCatalogName(int arg0) throws SQLException {
        ConnectionInfo connectionInfo = (this.resultSet == null ? null : this.resultSet.getConnection());
        return (connectionInfo == null ? null : connectionInfo.getDbBaseName());
    }

    /**
     * Maps the column's type code to the Java class of its values. Codes 99 and 67 both give
     * String, and an unlisted code throws the localized unknown-type SQLException. This table must
     * stay in step with getColumnType, which maps the same codes; a code added to only one of them
     * is answered there and rejected in the other.
     */
    @Override
    public String getColumnClassName(int columnOrder) throws SQLException {
        Column column = getColumnInfo(columnOrder);
        byte colType = (column == null ? (byte) 0 : column.getTypeCode());
        Class returnClass;
        
        // column type codes as stored in the column descriptor
        if (column == null) {
            return null;
        } else if (colType == 99) {
            return String.class.getName();
        } else if (colType == 105) {
            returnClass = java.lang.Integer.class;
        } else if (colType == 108) {
            returnClass = java.lang.Long.class;
        } else if (colType == 115) {
            returnClass = java.lang.Short.class;
        } else if (colType == 98) {
            returnClass = java.lang.Byte.class;
        } else if (colType == 110) {
            returnClass = java.lang.Double.class;
        } else if (colType == 101) {
            returnClass = java.math.BigDecimal.class;
        } else if (colType == 100) {
            returnClass = java.sql.Date.class;
        } else if (colType == 116) {
            returnClass = java.sql.Timestamp.class;
        } else if (colType == 67) {
            returnClass = java.lang.String.class;
        } else if (colType == 66) {
            returnClass = byte[].class;
        } else {
            throw new SQLException(ValueUtil.getResource("Unknown.data.type"));
        }

        return returnClass.getName();
    }

    @Override
    public int getColumnCount() throws SQLException {
        RowMetadata columnList = getColumnList();
        return (columnList == null ? 0 : columnList.getColumnCount());
    }

    @Override
    public int getColumnDisplaySize(int columnOrder) throws SQLException {
        Column column = getColumnInfo(columnOrder);
        return (column == null ? 0 : column.getDisplaySize());
    }

    /**
     * Labels are not stored separately, so the label is the column name.
     */
    @Override
    public String getColumnLabel(int columnOrder) throws SQLException {
        return getColumnName(columnOrder);
    }

    @Override
    public String getColumnName(int columnOrder) throws SQLException {
        Column column = getColumnInfo(columnOrder);
        return (column == null ? null : column.getName());
    }

    /**
     * Maps the same codes as getColumnClassName, but to java.sql.Types values. Codes 110 and 101
     * both report DECIMAL even though their class names are Double and BigDecimal. Code 67 reports
     * LONGVARCHAR where 99 reports VARCHAR, and 66 reports BLOB for byte[] values.
     */
    @Override
    public int getColumnType(int columnOrder) throws SQLException {
        Column column = getColumnInfo(columnOrder);
        byte typeCode = (column == null ? (byte) 0 : column.getTypeCode());
        int columnType;

        if (column == null) {
            return 0;
        } else if (typeCode == 99) {
            columnType = Types.VARCHAR;
        } else if (typeCode == 105) {
            columnType = Types.INTEGER;
        } else if (typeCode == 108) {
            columnType = Types.BIGINT;
        } else if (typeCode == 115) {
            columnType = Types.SMALLINT;
        } else if (typeCode == 98) {
            columnType = Types.TINYINT;
        } else if (typeCode == 110) {
            columnType = Types.DECIMAL;
        } else if (typeCode == 101) {
            columnType = Types.DECIMAL;
        } else if (typeCode == 100) {
            columnType = Types.DATE;
        } else if (typeCode == 116) {
            columnType = Types.TIMESTAMP;
        } else if (typeCode == 67) {
            columnType = Types.LONGVARCHAR;
        } else if (typeCode == 66) {
            columnType = Types.BLOB;
        } else {
            throw new SQLException(ValueUtil.getResource("Unknown.data.type"));
        }

        return columnType;
    }

    @Override
    public String getColumnTypeName(int columnOrder) throws SQLException {
        Column column = getColumnInfo(columnOrder);
        return (column == null ? null : column.getTypeName());
    }

    /**
     * Precision is the display size, so both methods report the same number for every column.
     */
    @Override
    public int getPrecision(int columnOrder) throws SQLException {
        return getColumnDisplaySize(columnOrder);
    }

    @Override
    public int getScale(int columnOrder) throws SQLException {
        Column column = getColumnInfo(columnOrder);
        return (column == null ? 0 : column.getScale());
    }

    @Override
    public String getSchemaName(int columnOrder) throws SQLException {
        return "";
    }

    @Override
    public String getTableName(int arg0) throws SQLException {
        return null;
    }

    @Override
    public boolean isAutoIncrement(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isCaseSensitive(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isCurrency(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isDefinitelyWritable(int arg0) throws SQLException {
        return true;
    }

    /**
     * Translates the column's nullable flag into columnNullable or columnNoNulls. Positions out of
     * range throw in getColumnInfo before this check runs.
     */
    @Override
    public int isNullable(int columnOrder) throws SQLException {
        Column column = this.getColumnInfo(columnOrder);
        
        if (column == null) {
            return columnNullableUnknown;
        } else if (column.isNullable() == true) {
            return columnNullable;
        } else {
            return columnNoNulls;
        }
    }

    @Override
    public boolean isReadOnly(int arg0) throws SQLException {
        return false;
    }

    @Override
    public boolean isSearchable(int arg0) throws SQLException {
        return true;
    }

    @Override
    public boolean isSigned(int arg0) throws SQLException {
        return true;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    @Override
    public boolean isWritable(int arg0) throws SQLException {
        return true;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
}
