package obrano.maisonsdumonde;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import obrano.maisonsdumonde.cache.ImageCache;
import obrano.maisonsdumonde.cache.Utils;
import obrano.maisonsdumonde.config.Config;
import obrano.maisonsdumonde.config.ConfigParser;
import obrano.maisonsdumonde.start.FirstLoad;
import obrano.maisonsdumonde.start.HomeView;

/**
 * Base for the app's screens. It keeps the language and country from the "Localisation"
 * preferences, handles network checks, screen-size checks, loading the config XML and file
 * downloads.
 */
public abstract class BaseActivity extends FragmentActivity {

	public static final String PREFS_NAME = "Localisation";
	public static final String TAG = "BA Fetcher";

	/**
	 * download() and staticDownload() return the literals 0 and 1, which match DOWNLOAD_ERROR and
	 * DOWNLOAD_SUCCES; neither method returns NOCONNECTION_ERROR.
	 */
	public static int DOWNLOAD_ERROR = 0;
	public static int DOWNLOAD_SUCCES = 1;
	public static int NOCONNECTION_ERROR = 2;

	public Config config;

	public String lang = null;
	public String country = null;
	public static String URL_TYPE = "";

	protected TextView title;
	protected ImageView help;
	ImageView home;
	protected ImageView refresh;

	File config_file;
	public File folder;

	/**
	 * Static and shared by every activity; each checkSize call overwrites it.
	 */
	public static String screenSize;

	/**
	 * On create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSharedValues();
	}

	@Override
	protected void onStart() {
		super.onStart();

		String supportedLang = "FR";

		// The prefs default is "fr" and setLang stores "FR", so the comparison ignores case. Any
		// other stored language sends the user back to FirstLoad and finishes this screen.
		if (!supportedLang.equalsIgnoreCase(lang)) {

			Intent homeIntent = new Intent(BaseActivity.this, FirstLoad.class);
			homeIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
		}

		// Runs even after finish() above, because finish() does not leave this method; onStop
		// makes the matching activityStop call.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Récupérér les valeurs de localisation dans les SharedPreferences
	 */
	public void getSharedValues() {

		// Defaults to "fr" for both values when nothing has been saved yet.
		SharedPreferences localisation = getSharedPreferences(PREFS_NAME, 0);
		lang = localisation.getString("lang", "fr");
		country = localisation.getString("country", "fr");

	}

	/**
	 * Récupérér les valeurs de localisation dans les SharedPreferences dans le
	 * cas d'un contexte demandé
	 */
	public void getSharedValues(Context mContext) {

		SharedPreferences localisation = mContext.getSharedPreferences(
				PREFS_NAME, 0);
		lang = localisation.getString("lang", "fr");
		country = localisation.getString("country", "fr");

	}

	/**
	 * Méthode d'initialisation de la barre d'action
	 * */
	public void initActionBar() {
	
		home = (ImageView) findViewById(R.id.home);

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empties the shared in-memory image cache before going back home.
				if (ImageCache.mMemoryCache != null)
					ImageCache.mMemoryCache.evictAll();

				Bundle bundle = new Bundle();
				Intent intent = new Intent(BaseActivity.this, HomeView.class);
				// CLEAR_TOP closes the activities stacked above an existing HomeView instead of
				// adding another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();

			}

		});
		refresh = (ImageView) findViewById(R.id.refresh);
		help = (ImageView) findViewById(R.id.help);
		title = (TextView) findViewById(R.id.title);

	}

	/**
	 * Permet de sauvegarder la langue & le pays sélectionné dans les
	 * SharedPreferences globales à l'application
	 * */
	public void setLang() {

		SharedPreferences localisation = getSharedPreferences(PREFS_NAME, 0);

		SharedPreferences.Editor editor = localisation.edit();

		// Always stores the fixed uppercase "FR" for both values, whatever was there before.
		country = "FR";
		lang = "FR";
		
		editor.putString("lang", lang);
		editor.putString("country", country);

		editor.commit();

	}

	/**
	 * Permet de sauvegarder le pays sélectionné dans les
	 * SharedPreferences globales à l'application
	 * */
	public void changeCountry(String newCountry) {

		SharedPreferences localisation = getSharedPreferences(PREFS_NAME, 0);

		SharedPreferences.Editor editor = localisation.edit();

		country = newCountry;

		editor.putString("country", country);

		editor.commit();
	}

	/**
	 * Permet de vérifier si une connexion internet est disponible
	 * */
	public boolean connectionAvailable() {

		// test de connexon (Wifi ou 3g)
		ConnectivityManager gestionnaire = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo NIWifi = gestionnaire
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo NI3g = gestionnaire
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean wifiConnected = false;

		if (NIWifi != null
				&& NIWifi.getState() == NetworkInfo.State.CONNECTED) {
			wifiConnected = true;
		} // fin if *** wifi connecte
		if (NI3g != null && NI3g.getState() == NetworkInfo.State.CONNECTED) {
			wifiConnected = true;
		} // fin if *** 3g connecte

		return wifiConnected;

	}

	public static boolean connectionAvailable(Context mContext) {

		// test de connexon (Wifi ou 3g)
		ConnectivityManager gestionnaire = (ConnectivityManager) mContext
				.getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo NIWifi = gestionnaire
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo NI3g = gestionnaire
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean wifiConnected = false;

		if (NIWifi != null
				&& NIWifi.getState() == NetworkInfo.State.CONNECTED) {
			wifiConnected = true;
		} // fin if *** wifi connecte
		if (NI3g != null && NI3g.getState() == NetworkInfo.State.CONNECTED) {
			wifiConnected = true;
		} // fin if *** 3g connecte

		return wifiConnected;

	}

	/**
	 * Permet d'identifier si l'appareil est une grande tablette : écran
	 * "large" ou "xlarge" et résolution supérieure à 800x1280 selon
	 * l'orientation.
	 * 
	 * */
	public boolean isXhdpiDevice() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;
		int screen_height = dm.heightPixels;

		checkSize();

		// The size bucket must be large or xlarge, and the pixel check follows the orientation. In
		// portrait, 1600x2560 passes; 800x1280 fails because both comparisons are strict.
		return (("large".equals(screenSize) || "xlarge".equals(screenSize)) && ((getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? (screen_width > 800 && screen_height > 1280)
				: (screen_height > 800 && screen_width > 1280)));

	}

	public void checkSize() {

		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int screen_layout = getResources().getConfiguration().screenLayout;

		// Sizes not listed below fall back to "normal".
		switch (screen_layout & Configuration.SCREENLAYOUT_SIZE_MASK) {

		case Configuration.SCREENLAYOUT_SIZE_LARGE:

			screenSize = "large";
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:

			screenSize = "normal";
			break;

		case Configuration.SCREENLAYOUT_SIZE_SMALL:

			screenSize = "small";
			break;

		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:

			screenSize = "undefined";
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:

			screenSize = "xlarge";
			break;

		default:

			screenSize = "normal";
			break;

		}

	}

	public static void checkSize(Context context) {

		Configuration myConfig = new Configuration();
		myConfig.setToDefaults();
		int screen_layout = context.getResources().getConfiguration().screenLayout;

		switch (screen_layout & Configuration.SCREENLAYOUT_SIZE_MASK) {

		case Configuration.SCREENLAYOUT_SIZE_LARGE:

			screenSize = "large";
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:

			screenSize = "normal";
			break;

		case Configuration.SCREENLAYOUT_SIZE_SMALL:

			screenSize = "small";
			break;

		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:

			screenSize = "undefined";
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:

			screenSize = "xlarge";
			break;

		default:

			screenSize = "normal";
			break;

		}

	}

	/**
	 * Création du répertoire pour l'enregistrement du xml
	 * */
	public void createPackageFolder() {
		folder = new File(getExternalFilesDir(null) + "");
		folder.mkdirs();
	}

	/**
	 * Méthode vérifiant l'âge du fichier en local par rapport au temps de mise
	 * en cache définit dans la configuration
	 * 
	 * @param file
	 * @return boolean
	 */
	public boolean hasToBeDownloaded(File file) {

		// A missing file always needs downloading.
		boolean toBeDownloaded = true;

		if (config == null)
			parseConfig();

		if (file.isFile()) {
			// On regarde si le fichier n'est pas trop vieux
			int cachedelay = 3600;
			try {
				// The config delay is in seconds. If it does not parse, or config is still null
				// after parseConfig, the catches fall back to 3600 s.
				cachedelay = Integer.parseInt(this.config.getXmlcachedelay());
			} catch (NumberFormatException e) {

				// Si problème de string, on applique un cachedelay d'une
				// heure.
				cachedelay = 3600;
			} catch (Exception e) {
				// Si problème de string, on applique un cachedelay d'une
				// heure.
				cachedelay = 3600;
			}

			// For example, 3600 s gives 3,600,000 ms; the file stays fresh until lastModified plus
			// that age passes.
			final Long MAXFILEAGE = cachedelay * 1000L; // Recuperation du temps
														// de mise en cache

			Long lastmodified = file.lastModified();
			Long currentTime = System.currentTimeMillis();

			if ((lastmodified + MAXFILEAGE) >= currentTime) {
				toBeDownloaded = false;
			}
		}

		return toBeDownloaded;
	}

	/**
	 * Charge la configuration depuis le fichier xml local, ou à défaut depuis
	 * les assets.
	 */
	public void parseConfig() {

		getSharedValues(this);

		folder = new File(getExternalFilesDir(null) + "");

		folder.mkdirs();

		config_file = new File(folder, getString(R.string.config_name));

		// A downloaded config in external storage takes priority over the bundled asset.
		boolean localConfig = config_file.isFile();
		if (localConfig) {
			Log.e("FILE FROM:", "LOCAL");
			try {

				ConfigParser configParser = new ConfigParser();

				// A local file that can't be parsed gives null (the parser catches its own errors),
				// and the bundled asset config below is loaded instead.
				config = configParser.parse(config_file.toURI().toURL()
						.openStream(), country, lang);
			} catch (Exception e) {
				Log.e(TAG, "Local config could not be read", e);
			}

		}
		if (!localConfig || config == null) {
			Log.e("FILE FROM:", "ASSETS");

			AssetManager assetManager = getAssets();

			try {
				// With lang "FR" this opens "Config-fr.xml". Locale.US keeps the lowercasing the
				// same on every device locale.
				InputStream input = assetManager.open("Config-"
						+ lang.toLowerCase(Locale.US) + ".xml");

				ConfigParser configParser = new ConfigParser();

				config = configParser.parse(input, country, lang);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Charge la configuration depuis le fichier xml local, ou à défaut depuis
	 * les assets, pour le contexte donné.
	 */
	public void parseConfig(Context context) {
		
		getSharedValues(context);
		
		folder = new File(context.getExternalFilesDir(null)+ "");

		folder.mkdirs();

		// The file and the asset fallback below are both resolved through the given context.
		config_file = new File(folder, context.getResources().getString(R.string.config_name));

		boolean localConfig = config_file.isFile();
		if (localConfig) {
			Log.e("FILE FROM:", "LOCAL");
			try {

				ConfigParser configParser = new ConfigParser();

				config = configParser.parse(config_file.toURI().toURL()
						.openStream(), country, lang);
			} catch (Exception e) {
				Log.e(TAG, "Local config could not be read", e);
			}

		}
		if (!localConfig || config == null) {
			Log.e("FILE FROM:", "ASSETS");

			AssetManager assetManager = context.getAssets();

			try {
				InputStream input = assetManager.open("Config-"
						+ lang.toLowerCase(Locale.US) + ".xml");

				ConfigParser configParser = new ConfigParser();

				config = configParser.parse(input, country, lang);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public static boolean isFileInCache(String shortLink) {

		// The cache key is the URL with every '/' removed; downloadFile uses the same key. A null
		// cache reports false.
		if (Appli.cache != null)
			return Appli.cache.containsKey(shortLink.replace("/", ""));

		else
			return false;

	}

	/**
	 * Download a file from internet and store it in the cache, unless it is
	 * already cached.
	 * 
	 * @param urlString
	 *            The URL to fetch
	 * @return the cache file, or null if the download failed
	 */
	public static File downloadFile(Context context, String urlString) {

		// The path is computed before the cache check, so a cached URL returns this path without
		// any network access.
		File cacheFile = new File(Appli.cache.createFilePath(urlString));

		urlString = urlString.substring(0, urlString.length());

		String shortLink = urlString.replace("/", "");

		if (!Appli.cache.containsKey(shortLink)) {

			Utils.disableConnectionReuseIfNecessary();
			HttpURLConnection urlConnection = null;
			BufferedOutputStream out = null;

			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream(), 10240);
				out = new BufferedOutputStream(new FileOutputStream(cacheFile),
						10240);

				int b;
				// Reads one byte at a time; the 10240-byte buffers on both streams keep this from
				// hitting the network or disk per byte.
				while ((b = in.read()) != -1) {
					out.write(b);
				}

				return cacheFile;

			} catch (IOException e) {

				e.printStackTrace();

			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (out != null) {
					try {
						out.close();
					} catch (final IOException e) {
					}
				}
			}

			return null;
		}

		return cacheFile;

	}

	public int download(String url, File outputfile)
			throws SocketTimeoutException, UnknownHostException {

		HttpURLConnection u = null;
		FileOutputStream fout = null;

		try {

			u = (HttpURLConnection) new URL(url)
					.openConnection();

			u.setDoInput(true);

			// Only the connect step has a 7-second bound. SocketTimeoutException and
			// UnknownHostException are IOExceptions, so they are caught below and give 0 rather
			// than reaching the caller.
			u.setConnectTimeout(7000);
			u.connect();

			InputStream in = u.getInputStream();

			fout = new FileOutputStream(outputfile);

			// indicate how many bytes have been downloaded
			int n = 0;
			byte[] b = new byte[4096];
			int read;

			while ((read = in.read(b)) != -1) {
				fout.write(b, 0, read);
				n += read;
			}

			fout.flush();
			fout.close();

		}

		catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (final IOException e) {
				}
			}
			if (u != null) {
				u.disconnect();
			}
		}

		return 1;
	}

	public static int staticDownload(String url, File outputfile) {

		HttpURLConnection u = null;
		FileOutputStream fout = null;

		try {

			u = (HttpURLConnection) new URL(url)
					.openConnection();

			u.setDoInput(true);

			// Same as download() but static, with a 10-second connect timeout; returns 1 on
			// success and 0 on any exception.
			u.setConnectTimeout(10000);
			u.connect();

			InputStream in = u.getInputStream();

			fout = new FileOutputStream(outputfile);

			// indicate how many bytes have been downloaded
			int n = 0;
			byte[] b = new byte[4096];
			int read;

			while ((read = in.read(b)) != -1) {
				fout.write(b, 0, read);
				n += read;
			}

			fout.flush();
			fout.close();

		}

		catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (final IOException e) {
				}
			}
			if (u != null) {
				u.disconnect();
			}
		}

		return 1;
	}

	protected boolean isGCMavailable() {

		boolean GCMavailable = true;
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);

		} catch (UnsupportedOperationException e) {
			GCMavailable = false;
			e.printStackTrace();
		}

		return GCMavailable;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
