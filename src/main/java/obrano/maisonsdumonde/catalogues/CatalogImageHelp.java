/*
 * Shows the help image with no title bar and closes the activity when the image is tapped.
 */
package obrano.maisonsdumonde.catalogues;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import obrano.maisonsdumonde.R;

/**
 * The help screen: the help image, closed by a tap
 */
public class CatalogImageHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_image);

		findViewById(R.id.zoomimagenew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
