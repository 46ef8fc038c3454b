/*
 * Vertical row with a large title above an indented, smaller detail line; the detail is shown only
 * when expanded, and GONE removes its space entirely. The setters let a recycled row take new
 * values.
 */
package midavia.android;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleDetailView extends LinearLayout {
  private final TextView titleView;
  private final TextView detailView;

  public TitleDetailView(Context context, String title, String detail, boolean expanded) {
    super(context);

    setOrientation(VERTICAL);

    titleView = new TextView(context);
    titleView.setText(title);
    titleView.setTextSize(20);
    titleView.setPadding(3, 5, 0, 5);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; text sizes here are in sp.
    addView(titleView, new LayoutParams(-1, -2));

    detailView = new TextView(context);
    detailView.setText(detail);
    detailView.setPadding(20, 0, 0, 5);
    detailView.setTextSize(12);
    addView(detailView, new LayoutParams(-1, -2));

    detailView.setVisibility(expanded?VISIBLE:GONE);
  }

  public void setDetail(String detail) {
    detailView.setText(detail);
  }

  public void setExpanded(boolean expanded){
    detailView.setVisibility(expanded?VISIBLE:GONE);
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }
}
