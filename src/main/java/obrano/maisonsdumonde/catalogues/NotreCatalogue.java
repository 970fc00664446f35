/*
 * Screen listing the catalogues of task group 1. Each task of type "kta" becomes a clickable image
 * in a horizontal strip, while the "tendance" task and one task of another type fill two fixed
 * buttons. A click sets BaseActivity.URL_TYPE and runs LoadCatalogue for the chosen task; the two
 * fixed buttons also send an analytics event first. onStart builds the views and the menu.
 * onResume starts a Timer that posts to a Handler every 5 seconds, and the Handler cycles the
 * background through images listed in a cached XML; onPause cancels the timer. config, country,
 * lang, title, parseConfig and connectionAvailable are inherited from BaseActivity.
 */
package obrano.maisonsdumonde.catalogues;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.cache.ImageCache;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;
import obrano.maisonsdumonde.start.ImageItem;
import obrano.maisonsdumonde.start.ImagesParser;

public class NotreCatalogue extends BaseActivity {

	Context mContext;
	
	RelativeLayout layout;
	HorizontalScrollView scroll;
	LinearLayout container;

	// Le timer
	Timer timer;
	/**
	 * Position of the next background image; the handler advances it on the main thread, and the
	 * timer thread reads it when posting.
	 */
	int index = 0;
	// Le gestionnaire
	Handler handler;
	TickClass timer_task;
	
	ImageView bkg;
	Bitmap bitmap;
	ImageCache mImageCache;
	List<ConfigTask> current_list_menu_task;
	List<ImageItem> bkgImagesList;
	ConfigTask inspiration;
	ConfigTask kta1;
	ImageView tendances_btn;
	ImageView reedite_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.notrecatalogue);
		
	}
	

	@Override
	public void onStart(){
		super.onStart();
		// Skips all view setup when the activity is already closing.
		if(!this.isFinishing()){

			createPackageFolder();
			initializeViews();
			addFunctionalityOnViews();
		}
	}

	public void initializeViews(){
		initActionBar();

		layout = (RelativeLayout) findViewById(R.id.notrecatalogue_layout);
		bkg = (ImageView) findViewById(R.id.notrecatalogue_bkg);
		scroll = (HorizontalScrollView) findViewById(R.id.notrecatalogue_scroll);
		container = (LinearLayout) findViewById(R.id.notrecatalogue_linear);
		tendances_btn = (ImageView) findViewById(R.id.notrecatalogue_tendances);
		reedite_btn = (ImageView) findViewById(R.id.notrecatalogue_reedite);


		title.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.activity_notrecatalogue_title).toUpperCase(Locale.US));

		// Kept so the code can check whether an image is already held in memory.
		mImageCache = Appli.image_worker.getImageCache();
		
	}

	public void addFunctionalityOnViews() {

		// feedMenu must run first, because it assigns inspiration and kta1, whose images are
		// loaded just below.
		feedMenu();

		tendances_btn.setImageDrawable(getResources().getDrawable(R.drawable.loading_menu));
		reedite_btn.setImageDrawable(getResources().getDrawable(R.drawable.loading_menu));
		if(Appli.image_worker != null){
			Appli.image_worker.loadImage(config.getNotreCatalogueImages()+"/"+inspiration.getImg(), tendances_btn);
			Appli.image_worker.loadImage(config.getNotreCatalogueImages()+"/"+kta1.getImg(), reedite_btn);	
		}	
		bitmap = mImageCache.getBitmapFromMemCache(String.valueOf( config.getNotreCatalogueImages()+"/"+inspiration.getImg()));
		// When offline and the image is not in memory, the placeholder is set again so the button
		// does not stay blank.
		if(!connectionAvailable() && bitmap == null){
			tendances_btn.setImageDrawable(getResources().getDrawable(R.drawable.loading_menu));
		}
		bitmap = mImageCache.getBitmapFromMemCache(String.valueOf( config.getNotreCatalogueImages()+"/"+kta1.getImg()));
		if(!connectionAvailable() && bitmap == null){
			reedite_btn.setImageDrawable(getResources().getDrawable(R.drawable.loading_menu));
		}

		tendances_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder
						.createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
								"click",  // Event action (required)
								"Launch Tendances",   // Event label
								(long)31)            // Event value
								.build()
						);
				// URL_TYPE is a static shared with the rest of the app, so it is set before the
				// catalogue task starts.
				BaseActivity.URL_TYPE = "tendances";
				// Group tag 1 matches the group that feedMenu read these buttons from.
				LoadCatalogue task = new LoadCatalogue(mContext, config, 1, false, country, lang);
				task.execute(new ConfigTask[]{inspiration});
			}
		});

		reedite_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				easyTracker.send(MapBuilder
						.createEvent("obrano.maisondumonde.catalogues.NotreCatalogue",     // Event category (required)
								"click",  // Event action (required)
								"Launch Maisons du Monde r\u00e9edite",   // Event label
								(long)32)            // Event value
								.build()
						);
				BaseActivity.URL_TYPE = "univers";
				LoadCatalogue task = new LoadCatalogue(mContext, config, 1, false, 	country, lang);
				task.execute(new ConfigTask[]{kta1});
			}
		});
	}

	/**
	 * Rebuilds the strip on every call. Among group 1 tasks, type "kta" (case-insensitive) goes to
	 * the strip, "tendance" to inspiration, and any other type to kta1, so when several match, the
	 * last one wins.
	 */
	public void feedMenu(){  
		if(config == null){
			parseConfig();
		}
		current_list_menu_task = new Vector<ConfigTask>();

		for(ConfigTaskgrp grp: config.getTaskList()){
			if(grp.getGrptag()==1){
				for(ConfigTask task : grp.getList()){
					if(task.getType().equalsIgnoreCase("kta")){
						current_list_menu_task.add(task);
					}else{
						if (task.getType().equalsIgnoreCase("tendance")){
							inspiration = task;
						}else{
							kta1 = task;
						}
					}

				}
			}
		}
		if(current_list_menu_task!=null){
			// Clears images left by an earlier onStart, so the strip is not filled twice after the
			// activity returns to the foreground.
			container.removeAllViews();		

		}
		if(current_list_menu_task!=null) 
		{
			container.removeAllViews();
			for (int i=0;i<current_list_menu_task.size();i++) 
			{

				// Paramètres de disposition de l'image
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
				ImageView image = new ImageView(mContext);

				// Paramètres de l'image
				image.setAdjustViewBounds(true);
				image.setPadding(10, 0, 10, 0);
				image.setLayoutParams(lp);
				// Assignation de l'image dans la vue
				final int index = i+1;

				setItemImage(index-1, image);

				// Réceptions des clic
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Chargement du catalogue correspondant
						URL_TYPE = "univers";
						loadModuleForPosition(current_list_menu_task.get(index-1),1);

					}
				});

				// Ajout de l'image dans le conteneur
				container.addView(image);
			}
		}
	}

	/**
	 * Same launch path as the fixed buttons, but with a caller-supplied group tag and no analytics
	 * event.
	 */
	public void loadModuleForPosition(ConfigTask configTask, int grptag){
		LoadCatalogue task = new LoadCatalogue(mContext, config, grptag, false, country, lang);
		task.execute(new ConfigTask[]{configTask});    		
	}

	public void onPause(){
		// Stops the slideshow while the screen is hidden, so the handler no longer swaps
		// backgrounds.
		stopAnimation();
		super.onPause();
	}

	public void onResume(){
		// Every resume creates a fresh Timer and restarts the slideshow from the first image.
		startAnimation();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try{                        
			container.removeAllViews();
			bkg = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A cancelled Timer cannot be reused, so a new Timer, Handler and task are built each time.
	 * The Handler is created here on the main thread, so its messages run there.
	 */
	public void startAnimation(){
		index = 0;
		handler = new MyHandler();
		timer = new Timer();  
		timer_task = new TickClass();
		// Planification du timer : lancement immédiat, puis toutes les 5000 ms
		timer.schedule(timer_task, 0, 5000);
	}


	/**
	 * Cancelling the task and then the timer stops future ticks; purge drops the cancelled task
	 * from the timer's queue.
	 */
	public void stopAnimation(){
		if(timer_task != null){
			timer_task.cancel(); 	
		}
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
	}   

	/**
	 * Parses the diaporama XML again on each call, takes the item at position, appends "_P.jpg" or
	 * "_L.jpg" depending on the current orientation, and loads that image into bkg. A missing or
	 * empty XML file leaves bkgImagesList unchanged, which is null before the first successful
	 * parse.
	 */
	public void setBackground(int position){
		try
		{

			if(config == null){
				parseConfig();
			}
			

			String xml_name_in_link = config.getNotreCatalogueDiapo()+"/"+mContext.getResources().getString(R.string.notrecatalogue_diapo_xml);
			File xml = new File(Appli.cache.createFilePath(xml_name_in_link));
			if(xml != null && xml.isFile()){
				if(xml.length()!=0)
				{
					ImagesParser ip = new ImagesParser();

					// Récupérer la liste des images à charger dans la page.
					bkgImagesList = ip.parse(xml.toURI().toURL().openStream());
					
					// A position past the end of the list throws here; the catch below only prints
					// it, so the background stays unchanged.
					ImageItem first_image_name = bkgImagesList.get(position);
					String img_name;
					if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
						img_name = first_image_name.getImage_name()+"_P.jpg";
					}else{
						img_name = first_image_name.getImage_name()+"_L.jpg";
					}

					String first_image_name_in_link = config.getNotreCatalogueDiapo()+"/"+ img_name;//multiorientation stuff
					if(!("").equals(first_image_name_in_link)){
						if(Appli.image_worker != null)
							Appli.image_worker.loadImage(first_image_name_in_link, bkg);
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}          
	}

	/**
	 * Asks the shared worker to load the strip image for that slot; when offline and the image is
	 * not in memory, it shows the loading_kta placeholder instead.
	 */
	public void setItemImage(int position, ImageView view){
		if(config == null)
			parseConfig();

		if(Appli.image_worker != null){
			Appli.image_worker.loadImage(config.getNotreCatalogueImages()+"/"+current_list_menu_task.get(position).getImg(), view);
		}			

		mImageCache = Appli.image_worker.getImageCache();
		bitmap = mImageCache.getBitmapFromMemCache(String.valueOf( config.getNotreCatalogueImages()+"/"+current_list_menu_task.get(position).getImg()));
		if(!connectionAvailable() && bitmap == null){
			view.setImageDrawable(getResources().getDrawable(R.drawable.loading_kta));
		}
	}

	/**
	 * Runs each tick on the main thread: it shows the image at index, then advances index.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			try {
				setBackground(index);
				if (bkgImagesList == null || bkgImagesList.size() == 0) return;
				// Wraps around at the end; with three images the sequence is 0, 1, 2, 0. With no
				// parsed list, index stays where it is.
				index = index < bkgImagesList.size() -1 ? index + 1 : 0;
			} catch (Exception e) {
				// Any failure restarts the slideshow from the first image.
				index = 0;
				e.printStackTrace();
			}
		}        
	}

	// La tâche plannifiée
	private class TickClass extends TimerTask
	{       
		@Override
		public void run()
		{
			// The message carries index as its what value, but handleMessage reads the field
			// instead.
			handler.sendEmptyMessage(index);
		}
	}
}
