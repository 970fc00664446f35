/*
 * Sets up process-wide state when the application starts, and offers static helpers that the rest
 * of the app reaches through the class. onCreate first stores the instance, then fills a
 * SparseArray of analytics descriptors keyed by int id, then builds a disk HTTP cache and an image
 * worker with its own image cache, all kept in static fields. The four static getters read one
 * field of the descriptor stored under an id. Three static methods show a one-button alert on an
 * activity: one only dismisses, one also finishes the activity, one also returns to HomeView.
 */
package obrano.maisonsdumonde;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;

import obrano.maisonsdumonde.cache.DiskLruCache;
import obrano.maisonsdumonde.cache.ImageCache;
import obrano.maisonsdumonde.cache.ImageWorker;
import obrano.maisonsdumonde.start.HomeView;
import obrano.maisonsdumonde.utils.AnalyticsObject;

public class Appli extends Application {

	/**
	 * Static, so other classes reach the caches without a reference to the application; both stay
	 * null until onCreate has run.
	 */
	public static DiskLruCache cache;
	public static ImageWorker image_worker;

	public static File cacheDir;
	public static final String HTTP_CACHE_DIR = "http";
	private static final String IMAGE_CACHE_DIR = "http/images";
	/**
	 * 1024 * 1024 * 10 = 10,485,760, passed to DiskLruCache as the maximum size of the HTTP cache.
	 */
	public static final int HTTP_CACHE_SIZE =  1024 * 1024 * 10;

	private static Tracker tracker;

	/**
	 * Keys are event ids, and each entry's value field equals its key, so id 14 holds value 14.
	 * After initializeList the filled keys are 0 to 17, 20, 31, 32 and 60 to 62.
	 */
	public static SparseArray<AnalyticsObject> googleAnalyticsList = new SparseArray<AnalyticsObject>();
  private GoogleAnalytics gaInstance;

	private static Appli instance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static Appli getInstace(){
        return instance;
    }


    @Override
    public void onCreate() {
	    // Assigned before super.onCreate and the cache setup, so getInstace already works while
	    // those run.
	    instance = this;
	
	    super.onCreate();
	    initializeList();

        // The HTTP cache and the image worker are each built once per process; the image cache is
        // found or created under the "http/images" name.
        cacheDir = DiskLruCache.getDiskCacheDir(this, HTTP_CACHE_DIR);
        cache = new DiskLruCache(cacheDir, HTTP_CACHE_SIZE);
        image_worker = new ImageWorker(this);
        image_worker.setImageCache(ImageCache.findOrCreateCache(this,IMAGE_CACHE_DIR));

    }

    /**
     * Null until some caller has passed a tracker to setTracker.
     */
    public static Tracker getTracker() {
      return tracker;
    }

    public static void setTracker(Tracker t) {
      tracker = t;
    }




	
	/**
	 * Does nothing for a null context or an activity that is finishing. The cast means any
	 * non-null context must be an Activity.
	 */
	public static void showAlert(final String message, final Context context) {
		
		if (context != null && !((Activity) context).isFinishing()) {

			AlertDialog.Builder builderW = new AlertDialog.Builder(context);

			builderW.setCancelable(true).setNeutralButton(
					context.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// Cancelling only closes the dialog and leaves the activity as it is.
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			builderW.setMessage(message).create().show();

		}
	}
	
	public static void showAlertAndFinish(final String message, final Context context) {
		
		if (context != null && !((Activity) context).isFinishing()) {

			AlertDialog.Builder builderW = new AlertDialog.Builder(context);

			builderW.setCancelable(true).setNeutralButton(
					context.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						// Cancels the dialog before finishing the activity that showed it.
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							((Activity) context).finish();
						}
					});

			builderW.setMessage(message).create().show();

		}
	}
	
	public static void showAlertCreateBuilderAndGoToStartGallery(final String message, final Context context) {
		
		if (context != null && !((Activity) context).isFinishing()) {

			AlertDialog.Builder builderW = new AlertDialog.Builder(context);

			builderW.setCancelable(true).setNeutralButton(
					context.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							dialog.cancel();
							
							Bundle bundle = new Bundle();
							
							// FLAG_ACTIVITY_CLEAR_TOP removes the activities above HomeView when
							// HomeView is already in the task. The attached bundle is empty, so
							// HomeView receives no extras from here.
							Intent intent = new Intent(context, HomeView.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtras(bundle);

							context.startActivity(intent);
							
							((Activity) context).finish();
						}
					});

			builderW.setMessage(message).create().show();

		}
	}




	 /**
	  * Screen-view entries (ids 0 to 9) have empty category and action and a path as label. Event
	  * entries use a module path as category, "click" as action and a description as label.
	  */
	 void initializeList() {
		 
		 	AnalyticsObject gaObject;
		
			// Screen View
			gaObject = new AnalyticsObject("", "", "/android/Launch App", (long)0);
			googleAnalyticsList.put(0, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Module Catalog", (long)1);
			googleAnalyticsList.put(1, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Module Ambiances", (long)2);				
			googleAnalyticsList.put(2, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Notre Catalogue", (long)3);			
			googleAnalyticsList.put(3, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Toute la déco", (long)4);	
			googleAnalyticsList.put(4, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Tous nos meubles", (long)5);
			googleAnalyticsList.put(5, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Module StoreLocator", (long)6);
			googleAnalyticsList.put(6, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Facebook", (long)7);		
			googleAnalyticsList.put(7, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Le Blog", (long)8);
			googleAnalyticsList.put(8, gaObject);
			gaObject = new AnalyticsObject("", "", "/android/Launch Nos engagements écologiques", (long)9);		
			googleAnalyticsList.put(9, gaObject);


			// Module Catalog
			// Pages Got Viewed
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Number of Pages launched from Search", (long)10);
			googleAnalyticsList.put(10, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Number of Pages launched from Diaporama", (long)11);
			googleAnalyticsList.put(11, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Number of catalogs launched from Summary", (long)12);
			googleAnalyticsList.put(12, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Number of shared pages", (long)13);
			googleAnalyticsList.put(13, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Number of Pages Viewed", (long)14);
			googleAnalyticsList.put(14, gaObject);					
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Launch Help", (long)15);
			googleAnalyticsList.put(15, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Launch Tendances from catalog", (long)16);
			googleAnalyticsList.put(16, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Catalog", "click", "Products Details viewed", (long)17);
			googleAnalyticsList.put(17, gaObject);

			// Module Ambiances
			gaObject = new AnalyticsObject("/android/Launch Module Ambiances", "click", "Number Ambiance Products Viewed", (long)20);
			googleAnalyticsList.put(20, gaObject);	

			// Module Notre Catalogue
			gaObject = new AnalyticsObject("/android/Launch Notre Catalogue", "click", "Launch Tendances", (long)31);	
			googleAnalyticsList.put(31, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Notre Catalogue", "click", "Launch Maisons du Monde rédite", (long)32);				
			googleAnalyticsList.put(32, gaObject);

			// Module Store Locator
			gaObject = new AnalyticsObject("/android/Launch Module Stores", "click", "Store search ", (long)60);	
			googleAnalyticsList.put(60, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Stores", "click", "Store localization on map or get direction ", (long)61);
			googleAnalyticsList.put(61, gaObject);
			gaObject = new AnalyticsObject("/android/Launch Module Stores", "click", "Store details", (long)62);
			googleAnalyticsList.put(62, gaObject);
			
			
	 }
	 
	 
	 /**
	  * SparseArray.get returns null for an id with no entry, such as 18 or 40, so this and the
	  * three getters below throw NullPointerException for such ids.
	  */
	 public static String getCategorie(int id) {
	 	 String str = googleAnalyticsList.get(id).getCategory();
		
	 	 return str;		 
	 }

	 public static String getAction(int id) {
	 	 String str = googleAnalyticsList.get(id).getAction();
		
	 	 return str;
	 }

	 public static String getLabel(int id) {
	 	 String str = googleAnalyticsList.get(id).getLabel();
	
	 	 return str;
	 }

	 /**
	  * Returns the boxed value, which equals id for every entry put in initializeList.
	  */
	 public static Long getValue(int id) {
	 	 Long value = googleAnalyticsList.get(id).getValue();
	
	 	 return value;
	 }
	
	 
}
