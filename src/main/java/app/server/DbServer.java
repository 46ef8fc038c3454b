/*
 * Runs a socket server on its own thread that answers one serialized request per connection. It
 * dispatches on the operation name to open, commit, roll back or close database connections, run
 * queries and updates, and hand out cell bytes. Requests are served one after another on this
 * thread, which alone touches the connection and result set maps until forceStop ends the accept
 * loop. Connections and result sets get ids from one counter, the client names them in later
 * requests, and status lines go to the Handler.
 */
package app.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.dravovik.ConnectionInfo;
import midavia.common.FilteredObjectInputStream;
import midavia.common.ValueUtil;
import midavia.dto.TimeMsnDTO;
import midavia.jdbc.DbConnection;
import midavia.jdbc.DbfResultSet;
import midavia.sdautil.DbAdminHelper;

/**
 * The database server (ServerSocketDb) that DbServerActivity runs: one request per client socket,
 * a HashMap with "operation" read with ObjectInputStream and one object written back, an
 * SQLException on failure (clients: ValueUtil.sendSocketRequest, SdaUtil.requestRemote). Requests
 * run on this app's databases through its own driver, "jdbc:midavia:file:&lt;db&gt;"; connections and
 * result sets are kept under the ids handed to the client.
 */
public class DbServer extends Thread {
    private final Handler handler;
    private final ServerSocket serverSocket;
    /**
     * Cleared by forceStop. run reads it between accepts and uses it to tell a stop from a real
     * failure.
     */
    private volatile boolean runningThread;
    /**
     * One counter serves both maps, so connection and result set ids never collide, and the first
     * id given is 1.
     */
    private long lastId;
    private final HashMap<Long, Connection> connections = new HashMap<Long, Connection>();
    private final HashMap<Long, DbfResultSet> resultSets = new HashMap<Long, DbfResultSet>();

    /**
     * Binds the port at once, so a port in use fails here and a client may connect as soon as this
     * returns.
     */
    public DbServer(Handler handler, int port) throws Exception {
        this.handler = handler;
        this.serverSocket = new ServerSocket(port);
        this.runningThread = true;
    }

    private void sendLog(String message) {
        // Without a handler the server runs with no logging. Each message goes under the key "msg"
        // in the bundle.
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        try {
            while (runningThread) {
                // Each request is answered in full on this thread before the next accept.
                serve(serverSocket.accept());
            }
        } catch (Exception ex) {
            // After forceStop, closing the socket makes accept throw. runningThread is false by
            // then, so that expected exception is not logged.
            if (runningThread) sendLog("Error:" + ValueUtil.describeException(ex));
        } finally {
            // Closing rolls back what a client left uncommitted.
            for (Iterator<Connection> it = connections.values().iterator(); it.hasNext();) {
                try {
                    it.next().close();
                } catch (Exception ignored) {
                }
            }
            connections.clear();
            resultSets.clear();
        }
    }

    /**
     * Closes the port and waits until the open connections are closed.
     */
    public void forceStop() {
        // Set before the close so that run treats the resulting accept failure as a stop.
        runningThread = false;
        try {
            serverSocket.close();
            // Waits at most 5 seconds for run to finish its finally block, which closes the
            // connections.
            join(5000);
        } catch (Exception ex) {
            sendLog("Error:" + ValueUtil.describeException(ex));
        }
    }

    private void serve(Socket socket) {
        Object reply;
        // The log line starts with the client address and gets the operation once the request has
        // been read.
        String log = socket.getInetAddress().getHostAddress() + " ";
        try {
            HashMap request = (HashMap) new FilteredObjectInputStream(socket.getInputStream()).readObject();
            log += request.get("operation");
            reply = answer((String) request.get("operation"), request);
        } catch (Exception ex) {
            // A failure to read or answer is sent back to the client as an SQLException in place
            // of a result.
            reply = ValueUtil.toSqlException("DbServer", ex);
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(reply);
            out.flush();
        } catch (Exception ex) {
            // A write failure cannot reach the client, so it is kept only for the log line below
            // to report.
            reply = ex;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        sendLog(reply instanceof Exception ? log + " Error:" + ((Exception) reply).getMessage() : log);
    }

    private Object answer(String operation, HashMap request) throws Exception {
        switch (operation) {
        case "databaseList":
            return new ArrayList<String>(DbAdminHelper.listDatabaseNames());
        case "connect":
            return connect(request);
        case "close":
            Long conServerId = (Long) request.get("conServerId");
            closeConnection(conServerId, connection(request));
            break;
        case "commit":
            connection(request).commit();
            break;
        case "rollback":
            connection(request).rollback();
            break;
        case "setAutoCommit":
            connection(request).setAutoCommit((Boolean) request.get("autoCommit"));
            break;
        case "preparedStatement.executeQuery":
            // The statement is not closed here. The result set is kept under its own id, and
            // closeConnection reaches its connection through getStatement.
            DbfResultSet rs = (DbfResultSet) statement(request).executeQuery((String) request.get("sql"));
            Long resultSetServerId = ++lastId;
            resultSets.put(resultSetServerId, rs);
            HashMap reply = new HashMap();
            reply.put("resultSetServerId", resultSetServerId);
            // This reply carries the column names and the rows from getRows. Later getBytes
            // requests fetch cell values by this id.
            reply.put("rowMetaListColumnDTO", rs.getColumnInfo().getColumnNames());
            reply.put("listRowObjectArray", rs.getRows());
            return reply;
        case "preparedStatement.executeUpdate":
            PreparedStatement st = statement(request);
            try {
                // Update statements are closed as soon as the count is returned, because no id
                // keeps them.
                return st.executeUpdate((String) request.get("sql"));
            } finally {
                st.close();
            }
        case "connectionInfo.getTableMap":
            return ((DbConnection) connection(request)).getConnInfo().getTableMap();
        case "resultSet.getBytes":
            return cellBytes(request);
        case "resultSet.getInputStreamBytes":
            // The client asks for the part after what it read: its unread count is what is left.
            byte[] bytes = cellBytes(request);
            int available = ValueUtil.toInt(request.get("clientAvailable"));
            int size = Math.min(available, ValueUtil.toInt(request.get("clientTempSize")));
            // For a 100-byte cell with clientAvailable 40 and clientTempSize 16, size is 16, start
            // is 60, and bytes 60 to 75 are sent.
            int start = bytes.length - available;
            HashMap part = new HashMap();
            part.put("resultBytesRead", size);
            part.put("resultBytes", Arrays.copyOfRange(bytes, start, start + size));
            return part;
        default:
            throw new SQLException("Unknown operation: " + operation);
        }
        // The reply of close, commit, rollback and setAutoCommit, which break out of the switch.
        return Boolean.TRUE;
    }

    private Connection connection(HashMap request) throws SQLException {
        // An unknown or already closed conServerId finds nothing and fails with the
        // lost-connection message.
        Connection conn = connections.get(request.get("conServerId"));
        if (conn == null) throw new SQLException(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"));
        return conn;
    }

    /**
     * The database name may carry a mode, as "fileNewDatabase:db"; a bare name opens "file:".
     */
    private HashMap connect(HashMap request) throws Exception {
        String dbName = (String) request.get("dbName");
        // For example, "sales" gives "jdbc:midavia:file:sales", while "fileNewDatabase:db" gives
        // "jdbc:midavia:fileNewDatabase:db".
        String url = "jdbc:midavia:" + (dbName.indexOf(':') < 0 ? "file:" : "") + dbName;
        Connection conn = DbAdminHelper.openConnection("midavia.jdbc.DbDriver", url, (String) request.get("user"), (String) request.get("password"));
        ConnectionInfo info = ((DbConnection) conn).getConnInfo();
        Long conServerId = ++lastId;
        // Kept under the new id, which the client sends as conServerId in every later request on
        // this connection.
        connections.put(conServerId, conn);
        HashMap reply = new HashMap();
        reply.put("conServerId", conServerId);
        reply.put("dbModel", info.getProtocolType());
        reply.put("dbVersion", info.getFileVersion());
        reply.put("conIdActive", info.getConIdActive());
        return reply;
    }

    private void closeConnection(Long conServerId, Connection conn) throws SQLException {
        // Drops the id first, then every kept result set whose statement belongs to this
        // connection, so no result set id outlives its connection.
        connections.remove(conServerId);
        for (Iterator<Map.Entry<Long, DbfResultSet>> it = resultSets.entrySet().iterator(); it.hasNext();) {
            if (it.next().getValue().getStatement().getConnection() == conn) it.remove();
        }
        conn.close();
    }

    /**
     * A statement of this driver takes parameters and runs the SQL given to execute, definitions
     * included. Timestamps come as TimeMsnDTO.
     */
    private PreparedStatement statement(HashMap request) throws SQLException {
        PreparedStatement st = (PreparedStatement) connection(request).createStatement();
        st.setMaxRows(ValueUtil.toInt(request.get("maxRows")));
        HashMap params = (HashMap) request.get("mapPreparedParam");
        // The keys are the parameter indexes passed straight to setObject, each set on the
        // statement before the SQL runs.
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object value = e.getValue();
            st.setObject((Integer) e.getKey(), value instanceof TimeMsnDTO ? new Timestamp(((TimeMsnDTO) value).getTimeMillis()) : value);
        }
        return st;
    }

    /**
     * The whole value of a cell; read once, it stays in the row as bytes.
     */
    private byte[] cellBytes(HashMap request) throws SQLException {
        DbfResultSet rs = resultSets.get(request.get("resultSetServerId"));
        // rowOrder positions the result set through absolute. A missing id and a row it cannot
        // reach both give the same error.
        if (rs == null || !rs.absolute(ValueUtil.toInt(request.get("rowOrder")))) throw new SQLException("No resultSet established!");
        return rs.getBytes(ValueUtil.toInt(request.get("columnOrder")));
    }
}
