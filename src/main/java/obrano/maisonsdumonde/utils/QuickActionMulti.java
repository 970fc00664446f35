/*
 * Collects action items, and on show() builds a scrolling vertical list with one text entry per
 * item. The list is shown in a focusable popup at fixed x, y in the anchor's window. Each entry's
 * click runs that item's own listener, and the popup closes when the listener calls dismiss() or
 * the user touches outside it.
 */
package obrano.maisonsdumonde.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of text entries shown at a point of the screen over an anchor view; a tap on an entry runs its
 * listener, which dismisses the popup when it is done.
 */
public class QuickActionMulti {

	private final int itemMinWidth;
	private final int itemMinHeight;
	private final int x;
	private final int y;
	private final Context context;
	private final View anchor;
	private final List<ActionItemMulti> items = new ArrayList<ActionItemMulti>();
	/**
	 * Stays null until show(); each show() creates a new window, and dismiss() reaches only the
	 * latest one.
	 */
	private PopupWindow window;

	public QuickActionMulti(int itemMinWidth, int itemMinHeight, int x, int y, Context context, View anchor) {
		this.itemMinWidth = itemMinWidth;
		this.itemMinHeight = itemMinHeight;
		this.x = x;
		this.y = y;
		this.context = context;
		this.anchor = anchor;
	}

	public void addActionItem(ActionItemMulti item) {
		items.add(item);
	}

	public void show() {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (final ActionItemMulti item : items) {
			TextView entry = new TextView(context);
			entry.setText(item.getText());
			entry.setTextColor(Color.BLACK);
			entry.setMinWidth(itemMinWidth);
			entry.setMinHeight(itemMinHeight);
			entry.setGravity(Gravity.CENTER_VERTICAL);
			entry.setPadding(20, 0, 20, 0);
			entry.setOnClickListener(item.getOnClickListener());
			list.addView(entry);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background lets only the white list show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		// With NO_GRAVITY, x and y are offsets from the top-left of the anchor's window, not of
		// the anchor view itself.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Lets dismiss() do nothing before show() or after the window has already closed.
	 */
	private boolean isShowing() {
		return window != null && window.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			window.dismiss();
		}
	}
}
