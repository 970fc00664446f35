/*
 * Shows the catalog_contact layout as a window without a title bar, and closes it either when that
 * view is clicked or when a touch is released outside the window's decor view bounds.
 */
package obrano.maisonsdumonde.catalogues;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import obrano.maisonsdumonde.R;

public class CatalogContact extends Activity {

	public final static String TAG = CatalogContact.class.getSimpleName();
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.catalog_contact);

		findViewById(R.id.catalog_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If we've received a touch notification that the user has touched
		// outside the window, finish the activity.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			Rect bounds = new Rect(0, 0, 0, 0);
			getWindow().getDecorView().getHitRect(bounds);
			// Only ACTION_UP reaches here, so the window closes when the finger is lifted, not
			// when it goes down.
			if (!bounds.contains((int)event.getX(), (int)event.getY())) {
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

}
