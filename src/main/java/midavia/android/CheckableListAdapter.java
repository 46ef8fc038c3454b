/*
 * List adapter for table names in which each row can be expanded to show a description from
 * DbAdminHelper.describeTable. toggleExpanded flips a per-position flag and notifies the list,
 * which then calls getView to build or recycle a TitleDetailView for each visible row.
 */
package midavia.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import midavia.sdautil.DbAdminHelper;
import midavia.sdautil.SdaUtil;

public class CheckableListAdapter<T> extends ArrayAdapter<T> {
    /**
     * Sized once from the initial list, so positions must stay below that size.
     */
    private final boolean[] expanded;
    private final Context context;
    private final List<T> items;

    public CheckableListAdapter(Context context, int resId, List<T> items) {
        super(context, resId, items);
        this.context = context;
        this.items = items;
        int len = items == null ? 0 : items.size();
        this.expanded = new boolean[len];
        for (int i = 0; i < len; i++) {
            expanded[i] = false;
        }
    }

    public void toggleExpanded(int position) {
        expanded[position] = !expanded[position];
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String label;
        // Items must be Strings; the description is fetched again on every getView of an expanded
        // row, and a failure is shown as text instead of being thrown.
        String title = (String) items.get(position);
        boolean _expanded = expanded[position];
        if (_expanded) {
            try {
                label = DbAdminHelper.describeTable(title);
            } catch (Exception e) {
                label = "Error:" + SdaUtil.describeError(e);
            }
        } else {
            label = null;
        }
        TitleDetailView tdView;
        if (convertView == null) {
            tdView = new TitleDetailView(context, title, label, _expanded);
        } else {
            tdView = (TitleDetailView) convertView;
            tdView.setTitle(title);
            tdView.setDetail(label);
            tdView.setExpanded(_expanded);
        }
        return tdView;
    }
}
