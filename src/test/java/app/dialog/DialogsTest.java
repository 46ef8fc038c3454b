/*
 * Checks in Robolectric that Dialogs.showPlainConfirm builds an input dialog with the given header
 * in tvHeader, the given text already in editText and an OK positive button. It also checks that
 * the click listener handed in can read the edited text back through Dialogs.getInputText.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import midavia.android.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void inputDialogShowsItsTextsAndHandsBackTheInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener store a value the test method can still
        // read.
        final String[] entered = new String[1];
        Dialogs.showPlainConfirm(activity, "New database name", "MyDb", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                entered[0] = Dialogs.getInputText();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New database name", ((TextView) dialog.findViewById(R.id.tvHeader)).getText().toString());
        EditText input = dialog.findViewById(R.id.editText);
        assertEquals("MyDb", input.getText().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        input.setText("Shop");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's listener runs from a message posted to the main looper, so the test runs
        // those queued tasks before it checks entered[0].
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shop", entered[0]);
    }
}
