package midavia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import midavia.common.TestAppDir;
import midavia.sdautil.DbAdminHelper;

/**
 * A new database for a screen test, opened as the main screen opens it, with table T(ID, NAME, D, PHOTO)
 * keyed by a unique index on ID and holding the given number of rows.
 */
class ScreenDb {
    static String create(int rows) throws Exception {
        TestAppDir.init();
        DbAdminHelper.resetSession(null);
        String name = "sdb" + System.nanoTime() % 100000;
        DbAdminHelper.connectAndSelect(RuntimeEnvironment.getApplication(), null, name);
        DbAdminHelper.executeUpdateDefault("BUILD TABLE T(ID INTEGER NOT NULL, NAME VARCHAR(20), D DATE, PHOTO BLOB)");
        DbAdminHelper.executeUpdateDefault("BUILD UNIQUE INDEX TI ON T(ID)");
        for (int i = 1; i <= rows; i++) {
            DbAdminHelper.executeUpdate("Insert into T(ID, NAME) values(?, ?)", new ArrayList<Object>(Arrays.asList(i, "n" + i)));
        }
        return name;
    }

    static Intent tableIntent(Class<?> screen, String db) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("dbName", db).putExtra("tableName", "T");
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the i-th entry of the open list dialog. */
    static void pick(int i) {
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(i).performClick();
        idle();
    }

    /** The message of the open alert dialog. */
    static String message() {
        idle();
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** The database names that the main screen lists. */
    static List<Object> databases(Activity main) {
        ListView list = main.findViewById(R.id.listViewDb);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i));
        return names;
    }

    /** The editable fields of a record screen, in column order. */
    static ArrayList<EditText> fields(Activity screen) {
        ArrayList<EditText> fields = new ArrayList<>();
        LinearLayout main = screen.findViewById(R.id.linearLayoutMain);
        for (int i = 0; i < main.getChildCount(); i++) {
            View field = ((LinearLayout) main.getChildAt(i)).getChildAt(1);
            if (field instanceof EditText) fields.add((EditText) field);
        }
        return fields;
    }

    /** Starts the screen that the given one asked for, as the host does. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result back to the one that started it. */
    static void back(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The text of the file that a shared content Uri (content://provider/root/path) stands for. */
    static String fileText(Uri uri) throws Exception {
        return new String(Files.readAllBytes(new File(uri.getPath().substring("/root".length())).toPath()), "UTF-8");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
