package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;
import android.graphics.Matrix;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class Page0 extends AbstractContainer {
	
	private static final String TAG = "Page0";
	
	private String action;
	// Suppmatrix is the place where we have to keep the actual transformation running (zoom, pan, etc)
	Matrix mSuppMatrix = new Matrix();
	
	
	public Page0(Context c) {
		super(c);
		setAction(null);
	}

	public void setAction(String aString) {
		this.action = aString;
	}
	
	public String getAction() {
		return action;
	}

	@Override
	public String getType() {
		return "PAGE0";
	}

	public void setSuppMatrix(Matrix m) {
		 // Copies the values into the owned matrix, so later changes to m do not affect it.
		 mSuppMatrix.set(m);
	}
	
	/**
	 * Returns the live matrix; callers that modify it change this page's transformation.
	 */
	public Matrix getSuppMatrix() {
		return mSuppMatrix;
	}
	
	/**
	 * Does nothing, so the superclass resizing never runs for this page.
	 */
	@Override
	public void resizeContent() {
	}
	
}
