/*
 * Runs a settings screen shown as a centred window sized from the screen, where the user can turn
 * push notifications on or off, clear the caches and open a rating link. The push state is kept in
 * the default SharedPreferences under "status_push" and "registration_id". Toggling the checkbox
 * starts an AsyncTask that does the GCM and app-server work off the UI thread and writes the
 * preferences in onPostExecute. A touch released outside the window closes the activity.
 */
package obrano.maisonsdumonde;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import obrano.maisonsdumonde.cache.DiskLruCache;
import obrano.maisonsdumonde.push.ServerUtilities;

public class AppliSettings extends BaseActivity{
	
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	
	/**
	 * These are the values stored under "status_push"; a missing key is read as PUSH_NOT_ACCEPTED.
	 */
	int PUSH_ACCEPTED = 1;
	int PUSH_NOT_ACCEPTED = 0;
	
	/**
	 * Holds whichever task was started last. regId is written by a task's background step and read
	 * in its onPostExecute.
	 */
	AsyncTask<Void, Void, String> mGCMRegisterTask;
	String regId;

	
	@SuppressLint("CommitPrefEdits") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screen_width = dm.widthPixels;
	    int screen_height = dm.heightPixels;

		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appli_settings);
			
		initActionBar();
		
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.settings_activity_title));
		
		
		checkSize();
		
		
		if(VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
			// Before Android 3.0, take 25dp off the height used to size the dialog
			screen_height = (int) (screen_height - Math.ceil(25 * getResources().getDisplayMetrics().density));
		}

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait at 800x1280 gives a window of 400 - 30 = 370 by 640 - 100 = 540. In any
			// other orientation neither branch applies, and the window keeps its default layout.
			getWindow().setLayout((screen_width/2) - 30, (screen_height/2) - 100);
			getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape at 1280x800 gives 640 - 100 = 540 by 400 + 100 = 500.
			getWindow().setLayout((screen_width/2) - 100, (screen_height/2) + 100);
			getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is shared by both tasks' onPostExecute; changes persist only when commit
		// runs.
		editor = app_preferences.edit();
		
		final TextView accept_push_text = (TextView) findViewById(R.id.accept_push);
		final CheckBox accept_push = (CheckBox) findViewById(R.id.on_off);

		// The push controls appear only on API level 8 or higher when isGCMavailable returns true.
		// Otherwise the label, the checkbox and the divider above them are hidden.
		if(VERSION.SDK_INT >= VERSION_CODES.FROYO && isGCMavailable()) {
			
			accept_push_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
			    	// setChecked fires the listener set below, so tapping the label registers or
			    	// unregisters just as tapping the box does.
			    	if(accept_push.isChecked()) {
			    		accept_push.setChecked(false);
					}
			    	else {
			    		accept_push.setChecked(true);
			    	}
				}
			});

			int status_push = app_preferences.getInt("status_push",PUSH_NOT_ACCEPTED);
			Log.e("STATUS PUSH",""+status_push);
			// The stored state is restored before the listener is attached, so this first
			// setChecked does not start a task.
			if(status_push == PUSH_ACCEPTED) {
				accept_push.setChecked(true);
			}
			else {
				accept_push.setChecked(false);
			}
			accept_push.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						registerInBackground();
					}
					else {
						unregisterInBackground();
					}
				}
			});
		}
		else {
			accept_push_text.setVisibility(View.GONE);
			accept_push.setVisibility(View.GONE);
			findViewById(R.id.divider0).setVisibility(View.GONE);
		}
		
		TextView clear_cache = (TextView) findViewById(R.id.clear_cache);
		TextView rate_appli = (TextView) findViewById(R.id.rate_appli);
		
		clear_cache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appli.onCreate creates Appli.cache and the image worker together, so a non-null
				// cache means both exist. It clears the image caches first, then the "http" disk
				// directory.
				if(Appli.cache != null) {
					Appli.image_worker.getImageCache().clearCaches();				
					DiskLruCache.clearCache(AppliSettings.this, Appli.HTTP_CACHE_DIR);
					Toast.makeText(AppliSettings.this, getString(R.string.clear_cache), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		rate_appli.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	    		// The target URI comes from a string resource and is opened by whatever app
	    		// handles ACTION_VIEW for it.
	    		marketLaunch.setData(Uri.parse(getString(R.string.link_noter_appli)));
	    		startActivity(marketLaunch);
			}
		});
	}
	
    /**
     * There are three outcomes. With no GCM id yet, it starts GCM registration. With an id already
     * on the server, it reports already_registered. Otherwise it registers on the server, and on
     * failure it undoes the GCM registration.
     */
    protected void registerInBackground() {

		mGCMRegisterTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				regId = GCMRegistrar.getRegistrationId(getApplicationContext());
				// On first registration the id is not known yet and msg stays empty, so
				// onPostExecute shows no toast.
				if ("".equals(regId)) {
					// Registers the application ID with GCM.
					GCMRegistrar.register(getApplicationContext(), getResources().getString(R.string.push_sender_id));
				}

				else {
					// Device is already registered on GCM, check server.
					if (ServerUtilities.isRegisteredOnServer(getApplicationContext())) {
						// Skips registration.
						msg = getString(R.string.already_registered);
					}
					else {
						// Try to register on the server, off the UI thread.

						if (ServerUtilities.register(getApplicationContext(),regId)) {
							msg = getString(R.string.gcm_registered);
						}
						else {
							// Registering with the app server failed, so
							// unregister the device from GCM.

							GCMRegistrar.unregister(getApplicationContext());
							regId = null;
						}
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i("BA Fetcher", "msg " + msg + " regId:" + regId);
				// status_push becomes accepted whatever the message, as a first registration
				// produces none, unless server registration failed (regId is then null).
				// registration_id is written in every case, even when it is empty.
				if(!"".equals(msg)) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				editor.putInt("status_push", regId != null ? PUSH_ACCEPTED : PUSH_NOT_ACCEPTED);
				editor.putString("registration_id", regId != null ? regId : "");
				editor.commit();
			}

		};
		// doInBackground ignores the three null arguments.
		mGCMRegisterTask.execute(new Void[]{null, null, null});

	}

	/**
	 * With no stored id, it only reports success and resets the preferences. Otherwise it
	 * unregisters from GCM, and also from the server if the server has the device.
	 */
	public void unregisterInBackground() {

		mGCMRegisterTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				regId = app_preferences.getString("registration_id", "");

				if("".equals(regId)) {
					msg = getString(R.string.gcm_unregistered);
				}
				else{
					GCMRegistrar.unregister(getApplicationContext());

					// When the server does not have the device, msg stays empty, so onPostExecute
					// leaves the stored status and id as they were, even though GCM unregistration
					// has already run.
					if (ServerUtilities.isRegisteredOnServer(getApplicationContext())) {
						ServerUtilities.unregister(getApplicationContext(), regId);
						msg = getString(R.string.gcm_unregistered);
					}
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				if(!"".equals(msg)) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					editor.putInt("status_push",PUSH_NOT_ACCEPTED);
					editor.putString("registration_id", "");
					editor.commit();
				}
			}

		};
		mGCMRegisterTask.execute(new Void[]{null, null, null});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// If the user has touched outside the window, finish the activity.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			// getHitRect fills r with the decor view's bounds in its parent's coordinates, and the
			// release point is checked against them. Only ACTION_UP is examined; every other
			// action, and a release inside the rectangle, goes to super.
			Rect r = new Rect(0, 0, 0, 0); 

			getWindow().getDecorView().getHitRect(r); 

			boolean intersects = r.contains((int)event.getX(), (int)event.getY());
			if (!intersects) {
				finish();
				return true;
			}
		}
		return super.onTouchEvent(event);
	}


}
