/*
 * Shows the stores on a Google map and in a list, with distance sorting, name filtering, place
 * search, directions and dialing. onCreate wires the buttons and starts downloadNParseStores. That
 * task reads the store XML from a local copy, a fresh download or the bundled assets into stores.
 * When it finishes it fills the list, adds one marker per store, sets the map listeners and calls
 * updateLocation, so nothing store-related works until it completes. The network location
 * listener, the chosen place and the list clicks all share current, selected, stores, loc_name and
 * the adapterLoaded flag, which says whether the list shows stores or geocoded places.
 */
package obrano.maisonsdumonde.storelocator;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.start.HomeView;

/*************************************************************************
 * SYNOPSIS:
 * This class is part of the Maisons du Monde application.
 * This class allows the user to see Maisons du Monde shops which are on the surrounding area or 
 * in location region choose. 
 * It allows user to launch GPS natve application and to call the shop.
 *************************************************************************/

public class StoreMapActivity extends BaseActivity 
{
	//ImageView
	Drawable drw=null;
	ImageView goHome, helpImg,helpBtn, focusStore, callStore, callMaps, storeSmallMap,goToFrance;
	ImageView locateMe,searchList, sortList, showList;
	View header, detailView, completeList;
	
	//TextView
	TextView city, store_title;
	/**
	 * Filter box, visible only while search is on; typing filters by store name and the key
	 * handler geocodes its text as a place.
	 */
	EditText filtertext;
	/**
	 * Place labels shown in the list after the key handler runs, kept index-aligned with
	 * locations.
	 */
	ArrayAdapter<String> loc_adapter;
	
	//ListView
	ListView storelist;
	
	//Gps
	LocationManager locationManager;
	/**
	 * Copies each network fix into current; removed in onDestroy.
	 */
	LocationListener locationListener;
	/**
	 * Reference point for all distances: the last network fix or the place picked from the list,
	 * and (0, 0) until either arrives.
	 */
	Location current = new Location("NETWORK_PROVIDER");
	/**
	 * Reused for every distance computation and overwritten once per store.
	 */
	Location target = new Location("NETWORK_PROVIDER");
	/**
	 * Store whose details, directions, dial and map preview are used; replaced by a list or
	 * info-window click.
	 */
	Store selected = new Store();
	/**
	 * Replaced as a whole by the parser in the background task, and sorted in place by name or
	 * distance.
	 */
	List<Store> stores = new ArrayList<Store>();
	/**
	 * Filter results; the adapter points here while text is being filtered, so the full stores
	 * list is left intact.
	 */
	List<Store> filtered = new ArrayList<Store>();
	/**
	 * Markers added after parsing, one per store.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	
	//GoogleMap
	List<Address> locations = new ArrayList<Address>();
	/**
	 * Null until the map fragment returns a map; setUpMapIfNeeded keeps retrying from onResume.
	 */
	private GoogleMap mMap;
	Marker marker=null;
	 
	//Booleans
	boolean wasVisible, adapterLoaded,search;
	
	//Adapters
	StoreAdapter adapter;
	
	Context mContext;
	
	//Savestate variables
	static final String LIST_STATE = "state";
	/**
	 * Bundle key under which loc_name is saved and restored.
	 */
	static final String LOC_NAME = "";
	/**
	 * Name shown in the city field; when empty, updateLocation reverse-geocodes current to fill
	 * it.
	 */
	String loc_name;
	
	//Downloads & AsyncTask when address search
	downloadNParseStores task;
    /**
     * Non-null while a map preview download runs, so ShowStoreWindow starts at most one at a time;
     * reset in onPostExecute.
     */
    downloadMapImg task2;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext=this;
		// The list starts in store mode, with no cached place name and search closed.
		adapterLoaded=true;
		loc_name="";
		search=false;
		
		//Restore public String name of the preferred location
		if (savedInstanceState != null) 
		{
			// After rotation, restore whether the list panel was open and the place name already
			// found.
			wasVisible = savedInstanceState.getBoolean(LIST_STATE);
			loc_name=savedInstanceState.getString(LOC_NAME);
		}
		else
		{
			// On a fresh start the list is reopened by the delayed runnable once stores are
			// loaded.
			wasVisible = true;
		}
	
		setContentView(R.layout.storemapactivity);
		
		//Title
		store_title=(TextView) findViewById(R.id.storeTopText);
		city=(TextView)findViewById(R.id.storeCurrentCity);
		focusStore = (ImageView) findViewById(R.id.storeLocateButton);
		callStore = (ImageView) findViewById(R.id.storeCallButton);
		callMaps = (ImageView) findViewById(R.id.storeDirectionsButton);
		header=(TextView) findViewById(R.id.storeInfoText);
		helpImg=(ImageView) findViewById(R.id.storeHelpImage);
		// All panels start hidden; buttons and the load task open them later.
		helpImg.setVisibility(View.INVISIBLE);
		helpBtn=(ImageView) findViewById(R.id.storeHelpButton);
		
		completeList=findViewById(R.id.storeList);
		completeList.setVisibility(View.INVISIBLE);
		detailView = (View) findViewById(R.id.storeDetail);
		detailView.setVisibility(View.INVISIBLE);
		storeSmallMap=(ImageView) findViewById(R.id.storeLocImage);
		filtertext=(EditText) findViewById(R.id.storeFilterText);
		goToFrance=(ImageView) findViewById(R.id.centerMap);
		goHome=(ImageView) findViewById(R.id.goHome);
		showList=(ImageView)findViewById(R.id.showStoreList);
		sortList=(ImageView)findViewById(R.id.storeSortButton);
		searchList=(ImageView)findViewById(R.id.storeFindButton);
		locateMe=(ImageView)findViewById(R.id.storeLocationButton);
		filtertext.setVisibility(View.INVISIBLE);
		
		store_title.setText(getResources().getString(R.string.activity_store_title).toUpperCase(Locale.US));
		
		createPackageFolder();
		
		/********************************************************************
		 * GPS
		*********************************************************************/
		
		//Set GPS target and destination
		current.setLatitude(0d);
		current.setLongitude(0d);	

		//Location listener chek if GPS has been modified
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() 
		{
		        @Override
		        public void onLocationChanged(Location newLocation) 
		        {
		           current.set(newLocation);
		        }
		        @Override
		        public void onStatusChanged(String provider, int status, Bundle extras) { }
		        @Override
		        public void onProviderEnabled(String provider) { }
		        @Override
		        public void onProviderDisabled(String provider) { }
		 };
		// Minimum time 0 and distance 0 ask for every network fix.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		
		//Start downloadLoadTask to download & update Stores.xml
		if(task==null)
		{
			 task = new downloadNParseStores();
			 task.execute(mContext);
		}

		/********************************************************************
		 * BUTTON OPEN
		*********************************************************************/
		
		//Onclick start search 
		searchList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Toggles search: opening it shows the filter box and keyboard and hides sort,
				// locate and city; closing restores them.
				if(!search)
				{
					//GA tracker
					EasyTracker easyTracker = EasyTracker.getInstance(mContext);
				    easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.storelocator.StoreMapActivity", "click", "Store search", (long) 60)
				    .build());
				    
					search=true;
					
					//Display/hide the right image
					filtertext.setVisibility(View.VISIBLE);
					sortList.setVisibility(View.INVISIBLE);
					locateMe.setVisibility(View.INVISIBLE);
					city.setVisibility(View.INVISIBLE);
					filtertext.setFocusableInTouchMode(true);
					filtertext.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(filtertext, InputMethodManager.SHOW_IMPLICIT);
			    	filtertext.addTextChangedListener(filtertextWatcher);
				}
				else 
				{
					search=false;
					filtertext.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					sortList.setVisibility(View.VISIBLE);
					locateMe.setVisibility(View.VISIBLE);
					city.setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(filtertext.getWindowToken(), 0);
					// Closing search rebuilds the adapter on the full store list, discarding any
					// filter, and a tap on the list is taken as a store again.
					adapter = new StoreAdapter(mContext,R.layout.store_list, stores);
		  			if(storelist != null) storelist.setAdapter(adapter); 
		  			adapter.notifyDataSetChanged();
		  			adapterLoaded=true;
				}
			}
		});
		
		//Show/Hide HelpWindow with onclick
		helpBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// closeAllWindows runs first, so the help image is the only panel left open.
				if(helpImg.getVisibility() == View.INVISIBLE)
				{
					closeAllWindows();
					helpImg.setVisibility(View.VISIBLE);
				}
				else
				{
					closeAllWindows();
				}
		
			}
		});
		//Focus On selected shop
		focusStore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				//GA tracker
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
			    easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.storelocator.StoreMapActivity", "click", "Store localization on map or get direction", (long) 61)
			    .build());
			    
				closeAllWindows();
				// Zooms close on the selected store with a tilted view; the camera animation
				// requires mMap to be set.
				LatLng selected_store = new LatLng(selected.gpslat, selected.gpslong);
			    CameraPosition currentPlace = new CameraPosition.Builder()
			    .target(selected_store)
			    .bearing(500)
			    .tilt(45)
			    .zoom(16.1f)
			    .build(); 
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
			}
			
		});
		//Open native GPS 
		callMaps.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				//GA tracker
				EasyTracker easyTracker = EasyTracker.getInstance(mContext);
			    easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.storelocator.StoreMapActivity", "click", "Store localization on map or get direction", (long) 61)
			    .build());
			    
				   // Directions from current to the selected store through an ACTION_VIEW maps
				   // URL, so either a maps app or a browser can handle it.
				   Intent intent = new Intent(android.content.Intent.ACTION_VIEW,	
			            Uri.parse("http://maps.google.com/maps?saddr="+ current.getLatitude()+","+ current.getLongitude()+"&daddr="+selected.gpslat+","+selected.gpslong));
			    startActivity(intent);
			}
			
		});
		//Call the selected shop
		callStore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				try
				{
					 // ACTION_DIAL only fills the dialer with the store number; if no app can
					 // handle it the click does nothing.
					 Intent callIntent = new Intent(Intent.ACTION_DIAL);
			         callIntent.setData(Uri.parse("tel:"+selected.tel));
			         startActivity(callIntent);
				}
				catch(ActivityNotFoundException activityException)
				{
					
				}
			}
			
		});
		locateMe.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Clearing loc_name makes updateLocation look up the current position's locality
				// again instead of keeping the cached name.
				loc_name="";
				updateLocation();
			}
			
		});
		//Sort the list by name
		sortList.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				  // Sorts both the backing list and the adapter so that later lookups and the
				  // displayed order agree.
				  Collections.sort(stores, new StoreSorterByName());
				  if(adapter != null) adapter.sort(new StoreSorterByName());
			}		
		});	
		showList.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// Toggles the list panel; wasVisible records that it is open so a rotation or the
				// delayed runnable can reopen it.
				if(completeList.getVisibility() == View.INVISIBLE)
				{
					closeAllWindows();
					completeList.setVisibility(View.VISIBLE);
					wasVisible=true;
				}
				else
				{
					closeAllWindows();
				}
			}
		});
		goToFrance.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				closeAllWindows();
				// Returns to the wide overview used at map setup: zoom 5.8, flat, north up.
				LatLng paris = new LatLng(48.8742, 2.3470);
			    CameraPosition currentPlace = new CameraPosition.Builder()
			      .target(paris)
			      .bearing(0f)
			      .tilt(0f)
			      .zoom(5.8f)
			      .build(); 
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
			}
			
		});
		goHome.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				 Intent intent = new Intent(mContext, HomeView.class);
                 startActivity(intent);
			}
			
		});
	
		
		
		/********************************************************************
		 * onCreate INSTANCIATE GoogleMap
		 ********************************************************************/
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.storeMap);

		// The map is only set up when the fragment is part of this layout; onResume repeats the
		// check.
		if (fm != null && fm.isInLayout()) 
		{ 
			setUpMapIfNeeded(); 
		}
	}
	/********************************************************************
	 * onResume()
	 ********************************************************************/
	@Override
	public void onResume()
	{
		super.onResume();
		//instanciate GoogleMap
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.storeMap);
		if (fm != null && fm.isInLayout()) 
		{ 
			setUpMapIfNeeded(); 
		}
	}
	@Override
	public void onDestroy()
	{
		// Stops location updates so the listener no longer writes into current after the activity
		// is gone.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}
	/********************************************************************
	 * GOOGLE MAP SETUP METHODS
	 ********************************************************************/

	private void setUpMapIfNeeded() 
	{
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMap == null) 
	    {
	        // Try to obtain the map from the SupportMapFragment.
	        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.storeMap)).getMap();
	        // Check if we were successful in obtaining the map.
	        if (mMap != null) 
	        {
	            // setUpMap runs only when a map was obtained, which happens once per map instance.
	            setUpMap();
	        }
	    }
	}
	 /**
	  * Starting camera: Paris at zoom 5.8.
	  */
	 private void setUpMap() 
	 {
		LatLng paris = new LatLng(48.8742, 2.3470);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(paris, 5.8f));
	 }
	
    /********************************************************************
	 * LOCATION METHODS
	 ********************************************************************/
	 public void updateLocation()
	 {
		//Get current location name
		Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
		// The reverse lookup runs only when no place name is cached, so a place chosen from the
		// search keeps its name.
		if(loc_name.length()<1)
		{
			List<Address> addresses = new ArrayList<Address>();
			try 
			{
				// The geocoder can return an empty list, for example while current is still (0,
				// 0); it is retried up to three more times.
				addresses = gcd.getFromLocation(current.getLatitude(), current.getLongitude(), 1);
				//If gps not initialize or error on gps module this function create error thats why 
				//this check must be done . if the gps probem exists on 3 loop , loc_name will be a empty string
				int i=0;
				while(addresses.size()<1 && i<3)
				{
					addresses = gcd.getFromLocation(current.getLatitude(), current.getLongitude(), 1);
                    i++;
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			// Only a locality is used; otherwise loc_name stays empty and the city field shows
			// nothing.
			if(addresses.size()>0 && addresses.get(0).getLocality()!=null) 
			{ 
				loc_name=addresses.get(0).getLocality();
			}
		}
		city.setText(loc_name); 
		
		//Update GPS
		for(int i=0; i<stores.size();i++)
		{
			// Distances are in kilometres: distanceTo gives metres, so 12,500 m is stored as 12.5.
			target.setLatitude(stores.get(i).gpslat);
		    target.setLongitude(stores.get(i).gpslong);
			stores.get(i).distance=current.distanceTo(target)/1000;
		}
		 
		//Sort Store arraylist 
		Collections.sort(stores, new StoreSorterByDistance());
		// The adapter is also sorted because it may wrap a different list, such as filtered, from
		// stores.
		if(adapter != null)
		{
			adapter.sort(new StoreSorterByDistance());
		    adapter.notifyDataSetChanged();
		}
		   
	 }
	/********************************************************************
	 * DISPLAY METHODS
	 ********************************************************************/
	 public void ShowStoreWindow(Store store)
	 {
		
		//GA tracker
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
	    // Fills the detail panel for the given store and starts a background download of its map
	    // preview.
	    easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.storelocator.StoreMapActivity", "click", "Store details", (long) 62)
	    .build());
	    
		 //Background cache img downloading
		if(task2==null)
   		{
   			 // The preview task reads selected when it runs, so selected must be set before this
   			 // call.
   			 task2 = new downloadMapImg();
   			 task2.execute();
   		}
				 
		//Set TV
		TextView store_name 		= ((TextView) findViewById(R.id.storeDetailName));
		TextView storeAddr 			= ((TextView) findViewById(R.id.storeAddressFields));
		TextView storeTel 			= ((TextView) findViewById(R.id.storeTelField));
		TextView storeProgram  		= ((TextView) findViewById(R.id.storeProField));
		
		
		//Display all information about the selected Store
	 	store_name.setText(store.title2);
	 	storeAddr.setText(store.address1+"\n"+store.address2);
	 	storeTel.setText(getResources().getString(R.string.telephone)+store.tel);
	 	storeProgram.setText(getResources().getString(R.string.program)+store.program);
	 	
	 
	 	//show navigator buttons
	 	closeAllWindows();
	 	detailView.setVisibility(View.VISIBLE); 
	 	 
	 }
	
	/********************************************************************
	 * STORE SEARCH BY NAME/CITY FUNCTIONS
	 ********************************************************************/
	 private AdapterView.OnItemClickListener ListAction = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> ad, View view, final int position, long id) {
				// Store mode: the clicked row is matched back to stores by title2, ignoring case;
				// with no match, selected keeps its previous value.
				if (adapterLoaded)
				{
					//click listener when store/city list
					String title=adapter.getItem(position).title2;
					for(int i=0; i<stores.size(); i++)
					{
						if(stores.get(i).title2.equalsIgnoreCase(title))
						{
							selected=stores.get(i);
							break;
						}
					}

					// Pans to the store while keeping the current bearing, tilt and zoom.
					LatLng shop = new LatLng(selected.gpslat, selected.gpslong);
				    CameraPosition currentPlace = new CameraPosition.Builder()
				       .target(shop)
				       .bearing(mMap.getCameraPosition().bearing)
				       .tilt(mMap.getCameraPosition().tilt)
				       .zoom(mMap.getCameraPosition().zoom)
				       .build(); 
					mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
					 
					ShowStoreWindow(selected);
				}
				//Location list: measure distances from the chosen location and refresh the adapter
				if (!adapterLoaded) 
				{ 
					// Place mode: position indexes locations, which the key handler keeps aligned
					// with the labels shown; current becomes the chosen place.
					for(int i=0; i<stores.size();i++)
					{
						target.setLatitude(stores.get(i).gpslat);
					    target.setLongitude(stores.get(i).gpslong);
					    current.setLatitude(locations.get(position).getLatitude());
					    current.setLongitude(locations.get(position).getLongitude());
						stores.get(i).distance=current.distanceTo(target)/1000;
					}
					
					//Display location name on TV city
					if(locations.get(position).getLocality()!=null)
					{
						loc_name=locations.get(position).getLocality();
					}
					else if(locations.get(position).getAdminArea()!=null)
					{
						loc_name=locations.get(position).getAdminArea();
					}
					else
					{
						loc_name=locations.get(position).getCountryName();
					}
						
					// Re-sorts by the new distances and switches the list back to stores, so the
					// next click is taken as a store.
					city.setText(loc_name); 
					Collections.sort(stores, new StoreSorterByDistance());
					adapter = new StoreAdapter(mContext,R.layout.store_list, stores);
					storelist.setAdapter(adapter); 
					adapter.notifyDataSetChanged();
					adapterLoaded=true;
				}
			}
	    };
	    /*********************************************************************************
	     * ONCLICKLISTENER FINDSTORE
	     *********************************************************************************/ 
	    private TextWatcher filtertextWatcher = new TextWatcher() 
	    {
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) { }
        
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

    		@Override
    		public void afterTextChanged(Editable s) 
    		{
    			// Case-insensitive substring match on title2 after upper-casing with Locale.US;
    			// for example "lyon" matches "LYON CENTRE". Empty text lists every store.
    			filtered.clear();
	        	if(s!=null && s.length()!=0)
	        	{
	        		filtered.clear();
	        		for(int i=0; i<stores.size(); i++)
	        		{
	        			if (stores.get(i).getTitle2().toUpperCase(Locale.US).contains(s.toString().toUpperCase(Locale.US)))
	        			{
	        				filtered.add(stores.get(i));
	        			}
	        		}
	        	}
	        	else
	        	{
	        		filtered.addAll(stores);
	        	}
	        	// A new adapter on filtered replaces the old one; adapterLoaded is set so clicks
	        	// are treated as stores.
	        	adapter = new StoreAdapter(mContext,R.layout.store_list, filtered);
	        	storelist.setAdapter(adapter); 
	        	adapter.notifyDataSetChanged();
	        	adapterLoaded=true;
        	}
        };
	 /********************************************************************
	 * CLOSE WINDOWS
	 ********************************************************************/
	 public void closeAllWindows()
	    {
	    	// Hides every panel and the keyboard, closes search and resets wasVisible; callers use
	    	// it before opening a single panel.
	    	helpImg.setVisibility(View.INVISIBLE);
	    	detailView.setVisibility(View.INVISIBLE);
	    	completeList.setVisibility(View.INVISIBLE);
	    	wasVisible=false;
	    	search=false;
	    	filtertext.setVisibility(View.INVISIBLE);
	    	sortList.setVisibility(View.VISIBLE);
			locateMe.setVisibility(View.VISIBLE);
			city.setVisibility(View.VISIBLE);
	    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(filtertext.getWindowToken(), 0);
	    }
		/*********************************************************************************
	     * ONCLICKLISTENER KEYBOARD 
	     *********************************************************************************/ 
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent e) 
	    {
	    	// The event is passed to super first and its result ignored; this method returns true
	    	// for every key event.
	    	super.dispatchKeyEvent(e);
	    	int keyCode = e.getKeyCode();
	        // On key-down of code 66, the filter text is geocoded into up to 100 places shown in
	        // the list.
	        if (keyCode == 66 && e.getAction() == KeyEvent.ACTION_DOWN) 
	        {
	        	//Remove keyboard when click
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(filtertext.getWindowToken(), 0);
	        	
	        	//Get location if exists
	    		Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
	    		try {locations = gcd.getFromLocationName(filtertext.getText().toString(), 100);} 
	    		catch (IOException e1) { e1.printStackTrace(); }
	        	// Each address gives one label: locality, else admin area, else sub-admin area,
	        	// followed by the country name.
	        	List<String> loc = new Vector<String>();
	        	int aux=0;
	    		while(aux<locations.size())
			    {
	    			if(locations.get(aux).getLocality()!=null)
	    			{
	    				loc.add(locations.get(aux).getLocality());
	    			}
	    			else if(locations.get(aux).getAdminArea()!=null)
	    			{
	    				loc.add(locations.get(aux).getAdminArea());
	    			}
	    			else if(locations.get(aux).getSubAdminArea()!=null)
	    			{
	    				loc.add(locations.get(aux).getSubAdminArea());
	    			}
	    			// If no label was added, the address is removed so locations stays
	    			// index-aligned with loc; for 3 addresses where the second has no name,
	    			// locations shrinks to 2 and both lists match by position.
	    			if(loc.size()>aux)
	    			{
		    			loc.set(aux, loc.get(aux)+", "+locations.get(aux).getCountryName());
		    			aux++;
	    			}
	    			else
	    			{
	    				locations.remove(aux);
	    			}
			    }
	    		
	    		loc_adapter = new ArrayAdapter<String>(this, R.layout.locations_list,R.id.newLocation, loc);
	  			if(storelist != null) storelist.setAdapter(loc_adapter); 
	  			if(adapter != null) adapter.notifyDataSetChanged();
	  			// Switches the list into place mode, so the next item click is handled as a place.
	  			adapterLoaded=false;
	        }
	        return true;
	    }
		/*********************************************************************************
		 * DOWNLOAD IMAGES IN AYNCTASK
		 *********************************************************************************/ 
	    Drawable DownloadDrawable(String url, String src_name) throws IOException 
	    {
	    	// Reads the URL's content as a stream and decodes it; the stream is closed even when
	    	// decoding throws.
	    	InputStream is = (InputStream)new URL(url).getContent();
	    	try
	    	{
	    		return Drawable.createFromStream(is, src_name);
	    	}
	    	finally
	    	{
	    		is.close();
	    	}
	    }
	    
		/*********************************************************************************
		 * DOWNLOAD IMAGES IN AYNCTASK
		 *********************************************************************************/ 
		class downloadMapImg extends AsyncTask<Void, Void, Void> 
		{
		    @Override
		    protected Void doInBackground(Void... arg0) 
		    {
		    	// Cleared first so a failed download leaves drw null, which onPostExecute turns
		    	// into the offline image.
		    	drw=null;
		    	
				//Set URL & fileName
		    	try 
		    	{
		    		// Static map image centred on the selected store at zoom 16, with the size
		    		// taken from a string resource.
		    		String pic_link="http://maps.google.com/maps/api/staticmap?center="+selected.gpslat+","+selected.gpslong+"&zoom=16&size="+getResources().getString(R.string.map_size)+"&sensor=false";
						
		    		drw = DownloadDrawable(pic_link, "src");
		    	} 
		    	catch (IOException e) 
			    { 
		    	
			    }
		    	return null; 
		    }
		      	
		    @SuppressLint("NewApi")
			@Override
		    protected void onPostExecute(Void output) 
		    { 
		    	// setBackground exists from Jelly Bean on; older versions use
		    	// setBackgroundDrawable. The store marker is drawn on top either way.
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		    	{
		    		storeSmallMap.setBackground(drw);
		    		storeSmallMap.setImageResource(R.drawable.store_annotation);
		    	}
		    	else
		    	{
		    		storeSmallMap.setBackgroundDrawable(drw);
		    		storeSmallMap.setImageResource(R.drawable.store_annotation);
		    	}
		    	// With no downloaded image, the offline picture is shown and the marker overlay is
		    	// removed.
		    	if(drw==null)
		    	{
		    		storeSmallMap.setBackgroundResource(R.drawable.offline);
		    		storeSmallMap.setImageResource(0);
		    	}
		    	// Clearing task2 lets the next ShowStoreWindow start a new preview download.
		    	task2=null;
		    }
		}
		/*********************************************************************************
		 * DOWNLOAD & PARSE FILES IN AYNCTASK
		 *********************************************************************************/ 
		class downloadNParseStores extends AsyncTask<Context, Integer, Void> 
		{
			/**
			 * Local copy of the store XML inside the app folder.
			 */
			File stores_file;
			/**
			 * Stays at success unless a missing connection or the download changes it.
			 */
			int download_status = DOWNLOAD_SUCCES; //default Status

			@Override
		    protected Void doInBackground(Context... arg0) 
		    {
		    	//Parse the configFile
				if (config == null)
				{
					// The configuration supplies the store XML URL, so it is parsed before use.
					parseConfig();
				}

				// The remote URL and local file name come from configuration and resources.
				String url_xml=config.getStoresPath();
				String stores_filename=getString(R.string.stores_name);
				stores_file=new File(folder,stores_filename);
				
				//Check if it can grab the internet 
				if(!stores_file.isFile() && !connectionAvailable())
				{
					// An error is reported only when there is neither a local file nor a
					// connection; the bundled assets are still used below.
					download_status=NOCONNECTION_ERROR;
				}
				// Downloads only when a refresh is needed and the network is reachable; timeouts
				// and unknown hosts leave the status unchanged.
				if(hasToBeDownloaded(stores_file) && connectionAvailable())
				{
					try
					{
						download_status=download(url_xml, stores_file);
					} 
					catch (SocketTimeoutException e) 
					{
						e.printStackTrace();
					} 
					catch (UnknownHostException e) 
					{
						e.printStackTrace();
					}
				}
				//read XML file parse it 
				 if(stores_file.isFile())
				{
					try 
					{
						// A local file, whether new or old, takes priority over the bundled
						// assets.
						InputStream is = new BufferedInputStream(new FileInputStream(stores_file));
						stores = StoreParser.parse(is);
					}
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					//If the file was not created read it on assets
					Log.e("FILE FROM:","ASSETS");
					// Fallback when no local file exists: the Stores.xml copy bundled in the
					// assets.
					AssetManager assets = getAssets();
			    	try 
			    	{
						InputStream input = assets.open("Stores.xml");	
						stores = StoreParser.parse(input);
					} 
			    	catch (IOException e1) 
			    	{
						e1.printStackTrace();
					}
				}
		    	return null; 
			}
			@Override
		    protected void onPostExecute(Void output) 
		    { 
				// Either error status shows an alert. The list, markers and map listeners below
				// are still set up from the stores read (a local copy or the assets).
				if(download_status==NOCONNECTION_ERROR)
				{
					// Both alerts are informational; setup continues below.
					Appli.showAlert(mContext.getString(R.string.no_connexion),mContext);
				}
				else if (download_status==DOWNLOAD_ERROR)
				{
					Appli.showAlert(mContext.getString(R.string.no_server),mContext);

				}
					// Everything below depends on stores parsed in the background.
					if(stores != null) 
					{	
						// The list view is looked up only here, so the code that uses storelist
						// before this point checks it for null.
						storelist = (ListView) findViewById(R.id.storeListView);
			  			
						//Set header to invisible when  first fill
						header.setVisibility(View.GONE);
					    // The second setEmptyView replaces the first, so header is shown while the
					    // list is empty.
					    storelist.setEmptyView(findViewById(R.id.storeInfoText));
					    storelist.setEmptyView(header);
					    
			  			// Fresh store-mode adapter; the item listener set next relies on
			  			// adapterLoaded being true.
			  			adapter = new StoreAdapter(mContext,R.layout.store_list, stores);
			  			storelist.setAdapter(adapter); 
			  			adapterLoaded=true;
			  			
			  			storelist.setOnItemClickListener(ListAction);
			  			 
			  			
			  			//Get current location update the list
			  			updateLocation();
			  			 
						//Set markers shops for each stores
						if(mMap != null)
						{
						// Markers and map listeners are added only if the map already exists;
						// otherwise the stores are shown in the list only.
						for(int i=0; i<stores.size();i++)
						{ 
							// Each marker's title is title2, which
							// the info-window listener uses to find the store.
							markers.add(mMap.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.store_annotation))
								.position(new LatLng(stores.get(i).gpslat,stores.get(i).gpslong))
								.title(stores.get(i).title2)));
						}
						 
						
						// A tap on empty map closes any open panel.
						mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() 
				    	{
							@Override
							public void onMapClick(LatLng point) 
							{
								closeAllWindows();
							}
				    	});
				    	
				    	// An info-window tap selects the store whose title2 matches the marker
				    	// title, ignoring case, and opens its details.
				    	mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() 
				    	{
				    		
							@Override
							public void onInfoWindowClick(Marker marker) 
							{						
								
								    // With no matching title, selected keeps its previous store.
								    String title = marker.getTitle();
								    for(int i=0; i<stores.size(); i++)
								    {
								    	if(stores.get(i).title2.equalsIgnoreCase(title))
								    	{
								    		selected = stores.get(i);
								    		break;
								    	}
								    }
								    ShowStoreWindow(selected);
							}
				    	});
						}
				    	// After 2000 ms the distances are recomputed from whatever fix has arrived
				    	// by then, and the list is reopened if it was open.
				    	Handler mHandler = new Handler();
						Runnable task = 
						new Runnable() 
						{

							@Override
							public void run() 
							{
								updateLocation();
								if(wasVisible)
								{
									completeList.setVisibility(View.VISIBLE);
								}
							}
						};
						mHandler.postDelayed(task, 2000);
					}
		    }
		}
    
		 /********************************************************************
	     * SAVESTATE BooleanS AFTER ROTATION
	     ********************************************************************/ 
	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) 
	    {
	        // Saves the list panel state and the place name so onCreate can restore them after
	        // rotation.
	        savedInstanceState.putBoolean(LIST_STATE, wasVisible);
	        savedInstanceState.putString(LOC_NAME, loc_name);
	        super.onSaveInstanceState(savedInstanceState);
	    }

}
