/*
 * Tests SELECT against one database that @BeforeClass builds once, with five ITEM rows and two
 * KIND rows. The tests only read it, so their order does not matter. The rows helper opens a new
 * connection for each query, binds the parameters with setObject from index 1, and renders each
 * row as its columns' getString values joined by '|'. assertRows compares the list's text form, so
 * a NULL column shows as "null".
 */
package midavia.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SelectTest {
    /**
     * Set once by tables() and then read by every query helper.
     */
    private static String name;

    @BeforeClass
    public static void tables() throws Exception {
        // ITEM 4 has a NULL QTY and ITEM 5 a NULL KIND; these two rows drive most of the NULL
        // cases below.
        name = TestDb.create("BUILD TABLE ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20), QTY INTEGER, PRICE BIGDECIMAL(10,2), KIND VARCHAR(5))",
            "BUILD TABLE KIND(CODE VARCHAR(5), TITLE VARCHAR(20))",
            "INSERT INTO ITEM VALUES(1, 'apple', 3, 1.50, 'F')", "INSERT INTO ITEM VALUES(2, 'banana', 5, 0.25, 'F')",
            "INSERT INTO ITEM VALUES(3, 'carrot', 3, 0.40, 'V')", "INSERT INTO ITEM VALUES(4, 'date', NULL, 2.00, 'F')",
            "INSERT INTO ITEM VALUES(5, 'aubergine', 1, 1.10, NULL)",
            "INSERT INTO KIND VALUES('F', 'Fruit')", "INSERT INTO KIND VALUES('V', 'Vegetable')");
    }

    /**
     * The rows as "a|b" texts, in order.
     */
    private static List<String> rows(String sql, Object... params) throws SQLException {
        try (Connection c = TestDb.open(name); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    // String.valueOf is needed because new StringBuilder(null) throws; with it a
                    // NULL first column becomes "null", as append does for the later columns.
                    StringBuilder row = new StringBuilder(String.valueOf(rs.getString(1)));
                    for (int i = 2; i <= columns; i++) row.append('|').append(rs.getString(i));
                    rows.add(row.toString());
                }
            }
            return rows;
        }
    }

    private static void assertRows(String expected, String sql, Object... params) throws SQLException {
        assertEquals(expected, rows(sql, params).toString());
    }

    @Test
    public void columnsAliasesExpressionsAndFunctions() throws Exception {
        assertEquals(5, rows("SELECT * FROM ITEM").size());
        assertRows("[1|apple|3|1.50|F]", "SELECT * FROM ITEM WHERE ID = 1");
        // QTY * PRICE = 3 * 1.50 = 4.50 keeps two decimals. SUBSTR counts from 1, so (1, 2) gives
        // "ap"; the alias works both with and without AS.
        assertRows("[1|APPLE|4.50|4|ap]", "SELECT ID AS K, UPPER(NAME) N, QTY * PRICE, QTY + 1, SUBSTR(NAME, 1, 2) FROM ITEM WHERE ID = 1");
        // 1 + 3 * 2 = 7 shows that * is applied before +.
        assertRows("[-3|7]", "SELECT -QTY, 1 + QTY * 2 FROM ITEM WHERE ID = 3");
        try (Connection c = TestDb.open(name); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID AS K, NAME, QTY * PRICE TOTAL FROM ITEM")) {
            ResultSetMetaData md = rs.getMetaData();
            assertEquals("K", md.getColumnName(1));
            assertEquals("INTEGER", md.getColumnTypeName(1));
            assertEquals("VARCHAR", md.getColumnTypeName(2));
            // The display size 20 comes from VARCHAR(20), and the INTEGER times BIGDECIMAL product
            // is typed BIGDECIMAL.
            assertEquals(20, md.getColumnDisplaySize(2));
            assertEquals(Types.VARCHAR, md.getColumnType(2));
            assertEquals("TOTAL", md.getColumnName(3));
            assertEquals("BIGDECIMAL", md.getColumnTypeName(3));
            // absolute(3) jumps to carrot, whose TOTAL is 3 * 0.40 = 1.20.
            assertTrue(rs.absolute(3));
            assertEquals("carrot", rs.getString("NAME"));
            assertEquals(3, rs.getInt("K"));
            assertEquals(new BigDecimal("1.20"), rs.getBigDecimal("TOTAL"));
            // The next row is date, with a NULL QTY, so the product is NULL: getInt gives 0 and
            // wasNull reports it.
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(3));
            assertTrue(rs.wasNull());
        }
    }

    @Test
    public void whereConditions() throws Exception {
        // AND binds tighter than OR; NULL is less than any value
        assertRows("[1, 3, 4, 5]", "SELECT ID FROM ITEM WHERE QTY = 3 AND KIND = 'F' OR ID > 2 AND QTY < 2 OR KIND = 'V'");
        assertRows("[2, 4]", "SELECT ID FROM ITEM WHERE ID >= 2 AND ID <= 4 AND ID <> 3");
        // The parentheses override AND's tighter binding, and 'V' is dropped by !=.
        assertRows("[1, 2, 4]", "SELECT ID FROM ITEM WHERE KIND != 'V' AND (ID < 3 OR ID = 4)");
        assertRows("[1, 5]", "SELECT ID FROM ITEM WHERE NAME LIKE 'a%'");
        // '%a%e' matches apple, aubergine and date, which have an a with an e at the end, and
        // '%na%' adds banana.
        assertRows("[1, 2, 4, 5]", "SELECT ID FROM ITEM WHERE NAME LIKE '%a%e' OR NAME LIKE '%na%'");
        assertRows("[3]", "SELECT ID FROM ITEM WHERE NAME NOT LIKE '%a%e' AND NAME NOT LIKE 'b%' AND NAME NOT LIKE 'ap%'");
        // NULL is equal only to NULL
        assertRows("[4]", "SELECT ID FROM ITEM WHERE QTY IS NULL");
        assertRows("[1, 2, 3, 5]", "SELECT ID FROM ITEM WHERE QTY IS NOT NULL");
        // No row has KIND 'X' or QTY 4, and the NULL KIND of row 5 matches neither.
        assertRows("[]", "SELECT ID FROM ITEM WHERE KIND = 'X' OR QTY = 4");
        assertRows("[3]", "SELECT ID FROM ITEM WHERE QTY = ? AND NAME <> ?", 3, "apple");
        // The ? in the select list takes the bound 2, so ID 2 gives 2 + 5 = 7.
        assertRows("[2|7]", "SELECT ID, ? + QTY FROM ITEM WHERE ID = ?", 2, 2);
    }

    @Test
    public void joins() throws Exception {
        // Item 5's NULL KIND matches no CODE, so four rows are joined.
        assertRows("[apple|Fruit, banana|Fruit, carrot|Vegetable, date|Fruit]",
            "SELECT i.NAME, k.TITLE FROM ITEM i, KIND k WHERE i.KIND = k.CODE");
        // Unqualified TITLE and CODE resolve to KIND, the only table with those columns.
        assertRows("[carrot|Vegetable]", "SELECT ITEM.NAME, TITLE FROM ITEM INNER JOIN KIND ON ITEM.KIND = KIND.CODE WHERE QTY = 3 AND CODE = 'V'");
        assertRows("[10]", "SELECT COUNT(*) FROM ITEM CROSS JOIN KIND");
        // CROSS JOIN and a comma mix: 5 * 2 * 2 = 20 rows.
        assertRows("[20]", "SELECT COUNT(*) FROM ITEM CROSS JOIN KIND, KIND k2");
        // aubergine has QTY 1 but a NULL KIND, so the join drops it before the WHERE can match.
        assertRows("[banana]", "SELECT ITEM.NAME FROM ITEM INNER JOIN KIND ON ITEM.KIND = KIND.CODE WHERE QTY = 1 OR QTY = 5");
    }

    @Test
    public void aQueryIsTheStatementsOnlyResult() throws Exception {
        try (Connection c = TestDb.open(name); Statement st = c.createStatement()) {
            // execute returns true for a query, and getMoreResults false with an update count of
            // -1 means no result follows.
            assertTrue(st.execute("SELECT ID FROM ITEM"));
            assertFalse(st.getMoreResults());
            assertEquals(-1, st.getUpdateCount());
        }
    }

    @Test
    public void groupingOrderingAndLimits() throws Exception {
        // NULL is skipped by SUM: the F group sums 3 + 5 and skips date's NULL, giving 8. The
        // groups come out F, V, then NULL.
        assertRows("[F|3|8|0.25|2.00, V|1|3|0.40|0.40, null|1|1|1.10|1.10]",
            "SELECT KIND, COUNT(*), SUM(QTY), MIN(PRICE), MAX(PRICE) FROM ITEM GROUP BY KIND");
        // COUNT(*) counts all five rows, while the sum 3 + 5 + 3 + 1 = 12 skips NULL.
        assertRows("[5|12]", "SELECT COUNT(*), SUM(QTY) FROM ITEM");
        assertRows("[4]", "SELECT COUNT(QTY) FROM ITEM");
        // Worked order: V first (3), then F by QTY descending: 2 (5), 1 (3), 4 (NULL); the NULL
        // KIND row 5 comes last.
        assertRows("[3, 2, 1, 4, 5]", "SELECT ID FROM ITEM ORDER BY KIND DESC, QTY DESC");
        // equal keys keep their order, and NULL comes first
        assertRows("[5, 1, 2, 4, 3]", "SELECT ID FROM ITEM ORDER BY KIND");
        // apple 4.50, banana 1.25; date's NULL product comes last when sorting in descending
        // order.
        assertRows("[apple, banana, date]", "SELECT NAME FROM ITEM WHERE KIND = 'F' ORDER BY PRICE * QTY DESC");
        try (Connection c = TestDb.open(name); Statement st = c.createStatement()) {
            // The limit applies after ORDER BY, so row 5 comes first and the third next() returns
            // false.
            st.setMaxRows(2);
            ResultSet rs = st.executeQuery("SELECT ID FROM ITEM ORDER BY ID DESC");
            assertTrue(rs.next());
            assertEquals(5, rs.getInt(1));
            assertTrue(rs.next());
            assertFalse(rs.next());
        }
    }

    @Test
    public void badQueriesAreRefused() throws Exception {
        // These are an unknown column, an unknown table, a missing FROM, an unknown column in
        // WHERE, an unclosed parenthesis and an unknown function.
        String[] bad = {"SELECT NOPE FROM ITEM", "SELECT ID FROM NOPE", "SELECT ID ITEM", "SELECT ID FROM ITEM WHERE NOPE = 1",
            "SELECT ID FROM ITEM WHERE (ID = 1", "SELECT FOO(ID) FROM ITEM"};
        for (String sql : bad) {
            try {
                rows(sql);
                // fail throws an AssertionError, which the catch does not take, so a query that is
                // accepted stops the test and is named.
                fail(sql);
            } catch (SQLException expected) {
            }
        }
    }
}
