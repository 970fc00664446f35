/*
 * Shows a scrollable wall of ambiance thumbnails that an XML file describes. onCreate starts
 * downloadAmbiancesXml. That task refreshes the XML in the Ambiances folder when needed and parses
 * it into the shared ambiances field. Its onPostExecute then calls loadContent on the UI thread,
 * which lays out one ImageView per ambiance. Each view starts a DownloadOneImageTask on sExecutor
 * to fetch or reuse its cached image. A tap runs LoadDBandSelectedAmbianceTask on sExecutor2,
 * which refreshes the product database before opening SwipeAmbiances. onDestroy shuts both pools
 * down and frees the loaded bitmaps.
 */
package obrano.maisonsdumonde.ambiance;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;

public class MurAmbiances extends BaseActivity{
	
	/**
	 * Filled by parseXml from the downloaded XML; it stays null if the file is missing or cannot
	 * be parsed, and then loadContent never runs.
	 */
	Ambiances ambiances;
	Context mContext;
	/**
	 * Base URL from the launching intent; the XML file name and each image's relative URL are both
	 * appended to it.
	 */
	String link_ambiances; 
	
	RelativeLayout container;
	ScrollView scroll_vertical;
	HorizontalScrollView scroll_horizontal;
	
	downloadAmbiancesXml task;
	
    /**
     * Written only after a successful tap, to store the chosen ambiance's one-based position.
     */
    SharedPreferences app_preferences; 
	SharedPreferences.Editor editor; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The intent must carry a "link_ambiances" extra; with no extras at all, getExtras()
		// returns null and this line throws.
		link_ambiances = getIntent().getExtras().getString("link_ambiances");
		
		// Nothing is drawn yet: the layout is only set in loadContent, after the XML task has
		// finished.
		if(task == null){
			task = new downloadAmbiancesXml(mContext,link_ambiances);
			task.execute();
			}	 			
	}
	
	/**
	 * Fetches and parses the wall's XML off the UI thread and reports the outcome through
	 * download_status. execute() passes no arguments, so the context comes from the constructor.
	 */
	class downloadAmbiancesXml extends AsyncTask<Context, Integer, Void> {

		
		int progress_value;
		ProgressDialog progressBar;
		/**
		 * Starts as success and is only overwritten when there is no connection or a download
		 * fails.
		 */
		int download_status = DOWNLOAD_SUCCES;
		Context context;
		String link_ambiances;
		
		downloadAmbiancesXml(final Context context, final String link_ambiances){
			this.context = context;
			this.link_ambiances = link_ambiances;		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable means Back dismisses the dialog, but the task keeps running and
			// onPostExecute still follows.
			progressBar = ProgressDialog.show(context, null, context.getString(R.string.loading));
			progressBar.setCancelable(true);
		}
		
		@Override
		protected Void doInBackground(Context... params) {
			
			//verification du dossier /mnt/sdcard/android/data/package name/Ambiances
			folder = new File (context.getExternalFilesDir(null) + "/Ambiances/");
			// mkdirs returns false when the folder already exists; the result is not needed
			// because later steps only check the files inside it.
			folder.mkdirs();
			
			//construction du lien de l'XML
			String link = link_ambiances + context.getString(R.string.ambiance_xml); 
			// Local cache path of the XML; the server URL ends with the same file name.
			File fambiances = new File (folder,context.getString(R.string.ambiance_xml));
			// no local file and no connection
			if(!fambiances.exists() && !connectionAvailable())
				download_status = NOCONNECTION_ERROR;
			
			//si le fichier n'existe pas ou si il a besoin d'être telecharger
			//on le supprime, et on verifie qu'il y a une connexion disponible 
			if(hasToBeDownloaded(fambiances)  && connectionAvailable() ){
				// The old copy is removed before the new one is fetched into the same path.
				fambiances.delete();
				
				try {
					// On a timeout or unknown host the status is set to a download error, so the
					// server alert is shown instead of an empty screen.
					download_status = download(link,fambiances);
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					download_status = DOWNLOAD_ERROR;
				} catch (UnknownHostException e) {
					e.printStackTrace();
					download_status = DOWNLOAD_ERROR;
				}
				//si l'xml ne s'est pas bein telechargé, 
				//on arrete tout
				if(download_status!=DOWNLOAD_SUCCES)
					return null;
			}
			
			// Cases: with no file and no connection, the status is NOCONNECTION_ERROR and nothing
			// is parsed. A stale file with no connection skips the download, and the old copy is
			// still parsed. A fresh file is parsed without any network access.
			if(fambiances.isFile()){
				parseXml(fambiances);
			}
		    
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			
			// The dialog may already be gone if the user cancelled it.
			if(progressBar.isShowing())
				progressBar.dismiss();
			
			// isFinishing keeps an alert from being shown over an activity that is already
			// closing.
			if(download_status==DOWNLOAD_ERROR  && !isFinishing() )
				Appli.showAlertAndFinish(context.getString(R.string.no_server), context);
			if(download_status==NOCONNECTION_ERROR && !isFinishing())
				Appli.showAlertAndFinish(context.getString(R.string.no_connexion), context);
			
			// ambiances is null when no file existed or the parse failed; the wall is then never
			// built. Nor is it once onDestroy has shut the pools down.
			if(download_status==DOWNLOAD_SUCCES && ambiances!=null && !sExecutor.isShutdown()) 
				loadContent();
		}	
	}
	
	
	/**
	 * Replaces ambiances with the parser's result. An exception is printed and leaves the previous
	 * value, which is null on the first run. The parser closes the stream itself.
	 */
	public void parseXml(File f) {
		try {
			MurAmbiancesParser parser = new MurAmbiancesParser();
			ambiances = parser.parse(f.toURI().toURL().openStream());
		}
		catch (MalformedURLException e) {e.printStackTrace();}
		catch (IOException e) {e.printStackTrace();}
		catch (Exception e) {e.printStackTrace();}
	}
	
	
	/**
	 * Sizes for both executors: 5 core threads, up to 200 threads, and extra idle threads stop
	 * after 1 second.
	 */
	private final int CORE_POOL_SIZE = 5;
	private final int MAXIMUM_POOL_SIZE = 200;
	private final int KEEP_ALIVE = 1;
	
	/**
	 * Names threads "AsyncTask #1", "AsyncTask #2" and so on; both executors use this one factory,
	 * so they share the counter.
	 */
	private final ThreadFactory sThreadFactory = new ThreadFactory() {
	    private final AtomicInteger mCount = new AtomicInteger(1);

	    public Thread newThread(Runnable r) {
	        return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
	    }
	};
	
	/**
	 * Bounded to 10 entries. A ThreadPoolExecutor starts threads beyond the 5 core ones only once
	 * this queue is full, and it rejects new work when 200 threads are busy and 10 tasks wait.
	 * Both executors share this queue.
	 */
	private final BlockingQueue<Runnable> sWorkQueue =
	        new LinkedBlockingQueue<Runnable>(10);
	   
	/**
	 * An {@link ThreadPoolExecutor} that can be used to execute tasks in parallel.
	 */
	private final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
	        TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
	
	/**
	 * Runs the tap tasks, apart from sExecutor's image downloads, though it uses the same queue
	 * and thread factory.
	 */
	private final ThreadPoolExecutor sExecutor2 = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
	        TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
	
	/**
	 * Called only from onPostExecute after a successful parse. The layout is set first because
	 * initializeViews looks up views inside it.
	 */
	public void loadContent(){
		setContentView(R.layout.murambiances);
		createPackageFolder();
		initializeViews();
	    addFunctionalityOnViews();
	}
	
	
  /**
   * Binds the scroll views and image container from the murambiances layout. The title is
   * upper-cased with Locale.US, so the casing does not depend on the device language.
   */
  public void initializeViews() {
	    initActionBar();
		container	 = (RelativeLayout)findViewById(R.id.container_image);
		scroll_vertical	= (ScrollView)findViewById(R.id.vertical_scroll);
		scroll_horizontal	= (HorizontalScrollView)findViewById(R.id.horizontal_scroll);
		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.activity_ambiances_title).toUpperCase(Locale.US));
  }

  /**
   * Centres the scroll position, then adds one positioned image per ambiance to the container.
   */
  public void addFunctionalityOnViews() {
	
	    	
		// recentrer l'image
		ObjectAnimator animScrollx = ObjectAnimator.ofInt(scroll_vertical, "scrollY", new int[] {Integer.parseInt(ambiances.getSize().split("\\|")[0])/2});
		// size is read as "height|width": with "1200|1600" the vertical scroll animates to 600 and
		// the horizontal one to 800.
		animScrollx.start();
		
		ObjectAnimator animScrolly = ObjectAnimator.ofInt(scroll_horizontal, "scrollX", new int[] {Integer.parseInt(ambiances.getSize().split("\\|")[1])/2});
		animScrolly.start();

		
		// Every coordinate taken from the XML is multiplied by the screen density.
		float density = getResources().getDisplayMetrics().density; 
		for(int i = 0; i < ambiances.getList_ambiances().size(); i++ ){
			 // The click listener needs a final copy of the loop counter.
			 final int index = i;
			 Ambiance amb = ambiances.getList_ambiances().get(i);
			 
			// rec is "left|top|width|height": "10|20|100|50" at density 2.0 gives a 200x100 view
			// with margins of 20 and 40. Fewer than four parts or a non-number throws.
			String [] coord = amb.getImage_rec().split("\\|");
			int left 	= Integer.parseInt(coord[0]);
			int top 	= Integer.parseInt(coord[1]);
			int w		= Integer.parseInt(coord[2]);
			int h		= Integer.parseInt(coord[3]);
	    	android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams((int)(w*density),(int)( h*density));
	    	lp.leftMargin = (int) (left * density); // a revoir 
	    	lp.topMargin = (int)(top * density);
	    	
	    	
	    	ImageView image = new ImageView(mContext);
	    	// Gray placeholder that shows until the image task sets a bitmap.
	    	image.setBackgroundColor(getResources().getColor(R.color.gray));
	    	image.setLayoutParams(lp);
	    	
	    	// The full URL is used for the download; the bare relative name becomes the local file
	    	// name.
	    	String image_name_in_link = link_ambiances +  amb.getUrl_image();
	    	DownloadOneImageTask task = new DownloadOneImageTask(mContext,amb.getUrl_image(), image_name_in_link, new WeakReference<ImageView>(image));
	    	// Images download in parallel on sExecutor rather than on AsyncTask's default serial
	    	// executor.
	    	task.executeOnExecutor(sExecutor, new Void[0]);
	    	
	    	
	    	
	    	image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts a new task, so quick repeated taps can queue several of
					// them.
					LoadDBandSelectedAmbianceTask task = new LoadDBandSelectedAmbianceTask(mContext,index);
					task.executeOnExecutor(sExecutor2, new Void[0]);
				} 
			});

		    container.addView(image);
		}
  }
  
	/**
	 * On a tap, refreshes the local product database from the products XML when needed, then opens
	 * SwipeAmbiances for the tapped ambiance.
	 */
	class LoadDBandSelectedAmbianceTask extends AsyncTask<Void, Integer, Void> {

		
		ProgressDialog progressBar;
		int download_status = DOWNLOAD_SUCCES;
		Context context;
		int index;
		
		List<Product> list_products;
				
		LoadDBandSelectedAmbianceTask(final Context context, final int index){
			this.context = context;
			this.index = index; 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar = ProgressDialog.show(context, null, context.getString(R.string.loading));
			progressBar.setCancelable(true);
		}
		
		@Override
		protected Void doInBackground(Void ... params) {
			
			// Lives in the same Ambiances folder that the wall task created. The local name comes
			// from all_products_xml, while the URL uses products_file_name.
			File fAllProducts = new File (folder,getString(R.string.all_products_xml));
			// no local file and no connection
			if(!fAllProducts.exists() && !connectionAvailable()){
				download_status = NOCONNECTION_ERROR;
			}else{
				
				// A file that exists and is still fresh is kept. Nothing is downloaded or parsed,
				// the database is left as it is, and the status stays success.
				if(hasToBeDownloaded(fAllProducts) && connectionAvailable()){
					fAllProducts.delete();
					
					try {
						// Timeouts and unknown hosts are only printed here and leave
						// download_status unchanged.
						download_status = download(config.getProductsUrl() + "/" +getString(R.string.products_file_name),fAllProducts);
					} catch (SocketTimeoutException e1) {
						e1.printStackTrace();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				
				
				
					if(download_status ==DOWNLOAD_SUCCES){
					
						if(fAllProducts.isFile()){
							try {
								AllProductsParser parser = new AllProductsParser();
								// A parse failure leaves list_products null, and the database is
								// then not touched.
								list_products = parser.parse(fAllProducts.toURI().toURL().openStream());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
						if(list_products!=null){
							DBConnector dbConnector = new DBConnector(context);					
							dbConnector.open();
							// Old rows are removed first, so the table holds only the products
							// from this file.
							dbConnector.deleteAllProducts();
							// All inserts share one transaction. The finally block ends it, and
							// only a run that reaches setTransactionSuccessful keeps the inserts.
							dbConnector.database.beginTransaction();
							try {
								for (Product product : list_products) {
									dbConnector.insertProduct(product);
								}
								dbConnector.database.setTransactionSuccessful();
							} finally {
								dbConnector.database.endTransaction();
							}							
							dbConnector.close();
						}
					
		    		}
				}
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Dismissing can throw if the window is already gone; that is ignored.
			try{
				if(progressBar!=null && progressBar.isShowing())
					progressBar.dismiss();
			}
			catch(Exception e){}
			
			if(download_status==DOWNLOAD_ERROR  && !isFinishing() )
				Appli.showAlertAndFinish(mContext.getString(R.string.no_server), mContext);
			
			if(download_status==NOCONNECTION_ERROR && !isFinishing())
				Appli.showAlertAndFinish(mContext.getString(R.string.no_connexion), mContext);
			
			
			if(download_status==DOWNLOAD_SUCCES){
				
				// Stores the position one-based: tapping the first ambiance saves 1.
				app_preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			    editor = app_preferences.edit(); 
			    editor.putInt("position",index+1);  
			    editor.commit(); 
			    
				Bundle bundle = new Bundle();
			    // The parsed wall and the base link are passed on as extras, so Ambiances must be
			    // Serializable.
			    bundle.putSerializable("ambiance",ambiances);
			    bundle.putString("link_ambiances",link_ambiances);
			    Intent intent = new Intent (MurAmbiances.this,SwipeAmbiances.class);
				intent.putExtras(bundle);
				startActivity(intent);	
			}
							
		}
	}
	
	
	/**
	 * Loads one thumbnail. It reuses the cached file while that file is fresh, otherwise downloads
	 * it, then decodes it into the view.
	 */
	class DownloadOneImageTask extends AsyncTask<Void, Integer, Void> {

	          File imageFile;
	          int download_status = DOWNLOAD_SUCCES;
	          Context context;
	          String mImageLink;
	          ImageView mImage;
	          String mImageName;
	          
	         
	          
	          DownloadOneImageTask(final Context context, String name, String link, WeakReference<ImageView> ImageViewWeak){
	        	  this.context = context;
	              mImageLink = link;
	              // The view is taken out of the weak reference once, here at construction.
	              mImage = ImageViewWeak.get();
	              mImageName = name;
	          }
	          
	          @Override
	          protected Void doInBackground(Void... params) {

	        	 // The file name comes from the XML, so the path must stay inside folder. A name
	        	 // such as "../x.jpg" is rejected, and nothing is loaded.
	        	 imageFile =   new File (folder,mImageName);
	        	 if(!isInsideFolder(imageFile)){
	        		 imageFile = null;
	        		 return null;
	        	 }
	        	 boolean hasToBeDownloaded = false;
	        	 if(imageFile.isFile()){
	        		 // Default cache age in seconds, used when the configured value is missing or
	        		 // not a number.
	        		 int cachedelay = 36000;
	        		try{
	        			// The configured value is multiplied by 10: "3600" gives 36000 seconds,
	        			// which is 36,000,000 ms or 10 hours.
	        			cachedelay = Integer.parseInt(config.getXmlcachedelay())*10;
	        		}catch (NumberFormatException e){}
	        		catch (Exception e){}

	        		 Long MAXFILEAGE = cachedelay * 1000L;
	        	 	 Long lastmodified= imageFile.lastModified();
	        	 	 Long currentTime = System.currentTimeMillis();
	        	 
	        	 	// A file modified at time T is reused until T plus the limit, which is 10
	        	 	// hours with the default.
	        	 	if ((lastmodified + MAXFILEAGE) < currentTime) 
	        		  	hasToBeDownloaded = true;
		        			      	    		
	        	 }else
	        		 hasToBeDownloaded = true;
	        		 
	        	 
	        	 
	        	 if(hasToBeDownloaded){
        			try {
						download(mImageLink,imageFile);
					} catch (SocketTimeoutException e) {
						
						e.printStackTrace();
					} catch (UnknownHostException e) {
						
						e.printStackTrace();
					}
	        	 }
	        	 
	        	 return null;
	          }
	          
	          @Override
	          protected void onPostExecute(Void result) {
	        	  
	        	  if(download_status==DOWNLOAD_ERROR  && !isFinishing() )
	        			Appli.showAlertAndFinish(mContext.getString(R.string.no_server), mContext);
	        	  if(download_status==NOCONNECTION_ERROR && !isFinishing())
	        			Appli.showAlertAndFinish(mContext.getString(R.string.no_connexion), mContext);
	        	  // Decodes whenever the path passed the folder check and a view exists. If no
	        	  // file is there, decodeFile returns null and the view keeps its gray background.
	        	  if(download_status==DOWNLOAD_SUCCES && mImage!=null && imageFile!=null) {
	        		  Bitmap bmp = BitmapFactory.decodeFile(imageFile.toString());
	        		  mImage.setImageBitmap(bmp);   
	        	  }
	        	  
	          }
	      
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. The trailing separator keeps a sibling such as "Ambiances2" from matching. Any I/O
	 * error counts as outside.
	 */
	private boolean isInsideFolder(File f) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sExecutor.shutdown();
		sExecutor2.shutdown();
		try{
			// Recycles each thumbnail's bitmap before the views are dropped. If the wall was never
			// built, container is null. An image with no bitmap ends the loop early. In both cases
			// the exception is ignored.
			for(int i=0 ; i < container.getChildCount(); i++){
				ImageView image = (ImageView)container.getChildAt(i);
				BitmapDrawable bd = (BitmapDrawable) image.getDrawable();
				bd.getBitmap().recycle();
			}
			container.removeAllViews();
			container = null;
		}catch(Exception e){}
	}
	
}
