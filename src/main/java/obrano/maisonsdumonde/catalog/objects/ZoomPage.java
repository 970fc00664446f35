/*
 * Holds a zoom container's optional action string and a supplementary matrix. setSuppMatrix copies
 * values into the owned matrix, so the caller's object stays separate, but getSuppMatrix returns
 * that owned instance itself.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;
import android.graphics.Matrix;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class ZoomPage extends AbstractContainer {

	private String action;

	public ZoomPage(Context c) {
		super(c);
		setAction(null);
	}

	
	public void setAction(String action) {
		this.action=action;
	}

	public String getAction() {
		return this.action;
	}

	public String getType() {
		return "ZOOMPAGE";
	}

	Matrix mSuppMatrix = new Matrix();
	
	public void setSuppMatrix(Matrix suppMatrix) {
		mSuppMatrix.set(suppMatrix);
	}

	public Matrix getSuppMatrix() {
		return mSuppMatrix;
	}

}
