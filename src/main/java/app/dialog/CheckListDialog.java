/*
 * Shows a titled, scrollable list in which each item has a checkbox, and hands the final box
 * states to the caller's listener. The constructor only stores the initial states. onCreate builds
 * the view, creating one CheckBox per item and keeping them in checkBoxes, so getCheckedStates
 * returns null until then. Tapping a row flips its box; OK calls the positive listener with this
 * dialog and then dismisses; Cancel and the header both call cancelWithListener. A listener reads
 * the result by casting the DialogInterface it receives back to CheckListDialog and calling
 * getCheckedStates.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;

public class CheckListDialog extends StyledDialog {
    /**
     * Initial states, one per item and index-aligned with the item list; this array is only read,
     * never written, so the live states are held by the checkboxes.
     */
    private boolean[] checkedStates;
    /**
     * Null until the view is built, and it stays null when the list is empty or its size differs
     * from checkedStates; getCheckedStates relies on this.
     */
    private CheckBox[] checkBoxes;

    /**
     * Delegates with no second listener, so only the positive listener is supplied.
     */
    public CheckListDialog(Context context1, String title1, List<?> items, boolean[] checkedStates1
            , DialogInterface.OnClickListener listener1) {
        this(context1, title1, items, checkedStates1, listener1, null);
    }

    public CheckListDialog(Context context1, String title1, List<?> items1,
                           boolean[] checkedStates1, DialogInterface.OnClickListener listener1
            , DialogInterface.OnClickListener listener2
    ) {
        // The null fourth argument is the slot ListDialog uses for a selected index, so no row
        // here is drawn as selected.
        super(context1, title1, items1, null, listener1, listener2);

        this.checkedStates = checkedStates1;
        this.checkBoxes = null;
    }

    /**
     * Returns the whole content view: a header row, then a scrolling table of rows and an
     * OK/Cancel footer, but only when items is non-empty and matches checkedStates in length.
     */
    private View createCheckListView(String title1, List<?> items, boolean[] checkedStates) {
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        LinearLayout.LayoutParams topParams2 = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout layout1 = null;

        layout1 = new LinearLayout(context);
        mainLayout.addView(layout1);
        layout1.setLayoutParams(topParams2);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        layout1.setBackgroundColor(Color.DKGRAY);

        // A size of 0 is shown as the title followed by the localized "Absent" word in
        // parentheses, and the method stops after the header.
        int len = SdaUtil.sizeOf(items);
        String sTitle = (len == 0) ? (title1 + "(" + Messages.getMessageOrKey("Absent") + ")") : title1;


        TextView view1 = createTextView(sTitle, 19, Color.WHITE);
        view1.setLayoutParams(topParams);
        view1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        View.OnClickListener listener2 = new View.OnClickListener() {
            public void onClick(View v) {
                cancelWithListener();
            }
        };
        layout1.addView(view1);
        // The listener sits on the whole header strip, so a tap on the title or on the "[X]" label
        // cancels.
        layout1.setOnClickListener(listener2);


        TextView view2 = createTextView("[X]", 19, Color.WHITE);
        view2.setLayoutParams(titleParams);
        view2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layout1.addView(view2);

        if (len == 0)
            return mainLayout;

        // A length mismatch, for example 5 items with 4 states, leaves only the header on screen
        // and checkBoxes null, so getCheckedStates later returns null.
        int len2 = (checkedStates == null ? 0 : checkedStates.length);
        if (len != len2)
            return mainLayout;

        View.OnClickListener listener1 = new View.OnClickListener() {
            public void onClick(View v) {
                onOptionClicked(v);
            }
        };
        View.OnClickListener listener3 = new View.OnClickListener() {
            public void onClick(View v) {
                toggleCheckBox(v);
            }
        };


        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(topParams);
        scrollView.setPadding(2, 0, 2, 0);
        mainLayout.addView(scrollView);

        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setLayoutParams(topParams2);
        // Allocated only after both checks pass, so a non-null array always has exactly len
        // entries, one per row.
        checkBoxes = new CheckBox[len];

        scrollView.addView(tableLayout);

        for (int i = 0; i < len; i++) {
            Object item = items.get(i);

            TableRow row = new TableRow(context);
            row.setBackgroundColor(((i % 2) == 0) ? Color.WHITE : 0xFFDDEEDE);
            // The tag is the row index that toggleCheckBox reads back to find the matching
            // checkbox.
            row.setTag(i);
            row.setOnClickListener(listener3);
            tableLayout.addView(row);

            CheckBox chk = new CheckBox(context);
            chk.setChecked(checkedStates[i]);
            chk.setPadding(10, 0, 5, 0);
            checkBoxes[i] = chk;
            row.addView(chk);

            // An Object[] item becomes several cells, its first value in dark blue and the rest in
            // black, so {key, name} shows the key and then the name; any other item is a single
            // dark blue cell.
            if (item instanceof Object[]) {
                Object values[] = (Object[]) item;
                int len3 = (values == null ? 0 : values.length);
                for (int j = 0; j < len3; j++) {
                    String itemText = SdaUtil.formatValue(values[j]);
                    int textColor = (j == 0) ? 0xFF000088 : Color.BLACK;
                    View view = createTextView(itemText, 18, textColor);
                    row.addView(view);
                }
            } else {
                String itemText = SdaUtil.formatValue(item);
                int textColor = 0xFF000088;
                View view = createTextView(itemText, 18, textColor);
                row.addView(view);
            }
        }

        LinearLayout layout2 = new LinearLayout(context);
        mainLayout.addView(layout2);
        layout2.setLayoutParams(topParams2);
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setBackgroundColor(Color.DKGRAY);
        layout2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


        Button b1 = new Button(context);
        b1.setText(Messages.getMessage("OK"));
        b1.setTextSize(19);
        b1.setTextColor(0xFF000088);
        b1.setLayoutParams(titleParams);
        // The OK button carries no tag, and onOptionClicked here never reads the view it is given.
        b1.setOnClickListener(listener1);
        layout2.addView(b1);

        TextView view1b = createTextView(SdaUtil.repeatSpaces(3), 18, 0xFF000088);
        layout2.addView(view1b);

        Button b2 = new Button(context);
        b2.setText(Messages.getMessage("Cancel"));
        b2.setTextSize(19);
        b2.setTextColor(0xFF000088);
        b2.setLayoutParams(titleParams);
        // Cancel reuses the header's listener, so both paths end in cancelWithListener.
        b2.setOnClickListener(listener2);
        layout2.addView(b2);

        return mainLayout;
    }

    /**
     * Flips the checkbox in the tapped row and returns true. A missing or non-numeric tag (read as
     * -1), or an index outside checkBoxes, returns false and changes nothing.
     */
    private boolean toggleCheckBox(View view) {
        Object tag = (view == null ? null : view.getTag());
        int n = SdaUtil.toIntOr(tag, -1);
        if (n < 0)
            return false;

        int len = (this.checkBoxes == null ? 0 : this.checkBoxes.length);
        if (n >= len)
            return false;

        CheckBox chk = this.checkBoxes[n];
        boolean b = chk.isChecked();
        chk.setChecked(!b);

        return true;
    }

    @Override
    protected void onOptionClicked(View v) {
        // The listener runs before dismiss and receives this dialog as its DialogInterface. It
        // always gets 0 as the index, whichever view was clicked, so it can cast back and call
        // getCheckedStates.
        DialogInterface.OnClickListener posListener = this.positiveListener;
        if (posListener != null) {
            (posListener).onClick(this, 0);
        }

        dismiss();
    }

    /**
     * Copies the live state of every checkbox into a new array in row order, and returns null when
     * the list view was never built or had no rows.
     */
    public boolean[] getCheckedStates() {
        int len = (this.checkBoxes == null ? 0 : this.checkBoxes.length);
        if (len == 0)
            return null;

        boolean[] result = new boolean[len];

        for (int i = 0; i < len; i++) {
            result[i] = this.checkBoxes[i].isChecked();
        }

        return result;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is built on creation, not in the constructor, so checkBoxes stays null until
        // the dialog is first shown.
        View v = createCheckListView(this.message, this.items, this.checkedStates);
        setContentView(v);
    }
}
