/*
 * Shows a second splash picture, picked by orientation from the app's external files directory,
 * for the number of seconds in the "delay" extra. It then opens HomeView with no transition and
 * finishes. With no delay, or no picture file, it moves on at once.
 */
package obrano.maisonsdumonde.start;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;

/**
 * The second splash: shows the picture of the current second load for "delay" seconds, then the home screen.
 */
public class SecondLoad extends BaseActivity {

	private final Handler handler = new Handler();

	private final Runnable goHome = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SecondLoad.this, HomeView.class));
			overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondload);

		int delay = getIntent().getIntExtra("delay", 0);
		String name = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "secondloadL.jpg" : "secondloadP.jpg";
		File picture = new File(getExternalFilesDir(null), name);
		if (delay > 0 && picture.isFile()) {
			((ImageView) findViewById(R.id.firstload_center)).setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
			// Seconds become milliseconds in long arithmetic, so a delay of 3 gives 3000.
			handler.postDelayed(goHome, delay * 1000L);
		} else {
			// Posted and not run directly, so the switch happens after onCreate has returned.
			handler.post(goHome);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving early drops the pending switch, so HomeView is not opened from a destroyed
		// splash.
		handler.removeCallbacks(goHome);
		super.onDestroy();
	}
}
