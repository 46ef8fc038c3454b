/*
 * Runs the app's launcher activity inside Robolectric and drives it from text commands on standard
 * input, or from user() in screen tests. Started activities live on a stack of controllers. After
 * each command, settle runs the main looper, pushes activities the current one starts and pops
 * finished ones, passing results back. print then writes the top activity's visible view tree and
 * any open dialog. Views with no app id get @n handles that find resolves on the next command.
 * main runs the single test method through JUnit so that it can be started as a program.
 */
package midavia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of the start: stands in for the phone's screen. It creates the launcher activity
 * in Robolectric, prints what the screen shows, and reads lines that stand for the user's touch:
 * tap|longtap (view id, handle or text), type (view id or handle) (text), back. A text field, check box
 * or clickable view without an id is printed with a handle, @1, @2, ..., that the next line may use.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The top of the stack is the activity on screen; startChild pushes onto it and finishCurrent
     * pops from it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Toasts already printed, so each print shows at most the newest toast since the last one.
     */
    private int toasts = 0;
    private final List<View> handles = new ArrayList<>();

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes at run time instead of using its
        // preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (System.getProperty("appStorageRootDir") == null) {
            // Without the property, the app's files go under target/app-storage relative to the
            // working directory.
            System.setProperty("appStorageRootDir", new File("target/app-storage").getAbsolutePath());
        }
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) System.out.println("! " + failure.getException());
        // The exit code is 0 only if the run test passed, so a caller can tell a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        start(System.getProperty("appStorageRootDir"));
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reading stops when the last activity has finished or input ends.
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            if (stack.isEmpty()) System.out.println("(the app has ended)");
            else print();
        }
    }

    /** Starts the launcher with the app's files under the given folder (the screen tests start it so too). */
    @SuppressWarnings("unchecked")
    void start(String storageRoot) {
        Class<? extends Activity> launcher;
        try {
            // The launcher is loaded by name, so this class compiles even when that activity is
            // absent and fails only at start.
            launcher = (Class<? extends Activity>) Class.forName("midavia.android.SSqlDbAdminActivity");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The launcher SSqlDbAdminActivity does not compile yet (see README).");
        }
        // The app keeps its files in getExternalFilesDir(null), here under storageRoot, which is the
        // phone's storage too (its pictures are in DCIM/Camera), and its storage permissions count as granted.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(storageRoot));
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storageRoot));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // setup takes the activity through create, start and resume and makes it visible before it
        // goes on the stack.
        stack.push(Robolectric.buildActivity(launcher).setup());
        settle();
    }

    Activity current() {
        return stack.peek().get();
    }

    void act(String line) {
        // At most three parts, so for "type @2 New shop" the text stays "New shop" with its space;
        // tap and longtap instead take all of the rest of the line as the target, as in "tap Open
        // database".
        String[] parts = line.split(" ", 3);
        String verb = parts[0];
        if (verb.equals("back")) {
            // Back goes to an open dialog first, and to the activity only if none is showing.
            Dialog dialog = openDialog();
            if (dialog != null) dialog.onBackPressed();
            else current().onBackPressed();
            return;
        }
        if (parts.length < 2) throw new IllegalArgumentException("usage: tap|longtap <id, handle or text>, type <id or handle> <text>, back");
        String target = line.substring(verb.length() + 1);
        if (verb.equals("type")) {
            View v = find(parts[1]);
            if (!(v instanceof EditText)) throw new IllegalArgumentException("no text field " + parts[1]);
            ((EditText) v).setText(parts.length > 2 ? parts[2] : "");
            return;
        }
        View v = find(target);
        if (v == null) throw new IllegalArgumentException("nothing shows " + target);
        boolean longTap = verb.equals("longtap");
        // Focus and a cursor at the end come before the click, as a real touch would set them.
        if (v instanceof EditText && !longTap) { // a touch puts the cursor where it touches, after the text
            v.requestFocus();
            ((EditText) v).setSelection(((EditText) v).length());
        }
        // A tap on a list row goes through performItemClick so the list's item listener gets its
        // position and id; a long tap calls the long-click listener directly and does nothing if
        // the list has none.
        if (isListItem(v)) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            long id = list.getItemIdAtPosition(pos);
            if (longTap && list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, v, pos, id);
            } else if (!longTap) {
                list.performItemClick(v, pos, id);
            }
        } else if (longTap) {
            v.performLongClick();
        } else {
            v.performClick();
        }
    }

    /** Does the lines one after the other, settling after each, as the start does with its input. */
    void user(String... lines) {
        for (String line : lines) {
            act(line);
            settle();
        }
    }

    private View find(String target) {
        if (target.matches("@\\d+")) {
            int n = Integer.parseInt(target.substring(1));
            // Handles are 1-based; a number outside the last print's range gives null, which act
            // reports as nothing shown or as no text field.
            return n >= 1 && n <= handles.size() ? handles.get(n - 1) : null;
        }
        Dialog dialog = openDialog();
        // An open dialog is searched before the activity, so its button wins over a screen view
        // with the same id or text.
        View found = dialog != null ? find(dialog.getWindow().getDecorView(), target) : null;
        return found != null ? found : find(current().getWindow().getDecorView(), target);
    }

    private View find(View root, String target) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Ids of 0x01ffffff and below, such as framework ids and generated ids, are not matched by
        // entry name; the lookup's failures are ignored.
        if (root.getId() != View.NO_ID && root.getId() > 0x01ffffff) {
            try {
                if (root.getResources().getResourceEntryName(root.getId()).equals(target)) return root;
            } catch (RuntimeException ignored) {
            }
        }
        if (root instanceof TextView && !(root instanceof EditText)
                && target.equals(String.valueOf(((TextView) root).getText()).trim().split("\n")[0].trim())) {
            return clickableParent(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), target);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static boolean isListItem(View v) {
        return v.getParent() instanceof AdapterView<?>;
    }

    private static View clickableParent(View v) {
        // Walks up from the text view to the first clickable view or list row; if there is none,
        // the text view itself is returned.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || isListItem(p)) return p;
        }
        return v;
    }

    Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at, and only while it is still showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Runs the main looper and follows started and finished activities. */
    void settle() {
        // At most 20 rounds, so tasks that keep posting new ones cannot hold up the loop forever.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Activity activity = current();
            org.robolectric.shadows.ShadowActivity.IntentForResult started =
                    shadowOf(activity).getNextStartedActivityForResult();
            // An intent naming a component is started here as the next activity, and the round
            // repeats so the new activity's own posted work runs too.
            if (started != null && started.intent.getComponent() != null) {
                startChild(activity, started.intent, started.requestCode);
                continue;
            } else if (started != null) { // an Intent for another app: printed, the phone would open that app
                // A chooser-style intent carries the real target in EXTRA_INTENT, so both are
                // printed.
                Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("(intent) " + started.intent.toUri(0) + (inner == null ? "" : " " + inner.toUri(0)));
                continue;
            }
            if (activity.isFinishing()) {
                finishCurrent();
                // The app has ended once the launcher itself finished.
                if (stack.isEmpty()) return;
                continue;
            }
            // A delayed step may post the next one (the server menu's synchronization does).
            if (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()) break;
        }
    }

    @SuppressWarnings("unchecked")
    private void startChild(Activity parent, Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The child gets the starting intent, and the request code is stored in its extras for
            // finishCurrent to read back.
            ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent).setup();
            child.get().getIntent().putExtra("__requestCode", requestCode);
            stack.push(child);
        } catch (ClassNotFoundException e) {
            // An unknown class is printed rather than thrown, and settle carries on with the
            // current activity.
            System.out.println("! no activity " + intent.getComponent().getClassName());
        }
    }

    private void finishCurrent() {
        ActivityController<? extends Activity> done = stack.pop();
        Activity finished = done.get();
        // The request code and the result are read before destroy. A code of -1 means the activity
        // was not started through startChild, and then no result is delivered.
        int requestCode = finished.getIntent().getIntExtra("__requestCode", -1);
        int resultCode = shadowOf(finished).getResultCode();
        Intent data = shadowOf(finished).getResultIntent();
        done.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Activity back = current();
            if (requestCode >= 0) shadowOf(back).receiveResult(
                    new Intent(back, finished.getClass()), resultCode, data);
            ActivityController<? extends Activity> top = stack.peek();
            // Pausing and resuming the new top runs its onResume, as when a phone returns to that
            // screen.
            top.pause().resume();
        }
    }

    private void print() {
        Activity activity = current();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        // Handles are numbered afresh on each print, activity tree first and then the dialog, so
        // @n always refers to the last screen shown.
        handles.clear();
        printTree(activity.getWindow().getDecorView(), "");
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("-- dialog --");
            printTree(dialog.getWindow().getDecorView(), "");
        }
        System.out.flush();
    }

    private void printTree(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() > 0x01ffffff) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
            } catch (RuntimeException ignored) {
            }
        }
        // Only a view with no readable id that can take input or a click gets a handle; id-ed
        // views are addressed by their id.
        boolean handle = id.isEmpty() && (v instanceof EditText || v instanceof Checkable || v.isClickable());
        if (handle) {
            handles.add(v);
            id = "@" + handles.size() + " ";
        }
        // A check box shows its state after its id or handle, as [x] or [ ].
        if (v instanceof Checkable) id += ((Checkable) v).isChecked() ? "[x] " : "[ ] ";
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            // Empty text views are skipped unless they carry an id or handle; a text field always
            // prints its text in brackets, even when it is empty as [].
            if (text.length() > 0 || !id.isEmpty() || v instanceof EditText) {
                System.out.println(indent + id + (v instanceof EditText ? "[" + text + "]" : text));
            }
        } else if (!id.isEmpty() && (handle || !(v instanceof ViewGroup))) {
            System.out.println(indent + id + "(" + v.getClass().getSimpleName() + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Rows of a list are marked with "  - " under its indent.
            String childIndent = v instanceof AbsListView ? indent + "  - " : indent;
            for (int i = 0; i < group.getChildCount(); i++) printTree(group.getChildAt(i), childIndent);
        }
    }
}
