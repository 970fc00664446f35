/*
 * Runs the home screen: a horizontal strip of module images built from the parsed config, a
 * background slideshow that changes every five seconds, and dialogs for push consent, incoming
 * push messages and app rating. onCreate reads preferences and any push extras. onStart looks up
 * the views, builds the strip and shows whichever dialogs apply. onResume starts the slideshow
 * timer and onPause stops it. The timer thread, the main-thread handler and the background click
 * handler share the index field. The dialogs and the GCM background tasks share the default
 * preferences editor. Tapping a module dispatches on its type to another activity, the browser, an
 * in-app web dialog or a catalogue load.
 */
package obrano.maisonsdumonde.start;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.AppliSettings;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.ambiance.MurAmbiances;
import obrano.maisonsdumonde.cache.ImageCache;
import obrano.maisonsdumonde.catalogues.LoadCatalogue;
import obrano.maisonsdumonde.catalogues.NotreCatalogue;
import obrano.maisonsdumonde.catalogues.TousNosMeubles;
import obrano.maisonsdumonde.catalogues.ToutelaDeco;
import obrano.maisonsdumonde.config.ConfigParserLinkOnly;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;
import obrano.maisonsdumonde.push.ServerUtilities;
import obrano.maisonsdumonde.storelocator.StoreMapActivity;

public class HomeView extends BaseActivity{

	RelativeLayout layout;
	List<ConfigTask> current_list_menu_task;
	HorizontalScrollView scroll;
	ImageView bkg,settings;
	LinearLayout container;
	Context mContext;
	/**
	 * Slides parsed from the diaporama XML; setBackground replaces it on every tick, and it stays
	 * null until that XML exists in the cache.
	 */
	List<ImageItem> bkgImagesList;
	/**
	 * Position of the next slide to show; reset to 0 on each resume and advanced by the handler
	 * after each tick.
	 */
	int index=0;
	/**
	 * Recreated in startAnimation on the main thread, so its messages run there even though the
	 * timer fires on its own thread.
	 */
	Handler handler ;
	/**
	 * A cancelled Timer cannot be scheduled again, which is why startAnimation builds a new one on
	 * every resume.
	 */
	Timer timer;
	TickClass timer_task;
	boolean found = false;
	CountryAdapter countryAdapter;
	View convertView;
	ImageCache mImageCache;
	
	Bitmap bitmap;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	AsyncTask<Void, Void, String> mGCMRegisterTask;
	AsyncTask<Void, Void, Void> mGCMUnegisterTask;

	String regId;

	/**
	 * Values stored under the "status_push" preference by the registration and unregistration
	 * tasks.
	 */
	int PUSH_ACCEPTED = 1;
	int PUSH_NOT_ACCEPTED = 0;

	/**
	 * FIRST_ALERT_PUSH is also the default read for "first_time_push_alert", so a fresh install
	 * counts as the first time.
	 */
	int FIRST_ALERT_PUSH = 1;
	int REMIND_ALERT_PUSH = 2;
	/**
	 * Holds whichever push dialog was built last; the consent dialog and the message dialog both
	 * assign it.
	 */
	Dialog push = null;
	
	/**
	 * Set from the launching or new intent; showPushMessage clears it so the same message is not
	 * shown again on a later start.
	 */
	boolean fromPush = false;
	String fromPush_message="";
	
	/**
	 * Read from preferences: -1 means the user already answered, and 2 triggers the rating dialog;
	 * nothing in this class increments it.
	 */
	int count_startappli_for_rating ;
	boolean showRateAlert = false;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mContext = HomeView.this;
			// Preferences and editor are set up first because onStart and the GCM tasks write
			// through this one editor.
			app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			editor = app_preferences.edit();

			//getting parameters from push notification
			Bundle bundle = getIntent().getExtras();
			// A launch without extras keeps fromPush false, so no message dialog appears.
			if(bundle != null){
				fromPush = bundle.getBoolean("fromPush",false);
				fromPush_message = bundle.getString("fromPushMessage");
			}

			// The layout must be set before onStart calls findViewById in initializeViews.
			setContentView(R.layout.homeview);
			mImageCache = Appli.image_worker.getImageCache();		};


		public void parseConfigLinkOnly() {
			// The config lives under the app's external files directory; mkdirs makes sure that
			// folder exists before the file is looked up.
			folder = new File("" + this.getExternalFilesDir(null));
			folder.mkdirs();
			File config_file = new File(folder, getString(R.string.config_name));
			// Without a config file nothing changes; a parse failure is swallowed and frlink keeps
			// its previous value.
			if (config_file.isFile()) {
				try {
					ConfigParserLinkOnly parser = new ConfigParserLinkOnly();
					String config_link;
					config_link = parser.parse(config_file.toURI().toURL()
							.openStream(),country,lang);
					// The link parsed for the current country and language is stored on the shared
					// config object.
					config.setFrlink(config_link);
				} catch (Exception e) {

				}
			}
		}


		/**
		 * activity is not visible
		 */
		@Override
		public void onStop() {
			super.onStop();
			// Pairs with activityStart in onStart so analytics sees a matching start and stop for
			// this screen.
			EasyTracker.getInstance(this).activityStop(this);
		}


		/**
		 * call when activity is awake (first time and calling from another activity
		 * like a back press)
		 */
		@Override
		public void onStart() {
			super.onStart();
			// Views are looked up and the menu rebuilt on every start, so a return from another
			// activity gets a fresh strip; a finishing activity skips this and its views stay
			// null.
			if (!HomeView.this.isFinishing()) {

				createPackageFolder();
				// initialize elements in layout
				initializeViews();
				// setfonctionnalities
				addFunctionalityOnViews();
				EasyTracker.getInstance(this).activityStart(this);
			}
			
			//<push notifications>
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
				if (isGCMavailable()){
					final SharedPreferences prefs = getSharedPreferences("PUSH_PREFERENCES",MODE_PRIVATE);
					final String SERVER_URL	= prefs.getString("PUSH_URL","http://push-server.example/apple_push/android_pns.php");
					checkNotNull(SERVER_URL, "SERVER_URL");
					final String SENDER_ID = getResources().getString(R.string.push_sender_id);
					checkNotNull(SENDER_ID, "SENDER_ID");
					// An empty id means the device has no GCM registration yet;
					// registerInBackground branches on that.
					regId = GCMRegistrar.getRegistrationId(getBaseContext());
					GCMRegistrar.checkDevice(this);
					GCMRegistrar.checkManifest(this);

					// The flag is switched to REMIND_ALERT_PUSH before the dialog is shown, so the
					// consent question appears once even if the user dismisses it without
					// choosing.
					if(app_preferences.getInt("first_time_push_alert", FIRST_ALERT_PUSH)==FIRST_ALERT_PUSH){

						editor.putInt("first_time_push_alert", REMIND_ALERT_PUSH);
						editor.commit();
						push = new Dialog(mContext);
						push.requestWindowFeature(Window.FEATURE_NO_TITLE);
						push.setContentView(R.layout.push_alert);
						push.setCancelable(true);
						push.setCanceledOnTouchOutside(false);
						push.getWindow().setGravity(Gravity.CENTER);

						Button btn1 = (Button) push.findViewById(R.id.push_btn1);

						btn1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								registerInBackground(regId);
								push.cancel();
							}
						});

						Button btn2 = (Button) push.findViewById(R.id.push_btn2);

						btn2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								unregisterInBackground(regId);
								push.cancel();
							}
						});
						// The first button registers with GCM and the server; the second
						// unregisters and records the refusal.
						push.show();

					}
				}
			}
			// Runs on every start, whether or not push is supported, so a message passed in the
			// launch intent is still shown.
			showPushMessage();
			//</push notifications>
			
			//<rate the app>
			count_startappli_for_rating = app_preferences.getInt("count_startappli_for_rating", 0);
			// Case 0 falls into case 1, so both leave the dialog off; any other value leaves
			// showRateAlert as it was.
			switch (count_startappli_for_rating) {
			case -1:
				showRateAlert = false;
				break;
			case 0:
				showRateAlert = false;
			case 1:
				showRateAlert = false;
				break;
			case 2:
				showRateAlert = true;
				break;
			default:
				break;
			}
			// Example: a stored count of 2 sets showRateAlert, and the dialog appears on this
			// start.
			if(showRateAlert){
				
				final Dialog rate = new Dialog(mContext);
				rate.requestWindowFeature(Window.FEATURE_NO_TITLE);
				rate.setContentView(R.layout.ratealert);
				rate.setCancelable(true);
				rate.setCanceledOnTouchOutside(false);
				rate.getWindow().setGravity(Gravity.CENTER);

				TextView rate_question = (TextView) rate.findViewById(R.id.rate_question);
				rate_question.setText(getString(R.string.rate_question));
				
				Button button_pas = (Button) rate.findViewById(R.id.button1);
				Button button_noter = (Button) rate.findViewById(R.id.button2);
				
				button_pas.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rate.cancel();
						// Both buttons store -1, so after either answer the case -1 branch keeps
						// the dialog from appearing again.
						editor.putInt("count_startappli_for_rating", -1);
						editor.commit();
					}
				});
				button_noter.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						rate.cancel();
						editor.putInt("count_startappli_for_rating", -1);
						editor.commit();
						// Opens the rating link in whatever app handles it.
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
						marketLaunch.setData(Uri.parse(getString(R.string.link_noter_appli)));
						startActivity(marketLaunch);
					}
				});
				rate.show();
			}
			
			//</rate the app>
			
		}

		/**
		 * Shows the message of a push notification that opened this screen
		 */
		void showPushMessage() {
			if(fromPush){
				// Cleared before the dialog is built so a later onStart does not show the same
				// message again.
				fromPush = false ;//INITIATE
				push = new Dialog(mContext);
				push.requestWindowFeature(Window.FEATURE_NO_TITLE);
				push.setContentView(R.layout.push_alert);
				push.setCancelable(true);
				push.setCanceledOnTouchOutside(true);
				push.getWindow().setGravity(Gravity.CENTER);

				TextView title = (TextView)push.findViewById(R.id.push_title);
				title.setText(R.string.app_name);

				TextView message = (TextView)push.findViewById(R.id.push_question);
				message.setText(fromPush_message);

				Button btn1 = (Button) push.findViewById(R.id.push_btn1);
				// Reuses the consent layout as a plain message box: the first button is hidden and
				// the second becomes an OK that only closes the dialog.
				btn1.setVisibility(View.GONE);

				Button btn2 = (Button) push.findViewById(R.id.push_btn2);
				btn2.setText(R.string.ok);

				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						push.cancel();
					}
				});
				push.show();
			}
		}

		/**
		 * A notification tapped while this screen is open brings it back here instead of to onCreate
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// Stores the new intent as the current one, so later getIntent calls see the latest
			// notification's extras.
			setIntent(intent);
			fromPush = intent.getBooleanExtra("fromPush", false);
			fromPush_message = intent.getStringExtra("fromPushMessage");
			showPushMessage();
		}

		/**
		 * initialize views
		 */
		public void initializeViews() {
			
			layout = (RelativeLayout) findViewById(R.id.layout);
			bkg = (ImageView) findViewById(R.id.homeview_bkg);
			scroll = (HorizontalScrollView) findViewById(R.id.homeview_scroll);
			container = (LinearLayout) findViewById(R.id.homeview_linear);
			settings = (ImageView)findViewById(R.id.homeview_settings);
		}

		/**
		 * add functionality to views
		 */
		public void addFunctionalityOnViews() {
			/*
			 * UP PART : SCROLLVIEW WITH ALL MODULES
			 */
			
			feedMenu();
			
			// The gear image opens the settings screen.
			settings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,AppliSettings.class);
					startActivity(intent);
				}
			});
			
			// A background image without an action, or an empty slide list, leaves link empty and
			// the tap opens nothing.
			bkg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					String link = "";
					if (bkgImagesList != null){
						// The handler advances index right after showing an image and wraps it to 0
						// after the last one, so the image on screen is the one before index, or the
						// last one when index is 0. Any failure here is caught and the click does nothing.
						ImageItem shown = bkgImagesList.get((index == 0 ? bkgImagesList.size() : index) - 1);
						if(shown.getImage_action()!=null){
							link = shown.getImage_action();//apply for bkg.
						}
					}
					if(!"".equals(link)){
						Uri uri =  Uri.parse(link);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					}
					}catch(Exception e){e.printStackTrace();}
				}
			});

		}

		/**
		 * feed menu with modules
		 */
		public void feedMenu() {

			// The config is parsed on demand when none is loaded yet; feedMenu, setBackground and
			// setItemImage all depend on it.
			if (config == null) {
				parseConfig();
			}

			// Rebuilt on every call, so positions in this list match the children added to
			// container below.
			current_list_menu_task = new Vector<ConfigTask>();

			for (ConfigTaskgrp grp : config.getTaskList()) {
				if (grp.getGrptag() == 5) {//modules group
					for (ConfigTask task : grp.getList()) {
						current_list_menu_task.add(task);
					}
				}
			}

			if (current_list_menu_task != null) {

				// Old images are removed first; because onStart calls this on each start,
				// otherwise the strip would grow by one full set each time.
				container.removeAllViews();

				for (int i = 0; i < current_list_menu_task.size(); i++) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					ImageView image = new ImageView(mContext);
					image.setAdjustViewBounds(true);
					// Ten pixels of padding on each side separate the modules; the height fills
					// the strip and the width follows the image.
					image.setPadding(10, 0, 10, 0);
					image.setLayoutParams(lp);

					// This local index shadows the slideshow field, so the click below uses
					// position i and never the slide counter.
					final int index = i + 1;

					setItemImage(index - 1, image);

					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Tapping the image at position i opens the module at the same
							// position in current_list_menu_task.
							loadModuleForPosition(index - 1);

						}

					});
					container.addView(image);
				}
			}
		}

		/**
		 * loads an activity from modules list
		 * @param pos
		 */
		public void loadModuleForPosition(int pos){

			// Each branch below logs an analytics event and then opens its target; a type that
			// matches no branch does nothing.
			ConfigTask item = current_list_menu_task.get(pos);

			if ("ambiance".equals(item.getType())) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent(mContext.getResources().getString(R.string.obrano_maisonsdumonde_catalog_CatalogActivity), // Category
						"click", // Action
						"Launch Module Ambiances", // Label
						12L) // Value
						.build());
				// URL_TYPE is set for the modules that need it before their activity starts.
				URL_TYPE = "ambiances";
				Bundle bundle = new Bundle();
				Intent intent = new Intent(mContext, MurAmbiances.class);
				bundle.putString("link_ambiances", item.getUrl());
				intent.putExtras(bundle);
				startActivity(intent);
			} else if ("defaulthome".equals(item.getType())) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Notre Catalogue", // Label
						3L) // Value
						.build());

				Intent intent = new Intent(mContext, NotreCatalogue.class);
				startActivity(intent);

			} else if ("meubles".equals(item.getType())) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Tous nos meubles", // Label
						5L) // Value
						.build());
				URL_TYPE = "tous_nos_meubles";
				Intent intent = new Intent(mContext, TousNosMeubles.class);
				startActivity(intent);
			} else if ("decoration".equals(item.getType())) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Toute la déco", // Label
						4L) // Value
						.build());
				URL_TYPE = "toute_la_deco";
				Intent intent = new Intent(mContext, ToutelaDeco.class);
				startActivity(intent);
			} else if("storelocator".equals(item.getType())){

				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Module StoreLocator", // Label
						6L) // Value
						.build());
				Intent intent = new Intent(mContext, StoreMapActivity.class);
				startActivity(intent);

			} else if("facebook".equals(item.getType())){

				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Facebook", // Label
						7L) // Value
						.build());
				// Opens a bundled HTML page inside a web dialog rather than an external app.
				loadUrl("file:///android_asset/facebook.html");

			} else if ("url".equals(item.getType())) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Le Blog", // Label
						8L) // Value
						.build());
				
				URL_TYPE = "blog";

				String newUrl;

				// The section parameter is joined with '&' when the URL already has a query
				// string, and with '?' otherwise; for example, a URL without '?' becomes URL + "?"
				// + url_section + "blog".
				if (item.getUrl().contains("?")) {
					newUrl = item.getUrl() + "&"
							+ mContext.getResources().getString(R.string.url_section)
							+ URL_TYPE;
				} else {
					newUrl = item.getUrl() + "?"
							+ mContext.getResources().getString(R.string.url_section)
							+ URL_TYPE;
				}

				Uri uri = Uri.parse(newUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			else if ("kta".equals(item.getType())) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.start.HomeView", // Category
						"click", // Action
						"Launch Nos engagements écologiques", // Label
						9L) // Value
						.build());

				// Starts from an empty task so the load still runs if no task matches; when
				// several tasks have tag 80, the last one wins.
				ConfigTask configTask = new ConfigTask();
				for (ConfigTask task : config.getAlltaskList()) {
					if (Integer.parseInt(task.getTag()) == 80) {
						configTask = task;
					}
				}
				// The load runs as a background task on the single chosen task.
				LoadCatalogue task = new LoadCatalogue(mContext, config, 5,false,country,lang);
				task.execute(new ConfigTask[]{configTask});
			}
		}

		/**
		 * call a alert dialog which allows to see a web page
		 * @param url
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@SuppressWarnings("deprecation")
		void loadUrl(String url) {

			// The dialog is sized from the real screen pixels, so the numbers below are device
			// pixels.
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screen_width = dm.widthPixels;
			int screen_height = dm.heightPixels;

			Dialog alertDialog = new Dialog(mContext);

			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.map_web_view);
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);

			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// Portrait example: a 1080x1920 screen gives a dialog 880 wide and 1010 high.
				alertDialog.getWindow().setLayout(screen_width-200,(screen_height/2)+50);
			}else{
				// Landscape example: a 1920x1080 screen gives a dialog 960 wide and 880 high.
				alertDialog.getWindow().setLayout(screen_width/2,screen_height-200);
			}
			alertDialog.getWindow().setGravity(Gravity.CENTER);

			WebView mWebView = (WebView) alertDialog.findViewById(R.id.map_webview);

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setUseWideViewPort(false);

			// Returning true after loading the link in the same view keeps navigation inside the
			// dialog instead of handing it to a browser.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			mWebView.loadUrl(url);
			alertDialog.show();
		}

		/**
		 * set image background from an index and display it on bkg
		 * @param position
		 */
		public void setBackground(int position) {

			try {
				if (config == null) {
					parseConfig();
				}

				// The slideshow XML is located by its full URL, and the image cache maps that URL
				// to a local file path.
				String xml_link = config.getBaseUrl()+ mContext.getResources()
						.getString(R.string.home_diapo_xml);

				File xml = new File(Appli.cache.createFilePath(xml_link));

				// Nothing happens until the XML has been downloaded and is non-empty; the list is
				// re-parsed from the file on every tick.
				if (xml != null && xml.isFile() && xml.length()!=0) {

					ImagesParser ip = new ImagesParser();
					// A position past the end of the new list throws, and the catch below only
					// prints it.
					bkgImagesList = ip.parse(xml.toURI().toURL().openStream());

					ImageItem first_image_name = bkgImagesList.get(position);
					
					String img_name;
					
					// Each slide has a portrait and a landscape version, chosen by suffix: a slide
					// named "x" loads x_P.jpg in portrait and x_L.jpg in landscape.
					if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						img_name = first_image_name.getImage_name()+"_P.jpg";
					}else{
						img_name = first_image_name.getImage_name()+"_L.jpg";
					}
					
					String first_image_name_in_link = config
							.getAdvertisingUrl() + "/" + img_name;

					if (!"".equals(first_image_name_in_link)) {
						// The image worker loads the image into bkg; with no worker, the
						// background is left unchanged.
						if (Appli.image_worker != null) {
							Appli.image_worker.loadImage(first_image_name_in_link, bkg);
						}
					}
				}
			} catch (Exception e) {e.printStackTrace();}
		}

		@Override
		public void onPause() {
			// Stopping the timer here means no ticks arrive while the screen is hidden.
			stopAnimation();
			super.onPause();
		}

		@Override
		public void onResume() {
			// Each resume restarts the slideshow from the first slide.
			startAnimation();
			getSharedValues();
			super.onResume();
		}

		// Activity destroyed
		@Override
		protected void onDestroy() {

			super.onDestroy();
			// The catch covers a container that was never looked up because onStart skipped view
			// setup.
			try {
				container.removeAllViews();
				bkg = null;
			} catch (Exception e) {}
		}

		public void startAnimation() {
			// Starting from 0 with a new handler and timer makes each resume independent of
			// earlier runs.
			index = 0;
			handler = new MyHandler();
			timer = new Timer();

			timer_task = new TickClass();

			// The first tick fires at once, then one every 5000 ms.
			timer.schedule(timer_task, 0, 5000);
		}

		public void stopAnimation() {
			// Cancelling both the task and the timer stops further ticks; purge drops the
			// cancelled task from the timer's queue.
			if (timer_task != null)
				timer_task.cancel();
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}

		/////////////////////////////////Inner classes////////////////////////////////////
		/**
		 * handler for timer
		 */
		@SuppressLint("HandlerLeak")
		private class MyHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					// The message's what value is ignored; the current index field picks the
					// slide.
					setBackground(index);

					// Advances and wraps: with three slides, index goes 0, 1, 2, then back to 0.
					if (bkgImagesList != null && bkgImagesList.size() != 0)
						index = (index < bkgImagesList.size() - 1) ? index + 1 : 0;

				} catch (Exception e) {
					// Any failure restarts the slideshow from the first slide on the next tick.
					index = 0;
					e.printStackTrace();
				}

			}
		}
		
		/**
		 * timer uses by animation sreen
		 */
		private class TickClass extends TimerTask {

			public void run() {
				// Runs on the timer thread and only posts to the handler, so all view work happens
				// on the main thread.
				handler.sendEmptyMessage(index);
			}
		}

		

		/**
		 * Throws with the localized error_config text naming the missing setting, which stops
		 * onStart at that point.
		 */
		private void checkNotNull(Object reference, String name) {
			if (reference == null) {
				throw new NullPointerException(
						getString(R.string.error_config, name));
			}
		}

		/**
		 * Shows the "message" extra of each broadcast it gets as a short toast; being static, it
		 * holds no reference to an activity.
		 */
		public static final BroadcastReceiver mHandleMessageReceiver =
				new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String newMessage = intent.getExtras().getString("message");
				Toast.makeText(context, newMessage, Toast.LENGTH_SHORT).show();			}
		};


		// ///////// GCM TASKS /////////////

		protected void registerInBackground(final String regId) {
			// Runs off the main thread because GCM and the server calls below do network work.
			mGCMRegisterTask = new AsyncTask<Void, Void, String>() {
				boolean refusedByServer = false;

				@Override
				protected String doInBackground(Void... unused) {
					String msg = "";
					// With no GCM id yet, only the GCM registration is requested and the message
					// stays empty, so no toast is shown.
					if ("".equals(regId)) {
						GCMRegistrar.register(getApplicationContext(),getResources().getString(R.string.push_sender_id));
					} else {
						// A device the server already knows gets the already-registered message,
						// and no new request is sent.
						if (ServerUtilities.isRegisteredOnServer(getApplicationContext())) {
							msg = getString(R.string.already_registered);
						} else if (ServerUtilities.register(getApplicationContext(), regId)) {
							msg = getString(R.string.gcm_registered);
						} else {
							// When the server rejects the id, the GCM registration is also undone
							// so the device and server stay in step.
							GCMRegistrar.unregister(getApplicationContext());
							refusedByServer = true;
						}
					}
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {
					mGCMRegisterTask = null;
					if (!"".equals(msg)) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
					// Stored with the id passed in, unless the server refused it and the device was
					// unregistered. An empty message shows no toast.
					editor.putInt("status_push", refusedByServer ? PUSH_NOT_ACCEPTED : PUSH_ACCEPTED);
					editor.putString("registration_id", refusedByServer ? "" : regId);
					editor.commit();
				}
			};
			mGCMRegisterTask.execute(null, null, null);
		}

		/**
		 * Unregister this device within a background thread.
		 * 
		 * @param regId
		 */
		protected void unregisterInBackground(final String regId) {
			// Unregistration also runs in the background because both GCM and the server are
			// contacted.
			mGCMUnegisterTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... unused) {
					// GCM is always unregistered; the server call is made only when the device is
					// recorded as registered there.
					GCMRegistrar.unregister(getApplicationContext());
					if (ServerUtilities.isRegisteredOnServer(getApplicationContext())) {
						ServerUtilities.unregister(getApplicationContext(), regId);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the main thread after the work is done and records the refusal with
					// an empty id.
					editor.putInt("status_push",PUSH_NOT_ACCEPTED);
					editor.putString("registration_id", "");
					editor.commit();
					mGCMUnegisterTask = null;
				}
			};
			mGCMUnegisterTask.execute(null, null, null);
		}

		


		/**
		 * set background images of modules from Urls list
		 * @param position in the module list
		 * @param view
		 */
		public void setItemImage(int position,ImageView view){

			if(config == null){
				parseConfig();
			}

			// The image URL is the catalogue image base, a slash, and the module's image name, for
			// example base + "/" + img.
			if (Appli.image_worker!=null) {
				String image_url = config.getNotreCatalogueImages()+ "/" + current_list_menu_task.get(position).getImg();
				
				Appli.image_worker.loadImage(image_url, view);

			}

			// The image cache is checked with that same URL key to see whether the image is
			// already in memory.
			mImageCache = Appli.image_worker.getImageCache();
			bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(config.getNotreCatalogueImages()+ "/"+ current_list_menu_task.get(position).getImg()));
			
			// The loading placeholder is used only when there is no connection and the image is
			// not already cached; online, the worker's load is left to fill the view.
			if((!(connectionAvailable())) && (bitmap == null)){
				view.setImageDrawable(this.getResources().getDrawable(R.drawable.loading_menu));
			}
		}
		
		

		///////////////////////////////////////////////////////////////////////////////////
}
