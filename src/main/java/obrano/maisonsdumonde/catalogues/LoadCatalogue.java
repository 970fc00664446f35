/*
 * Makes sure a catalogue's main mobile XML is cached in a per-catalogue folder under the app's
 * external files directory, then opens CatalogActivity for that catalogue. onPreExecute shows a
 * cancelable progress dialog. doInBackground builds the folder from the catalogue URL, uses
 * hasToBeDownloaded to judge whether the cached XML is missing or stale, and downloads it when a
 * connection exists. onPostExecute dismisses the dialog and, according to download_status, either
 * shows an alert or sends an analytics event and starts the activity with the catalogue's
 * parameters.
 */
package obrano.maisonsdumonde.catalogues;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.config.Config;
import obrano.maisonsdumonde.config.ConfigTask;

public class LoadCatalogue extends AsyncTask <ConfigTask, Integer, Void>{

	/**
	 * Status codes compared in onPostExecute; download_status holds one of them, so only one of
	 * its three branches runs.
	 */
	public static int DOWNLOAD_ERROR = 0;
	public static int DOWNLOAD_SUCCES = 1;
	public static int NOCONNECTION_ERROR = 2;
	final public int FIRST_TIME_IN_KTA = 0;
	final public int NOT_FIRST_TIME_IN_KTA = 1;
	ProgressDialog progressBar;
	/**
	 * Starts as success, so a fresh cached XML that needs no download still opens the catalogue;
	 * doInBackground can only lower it to an error.
	 */
	int download_status = DOWNLOAD_SUCCES;
	int grptag;
	Context context;
	Config config;
	AlertDialog.Builder builderW;
	String country;
	String lang;
	File kta_folder;
	ConfigTask kta;
	String ktaDesc;
	String ktaDesc_no_spaces;
	File folder;
	int startWithPage;
	boolean fromAnotherCatalog;

	/**
	 * Only this constructor sets startWithPage; the other one leaves it at 0, which is then passed
	 * on to CatalogActivity.
	 */
	public LoadCatalogue(Context context, Config conf, int grptag, int startWithPage, boolean fromAnotherCatalog, String country, 
			String lang){
		this.context = context;
		this.country = country;
		this.config = conf;
		this.grptag = grptag;
		this.lang = lang;
		folder = new File(""+context.getExternalFilesDir(null));
		folder.mkdirs();

		this.startWithPage = startWithPage;
		this.fromAnotherCatalog = fromAnotherCatalog;
	}
	public LoadCatalogue(Context context, Config conf, int grptag, boolean fromAnotherCatalog, String country, 
			String lang){
		this.context = context;
		this.country = country;
		this.lang = lang;
		this.config = conf;
		this.grptag = grptag;
		folder = new File(""+context.getExternalFilesDir(null));
		folder.mkdirs();

		this.fromAnotherCatalog = fromAnotherCatalog;
	}

	@Override
	protected void onPreExecute() {
		progressBar = ProgressDialog.show(context, null, context.getString(R.string.loading));
		progressBar.setCancelable(true);
	}

	@Override
	protected Void doInBackground(ConfigTask... param) {

		kta = param[0];	

		try {
			ktaDesc = this.config.getFrlink() + this.kta.getUrl();
			ktaDesc_no_spaces = ktaDesc.replaceAll("/", "|");
			kta_folder = new File(folder+"/"+ktaDesc_no_spaces);
			kta_folder.mkdirs();
			Log.e("URL_LOAD:", config.getFrlink());
			String from =  this.config.getFrlink() + kta.getUrl() +"config/"+ context.getResources().getString(R.string.main_mobile_xml);
			File to = new File(kta_folder,context.getResources().getString(R.string.main_mobile_xml));

			// With no cached copy and no connection, the download below is skipped too, because it
			// also requires a connection.
			if(!to.exists() && !BaseActivity.connectionAvailable(context)){			
				download_status = NOCONNECTION_ERROR;
			}

			if(hasToBeDownloaded(to) && BaseActivity.connectionAvailable(context)){
				// A return value of 0 from staticDownload counts as failure; any other value
				// leaves the status at success.
				int retour = BaseActivity.staticDownload(from, to);
				if(retour == 0){
					download_status = DOWNLOAD_ERROR;
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			// Any exception here, such as a null config or task, ends as a server error alert
			// rather than a crash.
			download_status = DOWNLOAD_ERROR;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		// The dialog is cancelable, so the user may already have dismissed it.
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}
		if(download_status == NOCONNECTION_ERROR){
			Appli.showAlert(context.getString(R.string.no_connexion), context);
		}
		if(download_status == DOWNLOAD_ERROR){
			Appli.showAlert(context.getString(R.string.no_server), context);	
		}
		if(download_status == DOWNLOAD_SUCCES){
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker.send(MapBuilder
					.createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
							"click",  // Event action (required)
							"Loaded Catalogue",   // Event label
							(long)1)            // Event value
							.build()
					);
			Bundle bundle = new Bundle();
			bundle.putString("catalogDesc", ktaDesc_no_spaces);
			bundle.putInt("grptag", this.grptag);
			bundle.putInt("startWithPage", this.startWithPage);
			bundle.putString("catalogtag", this.kta.getTag());
			bundle.putBoolean("fromAnotherCatalog", fromAnotherCatalog);

			bundle.putString("ktaUrl", this.config.getFrlink() + this.kta.getUrl()); 
			bundle.putString("prodUrl", this.config.getFrmaplink()); 

			Intent intent = new Intent(context, CatalogActivity.class);
			// Needed because context may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}


	/**
	 * Returns false whenever config is null, true when f is not a regular file, and otherwise true
	 * only when the file is older than the configured cache delay in seconds. Example: a delay of
	 * "3600" and a file modified two hours ago gives 3,600,000 ms, which is exceeded, so it
	 * returns true. A non-numeric delay leaves cachedelay at 0, so any file last modified before
	 * now is downloaded again.
	 */
	public boolean hasToBeDownloaded(File f){
		boolean result = false;
		if(this.config != null){        			
			if(f.isFile()){
				int cachedelay = 0;
				try{
					cachedelay = Integer.parseInt(this.config.getXmlcachedelay());
				}
				catch(NumberFormatException e1){
					e1.printStackTrace();
				}
				// The 1000L literal keeps the seconds-to-milliseconds multiplication in long
				// arithmetic.
				Long MAXFILEAGE = cachedelay*1000L;

				Long lastmodified = f.lastModified();
				Long currentTime = System.currentTimeMillis();
				// if age  of xmlfile > MAXAGE then download....
				if(lastmodified + MAXFILEAGE < currentTime){

					result = true;				
				}
			}else{

				result = true;
			}            
		} 
		return result;
	}
}
