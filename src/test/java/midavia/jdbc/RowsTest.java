/*
 * Tests that write rows through the JDBC driver and read them back, covering each column type,
 * refused rows, update and delete counts, large blobs, transactions and a database that refuses
 * transactions. Each test builds its own database with TestDb.create, so tests share no data and
 * can run in any order. Values are written on one connection and checked on a second one opened
 * after the first is closed, so each check needs the change to outlive the connection that made
 * it. The ids helper turns a query into a list whose text form the tests compare, and assertFails
 * expects a failed update.
 */
package midavia.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.dravovik.BlobImpl;
import midavia.common.ValueUtil;

public class RowsTest {
    private static final String TYPES = "BUILD TABLE T(C VARCHAR(10), LT LONGTEXT, I INTEGER NOT NULL, L BIGINT, S SMALLINT,"
        + " B BYTE, N DECIMAL, E BIGDECIMAL(12,2), D DATE, TS TIMESTAMP, BL BLOB)";

    /**
     * Collects column 1 of each row as text, in the order the result set returns them; with no
     * rows the list prints as "[]", and one with rows prints like "[10, 35]".
     */
    private static List<String> ids(Connection c, String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) values.add(rs.getString(1));
        }
        return values;
    }

    /**
     * If the update succeeds, fail() throws an AssertionError, which the SQLException catch does
     * not catch, so the test stops. Otherwise the message must contain the given fragment, and the
     * full message is shown when it does not.
     */
    private static void assertFails(String message, PreparedStatement ps) {
        try {
            ps.executeUpdate();
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void everyTypeIsStoredAndReadBack() throws Exception {
        String name = TestDb.create(TYPES);
        Date day = Date.valueOf("2024-03-05");
        Timestamp time = Timestamp.valueOf("2024-03-05 10:11:12.345");
        try (Connection c = TestDb.open(name);
                PreparedStatement ps = c.prepareStatement("INSERT INTO T(C, LT, I, L, S, B, N, E, D, TS, BL) VALUES(?,?,?,?,?,?,?,?,?,?,?)")) {
            ps.setString(1, "abc");
            ps.setString(2, "a long text");
            ps.setInt(3, 7);
            ps.setLong(4, 8000000000L);
            ps.setShort(5, (short) 300);
            ps.setByte(6, (byte) 9);
            ps.setDouble(7, 2.5);
            ps.setBigDecimal(8, new BigDecimal("1234.56"));
            ps.setDate(9, day);
            ps.setTimestamp(10, time);
            ps.setBytes(11, new byte[] {1, 2, 3});
            assertEquals(1, ps.executeUpdate());
            // Plain literals in table order; NULL is given for LT, TS and BL, and the date given
            // as text is read back as a Date.
            TestDb.run(c, "INSERT INTO T VALUES('x', NULL, -2, 5, 6, 7, 1.5, 3.25, '2024-03-06', NULL, NULL)");
        }
        try (Connection c = TestDb.open(name); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT * FROM T")) {
            assertTrue(rs.next());
            // assertEquals on boxed values needs the same class, so each getObject must return the
            // column's own Java type: an Integer for I, a Long for L, a Short for S and a Byte for
            // B. For example, an Integer 300 would not equal (short) 300.
            assertEquals("abc", rs.getObject(1));
            assertEquals("a long text", rs.getString("LT"));
            assertEquals(7, rs.getObject(3));
            assertEquals(8000000000L, rs.getObject(4));
            assertEquals((short) 300, rs.getObject(5));
            assertEquals((byte) 9, rs.getObject(6));
            // The DECIMAL column N comes back as a Double, not a BigDecimal.
            assertEquals(2.5, rs.getObject(7));
            assertEquals(new BigDecimal("1234.56"), rs.getObject(8));
            assertEquals(day, rs.getDate(9));
            assertEquals(time, rs.getTimestamp(10));
            assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(11));
            // Rows come back in insert order, so the second row is the one written with literals.
            assertTrue(rs.next());
            assertEquals(-2, rs.getInt("I"));
            assertNull(rs.getObject("LT"));
            assertEquals(new BigDecimal("3.25"), rs.getBigDecimal("E"));
            assertEquals(Date.valueOf("2024-03-06"), rs.getDate("D"));
            assertNull(rs.getBytes("BL"));
            assertFalse(rs.next());
        }
    }

    @Test
    public void badRowsAreRefused() throws Exception {
        // The unique index TID keeps every ID distinct, and NAME allows at most five characters.
        String name = TestDb.create("BUILD TABLE T(ID INTEGER NOT NULL, NAME VARCHAR(5))", "BUILD UNIQUE INDEX TID ON T(ID)",
            "INSERT INTO T VALUES(1, 'a')", "INSERT INTO T VALUES(2, 'b')");
        try (Connection c = TestDb.open(name)) {
            // ID is left out, so it would be NULL, but the column is NOT NULL.
            assertFails("can not be null", c.prepareStatement("INSERT INTO T(NAME) VALUES('x')"));
            assertFails("already holds", c.prepareStatement("INSERT INTO T VALUES(2, 'c')"));
            // 'abcdef' has six characters, one more than VARCHAR(5) allows.
            assertFails("too long", c.prepareStatement("INSERT INTO T VALUES(3, 'abcdef')"));
            assertFails("is invalid for column", c.prepareStatement("INSERT INTO T VALUES('x', 'a')"));
            assertFails("named column is invalid", c.prepareStatement("INSERT INTO T(NOPE) VALUES(3)"));
            assertFails("not found", c.prepareStatement("INSERT INTO NOPE VALUES(3)"));
            // an update of the indexed column is checked against the other rows, and frees its old key
            assertFails("already holds", c.prepareStatement("UPDATE T SET ID = 2 WHERE ID = 1"));
            // Once row 1 holds ID 3, key 1 is free and key 3 is taken, so the next insert works
            // and the one after it is refused.
            assertEquals(1, c.prepareStatement("UPDATE T SET ID = 3 WHERE ID = 1").executeUpdate());
            assertEquals(1, c.prepareStatement("INSERT INTO T VALUES(1, 'again')").executeUpdate());
            assertFails("already holds", c.prepareStatement("INSERT INTO T VALUES(3, 'c')"));
        }
        try (Connection c = TestDb.open(name)) {
            // The updated row keeps its first place, now as 3, and the inserted 1 comes last; the
            // refused statements added no rows.
            assertEquals("[3, 2, 1]", ids(c, "SELECT ID FROM T").toString());
        }
    }

    @Test
    public void updateAndDeleteChangeOnlyMatchingRows() throws Exception {
        // TQTY is a non-unique index on QTY, so the update below changes indexed values.
        String name = TestDb.create("BUILD TABLE T(ID INTEGER, QTY INTEGER)", "BUILD INDEX TQTY ON T(QTY)",
            "INSERT INTO T VALUES(1, 10)", "INSERT INTO T VALUES(2, 20)", "INSERT INTO T VALUES(3, 30)");
        try (Connection c = TestDb.open(name); Statement st = c.createStatement()) {
            // Worked example: ID >= 2 matches rows 2 and 3, whose QTY goes from 20 to 25 and from
            // 30 to 35, so the count is 2.
            PreparedStatement ps = c.prepareStatement("UPDATE T SET QTY = QTY + ? WHERE ID >= ?");
            ps.setInt(1, 5);
            ps.setInt(2, 2);
            assertEquals(2, ps.executeUpdate());
            // Only row 2 now has QTY 25. A WHERE that matches nothing, such as ID 9, returns 0 and
            // not an error.
            assertEquals(1, st.executeUpdate("DELETE FROM T WHERE QTY = 25"));
            assertEquals(0, st.executeUpdate("DELETE FROM T WHERE ID = 9"));
        }
        try (Connection c = TestDb.open(name)) {
            assertEquals("[10, 35]", ids(c, "SELECT QTY FROM T").toString());
            // INSERT ... SELECT fills C by position in select order; the mixed-case keywords and
            // the line break must parse. ID > 1 leaves only row 3, so C holds [35].
            TestDb.run(c, "BUILD TABLE C(QTY INTEGER, ID INTEGER)", "Insert Into C\nSELECT QTY, ID FROM T WHERE ID > 1");
            assertEquals("[35]", ids(c, "SELECT QTY FROM C").toString());
            // A DELETE with no WHERE returns the number of rows it removed.
            assertEquals(2, c.createStatement().executeUpdate("DELETE FROM T"));
            assertEquals("[]", ids(c, "SELECT QTY FROM T").toString());
        }
    }

    @Test
    public void blobsAreWrittenAndReadBack() throws Exception {
        String name = TestDb.create("BUILD TABLE F(ID INTEGER, DATA BLOB)");
        // The cast wraps every 256, so i = 300 stores 44; the bytes vary, and a wrong offset would
        // show up.
        byte[] bytes = new byte[70000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        // The same 70000 bytes are bound in three ways: as an array, as a stream with no length
        // and as a Blob.
        try (Connection c = TestDb.open(name); PreparedStatement ps = c.prepareStatement("INSERT INTO F VALUES(?, ?)")) {
            ps.setInt(1, 1);
            ps.setBytes(2, bytes);
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.setBinaryStream(2, new ByteArrayInputStream(bytes));
            ps.executeUpdate();
            ps.setInt(1, 3);
            ps.setBlob(2, new BlobImpl(bytes));
            ps.executeUpdate();
        }
        try (Connection c = TestDb.open(name); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT DATA FROM F")) {
            assertTrue(rs.next());
            assertArrayEquals(bytes, rs.getBytes(1));
            assertTrue(rs.next());
            // Each row is read with a different getter, in insert order.
            assertArrayEquals(bytes, rs.getBinaryStream(1).readAllBytes());
            assertTrue(rs.next());
            assertEquals(bytes.length, rs.getBlob(1).length());
            // Blob positions start at 1, so positions 1 to length return the whole value.
            assertArrayEquals(bytes, rs.getBlob(1).getBytes(1, bytes.length));
        }
    }

    @Test
    public void rollbackRestoresAndCommitKeeps() throws Exception {
        String name = TestDb.create("BUILD TABLE T(ID INTEGER NOT NULL, NAME VARCHAR(10))", "BUILD UNIQUE INDEX TID ON T(ID)",
            "INSERT INTO T VALUES(1, 'one')", "INSERT INTO T VALUES(2, 'two')");
        try (Connection c = TestDb.open(name)) {
            // With auto-commit off, the statements below form one transaction until rollback or
            // commit.
            c.setAutoCommit(false);
            TestDb.run(c, "INSERT INTO T VALUES(3, 'three')", "UPDATE T SET NAME = 'uno', ID = 4 WHERE ID = 1",
                "DELETE FROM T WHERE ID = 2");
            try (Connection other = TestDb.open(name)) {
                // The other connection already sees c's changes that are not committed: row 1
                // became 4, row 2 is gone and 3 was added at the end.
                assertEquals("[4, 3]", ids(other, "SELECT ID FROM T").toString());
                // rows of an open transaction are locked for other connections
                try {
                    TestDb.run(other, "DELETE FROM T WHERE ID = 3");
                    fail();
                } catch (SQLException e) {
                    assertTrue(e.getMessage(), e.getMessage().contains("locked"));
                }
            }
            // Rollback brings back rows 1 'one' and 2 and drops 3; only the following delete of
            // row 2 is committed.
            c.rollback();
            TestDb.run(c, "DELETE FROM T WHERE ID = 2");
            c.commit();
            // Auto-commit is still off after commit, so this insert starts a new transaction that
            // is never committed.
            TestDb.run(c, "INSERT INTO T VALUES(2, 'back')");
        }
        // closing rolls back what is not committed
        try (Connection c = TestDb.open(name)) {
            // The result is only [1]: the delete of 2 was committed, 'back' was discarded, and the
            // rolled-back 3 and 4 left no rows.
            assertEquals("[1]", ids(c, "SELECT ID FROM T").toString());
            assertEquals("[one]", ids(c, "SELECT NAME FROM T WHERE ID = 1").toString());
            // This insert succeeds, so the key 4 from the rolled-back update does not stay in the
            // unique index.
            TestDb.run(c, "INSERT INTO T VALUES(4, 'four')");
        }
    }

    @Test
    public void oldFormatHasNoTransactions() throws Exception {
        // The name comes from the nanosecond clock, so each run gets a new folder.
        String name = "old" + System.nanoTime() % 100000;
        File folder = new File(ValueUtil.getAppDir(), name);
        folder.mkdirs();
        // The settings file is written by hand, with the admin user and password pw that
        // TestDb.open logs in with.
        Files.write(new File(folder, name + "A.sdb").toPath(), "[DbAttributes]\ndbEncode=no\n[DbUser:admin]\npass=pw\n".getBytes());
        try (Connection c = TestDb.open(name)) {
            // This hand-made database reports minor version 1.
            assertEquals(1, c.getMetaData().getDatabaseMinorVersion());
            TestDb.run(c, "BUILD TABLE T(ID INTEGER)", "INSERT INTO T VALUES(1)");
            try {
                // This database refuses manual transactions, and the message names
                // AutoCommit:false.
                c.setAutoCommit(false);
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage().contains("AutoCommit:false"));
            }
            TestDb.run(c, "INSERT INTO T VALUES(2)");
            // Rollback undoes nothing here: the reopened connection still sees rows 1 and 2.
            c.rollback();
        }
        // Table T is kept as the file T.stb in the database folder.
        assertTrue(new File(folder, "T.stb").exists());
        try (Connection c = TestDb.open(name)) {
            assertEquals("[1, 2]", ids(c, "SELECT ID FROM T").toString());
        }
    }
}
