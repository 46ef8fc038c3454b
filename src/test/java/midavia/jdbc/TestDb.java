package midavia.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import midavia.common.TestAppDir;

/**
 * Databases for the engine tests, each under its own name in the temporary app folder, reached
 * through DriverManager as the app does.
 */
class TestDb {
    private static final AtomicInteger count = new AtomicInteger();

    static {
        try {
            TestAppDir.init();
            Class.forName("midavia.jdbc.DbDriver");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a new database for admin/pw, runs the statements on it and closes it.
     */
    static String create(String... statements) throws SQLException {
        String name = "db" + System.nanoTime() % 100000 + "x" + count.incrementAndGet();
        try (Connection c = DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + name, "admin", "pw")) {
            run(c, statements);
        }
        return name;
    }

    static Connection open(String name) throws SQLException {
        return DriverManager.getConnection("jdbc:midavia:file:" + name, "admin", "pw");
    }

    static void run(Connection c, String... statements) throws SQLException {
        try (Statement st = c.createStatement()) {
            for (String sql : statements) st.execute(sql);
        }
    }
}
