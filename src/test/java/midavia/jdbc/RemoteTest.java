/*
 * Starts a DbServer on a fixed local port and reaches it either through the driver's remote URL or
 * with raw requests built by ValueUtil.buildRequest and sent with sendSocketRequest. stopServer
 * force-stops the server after each test, so the next test can bind the same port. The first test
 * checks inserts, an update, rollback and commit, a timestamp filter and a large blob read back
 * two ways. The second test checks that a failed login, an unknown operation and a connection
 * closed on the server all reach the client as SQLExceptions.
 */
package midavia.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import app.dravovik.DbFileInputStream;
import app.server.DbServer;
import midavia.common.ValueUtil;

/**
 * Both sides on this machine: the server on port 9933, the client this app's driver or its
 * requests. Each test frees the port. The server started from the main screen: ServerMenuTest.
 */
public class RemoteTest {
    private static final String URL = "jdbc:midavia://127.0.0.1:9933/";
    private DbServer server;

    @After
    public void stopServer() {
        // server stays null if a test failed before startServer ran.
        if (server != null) server.forceStop();
    }

    private void startServer() throws Exception {
        server = new DbServer(null, 9933);
        server.start();
    }

    @Test
    public void remoteConnectionQueriesChangesCommitsRollsBackAndReadsBlobs() throws Exception {
        String name = TestDb.create("BUILD TABLE T(ID INTEGER NOT NULL, NAME VARCHAR(20), TS TIMESTAMP, BL BLOB)",
            "BUILD UNIQUE INDEX TI ON T(ID)", "INSERT INTO T(ID, NAME) VALUES(1, 'one')");
        startServer();
        byte[] blob = new byte[300000];
        // A period of 251 divides no power of two, so the pattern never repeats at any
        // power-of-two offset, and bytes placed at a wrong offset would not compare equal.
        for (int i = 0; i < blob.length; i++) blob[i] = (byte) (i % 251);
        Timestamp time = Timestamp.valueOf("2024-03-05 10:11:12.345");
        try (Connection c = DriverManager.getConnection(URL + name, "admin", "pw")) {
            PreparedStatement insert = c.prepareStatement("INSERT INTO T(ID, NAME, TS, BL) VALUES(?, ?, ?, ?)");
            insert.setInt(1, 2);
            insert.setString(2, "two");
            insert.setTimestamp(3, time);
            insert.setBytes(4, blob);
            assertEquals(1, insert.executeUpdate());
            assertEquals(1, c.prepareStatement("UPDATE T SET NAME = 'uno' WHERE ID = 1").executeUpdate());

            // With auto-commit off, the insert of row 3 is rolled back and the delete of row 1 is
            // committed. Row 2 is then the only row left, as the second connection checks.
            c.setAutoCommit(false);
            TestDb.run(c, "INSERT INTO T(ID, NAME) VALUES(3, 'three')");
            c.rollback();
            assertEquals(1, c.prepareStatement("DELETE FROM T WHERE ID = 1").executeUpdate());
            c.commit();
        }
        try (Connection c = DriverManager.getConnection(URL + name, "admin", "pw")) {
            // Only row 2 has this timestamp. Row 1 was inserted with a null TS and is deleted
            // anyway.
            PreparedStatement select = c.prepareStatement("SELECT ID, NAME, TS, BL FROM T WHERE ID >= ? AND TS = ?");
            select.setInt(1, 1);
            select.setTimestamp(2, time);
            ResultSet rs = select.executeQuery();
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertEquals("two", rs.getString(2));
            // The blob is read both as the DbFileInputStream returned by getObject and through
            // getBytes, and both must equal what was sent.
            assertArrayEquals(blob, ((DbFileInputStream) rs.getObject(4)).getBytes(0));
            assertArrayEquals(blob, rs.getBytes(4));
            assertFalse(rs.next());
            assertFalse(c.prepareStatement("SELECT * FROM T WHERE ID <> 2").executeQuery().next());
            // With the unique flag set to true, only unique indexes are listed, and TI on ID is
            // one of them.
            ResultSet index = c.getMetaData().getIndexInfo(null, null, "T", true, false);
            assertTrue(index.next());
            assertEquals("TI", index.getString(6));
            assertEquals("ID", index.getString(9));
        }
    }

    @Test
    public void errorsComeBackAsSqlExceptions() throws Exception {
        String name = TestDb.create();
        startServer();
        try {
            DriverManager.getConnection(URL + name, "admin", "wrong");
            fail();
        } catch (SQLException e) {
            assertEquals("Invalid user or password", e.getMessage());
        }
        // The server answers an operation it does not handle with an SQLException object as its
        // reply, and nothing is thrown on the client side.
        Object reply = ValueUtil.sendSocketRequest("127.0.0.1", 9933, ValueUtil.buildRequest("resultSet.next"));
        assertEquals("Unknown operation: resultSet.next", ((SQLException) reply).getMessage());

        // The server no longer knows a connection it closed.
        Connection c = DriverManager.getConnection(URL + name, "admin", "pw");
        HashMap close = ValueUtil.buildRequest("close");
        // The close request names the client's own connection by its server id, so the server
        // forgets that connection while the client still holds it.
        close.put("conServerId", ((DbConnection) c).getConnInfo().getConServerId());
        ValueUtil.sendSocketRequest("127.0.0.1", 9933, close);
        try {
            c.commit();
            fail();
        } catch (SQLException e) {
            assertEquals(ValueUtil.getResource("Db.connection.has.been.lost.Later.try.again"), e.getMessage());
        }
    }
}
