/*
 * Splash screen that records a launch event, shows the installed version name, applies the
 * language and starts a background task that prepares local data before moving on. The task
 * fetches a config file into the app's external files folder, parses it, picks a second-load image
 * by date window and screen orientation, then fetches that image, a stores file and two XML feeds,
 * advancing a progress bar between steps. When the task ends, the installed version code is
 * compared with the config's minimum and current versions to show an error layout, offer an update
 * dialog, or start SecondLoad. The fields delay, urlLink and pictureName are written on the
 * background thread and read afterwards in onPostExecute, which AsyncTask runs only after
 * doInBackground returns.
 */
package obrano.maisonsdumonde.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.config.Secondload;

public class FirstLoad extends BaseActivity{
	// DEBUG
	String TAG = FirstLoad.class.getSimpleName();
	
	// URL of the image downloaded for the second Load
	private String urlLink = null;
	
	// Name of the image downloaded for the second load (depends of the orientation)
	private String pictureName = "picturename.jpg";
	
	String packageName;

	// Variable d'instance de la class
	Context mContext;
	
	// Delay before the redirection to the second load
	private int delay;
	
	// ASYNC Task for downloading the file and parsing them
	downloadConfig task ;
	
	// Push preferences
	SharedPreferences sharedpreferences;

	// Google analytics
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees the activity's visible span.
		EasyTracker.getInstance(this).activityStart(this);
	}

	// Google analytics
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Started before the rest of onCreate so crash reporting is active for the setup below.
		Crashlytics.start(this);
		
		mContext = this;
		
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		
		// Sent on every onCreate, so a recreated activity (for example after rotation) logs
		// another launch event.
		easyTracker.send(MapBuilder
			    .createEvent("obrano.maisondumonde.start.FirstLoad",     // Event category (required)
			                 "click",  					// Event action (required)
			                 "Launch Application",   		// Event label
			                 (long) 0)            					// Event value
			    .build()
			);
		
		setContentView(R.layout.firstload);
		
		TextView version = (TextView) findViewById( R.id.firstload_version );
        
        try {
			// Falls back to empty text if the package lookup fails.
			version.setText( "version " +   getPackageManager().getPackageInfo(  getPackageName(), 0 ).versionName );
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("");
			e.printStackTrace();
		}

		setLang();
		
		// Launch async task for download data
		if( task == null ) {
			// task is an instance field, so a recreated activity starts with it null and launches
			// a new task.
			task = new downloadConfig(mContext);
			task.execute();
		}
	}
	
	
	class downloadConfig extends AsyncTask<Void, Integer, Void> {
		
		Context task_context;
		int progress_value;
		ProgressBar dialog;
			
		/**
		 * Starts as success; only the config download and the missing-connection branches change
		 * it.
		 */
		int download_status = DOWNLOAD_SUCCES;
		
		downloadConfig(Context context){
			task_context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Looked up here on the UI thread so onProgressUpdate can set it; doInBackground never
			// touches the view.
			dialog = (ProgressBar) findViewById(R.id.firstload_progress);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// progress_value is still 0 here; it rises by one at each later stage, reaching 4 at
			// most.
			publishProgress( progress_value );
			
			String url_xml = null;
			String stores_filename = null;
			String xml_link = null;
			
			// 1st Part - Config
			// Create local folder if not already created
			folder =  new File("" + task_context.getExternalFilesDir(null) );
			folder.mkdirs();
			
			// Get files
			File fconfig = new File(folder, task_context.getResources().getString( R.string.config_name ));
		
			if( fconfig.isFile() ){
				// File exists - Need to check if needed to delete and download again
				if( hasToBeDownloaded(fconfig) && connectionAvailable() ){
					// The refresh downloads into a .tmp file so the existing config survives a
					// failed download; only on success is the old file deleted and the temp
					// renamed over it.
					File ftmp = new File(folder, fconfig.getName() + ".tmp");
					
					try {
						download_status = download( task_context.getResources().getString( R.string.link_config ), ftmp);
					} catch (SocketTimeoutException e) {
						download_status = DOWNLOAD_ERROR;
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						download_status = DOWNLOAD_ERROR;
						e.printStackTrace();
					} catch (UnknownHostException e) {
						download_status = DOWNLOAD_ERROR;
						e.printStackTrace();
					}
					if( download_status == DOWNLOAD_SUCCES ){
						fconfig.delete();
						ftmp.renameTo(fconfig);
					}
				}else{
					// Timer to see progressBar - No need to wait if download !
					try {
						// Waits two seconds only when no refresh download happens, so the progress
						// bar stays visible.
						Thread.sleep( 2000L );
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				}
				
				
			}else{
				// File doesn't exist
				if( !connectionAvailable()  ){
					// No local config and no connection: nothing is fetched, and parseConfig below
					// still runs.
					download_status = NOCONNECTION_ERROR;
				}else{
					try {
						download_status = download( task_context.getResources().getString( R.string.link_config ), fconfig);
					} catch (SocketTimeoutException e) {
						download_status = DOWNLOAD_ERROR;
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						download_status = DOWNLOAD_ERROR;
						e.printStackTrace();
					} catch (UnknownHostException e) {
						download_status = DOWNLOAD_ERROR;
						e.printStackTrace();
					}
					
					if(download_status != DOWNLOAD_SUCCES){
						
					}
				}
			}
			
			//2nd Part - Secondload picture ( depend of date and orientation );
			progress_value++;
			publishProgress(progress_value);
			
			// Everything after this depends on config being set; when it is null the task returns
			// with no further downloads.
			parseConfig();
			
			if (config != null ) {
				
				// startDate and endDate start as now. A failed parse leaves the previous value in
				// place, which for the first entry is now itself, and since d.after(d) is false
				// that entry cannot match.
				Date d = new Date();
				
				Date startDate = d;
				Date endDate = d;
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				List <Secondload> secLoads = config.getSecondloads().getListSndLoad();
				
				for( Secondload secLoad : secLoads ){
					
					// Writes the same push URL once per entry; an empty list stores nothing.
					sharedpreferences = getSharedPreferences("PUSH_PREFERENCES", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					editor.putString("PUSH_URL", config.getPushUrl());
					// Commit the edits!
					editor.commit();
					
					// Until an entry matches, the delay follows each entry; after that only
					// matching entries set it. A non-numeric value throws NumberFormatException.
					int entryDelay = Integer.parseInt(secLoad.getDelay());
					if (urlLink == null) {
						delay = entryDelay;
					}
					String inputDate = secLoad.getStartDate();
					try {
						startDate = df.parse(inputDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					inputDate = secLoad.getEndDate();
					try {
						endDate = df.parse(inputDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Both bounds are strict and parsed dates fall at midnight of their day, so
					// the start day matches after midnight but the end day itself never does. A
					// later matching entry overwrites an earlier one, so the last match wins.
					if ( d.after(startDate) && d.before(endDate)) {
						
						delay = entryDelay;
						final int orientation = getResources().getConfiguration().orientation;
						
						if(orientation == Configuration.ORIENTATION_PORTRAIT){
							// URL is base + path + image name + an orientation suffix; the local
							// name is fixed per orientation, so each orientation keeps one cached
							// picture.
							urlLink = config.getSecondloads().getUrlbase()+config.getSecondloads().getPath() + secLoad.getImg() + "-ipadP.jpg";
							pictureName = "secondloadP.jpg";
						}else{
							urlLink = config.getSecondloads().getUrlbase()+config.getSecondloads().getPath() + secLoad.getImg() + "-ipadL.jpg";
							pictureName = "secondloadL.jpg";
						}
					}
				}
				
				// Stays null when no entry matched, and then no picture is fetched.
				if(urlLink != null){
					File f = new File(folder, pictureName);
					if ( hasToBeDownloaded(f) ) {
	
						try {
							download(urlLink, f);
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
					}
				}
				
				// 3rd Part - stores.xml
				url_xml = config.getStoresPath();
				stores_filename = task_context.getResources().getString(R.string.stores_name);
				File stores_file = new File( folder, stores_filename);
				
				// Fetched only when both the refresh check and a connection allow it; a failure
				// just leaves any old file.
				if ( hasToBeDownloaded(stores_file) ) {
					if( connectionAvailable() ){
						try {
							download(url_xml,stores_file);
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
					}
				}
				
				// 4th Part - Download Home page XML
				progress_value++;
				publishProgress(progress_value);
				
				// Base URL and resource name are joined directly, with no separator added.
				xml_link = config.getBaseUrl()+mContext.getResources().getString(R.string.home_diapo_xml);
			
				// Proceeds when the feed is cached or the device is online; otherwise the status
				// records the missing connection.
				if( isFileInCache(xml_link) || connectionAvailable() ){
					Log.e(TAG,"download home diapo xml " + xml_link );
					downloadFile(task_context,xml_link);
				}else{
					download_status = NOCONNECTION_ERROR;
				}
				
				// 5th Part - Download Notre Catalogue Diapo XML
				progress_value++;
				publishProgress(progress_value);
				
				// Unlike the home feed, this URL inserts "/" between the configured path and the
				// file name.
				xml_link = config.getNotreCatalogueDiapo()+"/"+mContext.getResources().getString(R.string.notrecatalogue_diapo_xml);
				
				if( isFileInCache(xml_link) || connectionAvailable() ){
					Log.e(TAG,"download notre catalogue diapo xml " + xml_link );
					downloadFile(task_context,xml_link);
				}else{
					download_status = NOCONNECTION_ERROR;
				}
				
				progress_value++;
				publishProgress(progress_value);
			}
			return null;
		}
		
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only the first value is used; each publishProgress call passes a single number.
			dialog.setProgress(values[0]);
		}
		
		protected void onPostExecute(Void result){
			// When config is null, only this log and the progress update below run, and no next
			// screen is started.
			if( config == null ) {
				Log.e("CONFIG IS NULL","CONFIG IS NULL");
			}
			
			if ( dialog != null ){
				dialog.setProgress(100);
			}
			
			// test version and launch acivity if ok
			float appversion;
			try {
				// The integer versionCode is widened to float to compare with the config strings;
				// 1.0 is used if the lookup fails.
				appversion = getPackageManager().getPackageInfo( mContext.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				appversion = 1.0f;
				e.printStackTrace();
			}
			
			if ( config != null ) {
				// Example: versionCode 12 with minversion "13" shows the error layout; with
				// minversion "10" and current "14" the update dialog appears. Either string
				// failing to parse throws NumberFormatException.
				if( appversion < Float.parseFloat(config.getMinversion()) ){
					setContentView(R.layout.error_message);
				} else if( appversion < Float.parseFloat(config.getCurrentVersion()) ){
					
					// OK opens the configured update link and leaves this activity running; No
					// continues to SecondLoad exactly as the up-to-date path does.
					AlertDialog.Builder builderW	=	new	AlertDialog.Builder(FirstLoad.this);
					builderW.setNeutralButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				        	   Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				        	   marketLaunch.setData(Uri.parse( config.getLink_app_update() ));
				        	   startActivity(marketLaunch);
				           }
					});
					builderW.setNegativeButton( getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				        	   Intent intent = new Intent(FirstLoad.this, SecondLoad.class);
								intent.putExtra("delay", delay);
								startActivity(intent);
								overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
								finish();
				           }
					});
					builderW.setMessage( getResources().getString(R.string.text_minversion) ).create().show();
				}else{
					
					// If OK , increase count start for rating 
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
					SharedPreferences.Editor editor = app_preferences.edit();
					
					// Counter goes 0 → 1 → 2 → -1 over successive up-to-date starts; -1 and any
					// other value fall to default and stay unchanged.
					int count_startappli_for_rating = app_preferences.getInt("count_startappli_for_rating", 0);
					switch ( count_startappli_for_rating ) {
					case 0:
						count_startappli_for_rating++;
						break;
					case 1:
						count_startappli_for_rating++;
						break;
					case 2:
						count_startappli_for_rating = -1;
						break;		

					default:
						break;
					}

					editor.putInt( "count_startappli_for_rating", count_startappli_for_rating);
					editor.commit();
					
					// Passes the delay chosen from the config entries; the transition uses the
					// no_anim animation and finish removes the splash from the back stack.
					Intent intent = new Intent(task_context, SecondLoad.class);
					intent.putExtra("delay", delay);
					startActivity(intent);
					overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
					finish();
				}
			}
		}
	}
}
