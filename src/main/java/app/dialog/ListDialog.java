/*
 * Shows a titled, scrollable list with one row per item and draws at most one row as selected. The
 * view is built in onCreate from the inherited message, items and selectedIndex. Tapping a row
 * passes that row's view, tagged with its index, to the inherited onOptionClicked, and tapping the
 * header calls cancelWithListener. Unlike CheckListDialog it has no buttons, so choosing a row is
 * the only way forward.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.Messages;
import midavia.sdautil.SdaUtil;

public class ListDialog extends StyledDialog {
    /**
     * Builds a list with no preselected row and no second listener.
     */
    public ListDialog(Context context1, String title1, List<?> items1,
                      DialogInterface.OnClickListener listener1) {
        super(context1, title1, items1, null, listener1, null);
    }

    /**
     * selectedIndex1 is the row drawn in bold selected colors; null, or an index outside the list,
     * marks no row.
     */
    public ListDialog(Context context1, String title1, List<?> items1,
                      Integer selectedIndex1, DialogInterface.OnClickListener listener1) {
        super(context1, title1, items1, selectedIndex1, listener1, null);
    }

    /**
     * Bitmap values become thumbnail views, which requires the dialog's context to be an Activity
     * because of the cast; everything else becomes a text cell.
     */
    private View createItemView(Object item, boolean bSelected, int subIndex) {
        View oView = null;
        if (item != null && item instanceof Bitmap) {
            Bitmap bm = (Bitmap) item;

            Activity activity = (Activity) context;
            oView = DbAdminHelper.createThumbnailView(activity, bm);
        } else {
            String itemText = SdaUtil.formatValue(item);
            int textColor = Color.BLACK;
            // The color depends on the cell position: the first cell (subIndex 0) is dark red when
            // selected and dark blue otherwise, and any later cell is red when selected and black
            // otherwise.
            if (bSelected) {
                int[] anSelectedColor = {0xFF880000, Color.RED};
                textColor = anSelectedColor[subIndex == 0 ? 0 : 1];
            } else {
                int[] anTextColor = {0xFF000088, Color.BLACK};
                textColor = anTextColor[subIndex == 0 ? 0 : 1];
            }

            TextView view1 = createTextView(itemText, 18, textColor);
            if (bSelected)
                view1.setTypeface(Typeface.DEFAULT_BOLD);

            oView = view1;
        }

        return oView;
    }

    /**
     * Returns the header alone when the list has size 0, with the localized "Absent" word appended
     * to the title; otherwise returns the header plus one scrolling row per item.
     */
    private View createListView(String message1, List<?> items1, Integer selectedIndex1) {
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

        int len = SdaUtil.sizeOf(items1);

        String sTitle = (len == 0) ? (message1 + "(" + Messages.getMessageOrKey("Absent") + ")") : message1;

        TextView view1 = createTextView(sTitle, 19, Color.WHITE);
        view1.setLayoutParams(topParams);
        view1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        View.OnClickListener listener2 = new View.OnClickListener() {
            public void onClick(View v) {
                cancelWithListener();
            }
        };

        layout1.addView(view1);
        // The listener is on the whole header strip, so a tap on the title or on the "[X]" label
        // cancels.
        layout1.setOnClickListener(listener2);

        TextView view2 = createTextView("[X]", 19, Color.WHITE);
        view2.setLayoutParams(titleParams);
        view2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layout1.addView(view2);

        if (len == 0)
            return mainLayout;

        View.OnClickListener listener1 = new View.OnClickListener() {
            public void onClick(View v) {
                onOptionClicked(v);
            }
        };

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(topParams);
        scrollView.setPadding(2, 0, 2, 0);
        mainLayout.addView(scrollView);

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setLayoutParams(topParams2);
        scrollView.addView(layout2);

        for (int i = 0; i < len; i++) {
            Object item = items1.get(i);

            LinearLayout layout3 = new LinearLayout(context);
            layout3.setOrientation(LinearLayout.HORIZONTAL);
            layout3.setLayoutParams(topParams2);
            layout3.setBackgroundColor(((i % 2) == 0) ? Color.WHITE : 0xFFDDEEDE);
            // The tag carries the row index along with the clicked view into onOptionClicked.
            layout3.setTag(i);
            layout3.setOnClickListener(listener1);
            layout2.addView(layout3);

            // Only the row whose index equals selectedIndex1 is drawn as selected.
            boolean bSelected = (selectedIndex1 != null && selectedIndex1.intValue() == i);

            // An Object[] item fills one row with several cells; {key, name} gives a first cell in
            // the lead color and a second in the secondary color.
            if (item instanceof Object[]) {
                Object items[] = (Object[]) item;
                int len2 = (items == null ? 0 : items.length);
                for (int j = 0; j < len2; j++) {
                    View view = createItemView(items[j], bSelected, j);
                    layout3.addView(view);

                }

            } else {
                View view = createItemView(item, bSelected, 0);
                layout3.addView(view);
            }
        }

        return mainLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on creation, so the dialog shows the items and selected index that are set when it
        // is first created.
        View v = createListView(message, items, selectedIndex);
        setContentView(v);
    }
}
