/*
 * Implements a JDBC PreparedStatement that keeps bound parameters in a ParameterMeta and runs its
 * SQL in one of two ways, chosen by whether the connection info reports a network connection: it
 * either sends a request map to a remote server over a socket or hands a SelectParser to the local
 * ConnectionRegistry. execute() picks executeQuery or executeUpdate from the first SQL token. Both
 * record their outcome in the resultSet and updateCount fields, which getResultSet,
 * getUpdateCount, getMetaData, getMoreResults and close read later. Typed setters funnel into
 * setObject, and before a remote call any Timestamp parameters are swapped for TimeMsnDTO objects.
 */
package midavia.jdbc;

import app.dravovik.ConnectionInfo;
import app.dravovik.RowMetadata;
import app.talnotix.ConnectionRegistry;
import app.parse.ExecResult;
import app.sql.parse.SelectParser;
import app.sql.parse2.SqlFunctions;
import app.sql.parse2.Tokenizer;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import midavia.common.ValueUtil;
import midavia.dto.TimeMsnDTO;

public class PreparedStatementImpl implements PreparedStatement {
    private final DbConnection connection;
    private final String sql;
    private int maxRows;
    private int maxFieldSize;
    private int queryTimeout;
    private int fetchSize;
    /**
     * Result of the latest query. It is null before any query, after execute() routes to
     * executeUpdate, after getMoreResults and after close.
     */
    private DbfResultSet resultSet;
    /**
     * Row count of the latest update, or -1 when the last action produced no count. execute() and
     * getMoreResults reset it to -1, but calling executeQuery(String) directly leaves the previous
     * value in place.
     */
    private int updateCount;
    /**
     * Holds the values given to the setters, by parameter position. Both execution paths read them
     * through getParams(), and getParameterMetaData exposes this same object.
     */
    private final ParameterMeta parameters;
    
    /**
     * Starts with a 500000-row cap, a fetch size of 4096, no field-size or timeout limit, and
     * updateCount -1 so getUpdateCount reports no count until an update runs. The connection and
     * SQL text are fixed, but the String overloads of the execute methods can run other SQL with
     * the same parameters.
     */
    public PreparedStatementImpl(DbConnection connection, String sql) {
        super();
        this.connection = connection;
        this.sql = sql;
        this.maxRows = 500000;
        this.maxFieldSize = 0;
        this.queryTimeout = 0;
        this.fetchSize = 4096;
        this.resultSet = null;
        this.updateCount = -1;
        this.parameters = new ParameterMeta();
    }
    
    /**
     * Replaces each java.sql.Timestamp value in the map, keyed by 1-based Integer positions, with
     * a TimeMsnDTO carrying its epoch milliseconds, and returns how many it replaced; the map is
     * changed in place. It probes positions from 1 up to Short.MAX_VALUE and stops at the first
     * missing position once all mapSize entries have been seen, so gaps are tolerated. Example:
     * keys {1,2,5}, mapSize 3. Positions 3 and 4 are missing but only two entries have been
     * counted, so the scan continues; 5 brings the count to 3, and 6 ends the loop.
     */
    private int convertTimestamps(HashMap map) {
        int paramIndex;
        int counter = 0;
        int mapSize = (map == null ? 0 : map.size());
        Integer key;
        Object value;
        int timestampCount = 0;

        for (paramIndex = 1; paramIndex <= Short.MAX_VALUE; paramIndex++) {
            key = Integer.valueOf(paramIndex);

            if (map.containsKey(key)) {
                value = map.get(key);

                // Only Timestamp values are rewritten; Date, Time and all other objects stay as
                // they are.
                if (value instanceof java.sql.Timestamp) {
                    long ltime = ((java.sql.Timestamp) value).getTime();
                    // insert a special object so that it can be differentiated by server
                    map.put(key, new TimeMsnDTO(ltime));
                    timestampCount++;
                }

                // Every present key is counted, not only Timestamps, so the stop test below
                // compares against the full map size.
                counter++;
            } // end containsKey
            else if (counter >= mapSize) {
                break;
            }
        }

        return timestampCount;
    }
    
    /**
     * The connection's getMetaData() object doubles as the handle that carries the server
     * ConnectionInfo; the cast throws ClassCastException if it is any other type.
     */
    private ConnectionHandle getConnectionHandle() throws SQLException {
        return (ConnectionHandle) this.connection.getMetaData();
    }
    
    /**
     * Resolves the ConnectionInfo used by both execution paths. It throws a SQLException with the
     * localized connection-lost message when there is no handle or no info, so callers can use the
     * result without a null check.
     */
    protected ConnectionInfo getServerConnection() throws SQLException {
        ConnectionHandle connHandle = getConnectionHandle();
        ConnectionInfo connectionInfo = (connHandle == null ? null : connHandle.getConnectionInfo());
        
        if (connectionInfo == null) {
            throw new SQLException(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"));
        }
        
        return connectionInfo;
    }

    @Override
    public void addBatch() throws SQLException {
        throw new SQLException("addBatch is not supported!");
    }

    @Override
    public void addBatch(String arg0) throws SQLException {
        throw new SQLException("addBatch is not supported!");
    }

    @Override
    public void cancel() throws SQLException {
        throw new SQLException("cancel is not supported!");
    }

    @Override
    public void clearBatch() throws SQLException {
        throw new SQLException("clearBatch is not supported!");
    }

    @Override
    public void clearParameters() throws SQLException {
        throw new SQLException("clearParameters is not supported!");
    }

    @Override
    public void clearWarnings() throws SQLException {
    }

    @Override
    public void close() throws SQLException {
        // Deregisters from the owning connection first, then closes and drops the held result set.
        if (this.connection != null) {
            this.connection.removeStatement(this);
        }
        
        DbfResultSet rs = this.resultSet;
        
        if (rs != null) {
            rs.close();
            resultSet = null;
        }
    }

    @Override
    public boolean execute() throws SQLException {
        return execute(this.sql);
    }

    /**
     * Clears the previous result first, then classifies the SQL by its first token: a SELECT goes
     * to executeQuery, and anything else goes to executeUpdate, whose own checks reject statements
     * it cannot run. Following JDBC, true means a result set is available from getResultSet.
     */
    @Override
    public boolean execute(String arg0) throws SQLException {
        this.resultSet = null;
        this.updateCount = -1;
        Tokenizer tk = SqlFunctions.tokenize(arg0);
        boolean expectResultSet = SqlFunctions.isSelect(tk == null ? null : tk.first());
        
        if (expectResultSet) {
            executeQuery(arg0);
        }
        else {
            executeUpdate(arg0);
        }
        
        return expectResultSet;
    }

    @Override
    public boolean execute(String arg0, int arg1) throws SQLException {
        throw new SQLException("execute is not supported!");
    }

    @Override
    public boolean execute(String arg0, int[] arg1) throws SQLException {
        throw new SQLException("execute is not supported!");
    }

    @Override
    public boolean execute(String arg0, String[] arg1) throws SQLException {
        throw new SQLException("execute is not supported!");
    }

    @Override
    public int[] executeBatch() throws SQLException {
        throw new SQLException("executeBatch is not supported!");
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return executeQuery(this.sql);
    }

    /**
     * Runs the query against either the remote server or the local registry, then stores the new
     * DbfResultSet in this.resultSet before returning it, so getResultSet and getMetaData see the
     * same object. maxRows is passed along on both paths as the row limit.
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        ConnectionInfo connectionInfo = getServerConnection();
        int maxRowCount = getMaxRows();
        HashMap map = this.parameters.getParams();
        DbfResultSet newResultSet;
        
        // On the remote path the SQL and the raw parameter map are sent unbound, together with the
        // connection's conServerId.
        if (connectionInfo.isNetworkConnection()) {
            // Do binds at Server, not here
            HashMap hmInput = ValueUtil.buildRequest("preparedStatement.executeQuery");

            hmInput.put("conServerId", connectionInfo.getConServerId());
            hmInput.put("maxRows", maxRowCount);
            hmInput.put("sql", sql);
            // This must run before the map goes into the request, so the server receives
            // TimeMsnDTO objects instead of Timestamps.
            convertTimestamps(map);
            hmInput.put("mapPreparedParam", map);

            // The reply is either a SQLException, which is rethrown as is, or a HashMap holding
            // the result set id, the column metadata list and the row list.
            Object objOutput = ValueUtil.sendSocketRequest(connectionInfo.getServerHost(), connectionInfo.getServerPort(), hmInput);
            HashMap hmOutput;
            Long resultSetServerId;
            
            if (objOutput instanceof SQLException) {
                throw (SQLException) objOutput;
            }

            hmOutput = (HashMap) objOutput;
            resultSetServerId = (Long) hmOutput.get("resultSetServerId");
            newResultSet = new DbfResultSet(this);
            newResultSet.setColumnInfo(new RowMetadata((ArrayList) hmOutput.get("rowMetaListColumnDTO")));
            newResultSet.setRows((ArrayList) hmOutput.get("listRowObjectArray"));

            // By this point the result set is already built, but it is stored in this.resultSet
            // only after the id check, so a missing id leaves this.resultSet unchanged.
            if (resultSetServerId == null) {
                throw new SQLException("No resultSet established!");
            }
            
            newResultSet.setCursorKey(resultSetServerId);
            this.resultSet = newResultSet;
            return newResultSet;
        } else {
            ExecResult newResult;
            
            // On the local path a SelectParser is created with this statement and given the SQL
            // and the parameter map. It is then passed with the row limit to
            // ConnectionRegistry.select, whose ExecResult supplies the metadata and rows.
            try {
                // prep sql pequal preparedStatement bind değerlerini alıyor
                SelectParser selectParser = new SelectParser(this);

                selectParser.setSql(sql);
                selectParser.setParamMap(map);
                // execute
                newResult = ConnectionRegistry.getInstance().select(connectionInfo, selectParser, maxRowCount);
                newResultSet = new DbfResultSet(this);
                newResultSet.setColumnInfo(newResult.getMetadata());
                newResultSet.setRows(newResult.getRows());
                this.resultSet = newResultSet;
                return newResultSet;
            } catch (OutOfMemoryError error) {
                throw ValueUtil.toSqlException(null, new SQLException(ValueUtil.getResource("OutOfMemoryError") + "(ExecPrepQuery):" + ValueUtil.nullToEmpty(error.getMessage())), false);
            } catch (Exception e) {
                throw ValueUtil.toSqlException("ExecPrepQuery", e, true);
            }
        } // end locale
    }

    @Override
    public int executeUpdate() throws SQLException {
        return executeUpdate(this.sql);
    }

    /**
     * Executes UPDATE, INSERT INTO or DELETE FROM and returns the affected row count, which is
     * also saved in updateCount. The local branch returns from inside its try block, so the final
     * return is reached only by the remote branch.
     */
    @Override
    public int executeUpdate(String sql) throws SQLException {
        ConnectionInfo connectionInfo = getServerConnection();
        int maxRowCount = getMaxRows();
        HashMap map = this.parameters.getParams();
        int recordCount;
        
        // The remote path mirrors executeQuery: the unbound SQL and the timestamp-converted
        // parameter map go to the server, and a SQLException reply is rethrown.
        if (connectionInfo.isNetworkConnection()) {
            // Do binds at Server, not here
            HashMap hmInput = ValueUtil.buildRequest("preparedStatement.executeUpdate");
            
            hmInput.put("conServerId", connectionInfo.getConServerId());
            hmInput.put("maxRows", maxRowCount);
            hmInput.put("sql", sql);
            convertTimestamps(map);
            hmInput.put("mapPreparedParam", map);

            Object objOutput = ValueUtil.sendSocketRequest(connectionInfo.getServerHost(), connectionInfo.getServerPort(), hmInput);
            
            if (objOutput instanceof SQLException) {
                throw (SQLException) objOutput;
            }
            
            // Any reply that is not an exception is converted with ValueUtil.toInt and becomes the
            // update count.
            recordCount = ValueUtil.toInt(objOutput);
            this.updateCount = recordCount;
        } else {
            try {
                SelectParser selectParser = new SelectParser(this);
                String prepSql;
                Tokenizer tk;
                int wordCount;
                String firstWord, secondWord, thirdWord;
                
                // prep sql pequal preparedStatement bind değerlerini alıyor
                selectParser.setSql(sql);
                selectParser.setParamMap(map);
                // getSql() is read after setParamMap, and the tokens checked below come from that
                // text, not from the raw argument.
                prepSql = selectParser.getSql();

                if (ValueUtil.isBasicTestMode()) {
                    ValueUtil.printLine("executeUpdate-sqlTrim:" + ValueUtil.LINE_SEPARATOR + prepSql);
                }
                
                // prep sql execute
                tk = SqlFunctions.tokenize(prepSql);
                wordCount = (tk == null ? 0 : tk.size());
                
                // An empty statement, or one the tokenizer returns nothing for, is rejected before
                // any keyword checks.
                if (wordCount <= 0) {
                    throw new SQLException(ValueUtil.getResource("screen.Invalid.expression"));
                }
                
                firstWord = tk.first();
                secondWord = tk.second();
                thirdWord = tk.third();

                // UPDATE needs at least four tokens with SET as the third, as in "Update Table Set
                // X = 1". The same tokenizer is passed to the registry along with the parser.
                if (SqlFunctions.isUpdate(firstWord)) {
                    if ((wordCount < 4) || !SqlFunctions.isSet(thirdWord)) {
                        throw new SQLException(firstWord + ", table name and column definitions must be entered correctly!" + ValueUtil.LINE_SEPARATOR
                                + "Example: Update Table Set X = 1, Y = 'Test' [Where Z <= 100]");
                    }

                    recordCount = ConnectionRegistry.getInstance().update(connectionInfo, selectParser, tk, maxRowCount);
                    this.updateCount = recordCount;
                    return recordCount;
                } else if (SqlFunctions.isInsert(firstWord) && SqlFunctions.isInto(secondWord)) {
                    if (wordCount < 4) {
                        throw new SQLException(firstWord + " " + secondWord + ", table name and column definitions must be entered correctly!" + ValueUtil.LINE_SEPARATOR
                                + "Example: Insert into Table(X,Y,Z) values(1,'Test',3.5)");
                    }

                    recordCount = ConnectionRegistry.getInstance().insert(connectionInfo, selectParser, tk, maxRowCount);
                    this.updateCount = recordCount;
                    return recordCount;
                } else if (SqlFunctions.isDelete(firstWord)) {
                    if ((wordCount < 3) || !SqlFunctions.isFrom(secondWord)) {
                        throw new SQLException(firstWord + ", table name and column definitions must be entered correctly!" + ValueUtil.LINE_SEPARATOR
                                + "Example: Delete from Table [where ID = 33]");
                    }

                    recordCount = ConnectionRegistry.getInstance().delete(connectionInfo, selectParser, tk, maxRowCount);
                    this.updateCount = recordCount;
                    return recordCount;
                } else {
                    throw new SQLException(firstWord + " " + secondWord + " operation invalid or unsupported!");
                }
            } catch (OutOfMemoryError error) {
                throw ValueUtil.toSqlException(null, new SQLException(ValueUtil.getResource("OutOfMemoryError") + "(ExecPrepUpdate):" + ValueUtil.nullToEmpty(error.getMessage())), false);
            } catch (Exception e) {
                throw ValueUtil.toSqlException("ExecPrepUpdate", e, true);
            }
        } // end of locale

        return recordCount;
    }

    @Override
    public int executeUpdate(String arg0, int arg1) throws SQLException {
        throw new SQLException("executeUpdate is not supported!");
    }

    @Override
    public int executeUpdate(String arg0, int[] arg1) throws SQLException {
        throw new SQLException("executeUpdate is not supported!");
    }

    @Override
    public int executeUpdate(String arg0, String[] arg1) throws SQLException {
        throw new SQLException("executeUpdate is not supported!");
    }

    @Override
    public Connection getConnection() throws SQLException {
        return this.connection;
    }

    @Override
    public int getFetchDirection() throws SQLException {
        throw new SQLException("getFetchDirection is not supported!");
    }

    @Override
    public int getFetchSize() throws SQLException {
        return this.fetchSize;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        throw new SQLException("getGeneratedKeys is not supported!");
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return this.maxFieldSize;
    }

    @Override
    public int getMaxRows() throws SQLException {
        return this.maxRows;
    }

    /**
     * Reads the metadata from the last query's result set, so it returns null until executeQuery
     * succeeds, and again after getMoreResults or close.
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        DbfResultSet rs = this.resultSet;
        return (rs == null ? null : rs.getMetaData());
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        // Only one result is ever produced, so moving past it closes the held result set, clears
        // the update count and reports that no further result exists.
        DbfResultSet rs = this.resultSet;
        
        if (rs != null) {
            rs.close();
            this.resultSet = null;
        }
        
        this.updateCount = -1;
        return false;
    }

    @Override
    public boolean getMoreResults(int arg0) throws SQLException {
        throw new SQLException("getMoreResults is not supported!");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return this.parameters;
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return this.queryTimeout;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return this.resultSet;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        throw new SQLException("getResultSetConcurrency is not supported!");
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        throw new SQLException("getResultSetHoldability is not supported!");
    }

    @Override
    public int getResultSetType() throws SQLException {
        throw new SQLException("getResultSetType is not supported!");
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return this.updateCount;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public boolean isClosed() throws SQLException {
        return false;
    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new SQLException("isPoolable is not supported!");
    }

    @Override
    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        return false;
    }

    @Override
    public void setArray(int arg0, Array arg1) throws SQLException {
        throw new SQLException("setArray is not supported!");
    }

    @Override
    public void setAsciiStream(int arg0, InputStream arg1) throws SQLException {
        throw new SQLException("setAsciiStream is not supported!");
    }

    @Override
    public void setAsciiStream(int arg0, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("setAsciiStream is not supported!");
    }

    @Override
    public void setAsciiStream(int arg0, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("setAsciiStream is not supported!");
    }

    @Override
    public void setBigDecimal(int pos, BigDecimal value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setBinaryStream(int pos, InputStream value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setBinaryStream(int arg0, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("setBinaryStream is not supported!");
    }

    @Override
    public void setBinaryStream(int arg0, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("setBinaryStream is not supported!");
    }

    @Override
    public void setBlob(int pos, InputStream value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setBlob(int arg0, InputStream arg1, long arg2) throws SQLException {
        throw new SQLException("setBlob is not supported!");
    }

    @Override
    public void setBlob(int pos, Blob value) throws SQLException {
        setObject(pos, value);
    }

    /**
     * Primitive setters box their value and, like the object setters, store it through setObject,
     * so the parameter map holds only wrapper and object values keyed by position.
     */
    @Override
    public void setBoolean(int pos, boolean value) throws SQLException {
        setObject(pos, Boolean.valueOf(value));
    }

    @Override
    public void setByte(int pos, byte value) throws SQLException {
        setObject(pos, Byte.valueOf(value));
    }

    @Override
    public void setBytes(int pos, byte[] value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setCharacterStream(int arg0, Reader arg1) throws SQLException {
        throw new SQLException("setCharacterStream is not supported!");
    }

    @Override
    public void setCharacterStream(int arg0, Reader arg1, int arg2) throws SQLException {
        throw new SQLException("setCharacterStream is not supported!");
    }

    @Override
    public void setCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("setCharacterStream is not supported!");
    }

    @Override
    public void setClob(int arg0, Reader arg1) throws SQLException {
        throw new SQLException("setClob is not supported!");
    }

    @Override
    public void setClob(int arg0, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("setClob is not supported!");
    }

    @Override
    public void setClob(int arg0, Clob arg1) throws SQLException {
        throw new SQLException("setClob is not supported!");
    }

    @Override
    public void setCursorName(String arg0) throws SQLException {
        throw new SQLException("setCursorName is not supported!");
    }

    @Override
    public void setDate(int pos, Date value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setDate(int arg0, Date arg1, Calendar arg2) throws SQLException {
        throw new SQLException("setDate is not supported!");
    }

    @Override
    public void setDouble(int pos, double value) throws SQLException {
        setObject(pos, Double.valueOf(value));
    }

    @Override
    public void setEscapeProcessing(boolean arg0) throws SQLException {
        throw new SQLException("setEscapeProcessing is not supported!");
    }

    @Override
    public void setFetchDirection(int arg0) throws SQLException {
        throw new SQLException("setFetchDirection is not supported!");
    }

    /**
     * Accepts only values from 1 to getMaxRows() - 1. With the default cap of 500000, 4096 is
     * accepted but 0 and 500000 are rejected. Lowering maxRows later does not recheck the stored
     * size.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException {
        if ((rows <= 0) || (rows >= getMaxRows())) {
            throw new SQLException("Condition 0 <= rows <= this.getMaxRows() is not satisfied");
        }
        
        this.fetchSize = rows;
    }

    @Override
    public void setFloat(int pos, float value) throws SQLException {
        setObject(pos, Float.valueOf(value));
    }

    @Override
    public void setInt(int pos, int value) throws SQLException {
        setObject(pos, Integer.valueOf(value));
    }

    @Override
    public void setLong(int pos, long value) throws SQLException {
        setObject(pos, Long.valueOf(value));
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        this.maxFieldSize = max;
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        this.maxRows = max;
    }

    @Override
    public void setNCharacterStream(int arg0, Reader arg1) throws SQLException {
        throw new SQLException("setNCharacterStream is not supported!");
    }

    @Override
    public void setNCharacterStream(int arg0, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("setNCharacterStream is not supported!");
    }

    @Override
    public void setNClob(int arg0, Reader arg1) throws SQLException {
        throw new SQLException("setNClob is not supported!");
    }

    @Override
    public void setNClob(int arg0, Reader arg1, long arg2) throws SQLException {
        throw new SQLException("setNClob is not supported!");
    }

    @Override
    public void setNClob(int arg0, NClob arg1) throws SQLException {
    }

    @Override
    public void setNString(int arg0, String arg1) throws SQLException {
        throw new SQLException("setNString is not supported!");
    }

    /**
     * The SQL type is ignored; a null is stored at the position like any other value.
     */
    @Override
    public void setNull(int pos, int sqlType) throws SQLException {
        setObject(pos, null);
    }

    @Override
    public void setNull(int arg0, int arg1, String arg2) throws SQLException {
        throw new SQLException("setNull is not supported!");
    }

    /**
     * Every setter that accepts a value ends here, storing it in the shared ParameterMeta that
     * both execution paths read.
     */
    @Override
    public void setObject(int pos, Object value) throws SQLException {
        this.parameters.setParamValue(pos, value);
    }

    @Override
    public void setObject(int arg0, Object arg1, int arg2) throws SQLException {
        throw new SQLException("setObject is not supported!");
    }

    @Override
    public void setObject(int arg0, Object arg1, int arg2, int arg3) throws SQLException {
        throw new SQLException("setObject is not supported!");
    }

    @Override
    public void setPoolable(boolean arg0) throws SQLException {
        throw new SQLException("setPoolable is not supported!");
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        this.queryTimeout = seconds;
    }

    @Override
    public void setRef(int arg0, Ref arg1) throws SQLException {
        throw new SQLException("setRef is not supported!");
    }

    @Override
    public void setRowId(int arg0, RowId arg1) throws SQLException {
    }

    @Override
    public void setSQLXML(int arg0, SQLXML arg1) throws SQLException {
    }

    @Override
    public void setShort(int pos, short value) throws SQLException {
        setObject(pos, Short.valueOf(value));
    }

    @Override
    public void setString(int pos, String value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setTime(int pos, Time value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setTime(int arg0, Time arg1, Calendar arg2) throws SQLException {
        throw new SQLException("this method is not supported!");
    }

    @Override
    public void setTimestamp(int pos, Timestamp value) throws SQLException {
        setObject(pos, value);
    }

    @Override
    public void setTimestamp(int arg0, Timestamp arg1, Calendar arg2) throws SQLException {
        throw new SQLException("this method is not supported!");
    }

    @Override
    public void setURL(int arg0, URL arg1) throws SQLException {
        throw new SQLException("setURL is not supported!");
    }

    @Override
    public void setUnicodeStream(int arg0, InputStream arg1, int arg2) throws SQLException {
        throw new SQLException("setUnicodeStream is not supported!");
    }

    @Override
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        return null;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        throw new SQLException("closeOnCompletion is not supported!");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return false;
    }
}
