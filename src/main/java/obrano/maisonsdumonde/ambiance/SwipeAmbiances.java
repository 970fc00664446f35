package obrano.maisonsdumonde.ambiance;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.cache.ImageCache;
import obrano.maisonsdumonde.utils.ImageLoader;
import obrano.maisonsdumonde.utils.ImageViewTouch;
import obrano.maisonsdumonde.utils.OpenWebpage;

/**
 * Full-screen pager of ambiance images. Each page's image is read from the local folder, missing
 * ones are queued on the download manager, and the current page fills the container with its
 * products.
 */
public class SwipeAmbiances extends BaseActivity{

	// Position de l'ambiance affichée
	static int ambiance_position = 0;

	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;

	// Définition des Layouts
	RelativeLayout actionbar;
	
	ActivityManager activityManager;

	public ArrayList<String> ambiances_names;
	ProgressDialog loading;
	Ambiances ambiances;

	String link_ambiances;

	AmbDownloadManager downloadManager;

	AmbSwipeView swipeView;

	ImageViewTouch mImageView;
	
	LinearLayout container;

	Context mContext;
	
	LayoutInflater inflater;
	
	public boolean forward = true;

	List<Ambiance> list;
	int numberOfViewsInPager;

	List<Product> list_products;

	List<Product> products_per_page;

	int LOADING_ERROR = -1;
	int LOADING_OK = 1;

	boolean menuVisible = true;

	/**
     * Manages operation of the whole activity
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	mContext = this;
    	// parsed first: parseConfig resets folder, and a later call from hasToBeDownloaded would move it
    	parseConfig();
    	folder = new File(this.mContext.getExternalFilesDir(null) + "/Ambiances/");
    	folder.mkdirs();

        app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    	editor = app_preferences.edit();

    	Bundle bundle = getIntent().getExtras();

    	//Position de l'ambiance sélectionnée
    	ambiance_position = app_preferences.getInt("position", 0);
    	menuVisible = true;

    	//Récupération des Ambiances
    	ambiances = (Ambiances)bundle.getSerializable("ambiance");

    	//Récupération de l'url des xml des ambiances
    	link_ambiances = bundle.getString("link_ambiances");

    	// Récupération de la liste des ambiances
    	list = ambiances.getList_ambiances();

    	// Récupération de la liste des noms des images des ambiances
    	numberOfViewsInPager = list.size();
    	ambiances_names = new ArrayList<String>(numberOfViewsInPager + 1);
    	for (int i = 0; i < numberOfViewsInPager; i++) {
    		ambiances_names.add(list.get(i).getUrl_image_ambiance());
    	}

    	activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        onCreateDeclareViews();
    	addFunctionalityOnViews();

    	// Created after the views and started from the restored position.
    	if(downloadManager == null)
    		downloadManager = new AmbDownloadManager(mContext, ambiance_position, link_ambiances);
    	
    }

	public void onCreateDeclareViews() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      //Modify top Actionbar
  		requestWindowFeature(Window.FEATURE_NO_TITLE);  
  		
  		// setContentView triggers onContentChanged, which assigns swipeView.
  		// addFunctionalityOnViews relies on that, so this method must run first.
  		setContentView(R.layout.swipeambiances);
  		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initActionBar();
  		
  		actionbar = (RelativeLayout) findViewById(R.id.actionbar);
		title.setVisibility(View.VISIBLE);
    	title.setText(getResources().getString(R.string.activity_ambiances_title).toUpperCase(Locale.US));
        setMenuVisible(menuVisible);

    	container = (LinearLayout)findViewById(R.id.content_container);
    	try{
    		container.removeAllViews();
    	}
    	catch(Exception e){
    		
    	}
    }

	public void addFunctionalityOnViews(){
		// One empty frame per ambiance. A frame with no child marks a page whose image is not
		// shown yet.
		for(int i = 0; i < numberOfViewsInPager; i++) {
			swipeView.addView(new FrameLayout(mContext));
		}

		SwipeImageLoader mSwipeImageLoader = new SwipeImageLoader();
	    swipeView.setOnPageChangedListener(mSwipeImageLoader);

	    swipeView.scrollToPage(ambiance_position);
	}

	/*
	 * Server du swipe. Affiche les images au fur et à mesure que l'on swipe : les images déjà chargées
	 * sont libérées, puis on charge l'image courante et la suivante ou la précédente selon le sens du swipe.
	 * Les images absentes sont demandées au gestionnaire de téléchargement.
	 */
	public void swipeThroughAmbiances(int oldPage, int newPage){
		
   		ambiance_position = newPage;
    	editor.putInt("position", ambiance_position);
    	// commit writes synchronously, so the position is stored before the next page starts
    	// loading.
    	editor.commit();

		// On enlève les images déjà loadées
		removeViewsForPosition(oldPage);

		// On charge la nouvelle image
		int pagetoLoad = ambiance_position;
		if(existsPage(pagetoLoad))
			loadImagesForPosition(pagetoLoad);
		else
			changeQueueAndShowLoading(pagetoLoad, false);

		// On charge la suivante ou la précédente selon la direction du swipe
		if (forward && ambiance_position + 1 < numberOfViewsInPager)
			pagetoLoad = ambiance_position + 1;
		// The previous page is only taken down to 1 because of the same offset. When neither
		// branch applies, pagetoLoad keeps the current page, so swiping back onto page 1 asks for
		// page 1 a second time.
		if (!forward && ambiance_position > 1)
			pagetoLoad = ambiance_position - 1;

		if(existsPage(pagetoLoad))
			loadImagesForPosition(pagetoLoad);
		else
			changeQueueAndShowLoading(pagetoLoad, false);
	}

	/**
	 * The image loading task gets started in background
	 */
	public void loadImagesForPosition(int position) {
		SelectImageTask task = new SelectImageTask();
		task.execute(position);
	}
	
	/**
	 * The task that loads the stored image of a page in background and displays it.
	 * When the page is the current one, the products of the ambiance are loaded too.
	 */
	public class SelectImageTask extends AsyncTask<Integer, Integer, Integer> {

		Bitmap selectedBitmap;
		File selectedImageFile;
		int poz;

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				poz = params[0];

				// If there is no viewchild for the number position
				if(((FrameLayout) swipeView.getChildContainer().getChildAt(poz)).getChildCount() == 0) {

					// Pages are numbered from 1 against a 0-based names list, so page p shows
					// entry p - 1, and page 0 has no image file.
					selectedImageFile = new File(folder, ambiances_names.get(poz - 1));

					if(selectedImageFile.isFile()) {
						try {

				    		selectedBitmap = ImageLoader.loadFromUri(mContext, selectedImageFile, 
				    				Build.VERSION.SDK_INT, activityManager.getMemoryClass());
						}
						catch (MalformedURLException e) {
							e.printStackTrace();
							return LOADING_ERROR;
						}
						catch (IOException e) {
							e.printStackTrace();
							return LOADING_ERROR;
						} 
						catch (OutOfMemoryError o) {
							// Running out of memory frees every shown page, on the UI thread that
							// alone may change the views, and the memory cache before the error is
							// reported.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									removeAllViews();
								}
							});
							System.gc();
							if (ImageCache.mMemoryCache != null)
								ImageCache.mMemoryCache.evictAll();
							o.printStackTrace();
							return LOADING_ERROR;
						}
						catch (Exception e) {
							e.printStackTrace();
							return LOADING_ERROR;
						}
					}
					else
						return LOADING_ERROR;
				}
			}
			catch(Exception e) {
				return LOADING_OK;
			}
			return LOADING_OK;
		}

		@Override
		protected void onPostExecute(Integer resultat) {
			try {
				if(mContext != null) {
					// Checked again on the UI thread because another task may have filled this
					// frame since the background check. A page whose image did not load stays
					// empty, so a later load can fill it.
					if(selectedBitmap != null && ((FrameLayout) swipeView.getChildContainer().getChildAt(poz)).getChildCount() == 0) {
						mImageView = null;
						mImageView = new ImageViewTouch(mContext, null);
						mImageView.setScreenGestureDetector(new GestureDetector(mContext, new ViewTapDetector()));
						mImageView.setImageBitmapReset(selectedBitmap, true);
						((FrameLayout) swipeView.getChildContainer().getChildAt(poz)).removeAllViews();					
						((FrameLayout) swipeView.getChildContainer().getChildAt(poz)).addView(mImageView);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			// Force recycling of bitmap
			if (selectedBitmap != null && selectedBitmap.isRecycled()) {
				selectedBitmap.recycle();
				System.gc();
				selectedBitmap = null;
			}
			// Products are loaded only when the finished page is still the current one and the
			// activity is not destroyed. Preloading a neighbour, or a page already swiped past,
			// shows no products.
			if (poz == ambiance_position && mContext != null) {
				dismissProgressDialog();
				loadProducts(list.get(poz - 1));
			}
		}
	}

	/**
	 * Changes the download queue of the AmbDownloadManager, optionally showing the loading dialog.
	 */
	public void changeQueueAndShowLoading(int pagetoLoad, boolean showDialog) {
		// Swipes pass false, so they queue downloads without opening the dialog.
		if(showDialog)
			showProgressDialog();

		if (downloadManager != null) {
			downloadManager.changeQueue(pagetoLoad);
		}
	}

	/**
	 * downloadmanager destruction
	 */
	public void stopDownloadManager() {
		// onRestart creates a new manager when the user comes back.
		if (downloadManager != null) {
			downloadManager.stopDownload = true;
			downloadManager = null;
		}
	}

	/**
	 * Overriden method
	 */
	@Override
	public void onStop() {
		super.onStop();

		stopDownloadManager();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(downloadManager == null)
			downloadManager = new AmbDownloadManager(mContext, ambiance_position, link_ambiances);
	}

	/**
	 * Loading call if a view hasn't got the image loaded in it yet.
	 */
	public void showProgressDialog() {
		if(connectionAvailable()) {
	    	// Avoids stacking a second dialog. Nothing is shown without a connection.
	    	if (loading == null || (loading != null && !loading.isShowing())) {
	    		if(mContext != null) {
	    			loading = ProgressDialog.show(mContext, "", getString(R.string.loading));
	    			loading.setCancelable(true);
			    }
			}
		}
	}

	public void dismissProgressDialog() {
    	if (loading != null && loading.isShowing()) {
    		loading.dismiss();
    	}
	}

	/**
	 * Handles the reclamation of resources by recycling the bitmap from a view's image and then deleting
	 * the view itself, for the pages behind the previous page in the swipe direction.
	 */
	public void removeViewsForPosition(int oldPage) {
		if (forward) {
			// Going forward frees every page before the one just left and keeps that page as the
			// previous neighbour: leaving 3 for 4 frees 0, 1 and 2. Going backward frees
			// everything after it: leaving 5 for 4 frees 6 onward. Empty frames throw here and are
			// skipped.
			for (int i = 0; i <= oldPage - 1; i++) {
				try {
					ImageView img = (ImageView) ((FrameLayout) swipeView.getChildContainer().getChildAt(i)).getChildAt(0);
					((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
					((FrameLayout) swipeView.getChildContainer().getChildAt(i)).removeAllViews();
				} catch (Exception e) { }
			}	
		} else {
			for (int i = oldPage + 1; i <= numberOfViewsInPager; i++) {
				try {
					ImageView img = (ImageView) ((FrameLayout) swipeView.getChildContainer().getChildAt(i)).getChildAt(0);
					((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
					((FrameLayout) swipeView.getChildContainer().getChildAt(i)).removeAllViews();
				} catch (Exception e) { }
			}
		}
	}

	/**
	 * Handles the reclamation of all resources by recycling the bitmap from a all view images and then deleting
	 * the view itself.
	 */
	public void removeAllViews() {
		// Failures on a single page, such as an empty frame, are swallowed so the loop still
		// reaches every page.
		for(int i = 0; i <= numberOfViewsInPager; i++){
			try {
				ImageView img = (ImageView) ((FrameLayout) swipeView.getChildContainer().getChildAt(i)).getChildAt(0);
				((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
				((FrameLayout) swipeView.getChildContainer().getChildAt(i)).removeAllViews();
			} catch (Exception e) { }
		}
		try{
			container.removeAllViews();
    	}
    	catch(Exception e){
    		
    	}
	}


	/**
	 * Detect if the page/image exists
	 */
	public boolean existsPage(int page) {
		File selectedImageFile;
		selectedImageFile = new File(folder, ambiances_names.get(page - 1));
		return selectedImageFile.exists();
	}
	
	/**
	 * Overriden method
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		swipeView = (AmbSwipeView) findViewById(R.id.swipe_view);
	}

	public void setMenuVisible(boolean visibility) {
		menuVisible = visibility;
    	if (!menuVisible) {
    		actionbar.setVisibility(View.GONE);
    	} else {
    		actionbar.setVisibility(View.VISIBLE);
    	}
    }
	
	public void loadProducts(Ambiance amb){
		ProductsTask task = new ProductsTask(mContext, amb);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class ProductsTask extends AsyncTask<Void, Integer, Void> {
		
		Context context;
		Ambiance ambiance_task;
		
		/**
		 * Starts as success, so only an explicit status from download or the connection check
		 * changes the outcome.
		 */
		int download_status = DOWNLOAD_SUCCES;

		List<Product> products_task;
		
		ProductsTask(Context context, Ambiance ambiance) {
			super();
			this.context = context;
			this.ambiance_task = ambiance;
		}

		@Override
		protected Void doInBackground(Void... params) {
			File fproductsOnPage = new File(folder, ambiance_task.getUrl_maps());
			// With no stored file and no connection, the activity shows an alert and finishes.
			if(!fproductsOnPage.exists() && !connectionAvailable()) {
				download_status = NOCONNECTION_ERROR;
				return null;
			} else {
				if (hasToBeDownloaded(fproductsOnPage) && connectionAvailable()) {
					// The old file is removed first, so only a freshly downloaded file reaches the
					// parser.
					fproductsOnPage.delete();
					try {
						download_status = download(link_ambiances + ambiance_task.getUrl_maps(), fproductsOnPage);
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					if(download_status != DOWNLOAD_SUCCES)
						return null;
				}
				if(fproductsOnPage.isFile())
					products_task = parse_Xml(fproductsOnPage);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			// No alert is raised while the activity is already finishing.
			if(download_status == DOWNLOAD_ERROR && !SwipeAmbiances.this.isFinishing()) {
				Appli.showAlertAndFinish(mContext.getString(R.string.no_server), mContext);
			}
			if(download_status == NOCONNECTION_ERROR){
				Log.i("ProductsTask","no_connection message");
				if(!SwipeAmbiances.this.isFinishing())
					Appli.showAlertAndFinish(mContext.getString(R.string.no_connexion), mContext);
			}
			// products_task is null when no file existed or parsing failed, and then the product
			// row is left as it was. Only the task of the ambiance still shown fills the row.
			if(download_status == DOWNLOAD_SUCCES && products_task != null && mContext != null
					&& list.get(ambiance_position - 1) == ambiance_task){
				list_products = products_task;
				loadProducts(context);
			}
		}
		
		
	}

	public List<Product> parse_Xml(File f){
		//Do parsing of XML
    	try {
    		ProductsOnPageParser parser = new ProductsOnPageParser();
			return parser.parse(f.toURI().toURL().openStream());

    	} 
        catch (Exception e) {
            e.printStackTrace();
        }
    	return null;
    }

	@SuppressLint("InflateParams")
	public void loadProducts(Context context){
		products_per_page = new Vector<Product>();
		Product prod = new Product();
		
		DBConnector dbConnector = new DBConnector(context);
		dbConnector.open();

		// Products missing from the local database are skipped. Only the title and price columns
		// are read.
		for(Product p:list_products){
			if(dbConnector.getOneProduct(p.ref).getCount()>0){
				Cursor cursor = dbConnector.getOneProduct(p.ref);
				if (cursor.moveToFirst()){
					prod = new Product();
					prod.setRef(p.ref);
					prod.setTitle(cursor.getString(2));
					prod.setPrice(cursor.getString(3));
					products_per_page.add(prod);
				}
			}
		}

		dbConnector.close();

		// Cleared so that a ProductsTask shows products only when its own parse produced a list.
		list_products = null;

		try{
			container.removeAllViews();
    	}
    	catch(Exception e){
    		
    	}

		int nr_items_per_page;
		int initial_spacing_width = 50;
		int prod_width = 140;
		// With fewer products than slots, the leading spacer fills the gap. Portrait has 3 slots,
		// so 1 product gives (3 - 1) * 140 = 280 px. With enough products it stays at 50.
		nr_items_per_page = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?5:3;
		if(products_per_page.size() < nr_items_per_page){
			initial_spacing_width = (nr_items_per_page - products_per_page.size()) * prod_width;
		}
		if(isXhdpiDevice()) {
			initial_spacing_width = 50;
			prod_width = 140;
			// xhdpi devices use twice the slots and recompute the spacer. Landscape with 4
			// products gives (10 - 4) * 140 = 840.
			nr_items_per_page = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)?10:6;
			if(products_per_page.size() < nr_items_per_page){
				initial_spacing_width = (nr_items_per_page - products_per_page.size()) * prod_width;
			}
		}

		View spacing = new View(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(initial_spacing_width, LinearLayout.LayoutParams.MATCH_PARENT);
		spacing.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		spacing.setLayoutParams(lp);
		container.addView(spacing);

		for(final Product p:products_per_page){
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.prod_hsv_item, null, false);
			

			ImageView image = (ImageView) rl.findViewById(R.id.prod_image);
			String img_url = String.format(config.getProductImageUrl(), p.ref);
			// Skipped when the formatted URL is empty or no image worker exists.
			if(!"".equals(img_url) && Appli.image_worker != null) {
				Appli.image_worker.loadImage(img_url, image);
			}
			
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Track the product click
			    	EasyTracker easyTracker = EasyTracker.getInstance(SwipeAmbiances.this);
			    	easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.ambiance.SwipeAmbiance"
			        		,"click","Number Ambiance Products Viewed",20L).build());

			        Bundle bundle = new Bundle();
			    	String link = String.format(config.getProductFicheUrl(), p.ref);
			        String newUrl;
			        // The section parameter is joined with & when the link already carries a query
			        // string, and with ? otherwise.
			        if (link.contains("?")) {
			        	newUrl = link + "&" + mContext.getResources().getString(R.string.url_section) + URL_TYPE;
			        } else {
			        	newUrl = link + "?" + mContext.getResources().getString(R.string.url_section) + URL_TYPE;
			        }
			        bundle.putString("link_site", newUrl);
	
			        Intent intent = new Intent(SwipeAmbiances.this,OpenWebpage.class);
			        intent.putExtras(bundle);
			        startActivity(intent);
				}
			});
			TextView title = (TextView) rl.findViewById(R.id.prod_title);
			title.setText(p.title);
			TextView price = (TextView) rl.findViewById(R.id.prod_price);
			// A price that cannot be parsed shows as 0.00€. %.2f uses the default locale, so the
			// decimal separator follows the device.
			float pp = 0;
			try{
				pp = Float.parseFloat(p.price);
			} catch (Exception e) {
				e.printStackTrace();
			}
			price.setText(String.format("%.2f", pp) + "€");

			container.addView(rl);

			View spacing1 = new View(mContext);
			// Fixed 50 px gap after each product.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.MATCH_PARENT);
			spacing1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			spacing1.setLayoutParams(lp1);
			container.addView(spacing1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// removeAllViews reads swipeView and container, so it must run before they are set to
		// null.
		removeAllViews();
		mContext = null;
		swipeView = null;
		mImageView = null;
		products_per_page = null;
		container.removeAllViews();
		container = null;
	}

	/**
	 * Class for detecting one tap
	 */
	public class ViewTapDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A single tap toggles the action bar. Double taps are not consumed here.
			setMenuVisible(!menuVisible);
			return true;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Page sliding class implementation
	 */
	private class SwipeImageLoader implements AmbSwipeView.OnPageChangedListener {
		@Override
		public void onPageChanged(int oldPage, int newPage) {
			// Equal pages count as a forward swipe.
			forward = newPage >= oldPage ? true : false;
			swipeThroughAmbiances(oldPage, newPage);
		}
	}
}
