/*
 * Drives the main screen of a freshly started app through typed user lines and checks what it
 * shows and starts: the version title, the sample tables, creating, opening and dropping
 * databases, changing a login, the app and server menus, and the unpaid licence. Before each test,
 * a new temporary folder and cleared static caches make the start behave like a first install.
 * After each test, the storage property the app overwrote is put back and the caches are cleared
 * again. The helpers read open dialogs as plain text and catch each Intent a line starts before
 * the runner follows it.
 */
package midavia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import midavia.common.ValueUtil;
import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.IniFile;
import midavia.sdautil.SdaUtil;

/** The main screen's jobs, driven as the user would through the start runner's typed lines. */
@RunWith(RobolectricTestRunner.class)
public class SSqlDbAdminActivityTest {

    /**
     * A new root folder per test, so databases made by one test are never listed in the next.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final AppStart app = new AppStart();
    /**
     * Read when the test object is built, before app.start points the property at the app's files
     * folder, so the teardown can restore the earlier value.
     */
    private final String storageProperty = System.getProperty("appStorageRootDir");

    @Before
    public void freshInstall() throws Exception {
        clearCaches();
        app.start(storage.getRoot().getPath());
    }

    @After
    public void restoreStorageProperty() throws Exception { // the app set it to its files folder
        // A property that did not exist before is removed rather than set, so no value leaks into
        // later test classes.
        if (storageProperty == null) System.clearProperty("appStorageRootDir");
        else System.setProperty("appStorageRootDir", storageProperty);
        clearCaches();
    }

    /** The app and the engine keep their folders and settings in static caches: cleared, a new folder is a fresh install. */
    private static void clearCaches() throws Exception {
        // The session is reset first, so no database connection or server address from an earlier
        // test survives.
        DbAdminHelper.resetSession(null);
        for (Class<?> c : new Class<?>[] {SdaUtil.class, ValueUtil.class, IniFile.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getName().startsWith("cached") && f.getType() == String.class || f.getType() == IniFile.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Does the line, and returns the Intent it started, before the runner follows it. */
    private Intent started(String line) {
        // The idle below runs the posted main-looper work, so a start caused by the line is queued
        // before it is read.
        app.act(line);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next queued Intent; the runner does not see it afterwards, so each
        // started(...) call expects exactly one new start.
        return shadowOf(app.current()).getNextStartedActivity();
    }

    private void newDatabase(String name) {
        // The newDatabaseIsListed test shows these five lines leave the new name in the database
        // list.
        app.user("tap imgBtnDbOperations", "tap New database", "type editText " + name, "tap OK", "tap OK");
    }

    private String dialogText() {
        Dialog dialog = app.openDialog();
        // With no dialog open this returns an empty string, so a startsWith or contains check then
        // fails with an empty message.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Buttons are TextViews too, so their labels are collected; an info dialog therefore ends
        // with "OK\n", as the sample-table check expects.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        // Views that are neither text nor groups add nothing, because the loop runs only for a
        // ViewGroup.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void startShowsTheVersionAndOffersTheSampleTables() {
        String title = ((TextView) app.current().findViewById(R.id.tvTitle)).getText().toString();
        assertTrue(title, title.contains(", V3.51, "));
        // A fresh install lists no databases; the sample-table offer opens by itself at start.
        assertEquals(Arrays.asList(), ScreenDb.databases(app.current()));
        assertTrue(dialogText(), dialogText().startsWith("Sample data tables\n"));
    }

    @Test
    public void sampleTablesAreBuiltInANewDatabase() throws Exception {
        app.user("tap Service", "tap OK", "tap OK");
        // (?s) lets the pattern cross lines, and \s+ allows any whitespace between the two build
        // messages before the OK button label.
        assertTrue(dialogText(), dialogText().matches("(?s)Info\n-Table Patient has been built.\\s+-Table Visit has been built.\\s+OK\n"));
        assertEquals(Arrays.asList("Clinic"), ScreenDb.databases(app.current()));
        // The built Visit table holds two rows, read through the session's current connection.
        assertEquals(2, DbAdminHelper.queryCurrent("select REASON from Visit").getRows().size());
    }

    @Test
    public void newDatabaseIsListedAndABadNameRefused() {
        // A name with a space is refused, and the error dialog must be closed with OK before a
        // valid name is accepted.
        app.user("tap imgBtnDbOperations", "tap New database", "type editText a b", "tap OK");
        assertTrue(dialogText(), dialogText().contains("Name a b has an invalid character"));
        app.user("tap OK");
        newDatabase("Shop1");
        assertEquals(Arrays.asList("Shop1"), ScreenDb.databases(app.current()));
    }

    @Test
    public void openingADatabaseChecksThePassword() {
        newDatabase("Shop2");
        // A wrong password keeps the user on the main screen; the retry types nothing and accepts
        // what the login dialog already holds.
        app.user("tap Shop2", "type editPasswordText wrong", "tap OK");
        assertTrue(dialogText(), dialogText().contains("Invalid user or password"));
        app.user("tap OK", "tap Shop2");
        Intent intent = started("tap OK");
        assertEquals("midavia.android.TableAdminActivity", intent.getComponent().getClassName());
    }

    @Test
    public void dropDatabaseRemovesIt() {
        newDatabase("Shop3");
        app.user("longtap Shop3", "tap Drop database", "tap OK");
        assertTrue(dialogText(), dialogText().contains("Database 'Shop3' has been dropped."));
        assertEquals(Arrays.asList(), ScreenDb.databases(app.current()));
    }

    @Test
    public void newUserPasswordIsWhatTheNextLoginNeeds() {
        newDatabase("Shop4");
        app.user("longtap Shop4", "tap Change database user and password", "tap OK", "type editUserText bob",
                "type editPasswordText pw1", "tap OK", "type editPasswordText pw1", "tap OK", "tap OK");
        assertTrue(dialogText(), dialogText().contains("User bob added to database Shop4."));
        // After the change, the old password pw0 is refused and only pw1 logs bob in.
        assertFalse(DbAdminHelper.connectWithLoginLimit(app.current(), null, "Shop4", "bob", "pw0"));
        assertTrue(DbAdminHelper.connectWithLoginLimit(app.current(), null, "Shop4", "bob", "pw1"));
        // a password in quotes keeps them
        app.user("tap OK", "longtap Shop4", "tap Change database user and password", "type editPasswordText pw1", "tap OK",
                "type editPasswordText 'pw2'", "tap OK", "type editPasswordText 'pw2'", "tap OK", "tap OK");
        assertTrue(dialogText(), dialogText().contains("User bob of database Shop4 changed."));
        assertTrue(DbAdminHelper.connectWithLoginLimit(app.current(), null, "Shop4", "bob", "'pw2'"));
    }

    @Test
    public void appMenuShowsInfoAndStartsTheOtherAppsIntents() {
        app.user("tap imgBtnDbOperations", "tap Application info");
        assertTrue(dialogText(), dialogText().contains("Version: 3.51"));
        app.user("tap OK", "tap imgBtnDbOperations");
        // The driver entry opens a link ending in the download page's driver anchor.
        assertTrue(started("tap Database driver for developers").getDataString().endsWith("/download#midaViaAndroidDriver"));
        app.user("tap imgBtnDbOperations");
        assertEquals(Intent.ACTION_VIEW, started("tap Our other applications").getAction());
        app.user("tap imgBtnDbOperations");
        Intent chooser = started("tap Your requests and proposals");
        // The requests entry starts a chooser, which carries the SEND intent in its EXTRA_INTENT
        // extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Kept before Exit, because after Exit the current activity may differ from the screen
        // being finished.
        Activity main = app.current();
        app.user("tap imgBtnDbOperations", "tap Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void licenceIsUnpaidAndTheActivationCodeIsChecked() {
        // While unpaid, an AdView is the first child of the ad layout.
        assertTrue(((ViewGroup) app.current().findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        app.user("tap imgBtnDbOperations", "tap Support the application", "tap Upgrade now");
        assertTrue(DbAdminHelper.adsEnabled); // the billing stand-in answers unpaid
        // No code of the day (a square's last digits, plus or minus 1, or plus 11) can end as 12345.
        app.user("longtap tvTitle", "type editText 12345", "tap OK");
        // The refusal appears as a toast; ads stay on and no paid key is written to the ini
        // settings.
        assertEquals("The entered code is invalid.", ShadowToast.getTextOfLatestToast());
        assertTrue(DbAdminHelper.adsEnabled);
        assertNull(IniFile.getValue("SSqlDbAdminPaid"));
    }

    @Test
    public void serverMenuEntriesOpen() {
        // Each server-menu entry is checked by its dialog text or the screen it starts; every
        // dialog is closed before the menu is tapped again.
        app.user("tap imgBtnServer", "tap Database server setup");
        assertTrue(dialogText(), dialogText().contains("Install the database server on another computer"));
        app.user("tap [X]", "tap imgBtnServer", "tap Connect to the database server");
        assertTrue(dialogText(), dialogText().contains("Database server IP"));
        app.user("tap Cancel", "tap imgBtnServer");
        assertEquals("midavia.android.RestHttpActivity",
                started("tap Access this application from a web browser").getComponent().getClassName());
        app.user("tap imgBtnServer");
        assertEquals("midavia.android.DbServerActivity",
                started("tap Use this application as database server").getComponent().getClassName());
    }
}
