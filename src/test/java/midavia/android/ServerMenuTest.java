package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.server.DbServer;
import midavia.common.TestAppDir;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.SdaUtil;

/**
 * The main screen's server menu, with this app's server on port 9933 at 127.0.0.1, the address the
 * saved setting gives; the local and the server databases share the test folder under other names.
 * Each test frees the port.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMenuTest {
    private static final String TABLE = "BUILD TABLE T(ID INTEGER NOT NULL, NAME VARCHAR(20))";
    private static final String KEY = "BUILD UNIQUE INDEX TI ON T(ID)";
    private DbServer server;
    private SSqlDbAdminActivity main;
    private String storageRoot;

    @Before
    public void openMainScreen() throws Exception {
        // Both folders are fixed before the screen points appStorageRootDir at its files folder.
        TestAppDir.init();
        SdaUtil.appBaseDir();
        storageRoot = System.getProperty("appStorageRootDir");
        Class.forName("midavia.jdbc.DbDriver");
        DbAdminHelper.resetSession(null);
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(storageRoot));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        main = Robolectric.buildActivity(SSqlDbAdminActivity.class).setup().get();
        DbAdminHelper.rememberServerIp(main, "127.0.0.1");
        settle();
    }

    @After
    public void stopServer() {
        DbServer screenServer = (DbServer) DbAdminHelper.sessionValue(DbAdminHelper.serverSocketDbKey);
        if (screenServer != null) screenServer.forceStop();
        if (server != null) server.forceStop();
        DbAdminHelper.resetSession(null); // the server address the menu connected to is kept there
        System.setProperty("appStorageRootDir", storageRoot);
    }

    private static String createDb(String... statements) throws SQLException {
        String name = "srv" + System.nanoTime() % 1000000;
        try (Connection c = DriverManager.getConnection("jdbc:midavia:fileNewDatabase:" + name, "admin", "pw");
                Statement st = c.createStatement()) {
            for (String sql : statements) st.execute(sql);
        }
        return name;
    }

    private static List<String> rows(String url) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(url, "admin", "pw"); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT ID, NAME FROM T ORDER BY ID")) {
            while (rs.next()) rows.add(rs.getInt(1) + " " + rs.getString(2));
        }
        return rows;
    }

    /** Runs what the main looper holds, the delayed steps included. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** Taps what shows the text in the open dialog, as the user would. */
    private static void tap(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) fail("no " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    private static void type(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    private void serverMenu(String item) {
        main.findViewById(R.id.imgBtnServer).performClick();
        settle();
        tap(item);
    }

    private List<Object> databases() {
        ListView list = main.findViewById(R.id.listViewDb);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i));
        return names;
    }

    private void connectToServer() throws Exception {
        server = new DbServer(null, 9933);
        server.start();
        serverMenu("Connect to the database server");
        assertEquals("127.0.0.1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).getText().toString());
        tap("OK");
    }

    @Test
    public void useAsServerStartsTheServerAndLeavingStopsIt() throws Exception {
        String name = createDb();
        serverMenu("Use this application as database server");
        Intent started = shadowOf(main).getNextStartedActivity();
        DbServerActivity screen = Robolectric.buildActivity(DbServerActivity.class, started).setup().get();
        DriverManager.getConnection("jdbc:midavia://127.0.0.1:9933/" + name, "admin", "pw").close();
        settle();
        String log = ((EditText) screen.findViewById(R.id.etInfo)).getText().toString();
        assertTrue(log, log.contains("127.0.0.1 connect") && log.contains("127.0.0.1 close"));

        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        try {
            DriverManager.getConnection("jdbc:midavia://127.0.0.1:9933/" + name, "admin", "pw");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Connection refused"));
        }
    }

    @Test
    public void connectIfServerReadyListsTheServersDatabasesAndLocalConnectTheLocalOnes() throws Exception {
        String name = createDb();
        connectToServer();
        assertTrue(databases().contains(name));
        assertEquals("127.0.0.1", DbAdminHelper.getServerIp());
        tap("OK");
        serverMenu("Connect to the local database");
        assertNull(DbAdminHelper.getServerIp());
        assertEquals(DbAdminHelper.listDatabaseNames(), databases());
    }

    @Test
    public void synchronizingCopiesATableToTheServerAndBack() throws Exception {
        String local = createDb(TABLE, KEY, "INSERT INTO T VALUES(1, 'a')", "INSERT INTO T VALUES(2, 'b')");
        String remote = createDb(TABLE, KEY, "INSERT INTO T VALUES(1, 'x')", "INSERT INTO T VALUES(3, 'c')");
        connectToServer();
        tap("OK");
        serverMenu("Synchronize the server database");
        tap(local);
        type(R.id.editPasswordText, "pw");
        tap("OK");
        type(R.id.editText, remote);
        tap("OK");
        type(R.id.editPasswordText, "pw");
        tap("OK");
        tap("OK"); // every table
        assertEquals(Arrays.asList("1 a", "2 b"), rows("jdbc:midavia://127.0.0.1:9933/" + remote));

        // The server's database, its login kept, into a new local one.
        String copy = "loc" + System.nanoTime() % 100000;
        tap("OK");
        serverMenu("Synchronize the local database");
        tap(remote);
        type(R.id.editText, copy);
        tap("OK");
        tap("OK");
        assertEquals(Arrays.asList("1 a", "2 b"), rows("jdbc:midavia:file:" + copy));
    }
}
