/*
 * Calls SqlFunctions.callFunction by name with Java values and checks the value and exact boxed
 * type each call returns: Integer for YEAR, Byte for MONTH, DAY and WEEKDAY, BigDecimal for ROUND
 * and FLOOR, and Double for MOD. TestAppDir.init runs once before all tests. A text argument where
 * a date is expected must fail with the engine's own message.
 */
package app.sql.parse2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import midavia.common.TestAppDir;

public class SqlFunctionsTest {
    @BeforeClass
    public static void appDir() throws Exception {
        TestAppDir.init();
    }

    private static Object call(String name, Object... params) throws Exception {
        return SqlFunctions.callFunction(name, params);
    }

    @Test
    public void dateFunctionsReadTheGivenDate() throws Exception {
        Date tuesday = Date.valueOf("2024-03-05");
        assertEquals(2024, call("year", tuesday));
        // The second argument adds years: 2024 + 2 gives 2026.
        assertEquals(2026, call("YEAR", tuesday, 2));
        assertEquals((byte) 3, call("MONTH", tuesday));
        assertEquals((byte) 5, call("DAY", tuesday));
        assertEquals((byte) 2, call("WEEKDAY", tuesday));
        // a number after the date counts in weeks from that date
        assertEquals((byte) 2, call("WEEKDAY", tuesday, 1));
        // Here the extra 1 moves the date one day on, from the 5th to the 6th.
        assertEquals((byte) 6, call("DAY", tuesday, 1));
    }

    @Test
    public void textAndNumberFunctions() throws Exception {
        assertEquals("ABC", call("UPPER", "abc"));
        // The start is 1-based and the third argument is a length: from position 2, three
        // characters of "hello" give "ell".
        assertEquals("ell", call("SUBSTR", "hello", 2, 3));
        assertEquals("llo", call("SUBSTR", "hello", 3));
        assertEquals(3, call("INSTR", "hello", "ll"));
        // BigDecimal.equals also compares scale, so the result must carry exactly two decimals:
        // 2.345 rounds up to 2.35, and FLOOR cuts 2.349 down to 2.34.
        assertEquals(new BigDecimal("2.35"), call("ROUND", 2.345, 2));
        assertEquals(new BigDecimal("2.34"), call("FLOOR", 2.349, 2));
        // Integer arguments still give a Double, 7 mod 3 being 1.0.
        assertEquals(1.0, call("MOD", 7, 3));
        assertEquals("x", call("ISNULL", null, "x"));
    }

    @Test
    public void badArgumentGivesEngineMessage() throws Exception {
        try {
            call("YEAR", "abc");
            fail();
        } catch (SQLException e) {
            assertEquals("YEAR parameter is invalid", e.getMessage());
        }
    }
}
