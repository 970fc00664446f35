package obrano.maisonsdumonde.utils;

import android.view.View;

/**
 * One entry of a QuickActionMulti popup: its text and what a tap on it does
 */
public class ActionItemMulti {

	private String text;
	private View.OnClickListener listener;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getOnClickListener() {
		return listener;
	}
}
