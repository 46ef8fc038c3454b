/*
 * Tests the main screen's server menu against a real database server on the local machine.
 * Databases are first made by a direct driver connection. The app then connects to the server,
 * lists the server's databases, and synchronizes a table in each direction. Results are read back
 * over JDBC with the same admin login. The teardown stops both the test's server and any server
 * the screen started, resets the session, and restores the storage property.
 */
package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.server.DbServer;
import midavia.common.TestAppDir;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.SdaUtil;

/**
 * The main screen's server menu, driven through the start runner's typed lines, with this app's
 * server on port 9933 at 127.0.0.1, the address the saved setting gives; the local and the server
 * databases share the test folder under other names. Each test frees the port.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMenuTest {
    /**
     * The database name is appended to this URL; the port matches the server that connectToServer
     * starts.
     */
    private static final String URL = "jdbc:midavia://127.0.0.1:9933/";
    /**
     * Both databases in a synchronization test get this table and a unique key on ID.
     */
    private static final String TABLE = "BUILD TABLE T(ID INTEGER NOT NULL, NAME VARCHAR(20))";
    private static final String KEY = "BUILD UNIQUE INDEX TI ON T(ID)";
    private final AppStart app = new AppStart();
    private DbServer server;
    private String storageRoot;

    @Before
    public void openMainScreen() throws Exception {
        // Both folders are fixed before the main screen points appStorageRootDir at its files folder.
        TestAppDir.init();
        SdaUtil.appBaseDir();
        // Loading the driver class lets DriverManager resolve the jdbc:midavia URLs used below.
        Class.forName("midavia.jdbc.DbDriver");
        DbAdminHelper.resetSession(null);
        // Saved so the teardown can put the property back after the main screen has changed it.
        storageRoot = System.getProperty("appStorageRootDir");
        app.start(storageRoot);
        // The connect dialog is prefilled from this saved address, as connectToServer checks.
        DbAdminHelper.rememberServerIp(app.current(), "127.0.0.1");
    }

    @After
    public void stopServer() {
        // The screen keeps the server it started in the session under serverSocketDbKey; stopping
        // it frees port 9933 for the next test.
        DbServer screenServer = (DbServer) DbAdminHelper.sessionValue(DbAdminHelper.serverSocketDbKey);
        if (screenServer != null) screenServer.forceStop();
        if (server != null) server.forceStop();
        DbAdminHelper.resetSession(null); // the server address the menu connected to is kept there
        System.setProperty("appStorageRootDir", storageRoot);
    }

    private static String createDb(String... statements) throws SQLException {
        // The fileNewDatabase URL creates the database; the name's last six digits of nanoTime
        // keep names from repeated creations apart.
        String name = "srv" + System.nanoTime() % 1000000;
        try (Connection c = DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + name, "admin", "pw");
                Statement st = c.createStatement()) {
            for (String sql : statements) st.execute(sql);
        }
        return name;
    }

    private static List<String> rows(String url) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Each row becomes "ID NAME" in ID order, e.g. "1 a", so whole tables compare as lists.
        try (Connection c = DriverManager.getConnection(url, "admin", "pw"); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID, NAME FROM T ORDER BY ID")) {
            while (rs.next()) rows.add(rs.getInt(1) + " " + rs.getString(2));
        }
        return rows;
    }

    private void connectToServer() throws Exception {
        // Started before the menu's connect, so the OK at 399 finds a listening server.
        server = new DbServer(null, 9933);
        server.start();
        app.user("tap imgBtnServer", "tap Connect to the database server");
        assertEquals("127.0.0.1", ((EditText) app.openDialog().findViewById(R.id.editText)).getText().toString());
        app.user("tap OK");
    }

    @Test
    public void useAsServerStartsTheServerAndLeavingStopsIt() throws Exception {
        String name = createDb();
        app.user("tap imgBtnServer", "tap Use this application as database server");
        DbServerActivity screen = (DbServerActivity) app.current();
        // Opening and closing at once should produce one connect and one close line in the
        // screen's log.
        DriverManager.getConnection(URL + name, "admin", "pw").close();
        String log = "";
        // The server logs a request after it has answered it, so the close may show a moment later.
        for (int i = 0; i < 50 && !log.contains("127.0.0.1 close"); i++) {
            Thread.sleep(20);
            app.settle();
            log = ((EditText) screen.findViewById(R.id.etInfo)).getText().toString();
        }
        assertTrue(log, log.contains("127.0.0.1 connect") && log.contains("127.0.0.1 close"));

        // Leaving the screen and confirming stops the server, so a new connection is then refused.
        app.user("back", "tap Yes");
        try {
            DriverManager.getConnection(URL + name, "admin", "pw");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
        }
    }

    @Test
    public void connectIfServerReadyListsTheServersDatabasesAndLocalConnectTheLocalOnes() throws Exception {
        String name = createDb();
        connectToServer();
        assertTrue(ScreenDb.databases(app.current()).contains(name));
        assertEquals("127.0.0.1", DbAdminHelper.getServerIp());
        app.user("tap OK", "tap imgBtnServer", "tap Connect to the local database");
        // After the local connect no server address is kept, and the list shows the local
        // databases.
        assertNull(DbAdminHelper.getServerIp());
        assertEquals(DbAdminHelper.listDatabaseNames(), ScreenDb.databases(app.current()));
    }

    @Test
    public void synchronizingCopiesATableToTheServerAndBack() throws Exception {
        String local = createDb(TABLE, KEY, "INSERT INTO T VALUES(1, 'a')", "INSERT INTO T VALUES(2, 'b')");
        String remote = createDb(TABLE, KEY, "INSERT INTO T VALUES(1, 'x')", "INSERT INTO T VALUES(3, 'c')");
        connectToServer();
        app.user("tap OK", "tap imgBtnServer", "tap Synchronize the server database", "tap " + local,
                "type editPasswordText pw", "tap OK", "type editText " + remote, "tap OK", "type editPasswordText pw", "tap OK",
                "tap OK"); // every table
        // Remote 1 x and 3 c become 1 a and 2 b: row 1 is overwritten, row 2 added and row 3
        // removed, so the server matches the local table.
        assertEquals(Arrays.asList("1 a", "2 b"), rows(URL + remote));

        // The server's database, its login kept, into a new local one.
        String copy = "loc" + System.nanoTime() % 100000;
        // The copy keeps the admin login, so the check below logs in with the same user and
        // password.
        app.user("tap OK", "tap imgBtnServer", "tap Synchronize the local database", "tap " + remote, "type editText " + copy,
                "tap OK", "tap OK");
        assertEquals(Arrays.asList("1 a", "2 b"), rows("jdbc:midavia:file:" + copy));
    }

    @Test
    public void aServerRowWhoseUpdateFailsIsKept() throws Exception {
        // A second unique key on NAME makes swapping the two names impossible row by row.
        String names = "BUILD UNIQUE INDEX TN ON T(NAME)";
        String local = createDb(TABLE, KEY, names, "INSERT INTO T VALUES(1, 'b')", "INSERT INTO T VALUES(2, 'a')");
        String remote = createDb(TABLE, KEY, names, "INSERT INTO T VALUES(1, 'a')", "INSERT INTO T VALUES(2, 'b')");
        connectToServer();
        app.user("tap OK", "tap imgBtnServer", "tap Synchronize the server database", "tap " + local,
                "type editPasswordText pw", "tap OK", "type editText " + remote, "tap OK", "type editPasswordText pw", "tap OK",
                "tap OK");
        // Setting remote row 1 to b clashes with row 2's b, and row 2 to a with row 1's a, so both
        // updates fail and the server rows stay as they were.
        assertEquals(Arrays.asList("1 a", "2 b"), rows(URL + remote));
    }
}
