/*
 * Base Dialog for option lists shown without a window title. It keeps the message, items, selected
 * index and two listeners given at construction, and offers TextView factories with fixed padding
 * and colors. A clicked option view becomes a positive-listener call: its tag is read as the
 * option's index, so option views need their position as a tag for a click to count.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import midavia.sdautil.SdaUtil;

public class StyledDialog extends Dialog {

	private final short paddingLeft;
	private final short paddingRight;
	private final short paddingTop;
	private final short paddingBottom;
	
	protected final int textColorGray;
	protected final int textColorWhite;

	protected final int colorDarkBlue;
	protected final int colorBlack;
	protected final int colorDarkRed;
	protected final int colorRed;
	protected final int colorWhite;
	protected final int colorLightGray;

	protected final float titleTextSize;
	protected final float bodyTextSize;

	protected Context context;
	protected String message;
	protected List<?> items;
	/**
	 * Null means no option is chosen; an option click sets it and cancelWithListener clears it.
	 */
	protected Integer selectedIndex;
	protected OnClickListener positiveListener;
	protected OnClickListener negativeListener;

	public StyledDialog(Context context, String message, List<?> items,
			Integer selectedIndex, OnClickListener positiveListener,
			OnClickListener negativeListener) {
		super(context);
		this.context = context;
		this.message = message;
		this.items = items;
		this.selectedIndex = selectedIndex;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;

		paddingLeft = 7;
		paddingRight = 7;
		paddingTop = 13;
		paddingBottom = 13;

		textColorGray = Color.DKGRAY;
		textColorWhite = Color.WHITE;
		
		colorDarkBlue = 0xFF000088;
		colorBlack = Color.BLACK;
		colorDarkRed = 0xFF880000;
		colorRed = Color.RED;
		colorWhite = Color.WHITE;
		colorLightGray = 0xFFDDEEDE;
		
		titleTextSize = 19;
		bodyTextSize = 18;
	}

	/**
	 * Uses the class's default padding of 7 left and right and 13 top and bottom, in pixels.
	 */
	protected TextView createTextView(String text, float textSize, int textColor) {
		return createTextView(text, textSize, textColor, paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	protected TextView createTextView(String text, float textSize, int textColor,
			int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(textSize);
		textView.setTextColor(textColor);
		textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		textView.setMinLines(1);
		
		return textView;
	}

	/**
	 * The selection is cleared before the negative listener runs, so that listener sees null; 0 is
	 * passed as which.
	 */
	protected void cancelWithListener() {
		selectedIndex = null;
		if (negativeListener != null) {
			negativeListener.onClick(this, 0);
		}
		cancel();
	}

	protected void onOptionClicked(View v) {
		try {
			Object optionTag = v == null ? null : v.getTag();
			// A missing or non-numeric tag becomes -1 and so no selection; the positive listener
			// is then skipped, but the dialog is still dismissed.
			int selectedIdx = SdaUtil.toIntOr(optionTag, -1);
			selectedIndex = selectedIdx < 0 ? null : selectedIdx;
			
			if (positiveListener != null && selectedIndex != null) {
				positiveListener.onClick(this, selectedIdx);
			}
			dismiss();
		} catch (Exception e) {
			String errorMessage = SdaUtil.describeError(e);
			Dialogs.showDefaultMessage(context, errorMessage);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title must happen before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
