/*
 * Shows a dialog-sized window where the user scrolls a wheel of task descriptions from one task
 * group, chosen by the "grptag" intent extra, and sees the selected task's cover image and page
 * text. onCreate filters the config's task groups into current_list_tasks, whose order matches the
 * wheel items, so both listeners use the wheel index directly as a task index. A click on the
 * image either returns to the catalog already open or passes the task to loadModuleForPosition,
 * which runs a LoadCatalogue. Touching outside the window or pressing back closes the screen and
 * clears the scoped catalog's summary flag.
 */
package obrano.maisonsdumonde.catalogues;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.config.ConfigTaskgrp;
import obrano.maisonsdumonde.utils.wheel.ArrayWheelAdapter;
import obrano.maisonsdumonde.utils.wheel.OnWheelScrollListener;
import obrano.maisonsdumonde.utils.wheel.WheelView;

public class SelectionCategorie extends BaseActivity {
	
	/**
	 * Group tag read from the "grptag" extra; only tasks of groups with this tag are listed, and
	 * it is forwarded to LoadCatalogue.
	 */
	int tag_group;
	Context mContext;
	/**
	 * Tasks of the selected group in config order; index i holds the task shown at wheel item i.
	 */
	List<ConfigTask> current_list_tasks;
	/**
	 * Read from the "fromAnotherCatalog" extra, false when extras are missing, and passed on to
	 * LoadCatalogue.
	 */
	boolean fromAnotherCatalog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mContext = this;
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selection_categorie);
		
		// In portrait the width is the screen width minus 100 px, so 1080 gives 980; in landscape
		// the screen height minus 100 is used instead. The height comes from a dimension resource
		// in both cases.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			this.getWindow().setLayout(screen_width - 100, (int) getResources().getDimension(R.dimen.selection_categ_height));
			this.getWindow().setGravity(Gravity.CENTER);
		}
		  
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.getWindow().setLayout(screen_height - 100, (int) getResources().getDimension(R.dimen.selection_categ_height));
			this.getWindow().setGravity(Gravity.CENTER);
		}
		
		
		// Without extras, getExtras returns null and the resulting exception is caught, so
		// tag_group keeps its default 0 and fromAnotherCatalog becomes false.
		try{
			Bundle b = getIntent().getExtras();
			tag_group = b.getInt("grptag");
			fromAnotherCatalog = b.getBoolean("fromAnotherCatalog");
		}catch(Exception e){
			e.printStackTrace();
			fromAnotherCatalog = false;
		}
		
		if(config == null){
			parseConfig();
		}
		
		// Groups are scanned in order and every group with a matching tag contributes, so groups
		// sharing a tag are concatenated.
		current_list_tasks = new Vector<ConfigTask>();		
		for(ConfigTaskgrp grp : config.getTaskList()){						
			if(grp.getGrptag() == tag_group){
				for(ConfigTask task : grp.getList()){
					current_list_tasks.add(task);
				}
			}
		}		
		
		// Descriptions are copied in the same order as current_list_tasks, which keeps wheel
		// positions and task indexes aligned.
		String[] ktas = new String[current_list_tasks.size()];
		for (int i = 0; i < current_list_tasks.size(); i++) {
			ktas[i] = current_list_tasks.get(i).getDesc();
		}
		
		final ImageView couv = (ImageView)findViewById(R.id.image);
		// The first task fills the cover and page text before any scroll, so the group must hold
		// at least one task for get(0) to succeed.
		String link = config.getFrlink() + current_list_tasks.get(0).getUrl() + "data/iOs_kta_245.png";
		if(Appli.image_worker != null && !"".equals(link))Appli.image_worker.loadImage(link, couv);
		
		final TextView pages = (TextView)findViewById(R.id.text);
		pages.setText(mContext.getResources().getString(R.string.pages) + current_list_tasks.get(0).getGotopage());
		
		final WheelView wheel = (WheelView)findViewById(R.id.wheel);
		wheel.setVisibleItems(4);
		ArrayWheelAdapter<String> kta_adapter = new ArrayWheelAdapter<String>(this, ktas);
		kta_adapter.setTextSize(16);
		wheel.setViewAdapter(kta_adapter);
		
		// Only the end of a scroll refreshes the cover and page text, using the item the wheel
		// settled on.
		wheel.addScrollingListener(new OnWheelScrollListener(){
			public void onScrollingFinished(WheelView wheel) {
				int pos = wheel.getCurrentItem();
				String link = config.getFrlink() + current_list_tasks.get(pos).getUrl() + "data/iOs_kta_245.png";
				if(Appli.image_worker != null && !"".equals(link))Appli.image_worker.loadImage(link, couv);
				pages.setText(mContext.getResources().getString(R.string.pages) + current_list_tasks.get(pos).getGotopage());				
			}
			public void onScrollingStarted(WheelView wheel) {
				
			}
		});
		
		RelativeLayout image_container = (RelativeLayout)findViewById(R.id.image_container);
		image_container.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				
				// Compares the selected task's tag with the open catalog's tag. A different tag
				// logs an analytics event and loads the new catalog; the same tag clears the
				// summary flag and closes this screen to return to that catalog.
				int pos = wheel.getCurrentItem();		
				Catalog catalog = (Catalog)ScopingManager.getInstance().getObjectById("catalog");
				if(catalog != null){
					//verify if choice catalog is equal with current catalog
					
					String currentCatalogTag = CatalogActivity.catalogtag;
					if(!currentCatalogTag.equals(current_list_tasks.get(pos).getTag())){
						//launch new catalog
						EasyTracker easyTracker = EasyTracker.getInstance(mContext);
						easyTracker.send(MapBuilder
							      .createEvent("obrano.maisondumonde.catalog.CatalogActivity",     // Event category (required)
							                   "click",                    // Event action (required)
							                   "Number of catalogs launched from Summary",   // Event label
							                   12l)                  // Event value
							      .build());
						loadModuleForPosition(current_list_tasks.get(pos), tag_group);
					}else{						
						//get object and handle event
						catalog.setIsInSummary(false);
						finish();
					}								
					
				}else{					
					// With no catalog in scope there is nothing to return to, so the task is
					// loaded.
					loadModuleForPosition(current_list_tasks.get(pos), tag_group);
				}
								
			}			
		});
	}
	
	/**
	 * When a catalog is in scope, its variables and tasks are stopped first; then a LoadCatalogue
	 * runs for the task with this screen's config, group tag, origin flag, country and language.
	 */
	public void loadModuleForPosition(ConfigTask configTask, int tag) {			
		Catalog catalog = (Catalog)ScopingManager.getInstance().getObjectById("catalog");
		
		if(catalog != null){
			CatalogActivity.clearVariablesAndStopTasks();
		}
		
		LoadCatalogue lCatalogue = new LoadCatalogue(mContext, config, tag, fromAnotherCatalog, country, lang);
		lCatalogue.execute(configTask);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
	    // close the dialog when the touch is released outside its bounds
	    if (event.getAction()==MotionEvent.ACTION_UP) {
	        // The decor view's hit rectangle gives the window bounds, and a release outside them
	        // closes the screen like a cancel.
	        Rect dialogBounds = new Rect(0,0,0,0);
	        getWindow().getDecorView().getHitRect(dialogBounds);
	        if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
	        	Catalog catalog = (Catalog)ScopingManager.getInstance().getObjectById("catalog");
				if(catalog != null)catalog.setIsInSummary(false);
				finish();
	            return true;
	        }
	    }
	    return super.onTouchEvent(event);
	}
	
	/**
	 * Clears the summary flag after the default back handling, so the scoped catalog is no longer
	 * marked as being in its summary.
	 */
	public void onBackPressed(){
		super.onBackPressed();
		
		Catalog catalog = (Catalog)ScopingManager.getInstance().getObjectById("catalog");
		if(catalog != null)catalog.setIsInSummary(false);
	}
}
