/*
 * A container reporting type "DIAPORAMAPAGE" that carries a page number plus the position and size
 * of an attached text view as plain ints, each set and read independently.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class DiaporamaPage extends AbstractContainer {

	/**
	 * Stays 0 until setPageNr is called.
	 */
	private int pageNr = 0;
	private int txtViewXPos;
	private int txtViewYPos;
	private int txtViewWidth;
	private int txtViewHeight;
	/**
	 * Holds -100 until setPosForAttachedTextView is called; the constructor assigns -100 again
	 * after super(c) has run.
	 */
	private int posForAttachedTextView = -100;
	
	public DiaporamaPage(Context c) {
		super(c);
		posForAttachedTextView = -100;
	}

	@Override
	public String getType() {
		return "DIAPORAMAPAGE";
	}

	public void setPageNr(int aint) {
		this.pageNr = aint;
	}

	public int getPageNr() {
		return pageNr;
	}

	public void setTxtViewXPos(int aint) {
		this.txtViewXPos = aint;
	}

	public int getTxtViewXPos() {
		return txtViewXPos;
	}

	public void setTxtViewYPos(int aint) {
		this.txtViewYPos = aint;
	}

	public int getTxtViewYPos() {
		return txtViewYPos;
	}

	public void setTxtViewWidth(int aint) {
		this.txtViewWidth = aint;
	}

	public int getTxtViewWidth() {
		return txtViewWidth;
	}

	public void setTxtViewHeight(int aint) {
		this.txtViewHeight = aint;
	}

	public int getTxtViewHeight() {
		return txtViewHeight;
	}
	
	public void setPosForAttachedTextView(int pos) {
		this.posForAttachedTextView = pos;
	}
	
	public int getPosForAttachedTextView() {
		return posForAttachedTextView;
	}
	
}
