/*
 * Hosts a catalog screen: onCreate reads the launch extras, opens a 10 MB disk cache and adds a
 * Mainframe view built from them, while static helpers decode page images, join two pages side by
 * side and download files through a temporary copy. Most state is static and shared with the
 * action, scroll and manager classes, which read and reset the same task fields and the objects
 * registered in ScopingManager under ids such as "catalog", "page0" and "mainframe". On rotation
 * the screen tears down every page and diaporama pager, converts the current page index between
 * single-page and double-page numbering, reactivates the catalog and resizes the mainframe. The
 * back key either queues a go-back action for the current mode or releases all page images and
 * leaves, and onDestroy and clearVariablesAndStopTasks drop the ModulesManager and ScopingManager
 * instances and the event handler list.
 */
package obrano.maisonsdumonde.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.cache.DiskLruCache;
import obrano.maisonsdumonde.catalog.actions.AbstractAction;
import obrano.maisonsdumonde.catalog.actions.ActionManager;
import obrano.maisonsdumonde.catalog.actions.DiapoPageAction;
import obrano.maisonsdumonde.catalog.actions.DownloadOneFileAction;
import obrano.maisonsdumonde.catalog.actions.DragEndInSummaryAction;
import obrano.maisonsdumonde.catalog.actions.FlingInSummaryAction;
import obrano.maisonsdumonde.catalog.actions.Flip3DAction;
import obrano.maisonsdumonde.catalog.actions.GoBackFromSummaryAction;
import obrano.maisonsdumonde.catalog.actions.GoToFavoritesListAction;
import obrano.maisonsdumonde.catalog.actions.GoToSummaryAction;
import obrano.maisonsdumonde.catalog.actions.ManageMapsAndHotspotsAction;
import obrano.maisonsdumonde.catalog.actions.SearchAction;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandlerCore;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ModulesManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;
import obrano.maisonsdumonde.catalog.objects.Mainframe;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.start.HomeView;

/**
 * CatalogActivity class manages all catalog objects calls when user opens a catalog
 */
public class CatalogActivity extends Activity {
	
	private static final String TAG = CatalogActivity.class.getSimpleName();
	/**
	 * Static so the static helpers and other classes can reach the activity; onCreate sets it, and
	 * each new instance replaces the previous one.
	 */
	static Context context;
	
	/**
	 * Read from the "catalogtag" extra in onCreate, and empty rather than null when the extra is
	 * absent.
	 */
	public static String catalogtag;
	public static String ktaUrl;
	// mainframe object
	static Mainframe mainframe;

	/**
	 * Chooses how onBackPressed leaves: true restarts HomeView with CLEAR_TOP, false falls back to
	 * the default back behaviour.
	 */
	boolean fromAnotherCatalog;

	// Bitmaps for page image
	public static Bitmap bitmap;
	/**
	 * combo holds the result of the latest combineImages call and bitmap that of the latest
	 * loadFromUri call; each call first sets its field to null and then overwrites it, so the
	 * fields only ever reference the most recent image.
	 */
	public static Bitmap combo;
	
	// flip3d & diapo background task variables
	public static boolean flip3DTaskIsCancelled = true;
	/**
	 * Both flags start true and take the return value of cancel(true) whenever
	 * onConfigurationChanged or onBackPressed cancels the flip or diaporama scroll task.
	 */
	public static boolean diapoScrollTaskIsCancelled = true;
	
	// catalog loading variables
	public static QueueHandler queueDwndAll;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit handed to the DiskLruCache built in
	 * onCreate.
	 */
	public static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MB
	public static final String HTTP_CACHE_DIR = "http";
	/**
	 * Set in onCreate; every new activity builds a fresh DiskLruCache over the same "http"
	 * directory.
	 */
	public static DiskLruCache cache;
	public static File cacheDir;
	
	/**
	 * Default callback method in activity life cycle.
	 * Restricted to first time load of catalog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set window full screen flag
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate and before setContentView, so the catalog layout is laid out
		// without the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The cache directory and cache are created before the content view and before any extras
		// are read, so they exist even while the Mainframe is still being built.
		cacheDir = DiskLruCache.getDiskCacheDir(this, HTTP_CACHE_DIR);
		cache = new DiskLruCache(cacheDir, HTTP_CACHE_SIZE);
		setContentView(R.layout.catalog);
		// retrieve relative catalog info
		context = this;
		// getExtras returns null when the intent carries no extras, so the activity must be
		// launched with at least the catalog description.
		final Bundle bundle = getIntent().getExtras();
		String catalogDesc = bundle.getString("catalogDesc");
		// The two-argument getString returns the fallback product-page base when the extra is
		// missing or mapped to null.
		String prodUrl = bundle.getString("prodUrl", "http://www.shop.example/FR/fr/produits/fiche/");
		fromAnotherCatalog = bundle.getBoolean("fromAnotherCatalog");
		catalogtag = bundle.getString("catalogtag", "");
		ktaUrl = bundle.getString("ktaUrl");
		// Mainframe receives the activity context, the catalog description and the product base,
		// and is the single view added to the catalog layout below.
		mainframe = new Mainframe(context, catalogDesc, prodUrl);

		final FrameLayout fl = (FrameLayout) findViewById(R.id.catalogLayout);
		// Making the frame focusable, also in touch mode, lets it take focus after the Mainframe
		// is added.
		fl.setFocusable(true);
		fl.setFocusableInTouchMode(true);
		fl.addView(mainframe);
	}
	
	/**
	 * Method getStatusBarHeight return
	 * statusbar height in pixels.
	 * @return the height
	 */
	public int getStatusBarHeight() {
	      int result = 0;
	      // Looks up the platform's "status_bar_height" dimension by name; getIdentifier returns 0
	      // when no such resource exists.
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          // Only a found identifier is resolved, so a device without the resource reports 0
	          // pixels.
	          result = getResources().getDimensionPixelSize(resourceId);
	      }
	      return result;
	}
	
	/**
	 * Gets the "natural" default orientation for the device. This
	 * is not has to be equal to Configuration.ORIENTATION_PORTRAIT,
	 * as some devices are landscape by default (like most tablets)
	 * @param context
	 * @return Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT
	 */
	public static int getDeviceDefaultOrientation(Context context) {
	    // The natural orientation is inferred from the current rotation and the current
	    // configuration together, not stored anywhere.
	    WindowManager lWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

	    Configuration cfg = context.getResources().getConfiguration();
	    int lRotation = lWindowManager.getDefaultDisplay().getRotation();

	    // A rotation of 0 or 180 with a landscape configuration, or 90 or 270 with a portrait one,
	    // means the device's natural orientation is landscape. Example: a tablet held normally
	    // reports ROTATION_0 and landscape, giving LANDSCAPE; a phone turned sideways reports
	    // ROTATION_90 and landscape, which matches neither clause and gives PORTRAIT.
	    return (((lRotation == Surface.ROTATION_0) || (lRotation == Surface.ROTATION_180))
	            && (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE))
	            || (((lRotation == Surface.ROTATION_90) || (lRotation == Surface.ROTATION_270))
	                    && (cfg.orientation == Configuration.ORIENTATION_PORTRAIT)) ?
	                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
	
	/**
	 * Tells if device is in landscape or
	 * in portrait mode at the moment of user call. Not the default
	 * orientation.
	 * @return 1 for portrait, 2 for landscape
	 */
	public static int getDeviceRealOrientation(Context context) {
		// The current orientation is derived from the rotation relative to the natural orientation
		// computed by getDeviceDefaultOrientation.
		WindowManager lWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int lRotation = lWindowManager.getDefaultDisplay().getRotation();

	    // Returns 1 or 2, the same values as Configuration.ORIENTATION_PORTRAIT and
	    // ORIENTATION_LANDSCAPE, which is why callers compare the result with those constants.
	    // Example: a phone whose natural orientation is portrait, turned to ROTATION_90, fails
	    // both clauses and gets 2 (landscape); the same phone at ROTATION_180 gets 1.
	    return ((lRotation == Surface.ROTATION_0) || (lRotation == Surface.ROTATION_180))
	            && (getDeviceDefaultOrientation(context)==Configuration.ORIENTATION_PORTRAIT)
	            || (((lRotation == Surface.ROTATION_90) || (lRotation == Surface.ROTATION_270))
	                    && (getDeviceDefaultOrientation(context)==Configuration.ORIENTATION_LANDSCAPE)) ?
	                1 : 2;
	}
	
	/**
	 * Method loadFromUri.
	 * 
	 * *****************************************************************************************************************************
	 *		Load image into bitmap (the file is deleted if it cannot be decoded)
	 * *****************************************************************************************************************************
	 * @param c
	 * @param f image file
	 * @param deviceApi device API level
	 * @param dalvikHeapSize memory class of the device
	 */
	public static Bitmap loadFromUri(final Context c, File f, int deviceApi, int dalvikHeapSize) throws IOException {
		// The static field is cleared first, so a failed decode leaves it null rather than holding
		// the previous image.
		bitmap = null;
		
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        // Without density scaling the decoded bitmap keeps the file's pixel size.
        options.inScaled = false;
        // ARGB_8888 is used only on API level 8 or lower with a memory class above 24 MB;
        // otherwise RGB_565 halves the memory. Example: a 1000 x 1500 page takes 3,000,000 bytes
        // in RGB_565 against 6,000,000 in ARGB_8888.
        if(deviceApi<=8 && dalvikHeapSize>24) options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        else options.inPreferredConfig = Bitmap.Config.RGB_565;   
        bitmap = BitmapFactory.decodeFile(f.toString(), options);
        // The single & evaluates both sides; a file that exists but cannot be decoded is deleted
        // so it does not stay on disk, and null is returned to the caller.
        if ((bitmap == null) & (f.isFile())){
	        f.delete();
        }
        return bitmap;
	}
	
	/**
	 * Method combineImages.
	 * 
	 * *****************************************************************************************************************************
	 * 			Combine 2 images side by side
	 * *****************************************************************************************************************************
	 * @param c
	 * @param s
	 * @return combo
	 */
	public static Bitmap combineImages(Bitmap c, Bitmap s, int deviceApi, int dalvikHeapSize) { 
		// Reset first so that a null input also leaves the shared field null.
		combo = null;
		
		// If either input is null nothing is drawn and null is returned.
		if ((c==null) | (s==null)){
			return combo;
		}else{
			// The result is as tall as the taller image and as wide as both together. Example: 800
			// x 1200 and 800 x 1100 give a 1600 x 1200 bitmap, and the 100-pixel strip below the
			// shorter right image is left unpainted.
			int height = 0;
			if(c.getHeight() > s.getHeight()) {
				height = c.getHeight();				
			} else { 
				height = s.getHeight();
			}
		
			int width = c.getWidth() + s.getWidth(); 
			
			// The pixel format follows the same API level and memory class rule as loadFromUri.
			if(deviceApi<=8 && dalvikHeapSize>24) combo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			else combo = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			
			Canvas comboImage = new Canvas(combo);
		
			// The first image is drawn at the left edge and the second starts at x equal to the
			// first one's width, so they sit side by side with their tops aligned.
			comboImage.drawBitmap(c, 0f, 0f, null);
			comboImage.drawBitmap(s, c.getWidth(), 0f, null);
			
			return combo;
		}		
	}
	
	/**
	 * Method downloadFile.
	 * 
	 * *****************************************************************************************************************************
     *			downloads a file from a given location into the device storage 
	 * *****************************************************************************************************************************
	 * @param f destination file
	 * @param parentDir folder of the temporary file
	 * @param catalog catalog tracking downloads in progress
	 * @param url source location
	 * @param logTag unused
	 */
	public static void downloadFile(File f, String parentDir, Catalog catalog, String url, String logTag){
		
		// The temporary name inserts "temp" before the first dot: "p12.jpg" becomes "p12temp.jpg",
		// and "a.b.c" becomes "atemp.b". A name without a dot throws
		// ArrayIndexOutOfBoundsException here, before the URL is marked in progress.
		String fileNameTmp = f.getName().split("\\.")[0] + "temp." + f.getName().split("\\.")[1]; 
		// The download is written next to the destination, inside parentDir, and only renamed onto
		// f after it finished.
		File fTmp = new File(parentDir, fileNameTmp);

	    URL u;
	    InputStream is = null;
	    FileOutputStream fo = null;
	    int count;
	    // Stays 1 only if no exception is raised from opening the URL to flushing the file; each
	    // catch block sets it to 0.
	    int succesfully_dwnd = 1;
	    
	    // The URL stays listed as in progress for the whole attempt. Every Exception is caught, so
	    // removal at the end also happens after a failed download. A URL that another thread is
	    // already fetching is left to it: the check and the add are one step.
	    if (!catalog.markInProgress(url)) return;
	    
	    try {
	        u = new URL(url);
	        // openConnection on an http or https URL yields an HttpURLConnection, which the cast
	        // relies on.
	        final HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
	        urlConnection.setDoInput(true);
	        // Only the connection phase is bounded, to 10 * 1000 = 10000 ms.
	        urlConnection.setConnectTimeout(10*1000);
	        urlConnection.connect();
	        is = urlConnection.getInputStream(); 
	        	        
	        // The stream goes to the temporary file, so an interrupted download never leaves a
	        // partial file under the final name.
	        fo = new FileOutputStream(fTmp.getPath());
	        
	        byte data[] = new byte[4096];
	        int total = 0;
	        // read returns up to 4096 bytes per pass and -1 at end of stream; each chunk is
	        // written as received.
	        while ((count= is.read(data))!= -1) { 
	        	fo.write(data, 0, count);
	        	total += count;	 
	        }
	        fo.flush();
	        fo.close();
	    } 
	    catch(MalformedURLException e) { succesfully_dwnd = 0; e.printStackTrace(); }
	    catch(FileNotFoundException e) { succesfully_dwnd = 0; e.printStackTrace(); }
	    catch(IOException e) { succesfully_dwnd = 0; e.printStackTrace(); }
	    catch(Exception e) { succesfully_dwnd = 0; e.printStackTrace(); }
	    finally { if(is!=null) try{ is.close(); }catch(IOException e){ e.printStackTrace(); }
	              // The finally block closes whatever was opened, whether or not the copy
	              // completed.
	              if(fo!=null) try{ fo.close(); }catch(IOException e){ e.printStackTrace(); }  }
	    
	    // On success the temporary file is renamed onto the destination; on failure it is deleted
	    // if it exists, so only complete downloads appear under the final name.
	    if(succesfully_dwnd==1) fTmp.renameTo(f);
	    else{ if(fTmp.isFile()) fTmp.delete(); }
		
	    // Removing the URL from the in-progress set lets a later call fetch it again, after
	    // success or failure alike.
	    catalog.getInProgress().remove(url);
	}
	
	/**
	 * When device is rotated
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation is handled by this activity: the whole catalog view tree is rebuilt below
		// instead of the activity being recreated.
		super.onConfigurationChanged(newConfig); 
		
		/**
		 * Geoloc
		 */
		
		if(ManageMapsAndHotspotsAction.qa != null) 
			ManageMapsAndHotspotsAction.qa.dismiss();
		// Any open alertDialog is cancelled before the layout it belongs to is torn down.
		if(ManageMapsAndHotspotsAction.alertDialog != null)
			ManageMapsAndHotspotsAction.alertDialog.cancel();
		
		/* Release the "page0" image if the catalog is in landscape mode before rotation (to avoid memory problems)
		*/ 
		if(((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_LANDSCAPE
		&& ((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
		.getCatalogInfo().getPage0() != null){
			((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
			((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
			((Page0)ScopingManager.getInstance().getObjectById("page0")).removeAllViews();
			// page0 is released only when the catalog was in landscape and its info has a page0:
			// its image references are cleared, its children removed and it is detached from the
			// mainframe.
			mainframe.removeView((Page0)ScopingManager.getInstance().getObjectById("page0"));
		}
		
		/* if background task is running - end it, to cancel downloading
		 *  
		 *   End queue in case it is running.
		 */
		if(FileManager.mainQue!=null){
			// Running queues are ended before the image tasks are cancelled, so no queued action
			// starts a new download during the rebuild.
			FileManager.mainQue.endQueue();
		}
		if(queueDwndAll!=null){
			queueDwndAll.endQueue();
		}
		
		if(FileManager.dwn_imageTask!=null){
			// Each task is cancelled with interruption and its field set to null, so later null
			// checks see no task running.
			FileManager.dwn_imageTask.cancel(true);
			FileManager.dwn_imageTask = null;
		}
		
		if(DownloadOneFileAction.dwn_imageTask!=null){
			DownloadOneFileAction.dwn_imageTask.cancel(true);
			DownloadOneFileAction.dwn_imageTask = null;
		}
		
		if(Flip3DAction.dwn_imageTask!=null){
			// The flag records whether the flip task was actually cancelled.
			flip3DTaskIsCancelled = Flip3DAction.dwn_imageTask.cancel(true);
			Flip3DAction.dwn_imageTask = null;
		}
		
		if(GoBackFromSummaryAction.dwn_imageTask!=null){
			GoBackFromSummaryAction.dwn_imageTask.cancel(true);
			GoBackFromSummaryAction.dwn_imageTask = null;
		}
		
		if(GoToSummaryAction.dwn_imageTask!=null){
			GoToSummaryAction.dwn_imageTask.cancel(true);
			GoToSummaryAction.dwn_imageTask = null;
		}
		
		if(FileManager.dwn_imageTask!=null){
			FileManager.dwn_imageTask.cancel(true);
			FileManager.dwn_imageTask = null;
		}
		
		if(DiaporamaScroll.dwn_imageTask!=null){
			// Same as for the flip task, recorded in the diaporama flag.
			diapoScrollTaskIsCancelled = DiaporamaScroll.dwn_imageTask.cancel(true);
			DiaporamaScroll.dwn_imageTask = null;
		}
		
		if(SummaryScroll.dwn_imageTask!=null){
			SummaryScroll.dwn_imageTask.cancel(true);
			SummaryScroll.dwn_imageTask = null;
		}
		
		// Get size of screen in pixels
    	final Display display = getWindowManager().getDefaultDisplay();
    	// Screen size in pixels after rotation, later passed to the mainframe.
    	int width = display.getWidth();
    	int height = display.getHeight();
    	
    	if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1
    	|| Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB){
    		// On the two Honeycomb releases 48 dp is taken off the height. Example: at density
    		// 1.5, ceil(48 * 1.5) = 72 pixels are subtracted.
    		height = (int) (height - Math.ceil(48 * getResources().getDisplayMetrics().density));
    	}
    	
    	// set "orientation" variable
    	int realOrientation = getDeviceRealOrientation(this);
    	((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().setOrientation(realOrientation);
    	
		// page source size must be two numbers separated by "|"
		Integer.parseInt(((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getPagesrcSize().split("\\|")[0]);
		// Integer.parseInt throws NumberFormatException when either part is not a number, and a
		// value without "|" fails at index 1 with ArrayIndexOutOfBoundsException.
		Integer.parseInt(((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getPagesrcSize().split("\\|")[1]);		
		((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().setModeDouble("false");
		
		// Each Page is expected to hold a NormalPage, a ZoomPage and a DiaporamaPage at children
		// 0, 1 and 2, each with an ImageView first; the casts throw ClassCastException otherwise.
		// Bitmap and drawable are cleared before the views are removed, so no view keeps the page
		// images.
		for (Page page: ((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPages()){
			((ImageView)((NormalPage)page.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
			((ImageView)((NormalPage)page.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
			((NormalPage)page.getChildAt(0)).removeAllViews();
			((ImageView)((ZoomPage)page.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
			((ImageView)((ZoomPage)page.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
			((ZoomPage)page.getChildAt(1)).removeAllViews();
			((ImageView)((DiaporamaPage)page.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
			((ImageView)((DiaporamaPage)page.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
			((DiaporamaPage)page.getChildAt(2)).removeAllViews();
			// The page is emptied, then dropped from the catalog's items list and from its child
			// views so the two stay in step.
			page.removeAllViews();
			((Catalog)ScopingManager.getInstance().getObjectById("catalog")).items.remove(page);
			((Catalog)ScopingManager.getInstance().getObjectById("catalog")).removeView(page);
		}
		((Catalog)ScopingManager.getInstance().getObjectById("catalog")).setPages(new Vector<Page>(0));
		
		// For each diaporama pager, the images of its first getNrDiapoPages children are cleared
		// before all its views are removed.
		for (int i=0;i<((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPagers().size();i++) {
		    for (int j=0;j< ((DiaporamaPager)((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPagers().get(i)).getNrDiapoPages();j++){
		    	((ImageView)((DiaporamaPage)((DiaporamaPager)((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
				.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageBitmap(null);
		    	((ImageView)((DiaporamaPage)((DiaporamaPager)((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
				.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageDrawable(null);
		    }
		    ((DiaporamaPager)((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPagers().get(i)).removeAllViews();
		}
		
		// Pagers sit in the catalog's children after the pages, so the last pager is at index
		// pages count plus pagers count minus one.
		int firstPager = ((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPages().size()
					   + ((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPagers().size() - 1;
		// Removal runs from the highest index down so that earlier indices do not shift; the same
		// index is removed from items. Example: with 0 pages and 3 pagers, indices 2, 1 and 0 are
		// removed.
		for(int i=firstPager; i>=((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getPages().size(); i-=1){
			((Catalog)ScopingManager.getInstance().getObjectById("catalog")).removeViewAt(i);
			((Catalog)ScopingManager.getInstance().getObjectById("catalog")).items.remove(i);
		}
		((Catalog)ScopingManager.getInstance().getObjectById("catalog")).setPagers(new Vector<DiaporamaPager>(0));
		
		// Page 0 is left unchanged by every branch below.
		int current_page_tmp = ((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCurrentPage();		
		// The catalog type decides how spreads are numbered. In landscape an even page p becomes
		// spread p/2 (6 gives 3); an odd page becomes p/2 + 1 (5 gives 3), or p/2 for a
		// "doublePageWithDoublePageStart" catalog (5 gives 2).
		String catalogType = ((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getCatalogType();
		
		if(!((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getModeDouble()){
			// convert the current page index between single-page and double-page layouts
			// portrait mode
			if(realOrientation==Configuration.ORIENTATION_PORTRAIT && current_page_tmp!=0 && !catalogType.equals("doublePageWithDoublePageStart")){
				// Portrait, ordinary catalog: spread s maps to page 2s - 1. Example: spread 3
				// becomes page 5.
				current_page_tmp = (2 * current_page_tmp) - 1;		
			}
			else if(realOrientation==Configuration.ORIENTATION_PORTRAIT && current_page_tmp!=0 && catalogType.equals("doublePageWithDoublePageStart")){
				// Portrait, catalog starting with a double page: spread s maps to page 2s.
				// Example: spread 3 becomes page 6.
				current_page_tmp = 2 * current_page_tmp;		
			}
			// landscape mode
			else if(realOrientation==Configuration.ORIENTATION_LANDSCAPE && current_page_tmp!=0 && current_page_tmp % 2 ==0)
				current_page_tmp = current_page_tmp/2;
			else if(realOrientation==Configuration.ORIENTATION_LANDSCAPE && current_page_tmp!=0 && current_page_tmp % 2 ==1 && !catalogType.equals("doublePageWithDoublePageStart"))
				current_page_tmp = current_page_tmp/2+1;
			else if(realOrientation==Configuration.ORIENTATION_LANDSCAPE && current_page_tmp!=0 && current_page_tmp % 2 ==1 && catalogType.equals("doublePageWithDoublePageStart"))
				current_page_tmp = current_page_tmp/2;
		}
		
		((Catalog)ScopingManager.getInstance().getObjectById("catalog")).setCurrentPage(current_page_tmp);
		((Catalog)ScopingManager.getInstance().getObjectById("catalog")).activateCatalog();
    	// The new parent size is set before resize, which lays the mainframe out for the rotated
    	// screen.
    	ScopingManager.getInstance().getObjectById("mainframe").setParentSize(width, height);
    	// Resizing happens after the catalog was reactivated with the converted page index.
    	ScopingManager.getInstance().getObjectById("mainframe").resize();
		
    	// Page files live in a folder named after the catalog description inside the app's
    	// external files directory.
    	File folder = new File(context.getExternalFilesDir(null) + "/" + ((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getCatalogDesc());
		// mkdirs creates missing parent folders and does nothing when the folder already exists.
		folder.mkdirs();
		
		((NormalPage)((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
		 .getCurrentPageObj().getChildAt(0)).setActionString("id:normalPageActions");
    	
		((ZoomPage)((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
		 .getCurrentPageObj().getChildAt(1)).setActionString("id:zoomPageActions");
		
		((Catalog)ScopingManager.getInstance().getObjectById("catalog")).setIsInZoomMode(false);
		
		/** in normal page mode, use the catalog's "dwndAll" setting... */
		if(!((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getIsIn3DMode() 
		&& !((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getIsInDiapoMode()
		&& !((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getIsInSummary()
		&& !((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getIsInSearch()
		&& !((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getIsInFavoritesList()){
			// In plain page mode the catalog's own dwndAll setting is passed on to
			// FileManager.verifyCurrentPage.
			FileManager.verifyCurrentPage(folder.getPath(), 
				((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCurrentPage(),
				((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getDwndAll());
		}
		else{ /** ...else - verify current page without downloading all */
			// In 3D, diaporama, summary, search or favourites mode "n" is passed instead of the
			// catalog's dwndAll setting.
			FileManager.verifyCurrentPage(folder.getPath(), 
				((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getCurrentPage(), "n");
		} 
	}
	
	/**
	 * *****************************************************************************************************************************
	 *	Releases the managers and event handlers
	 * *****************************************************************************************************************************
	 */
	@Override
	public void onDestroy(){
		// The superclass call runs first; the singletons and handler list are reset afterwards.
		super.onDestroy();	
		
		ModulesManager.getInstance().setEnforced(false);
		// Each manager has enforcement turned off before its instance is set to null.
		ModulesManager.getInstance().setInstance(null);
		
		ScopingManager.getInstance().setEnforced(false);
		ScopingManager.getInstance().setInstance(null);
		
		// A new empty list replaces the static handler list, so handlers from this catalog are not
		// kept for the next one.
		EventHandlerCore.handlers = new ArrayList<>();
		
	}
	
	/**
	 * Static cleanup usable without an activity instance: stops the two download tasks, empties
	 * the catalogues info and the scoping map, then resets both managers and the handler list the
	 * same way onDestroy does.
	 */
	public static void clearVariablesAndStopTasks(){
		/**
		 * START: stop background task
		 */
		
		if(FileManager.dwn_imageTask!=null){
			FileManager.dwn_imageTask.cancel(true);
			FileManager.dwn_imageTask = null;
		}
		
		if(DownloadOneFileAction.dwn_imageTask!=null){
			DownloadOneFileAction.dwn_imageTask.cancel(true);
			DownloadOneFileAction.dwn_imageTask = null;
		}
		
		/**
		 * END: stop background task
		 */
		
		ModulesManager.getInstance().setCataloguesInfo(new ArrayList<>());
		// The map is emptied on the current ScopingManager before its instance is set to null
		// below.
		ScopingManager.getInstance().setMp(new HashMap<>());
		
		ModulesManager.getInstance().setEnforced(false);
		ModulesManager.getInstance().setInstance(null);
		
		ScopingManager.getInstance().setEnforced(false);
		ScopingManager.getInstance().setInstance(null);
		
		EventHandlerCore.handlers = new ArrayList<>();
		
	}
	
	/**
	 * Back is ignored while a summary drag or fling animation runs. Otherwise downloads are
	 * cancelled and the catalog's mode picks the action: diaporama, favourites, search and summary
	 * levels queue a go-back action, while a catalog at summary depth 0 releases every page image
	 * and leaves the activity.
	 */
	@Override
	public void onBackPressed(){
		
		// Both animation flags must be false for the press to do anything.
		if(!DragEndInSummaryAction.animation
		&& !FlingInSummaryAction.animation){
			
			// Stays null if ScopingManager has no "catalog", in which case the default back
			// behaviour runs.
			Catalog catalog = null;
			
			/* if background task is running - end it, to cancel downloading */
			if(FileManager.dwn_imageTask!=null){
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
					
			if(DownloadOneFileAction.dwn_imageTask!=null){
				DownloadOneFileAction.dwn_imageTask.cancel(true);
				DownloadOneFileAction.dwn_imageTask = null;
			}
			
			if(Flip3DAction.dwn_imageTask!=null){
				flip3DTaskIsCancelled = Flip3DAction.dwn_imageTask.cancel(true);
				Flip3DAction.dwn_imageTask = null;
			}
			
			if(FileManager.dwn_imageTask!=null){
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
			
			if(DiaporamaScroll.dwn_imageTask!=null){
				diapoScrollTaskIsCancelled = DiaporamaScroll.dwn_imageTask.cancel(true);
				DiaporamaScroll.dwn_imageTask = null;
			}
			
			catalog = ((Catalog)ScopingManager.getInstance().getObjectById("catalog"));
			
			if(catalog!=null){
			
				if(catalog.getIsInDiapoMode()){
					
					// Each go-back follows the same order: a new queue, the actions built by
					// ActionManager added to it, then startQueue.
					QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
					
					// The diaporama exit uses the parameters DiapoPageAction kept in its static
					// paramsObject.
					List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, 
							catalog.getInternalId(), "goBackFromDiapoPage", false, DiapoPageAction.paramsObject);
					
					for(AbstractAction abstractAction : actions){
						mainQue.addItemToQueue(abstractAction);
					}
					
					mainQue.startQueue();
				}
				
				else if(catalog.getIsInFavoritesList()){
					
					QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
					
					// The favourites list reuses the "goBackFromDiapoPage" action, but with the
					// parameters GoToFavoritesListAction kept.
					List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, 
							catalog.getInternalId(), "goBackFromDiapoPage", false, GoToFavoritesListAction.paramsObject);
					
					for(AbstractAction abstractAction : actions){
						mainQue.addItemToQueue(abstractAction);
					}
					
					mainQue.startQueue();
				}
				
				else if(catalog.getIsInSearch()){
					
					// Leaving search first ends the running queues, as rotation does.
					if(FileManager.mainQue!=null){
						FileManager.mainQue.endQueue();
					}
					
					if(queueDwndAll!=null){
						queueDwndAll.endQueue();
					}
					
					catalog.setCurrentPage(catalog.getCurrentPage());
					
					QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
					
					List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, 
							catalog.getInternalId(), "goBackFromSearch", false, SearchAction.paramsObject);
					
					for(AbstractAction abstractAction : actions){
						mainQue.addItemToQueue(abstractAction);
					}
					
					mainQue.startQueue();
				}
				
				else if(catalog.getLengthTree()==0){
					
					// Reached when getLengthTree() is 0; any other value goes back through
					// "goBackFromSummary" in the last branch. The summary flag is cleared and the
					// summary tasks cancelled before teardown.
					catalog.setIsInSummary(false);
					
					if(GoToSummaryAction.dwn_imageTask!=null){
						GoToSummaryAction.dwn_imageTask.cancel(true);
						GoToSummaryAction.dwn_imageTask = null;
					}
					
					if(SummaryScroll.dwn_imageTask!=null){
						SummaryScroll.dwn_imageTask.cancel(true);
						SummaryScroll.dwn_imageTask = null;
					}
					
					// page0 is released under the same landscape and page0 conditions as on
					// rotation.
					if(((Catalog)ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_LANDSCAPE
					&& ((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
					.getCatalogInfo().getPage0() != null){
						((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
						((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
						((Page0)ScopingManager.getInstance().getObjectById("page0")).removeAllViews();
						mainframe.removeView((Page0)ScopingManager.getInstance().getObjectById("page0"));
					}
					
					// Pages are torn down exactly as in onConfigurationChanged, clearing image
					// references before removing views.
					for (Page page: catalog.getPages()){
						((ImageView)((NormalPage)page.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((NormalPage)page.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
						((NormalPage)page.getChildAt(0)).removeAllViews();
						((ImageView)((ZoomPage)page.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((ZoomPage)page.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
						((ZoomPage)page.getChildAt(1)).removeAllViews();
						((ImageView)((DiaporamaPage)page.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((DiaporamaPage)page.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
						((DiaporamaPage)page.getChildAt(2)).removeAllViews();
						page.removeAllViews();
						catalog.items.remove(page);
						catalog.removeView(page);
					}
					// The page vector is replaced with an empty one after every page was removed.
					catalog.setPages(new Vector<Page>(0));
					
					// Each diaporama pager has the images of its pages cleared and then its views
					// removed.
					for (int i=0;i<catalog.getPagers().size();i++) {
					    for (int j=0;j< catalog.getPagers().get(i).getNrDiapoPages();j++){
					    	((ImageView)((DiaporamaPage)((DiaporamaPager)((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
							.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageBitmap(null);
					    	((ImageView)((DiaporamaPage)((DiaporamaPager)((Catalog)ScopingManager.getInstance().getObjectById("catalog"))
							.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageDrawable(null);
					    }
					    catalog.getPagers().get(i).removeAllViews();
					}
					// Pager views are removed from the highest index down, together with the
					// matching items entries.
					for(int i=catalog.getPages().size()+catalog.getPagers().size()-1; i>=catalog.getPages().size(); i-=1){
						catalog.removeViewAt(i);
						catalog.items.remove(i);
					}
					// The pager vector is replaced with an empty one after every pager view was
					// removed.
					catalog.setPagers(new Vector<DiaporamaPager>(0));
					
					// The diaporama scroll may not be registered; when it is, each page's image is
					// cleared and dropped from items before the scroll is emptied.
					DiaporamaScroll diapoScroll = (DiaporamaScroll)ScopingManager.getInstance().getObjectById("diapoScroll");
					if(diapoScroll != null){
						for (DiaporamaPage diapoPage : diapoScroll.getDiapoPages()) {
							((ImageView)diapoPage.getChildAt(0)).setImageBitmap(null);
							((ImageView)diapoPage.getChildAt(0)).setImageDrawable(null);
							diapoScroll.items.remove(diapoPage);
						}
						diapoScroll.setDiapoPages(new Vector<DiaporamaPage>(0));
						diapoScroll.removeAllViews();
					}
					
					// Summary rows clear the image at child 2 only when a row has more than one
					// child; every row is then emptied and dropped from items.
					SummaryScroll summaryScroll = (SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll");
					if(summaryScroll != null){
						for (SummaryRow summaryRow : summaryScroll.getSummaryRows()) {
							if(summaryRow.getChildCount() > 1){
								((ImageView)summaryRow.getChildAt(2)).setImageBitmap(null);
								((ImageView)summaryRow.getChildAt(2)).setImageDrawable(null);
							}
							summaryRow.removeAllViews();
							summaryScroll.items.remove(summaryRow);
						}
						summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
						summaryScroll.removeAllViews();
					}
					
					// Search rows always clear the image at child 2 before being emptied.
					SearchScroll searchScroll = (SearchScroll)ScopingManager.getInstance().getObjectById("searchScroll");
					if(searchScroll != null){
						for (SummaryRow searchRow : searchScroll.getSearchRows()) {
							((ImageView)searchRow.getChildAt(2)).setImageBitmap(null);
							((ImageView)searchRow.getChildAt(2)).setImageDrawable(null);
							searchRow.removeAllViews();
							searchScroll.items.remove(searchRow);
						}
						searchScroll.setSearchRows(new Vector<SummaryRow>(0));
						searchScroll.removeAllViews();
					}
					
					// A catalog opened from another catalog returns to HomeView: CLEAR_TOP closes
					// the activities above an existing HomeView, and this activity finishes.
					if(fromAnotherCatalog){
						Intent intent = new Intent(this, HomeView.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else super.onBackPressed();
				}
				else{
					
					// The previous summary go-back task is cancelled before a new one is queued.
					if(GoBackFromSummaryAction.dwn_imageTask!=null){
						GoBackFromSummaryAction.dwn_imageTask.cancel(true);
						GoBackFromSummaryAction.dwn_imageTask = null;
					}
					
					SummaryScroll summaryScroll = (SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll");
					
					Map<String, String> paramsObject = new HashMap<String, String>();
					// Marks the summary go-back as coming from the back key.
					paramsObject.put("backPressed", "true");
						
					QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
					
					// The summary scroll is passed to ActionManager as the object of the action;
					// it may be null if none is registered.
					List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSummary", null, summaryScroll, 
							catalog.getInternalId(), "goBackFromSummary", false, paramsObject);
					
					for(AbstractAction abstractAction : actions){
						mainQue.addItemToQueue(abstractAction);
					}
					
					// Starting the queue runs the actions added above, in the order they were
					// added.
					mainQue.startQueue();
				}
				
			}
			else super.onBackPressed();
			
		}
		
	}
	
}
