package obrano.maisonsdumonde.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText whose key listener also hears the Back key pressed while the soft keyboard is up
 */
public class EditTextBackEvent extends EditText {

	private OnKeyListener keyListener;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		keyListener = l;
		super.setOnKeyListener(l);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyListener != null) {
			keyListener.onKey(this, keyCode, event);
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
