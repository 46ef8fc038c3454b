/*
 * Exercises the file database through DriverManager URLs: creating, opening and dropping a
 * database, the catalog that keeps definitions, refused definitions, and users. TestDb.create
 * returns the name of a new database whose admin password is pw, and TestDb.run executes one
 * statement on a connection. assertFails and assertRefused pass only when an SQLException is
 * thrown whose message contains the given fragment.
 */
package midavia.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import midavia.common.ValueUtil;

public class DatabaseTest {
    private static void assertFails(String message, Connection c, String sql) {
        try {
            TestDb.run(c, sql);
            // fail throws an AssertionError and not an SQLException, so it escapes the catch and
            // fails the test when the statement succeeds.
            fail(sql);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    private static void assertRefused(String url, String user, String password, String message) {
        try {
            DriverManager.getConnection(url, user, password).close();
            fail(url);
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /**
     * Reads one column, counted from 1, of each remaining row of the result set.
     */
    private static List<String> column(ResultSet rs, int column) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) values.add(rs.getString(column));
        return values;
    }

    @Test
    public void databaseIsCreatedOpenedAndDropped() throws Exception {
        String name = TestDb.create();
        File folder = new File(ValueUtil.getAppDir(), name);
        // Each database gets a folder named after it in the app folder, holding a catalog file
        // with the name plus "Adm.sdb".
        assertTrue(new File(folder, name + "Adm.sdb").exists());
        // the catalog lines are written in the encoded form
        for (String line : Files.readAllLines(new File(folder, name + "Adm.sdb").toPath())) {
            assertTrue(line, line.isEmpty() || line.startsWith("{"));
        }
        assertRefused("jdbc:midavia:fileNewDatabase:" + name, "admin", "pw", "already exists");
        // A wrong password and an unknown user get the same message.
        assertRefused("jdbc:midavia:file:" + name, "admin", "wrong", "Invalid user or password");
        assertRefused("jdbc:midavia:file:" + name, "nobody", "pw", "Invalid user or password");
        try (Connection c = TestDb.open(name)) {
            assertFalse(c.isClosed());
            // an open database is not dropped
            assertRefused("jdbc:midavia:fileDropDatabase:" + name, "admin", "pw", "in use");
        }
        assertRefused("jdbc:midavia:fileDropDatabase:" + name, "admin", "wrong", "Invalid user or password");
        // Dropping works only after the connection is closed and with the right password. It
        // removes the whole folder, so opening the database afterwards reports not found.
        DriverManager.getConnection("jdbc:midavia:fileDropDatabase:" + name, "admin", "pw");
        assertFalse(folder.exists());
        assertRefused("jdbc:midavia:file:" + name, "admin", "pw", "not found");
    }

    @Test
    public void definitionsAreKeptInTheCatalog() throws Exception {
        // These statements leave T1 with only the T1ID index, and T3 in place of T2. GONE is
        // created and then dropped, so it leaves nothing behind.
        String name = TestDb.create("BUILD TABLE T1(ID INTEGER NOT NULL, NAME VARCHAR(20))",
            "BUILD UNIQUE INDEX T1ID ON T1(ID)", "BUILD INDEX T1NAME ON T1(NAME, ID)",
            "create table T2(A BIGINT)", "RENAME TABLE T2 TO T3", "DROP INDEX T1NAME",
            "BUILD TABLE GONE(A INTEGER)", "DROP TABLE GONE");
        try (Connection c = TestDb.open(name)) {
            DatabaseMetaData md = c.getMetaData();
            // Column 3 is the table name. Only T1 and T3 are listed, in that order.
            assertEquals("[T1, T3]", column(md.getTables(name, null, "%", new String[] {"TABLE", "VIEW"}), 3).toString());
            // The lowercase pattern still finds T1, so table names are matched without regard to
            // case. Columns 4, 6, 7 and 11 are the JDBC name, type name, size and nullability.
            ResultSet rs = md.getColumns(name, null, "t1", "%");
            assertTrue(rs.next());
            assertEquals("ID", rs.getString(4));
            assertEquals("INTEGER", rs.getString(6));
            assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt(11));
            assertTrue(rs.next());
            assertEquals("NAME", rs.getString(4));
            assertEquals("VARCHAR", rs.getString(6));
            assertEquals(20, rs.getInt(7));
            assertEquals(DatabaseMetaData.columnNullable, rs.getInt(11));
            assertFalse(rs.next());
            // Column 4 is the non-unique flag, 6 the index name, 7 the type and 9 the column. Only
            // T1ID is left, since T1NAME was dropped.
            rs = md.getIndexInfo(name, null, "T1", false, false);
            assertTrue(rs.next());
            assertEquals("T1ID", rs.getString(6));
            assertEquals("ID", rs.getString(9));
            assertEquals("false", rs.getString(4));
            assertEquals(DatabaseMetaData.tableIndexOther, rs.getInt(7));
            assertFalse(rs.next());
            assertEquals("[" + name + "]", column(md.getCatalogs(), 1).toString());
            assertEquals("admin", md.getUserName());
            assertEquals("jdbc:midavia:file:" + name, md.getURL());
            assertEquals(2, md.getDatabaseMinorVersion());
        }
    }

    @Test
    public void badDefinitionsAreRefused() throws Exception {
        String name = TestDb.create("BUILD TABLE T(ID INTEGER, NAME VARCHAR(10))");
        try (Connection c = TestDb.open(name)) {
            // The lowercase t clashes with T, and likewise later a with A and i with I.
            assertFails("already exists", c, "BUILD TABLE t(A INTEGER)");
            assertFails("not found", c, "DROP TABLE NOPE");
            assertFails("not found", c, "RENAME TABLE NOPE TO OTHER");
            assertFails("is invalid", c, "BUILD TABLE X(A)");
            assertFails("Unknown data type", c, "BUILD TABLE X(A FLOATING)");
            assertFails("can not be defined more than one", c, "BUILD TABLE X(A INTEGER, a BYTE)");
            // A name that starts with a digit is refused.
            assertFails("Name", c, "BUILD TABLE 1X(A INTEGER)");
            assertFails("named column is invalid", c, "BUILD INDEX I ON T(NOPE)");
            assertFails("not found", c, "DROP INDEX NOPE");
            TestDb.run(c, "BUILD INDEX I ON T(ID)");
            assertFails("already exists", c, "BUILD INDEX i ON T(NAME)");
        }
    }

    @Test
    public void usersAreBuiltAndAltered() throws Exception {
        String name = TestDb.create("BUILD USER ann BY PASSWORD one");
        String url = "jdbc:midavia:file:" + name;
        DriverManager.getConnection(url, "ann", "one").close();
        try (Connection c = DriverManager.getConnection(url, "ann", "one")) {
            assertEquals("ann", c.getMetaData().getUserName());
            // After the password change, the old password is refused and the new one is accepted.
            TestDb.run(c, "ALTER USER ann BY PASSWORD two");
            assertFails("already exists", c, "BUILD USER ann BY PASSWORD x");
            assertFails("not found", c, "ALTER USER bob BY PASSWORD x");
        }
        assertRefused(url, "ann", "one", "Invalid user or password");
        DriverManager.getConnection(url, "ann", "two").close();
    }
}
