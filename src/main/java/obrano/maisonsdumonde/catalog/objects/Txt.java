/*
 * Wraps either a numeric input field or a plain centred label inside a catalog container, chosen
 * by the text type. The constructor calls setTxtType(null), so an 18sp TextView exists from the
 * start; calling setTxtType("input") afterwards adds an edit field that accepts number entry.
 * createTextView then sizes the chosen view to the container's own object width and height and
 * attaches it, so the object size must be set first. setDefaultTxt keeps the text and pushes it
 * into whichever view matches the type.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.utils.EditTextBackEvent;

public class Txt extends AbstractContainer {

	private String txtId;
	private Editable editTextActualContent;
	private EditTextBackEvent editTxt;
	private TextView txtView;
	private String defaultText = "";
	private String textType = null;
	Context context;

	public Txt(Context c) {
		super(c);
		context = c;
		setTxtType(null);
	}

	public EditTextBackEvent getEditText() {
		return editTxt;
	}

	public TextView getTextView() {
		return txtView;
	}

	public void setTxtId(String textId) {
		this.txtId = textId;
	}

	public String getTxtId() {
		return txtId;
	}

	public void setEditTextActualContent(Editable editable) {
		this.editTextActualContent = editable;
	}

	public Editable getEditTextActualContent() {
		return editTextActualContent;
	}

	/**
	 * A non-null type other than "input" creates no view. The 18sp line sits outside the else, so
	 * for "input" it resizes the TextView the constructor made.
	 */
	public void setTxtType(String type) {
		textType = type;
		if (type != null) {
			if (type.equals("input")) {
				editTxt = new EditTextBackEvent(context);
				editTxt.setTextSize(12);
				editTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else
			txtView = new TextView(context);
		txtView.setTextSize(18);
	}

	public String getTxtType() {
		return textType;
	}

	/**
	 * Other non-null types attach nothing. The edit field is added with explicit frame layout
	 * params, while the label is added with default ones.
	 */
	public void createTextView() {
		if (textType != null) {
			if (textType.equals("input")) {
				editTxt.measure(View.MeasureSpec.makeMeasureSpec((int) this.getObjectWidth(),
						View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) this.getObjectHeight(),
						View.MeasureSpec.EXACTLY));
				editTxt.layout(0, 0, (int) this.getObjectWidth(), (int) this.getObjectHeight());
				editTxt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((int) this.getObjectWidth(),
						(int) this.getObjectHeight());
				addView(editTxt, layout);
			}
		} else {
			txtView.measure(View.MeasureSpec.makeMeasureSpec((int) this.getObjectWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec((int) this.getObjectHeight(), View.MeasureSpec.EXACTLY));
			txtView.layout(0, 0, (int) this.getObjectWidth(), (int) this.getObjectHeight());
			txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			addView(txtView);
		}
	}

	public String getType() {
		return "Txt";
	}

	public void setDefaultTxt(String val) {
		this.defaultText = val;
		if (textType != null) {
			if (textType.equals("input")) {
				editTxt.setText(val);
			}
		} else
			txtView.setText(val);
	}

	public String getDefaultTxt() {
		return this.defaultText;
	}

}
