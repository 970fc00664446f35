/*
 * Builds the catalog screen from a SAX-parsed configuration and then prepares the downloaded page
 * cache. The start and end tag callbacks raise and clear section flags (skins, modules, mainframe,
 * actionDesc) so that each tag is read in its section. Mainframe tags become view objects attached
 * through a stack of open parents. Skins go to SkinManager, catalog descriptions to ModulesManager
 * as CatalogInfo, and action descriptions as ActionDescInfos. When the document ends, cached page
 * files older than the catalog's upload date are deleted and the kept images are counted. A dialog
 * chosen by connectivity and by a first-open preference then leads to continueActivity, which
 * shows the download percentage and checks the current page.
 */
package obrano.maisonsdumonde.catalog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.interfaces.IHaveActionDesc;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ModulesManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.managers.SkinManager;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfos;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.CatalogInfo;
import obrano.maisonsdumonde.catalog.objects.Item;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.SkinInfo;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;

/**
 * Sax parser to read and add in gui builder configuration structure
 */
public class XmlHandler extends DefaultHandler {
	
	private static final String TAG = "XmlHandler";

	// nodes in xml to process
	boolean parse_mainframe , parse_modules , parse_skins ;
	/**
	 * Sub-section flags set by opening tags and cleared by closing tags in endElement.
	 * parse_modules_catalog is set by a catalog tag anywhere, including one inside mainframe, but
	 * endElement clears it only while parse_modules is true.
	 */
	boolean parse_modules_catalog , parse_modules_actionDesc , parse_catalog_modes , parse_catalog_states , parse_catalog_pages ;
	
	// string id for current catalog and action description nodes processed
	String modules_catalog_id, actionDesc_id ;
	
	// ref for current parent
	ArrayList<AbstractContainer> parents = new ArrayList<AbstractContainer>();
	/**
	 * Stack of open skin elements: each new skin is added as a child of the top entry, then
	 * pushed, and it is popped when its end tag arrives.
	 */
	ArrayList<SkinInfo> skinsInfo = new ArrayList<SkinInfo>();
	/**
	 * Receives action and actionLib entries. It becomes the newest ActionDescInfos when a tag
	 * inside actionDesc carries an id, or the newest actionQueue or actionPack entry.
	 */
	IHaveActionDesc parent = null ;
	
	/**
	 * Cast to Activity in several methods, so the context passed in must be an Activity.
	 */
	Context context;
	String catalogDesc;
	/**
	 * Set in endDocument and read by continueActivity, so continueActivity needs endDocument to
	 * have found a catalog first.
	 */
	File folder;
	
	/**
	 * Shared by the endDocument dialogs and showAlert; each use replaces the previous builder.
	 */
	AlertDialog.Builder builderW;
	
	// device screen size and orientation
	int display_width, display_height, orientation;
	
	/**
	 * Number of page images kept in the cache by endDocument. Nothing here resets it, so a second
	 * parse with the same handler adds to the old count.
	 */
	int page_dwnd = 0;
	/**
	 * Written into the catalog info in endDocument, after parsing, so it replaces any productURL
	 * attribute read from the modules section.
	 */
	String prodUrl;	
	
	File sdcard = null;
	/**
	 * Stored per catalog under "openAppliPref" plus the catalog description; a missing key reads
	 * as FIRST_TIME_IN_KTA, so the first open shows the load-during-navigation dialog.
	 */
	public final int FIRST_TIME_IN_KTA = 0;
	public final int NOT_FIRST_TIME_IN_KTA = 1;
	float size;
	
	/**
	 * Constructor
	 * @param c context
	 * @param desc catalog description (id)
	 * @param prodUrl product URL 
	 */
	public XmlHandler(Context c, String desc, String prodUrl) {
		// Only stores the arguments; all parsing state lives in the fields and is filled by the
		// SAX callbacks.
		context = c;
		catalogDesc = desc;
		this.prodUrl = prodUrl;
	}							
	
	@Override
	public void startDocument() throws SAXException {
		
		// Screen size is read before any element is handled because the mainframe start tag hands
		// it to the root object as its parent size.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay(); 
		display_width = display.getWidth();
		display_height = display.getHeight();
		
		// On API 11 and 12 the usable height loses 48 dp, rounded up to whole pixels: at density
		// 1.5 that is ceil(72) = 72 px, so 800 becomes 728.
		if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
			display_height = (int)(display_height - Math.ceil(48 * ((Activity)context).getResources().getDisplayMetrics().density));
		}
		
		// Kept for the pages tag, which copies it into the CatalogInfo found by
		// modules_catalog_id.
		orientation = CatalogActivity.getDeviceRealOrientation(context);
	}
	
	@Override
	public void endDocument() throws SAXException {
		
		// Layout runs once, after every child has been attached during parsing.
		ScopingManager.getInstance().getObjectById("mainframe").resize();
		
		// A null result means no catalog tag registered an object with id "catalog", and only the
		// no_server alert is shown.
		Catalog catalog = ((Catalog) ScopingManager.getInstance().getObjectById("catalog"));
		
		if(catalog != null){
			catalog.getCatalogInfo().setProductURL(prodUrl);
			
			// load page and checks for updates since updates pack contains jpg, txt and xml
			folder = new File(context.getExternalFilesDir(null) + "/" + catalog.getCatalogInfo().getCatalogDesc());
			
			// create catalog folder
			folder.mkdirs();
			// An empty .nomedia file tells the Android media scanner to skip the folder.
			// createNewFile does nothing if the file exists, and an IOException is only printed.
			File f = new File(folder,".nomedia" );
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Fixed fallback timestamp, kept when the catalog's upload date string cannot be
			// parsed.
			Date uploadDate = new Date(1336235940000l);
			// Locale.US keeps parsing independent of the device language; the parsed value is
			// midnight of that day in the default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
			
			try {
				uploadDate = df.parse(catalog.getCatalogInfo().getUploadDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Page files are named by their four-digit page number. The stored firstPage is the
			// attribute minus one, so firstPage="3" gives 2, and i = 0 yields 2 + 0 + 1 = "0003".
			for(int i=0; i<catalog.getCatalogInfo().getPagesNr(); i++) {	
				String formatedi =  String.format(Locale.US, "%04d", catalog.getCatalogInfo().getFirstPage() + i +1);	
							
				File image = new File (folder, formatedi + catalog.getCatalogInfo().getImgExtension());
				File vImage = new File (folder, formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
				File xml = new File (folder, formatedi + catalog.getCatalogInfo().getHotspotsAndMapsExtension());
				File txt = new File (folder, formatedi + ".txt");
				
				// A main image older than the upload date is deleted so it can be fetched again; a
				// newer one stays and counts as downloaded. Only this file affects page_dwnd.
				if(image.isFile()){
					if(uploadDate.getTime() > image.lastModified()){
						image.delete();
					}else{
						page_dwnd++;
					}
				}
				// Slide image, hotspot/map file and text file follow the same age rule but are not
				// counted.
				if(vImage.isFile() && uploadDate.getTime() > vImage.lastModified()){
					vImage.delete();
				}				
				if(xml.isFile() && uploadDate.getTime() > xml.lastModified()){
					xml.delete();
				}
				if(txt.isFile() && uploadDate.getTime() > txt.lastModified()){
					txt.delete();
				}				
			}
			
			// in case of update, getText.js and search index are deleted (getText contains all files text to do a search, keywords contains index of all words)
			File getText = new File (folder, "getText.js");
			// The search text file, the keyword index and the summary are catalog-wide, so they
			// are checked once, outside the page loop.
			if(getText.isFile() && uploadDate.getTime() > getText.lastModified()){
				getText.delete();
			}
			File keywords = new File (folder, catalog.getCatalogInfo().getIndexName());
			if(keywords.isFile() && uploadDate.getTime() > keywords.lastModified()){
				keywords.delete();
			}
			File summary = new File (folder, "Summary.xml");
			if(summary.isFile() && uploadDate.getTime() > summary.lastModified()){
				summary.delete();
			}

			// Uses the static check in BaseActivity, not this class's connectionAvailable.
			if(BaseActivity.connectionAvailable(context) == false){
				// no connection --> continue and check is catalog can be loaded
				builderW = new AlertDialog.Builder(context);
				
				// With nothing cached offline, the dialog only closes; continueActivity is not
				// called and the catalog is not opened.
				if(page_dwnd == 0){
				  	builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
					    	   
			            }
			         });
				  	builderW.setMessage(R.string.ktaNotDownloaded).create().show();			
				}else{
					// load catalog using data contained in update packet (dwndAll == 'n')
				   	builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			         // Offline with some pages cached: dwndAll "n" opens the catalog with cached
			         // pages only, after the user confirms.
			         public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
							catalog.getCatalogInfo().setDwndAll("n");
				    	    
				    	    continueActivity();			    	   
			            }
			         });
				  	builderW.setMessage(R.string.kta_offline).create().show();
				}
			}
			else{
				// connection exist --> try to reload all catalog when openning, but keep take account of available pages
			    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			    SharedPreferences.Editor editor = sharedPrefs.edit();
				// The flag is committed synchronously before the dialog appears, so the dialog
				// shows only on the first online opening of each catalog description.
				if(sharedPrefs.getInt("openAppliPref" + catalog.getCatalogInfo().getCatalogDesc(), FIRST_TIME_IN_KTA) == FIRST_TIME_IN_KTA){
					editor.putInt("openAppliPref" + catalog.getCatalogInfo().getCatalogDesc(), NOT_FIRST_TIME_IN_KTA);
					editor.commit();
					
				  	builderW = new AlertDialog.Builder(context);	
				  	
				   	builderW.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				            
							// Online, dwndAll "y" is set both after the first-open dialog and on
							// later opens, before continueActivity.
							catalog.getCatalogInfo().setDwndAll("y");
							
				    	    continueActivity();			    	   
			            }
			         });
				  	builderW.setMessage(R.string.load_during_navigation).create().show();
				}
				else{
			    	catalog.getCatalogInfo().setDwndAll("y");
			    	
				    continueActivity();
				}
			}
		}
		else
			Appli.showAlert(context.getString(R.string.no_server), context);
	}

	/**
	 * Runs once the download mode is chosen. It needs ScopingManager objects "catalog" and
	 * "catalogTitle", and a current page whose child 0 is a NormalPage and child 1 a ZoomPage.
	 */
	void continueActivity() {
		((Catalog) ScopingManager.getInstance().getObjectById("catalog")).setPageDwnd(page_dwnd);
		// Integer percentage, rounded down: 37 of 120 pages gives 3700 / 120 = 30, shown as "name
		// (30%)". pagesNr must be nonzero, or the division throws.
		int percentage = ((page_dwnd * 100)/(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getPagesNr()));
		// At 100% or more the title shows only the catalog name.
		if(percentage < 100){
			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getCatalogName() + " (" + percentage + "%)");
		}
		else
			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText("" + ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getCatalogName() );

		((NormalPage) ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCurrentPageObj().getChildAt(0)).setActionString("id:normalPageActions");
		((ZoomPage) ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCurrentPageObj().getChildAt(1)).setActionString("id:zoomPageActions");
			
		// Checks the current page's files in the catalog folder under the chosen dwndAll mode.
		FileManager.verifyCurrentPage(folder.getPath(), ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCurrentPage(), ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getDwndAll());
	}
	
	/**
	 * Run through xml and add each node for each catalog in configuration scope structure
	 * @param uri not used
	 * @param localName xml node name
	 * @param qName not used
	 * @param attributes xml attributes
	 */
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {

    	// nodes to process
    	if(localName.equals("skins"))
    		parse_skins = true;
    	// Section flags are raised before processing, so the section's own opening tag is already
    	// handled inside its section.
    	if(localName.equals("modules"))
    		parse_modules = true;
    	if(localName.equals("mainframe"))
    		parse_mainframe = true;
    	    			
    	// process traces	
		if(parse_mainframe){
	    	// start mainframe
			if(localName.equals("mainframe")){
				// Registered mainframe becomes the bottom of the parents stack. It fills the
				// screen at position 0,0, and endElement never pops it.
				parents.add(ScopingManager.getInstance().getObjectById("mainframe"));
				ScopingManager.getInstance().getObjectById("mainframe").setObjectSize("100%", "100%");
				ScopingManager.getInstance().getObjectById("mainframe").setXPos("0");
				ScopingManager.getInstance().getObjectById("mainframe").setYPos("0");
				ScopingManager.getInstance().getObjectById("mainframe").setParentSize(display_width, display_height);
				
			}
			
	    	// Item trace
			if(localName.equals("item")){
				// Size and pos are "width|height" and "x|y" strings split on the pipe, so
				// "50%|20%" gives "50%" and "20%". A value without a pipe fails at index 1.
				Item tmpItem = new Item(context);
				if(attributes != null){
					if(attributes.getValue("skinId") != null)
						tmpItem.setSkinId(attributes.getValue("skinId"), null);
					if(attributes.getValue("size") != null){
						String newWidth = (attributes.getValue("size").split("\\|")[0]);
						String newHeight = (attributes.getValue("size").split("\\|")[1]);
						if(newWidth != null && newHeight != null)
							tmpItem.setObjectSize(newWidth, newHeight);
					}
					if(attributes.getValue("pos") != null){
						String xPos = (attributes.getValue("pos").split("\\|")[0]);
						String yPos = (attributes.getValue("pos").split("\\|")[1]);
						if(xPos != null && yPos != null){
							tmpItem.setXPos(xPos);
							tmpItem.setYPos(yPos);
						}
					}
					if(attributes.getValue("action") != null)
						tmpItem.setActionString(attributes.getValue("action"));
				}
				
				// add child
				parents.get(parents.size() - 1).addChild(tmpItem);
				parents.add(tmpItem);
				
				// The id and skin are applied after the item is attached to its parent.
				tmpItem.setInternalId(attributes.getValue("id"));
				tmpItem.activateSkin();
			}
	
	    	// Catalog trace
			if(localName.equals("catalog")){
				// Same size, pos and action parsing as items. Every display mode starts off, and
				// the catalog is pushed like an item.
				Catalog tmpCatalogItem = new Catalog(context);
				if(attributes != null){
					if(attributes.getValue("id") != null)
						tmpCatalogItem.setCatalogId(attributes.getValue("id"));
					if(attributes.getValue("size") != null){
						String newWidth = (attributes.getValue("size").split("\\|")[0]);
						String newHeight = (attributes.getValue("size").split("\\|")[1]);
						if(newWidth != null && newHeight != null)
							tmpCatalogItem.setObjectSize(newWidth, newHeight);
					}
					if(attributes.getValue("pos") != null){
						String xPos = (attributes.getValue("pos").split("\\|")[0]);
						String yPos = (attributes.getValue("pos").split("\\|")[1]);
						if(xPos != null && yPos != null){
							tmpCatalogItem.setXPos(xPos);
							tmpCatalogItem.setYPos(yPos);
						}
					}
					if(attributes.getValue("action") != null)
						tmpCatalogItem.setActionString(attributes.getValue("action"));
				}
				
				// add child
				tmpCatalogItem.setIsInZoomMode(false);
				tmpCatalogItem.setIsInDiapoMode(false);
				tmpCatalogItem.setIsIn3DMode(false);
				tmpCatalogItem.setIsInSummary(false);
				tmpCatalogItem.setIsInSearch(false);
				tmpCatalogItem.setIsInFavoritesList(false);
				parents.get(parents.size() - 1).addChild(tmpCatalogItem);
				parents.add(tmpCatalogItem);
				
				tmpCatalogItem.setInternalId(attributes.getValue("id"));
				tmpCatalogItem.setApiLevel(Build.VERSION.SDK_INT);
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				// Memory class is the per-application heap limit in megabytes reported by
				// ActivityManager. activateCatalog runs after the API level and this value are
				// set.
				tmpCatalogItem.setMemoryClass(am.getMemoryClass());
				tmpCatalogItem.activateCatalog();
			}
			
	    	// txt 
			Txt tmpTxt = new Txt(context);
			if(localName.equals("txt")){
			
				if(attributes != null){
					// Txt elements are attached but not pushed onto parents, and endElement pops
					// nothing for them, so tags inside a txt attach to its enclosing container.
					tmpTxt.setTxtType(attributes.getValue("txtType"));
					if(attributes.getValue("size") != null){
						String newWidth = (attributes.getValue("size").split("\\|")[0]);
						String newHeight = (attributes.getValue("size").split("\\|")[1]);
						if(newWidth != null && newHeight != null)
							tmpTxt.setObjectSize(newWidth, newHeight);
					}
					if(attributes.getValue("id") != null)
						tmpTxt.setTxtId(attributes.getValue("id"));
					if(attributes.getValue("defaultText") != null)
						tmpTxt.setDefaultTxt(attributes.getValue("defaultText"));
					if(attributes.getValue("pos") != null){
						String xPos = (attributes.getValue("pos").split("\\|")[0]);
						String yPos = (attributes.getValue("pos").split("\\|")[1]);
						if(xPos != null && yPos != null){
							tmpTxt.setXPos(xPos);						
							tmpTxt.setYPos(yPos);
						}
					}
					if(attributes.getValue("action") != null)
						tmpTxt.setActionString(attributes.getValue("action"));
				}
				
				// add child
				parents.get(parents.size() - 1).addChild(tmpTxt);		
				
				tmpTxt.setInternalId(attributes.getValue("id"));
				tmpTxt.createTextView();	
				
				// set current page number
				if("editText".equals(tmpTxt.getInternalId())){					
					// The text with id editText restores the start page. getInt returns 0 when
					// startWithPage is absent, which counts as no requested page.
					Bundle bundle = ((Activity)context).getIntent().getExtras();
					int startWithPage = bundle.getInt("startWithPage");
					
					if(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getStartWithLastVisitedPage() || startWithPage > 0){
			
						SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);
						// The saved page index is per catalog description and defaults to 0.
						int nr_page = app_preferences.getInt("position" + ModulesManager.getInstance().getCatalogById("catalog", context).getCatalogDesc(), 0);
						// A requested page number becomes an index: with stored firstPage 2, page
						// 10 gives 10 - 2 - 1 = 7.
						if(startWithPage > 0)
							nr_page = startWithPage - (((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getFirstPage()) - 1;
						// A saved orientation defaults to 1, the value of
						// Configuration.ORIENTATION_PORTRAIT. A requested start page forces that
						// value, so the index is converted only when the catalog is not in
						// portrait.
						int tmpOrientation = app_preferences.getInt("orientation" + ModulesManager.getInstance().getCatalogById("catalog", context).getCatalogDesc(), 1);
						if(startWithPage > 0)
							tmpOrientation = 1;
						String catalogType = ModulesManager.getInstance().getCatalogById("catalog", context).getCatalogType();
						// if orientation identical, set last known page
						if(tmpOrientation == ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getOrientation()){
							((Catalog) ScopingManager.getInstance().getObjectById("catalog")).setCurrentPage(nr_page);
						}
						// else transform nr page acoording catalogType definition and orientation
						else{
							// Converting a page saved under the other orientation value. To
							// portrait, n becomes 2n - 1 (3 gives 5), or 2n for
							// doublePageWithDoublePageStart (3 gives 6). Index 0 is always kept.
							if(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_page != 0 && !catalogType.equals("doublePageWithDoublePageStart")){
								nr_page = (2*nr_page) -1;
							}
							else if(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_PORTRAIT && nr_page != 0 && catalogType.equals("doublePageWithDoublePageStart")){
								nr_page = (2*nr_page);
							}
							else if(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_LANDSCAPE && nr_page != 0 && nr_page % 2 == 0){
								nr_page = (nr_page/2);
							}
							else if(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_LANDSCAPE && nr_page != 0 && nr_page % 2 == 1 && catalogType.equals("doublePageWithDoublePageStart")){
								nr_page = (nr_page/2);
							}
							else if(((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getOrientation() == Configuration.ORIENTATION_LANDSCAPE && nr_page != 0 && nr_page % 2 == 1){
								nr_page = (nr_page/2) +1;
							}
							((Catalog) ScopingManager.getInstance().getObjectById("catalog")).setCurrentPage(nr_page);
						}
					}
					else
						((Catalog) ScopingManager.getInstance().getObjectById("catalog")).setCurrentPage(0);
				}		
			}
		}				
		
    	// skin trace
    	if(parse_skins){
	    	// skin node
			if(localName.equals("skin")){
				// Each skin is registered globally in SkinManager and also nested under the
				// enclosing open skin, if there is one.
				SkinInfo tmpSkin = new SkinInfo();
				if(attributes != null){
					if(attributes.getValue("skinId") != null)
						tmpSkin.setSkinId(attributes.getValue("skinId"));
					if(attributes.getValue("src") != null)
						tmpSkin.setSrc(attributes.getValue("src"));
					if(attributes.getValue("size") != null)
						tmpSkin.setSize(attributes.getValue("size"));
					if(attributes.getValue("pos") != null)
						tmpSkin.setPos(attributes.getValue("pos"));
				}
				
				// add child 
				SkinManager.getInstance().addSkinSource(tmpSkin);
				if(skinsInfo.size() > 0)
					skinsInfo.get(skinsInfo.size() - 1).addChild(tmpSkin);
				skinsInfo.add(tmpSkin);
			}
    	}
    	
    	// module trace
    	if(localName.equals("catalog")){
    		// Raised by a catalog tag in either the mainframe or the modules section; only the
    		// modules block below reads it.
    		parse_modules_catalog = true;
    	}
    	if(localName.equals("modes")){
    		parse_catalog_modes = true;
    	}
    	if(localName.equals("displayStates")){
    		parse_catalog_states = true;
    	}
    	if(localName.equals("pages")){
    		parse_catalog_pages = true;
    	}
		// While both flags are true, each start tag, the catalog tag and any tag inside it, builds
		// a CatalogInfo from its own attributes and registers it with ModulesManager.
		if(parse_modules){
			if(parse_modules_catalog){
				/* Catalog trace*/
				CatalogInfo tmpCatalog = new CatalogInfo(context);
				if(attributes != null){
					if(attributes.getValue("id") != null){
						// Remembered so the later pages tag can find this CatalogInfo.
						modules_catalog_id = attributes.getValue("id");
						tmpCatalog.setCatalogId(attributes.getValue("id"));
					}
					if(attributes.getValue("startMode") != null){
						tmpCatalog.setStartMode(attributes.getValue("startMode"));
					}
					if(attributes.getValue("name") != null){
						String s = "";
						try {
							// getBytes uses the platform default charset, and the bytes are
							// decoded again as UTF-8. If decoding fails, the empty string is
							// stored as the name.
							s = new String(attributes.getValue("name").getBytes(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						tmpCatalog.setCatalogName(s);
					}
					if(attributes.getValue("url_summary") != null){
						tmpCatalog.setUrlSummary(attributes.getValue("url_summary"));
					}
					if(attributes.getValue("url_index") != null){
						tmpCatalog.setUrlIndex(attributes.getValue("url_index"));
					}
					if(attributes.getValue("url_getText") != null){
						tmpCatalog.setUrlGetTextFile(attributes.getValue("url_getText"));
					}
					if(attributes.getValue("url_pdfTextContent") != null){
						tmpCatalog.setUrlPdfTextContent(attributes.getValue("url_pdfTextContent"));
					}
					// Set from CatalogActivity's static value whenever attributes exist, whatever
					// the tag holds.
					tmpCatalog.setKtaUrl(CatalogActivity.ktaUrl);
					if(attributes.getValue("data_url") != null){
						tmpCatalog.setDataUrl(attributes.getValue("data_url"));
					}
					if(attributes.getValue("cookieName") != null){
						tmpCatalog.setCookieName(attributes.getValue("cookieName"));
					}
					if(attributes.getValue("img_extension") != null){
						tmpCatalog.setImgExtension(attributes.getValue("img_extension"));
					}
					if(attributes.getValue("img_diapo_extension") != null){
						tmpCatalog.setImgDiapoExtension(attributes.getValue("img_diapo_extension"));
					}
					if(attributes.getValue("offset") != null){
						// offset must be a decimal integer, or parseInt throws
						// NumberFormatException and the parse stops.
						tmpCatalog.setOffset(Integer.parseInt(attributes.getValue("offset")));
					}
					if(attributes.getValue("size") != null){
						tmpCatalog.setSize(attributes.getValue("size"));
					}
					if(attributes.getValue("nu") != null){
						tmpCatalog.setNu(attributes.getValue("nu"));
					}
					if(attributes.getValue("kta_root") != null){
						tmpCatalog.setKtaRoot(attributes.getValue("kta_root"));
					}
					if(attributes.getValue("productURL") != null){
						tmpCatalog.setProductURL(attributes.getValue("productURL"));
					}
					if(attributes.getValue("animHotspots") != null){
						tmpCatalog.setAnimHotspots(attributes.getValue("animHotspots"));
					}
					if(attributes.getValue("showHotspotsAndMaps") != null){
						tmpCatalog.setShowHotspotsAndMaps(attributes.getValue("showHotspotsAndMaps"));
					}
					if(attributes.getValue("page0") != null){
						tmpCatalog.setPage0(attributes.getValue("page0"));
					}
					if(attributes.getValue("page0Size") != null){
						tmpCatalog.setPage0Size(attributes.getValue("page0Size"));
					}
					if(attributes.getValue("page0Name") != null){
						tmpCatalog.setPage0Name(attributes.getValue("page0Name"));
					}
					if(attributes.getValue("indexName") != null){
						tmpCatalog.setIndexName(attributes.getValue("indexName"));
					}
					if(attributes.getValue("hotspots_and_maps_extension") != null){
						tmpCatalog.setHotspotsAndMapsExtension(attributes.getValue("hotspots_and_maps_extension"));
					}
				}
				
				ModulesManager.getInstance().addCatalogSource(tmpCatalog);
			}
			if(parse_catalog_pages){
				// Pages data completes the CatalogInfo of the last catalog id read. It also stamps
				// the handler's catalog description and the orientation measured in startDocument.
				CatalogInfo tmpCatalogInfo = ModulesManager.getInstance().getCatalogById(modules_catalog_id, context);	
				tmpCatalogInfo.setCatalogDesc(catalogDesc);
				tmpCatalogInfo.setOrientation(orientation);
				if(attributes.getValue("nr") != null){
					tmpCatalogInfo.setPagesNr(attributes.getValue("nr"));
				}
				if(attributes.getValue("catalogType") != null){
					tmpCatalogInfo.setCatalogType(attributes.getValue("catalogType"));
				}
				if(attributes.getValue("jpgSize") != null){
					tmpCatalogInfo.setJpgSize(attributes.getValue("jpgSize"));
				}
				if(attributes.getValue("uploadDate") != null){
					tmpCatalogInfo.setUploadDate(attributes.getValue("uploadDate"));					
				}
				if(attributes.getValue("pagesrcSize") != null){
					tmpCatalogInfo.setPagesrcSize(attributes.getValue("pagesrcSize"));					
				}
				if(attributes.getValue("diaporamaSize") != null){
					tmpCatalogInfo.setDiaporamaSize(attributes.getValue("diaporamaSize"));					
				}
				if(attributes.getValue("marginTop") != null){
					tmpCatalogInfo.setMarginTop(attributes.getValue("marginTop"));					
				}
				if(attributes.getValue("firstPage") != null){
					// Stored as the attribute minus one, so "1" gives 0; file names and page
					// indices add the one back.
					tmpCatalogInfo.setFirstPage(Integer.parseInt(attributes.getValue("firstPage")) - 1);					
				}
				if(attributes.getValue("marginLeft") != null){
					tmpCatalogInfo.setMarginLeft(attributes.getValue("marginLeft"));					
				}
				if(attributes.getValue("marginDiapo") != null){
					tmpCatalogInfo.setMarginDiapo(attributes.getValue("marginDiapo"));					
				}
				if(attributes.getValue("summaryRowWithoutImageSize") != null){
					tmpCatalogInfo.setSummaryRowWithoutImageSize(attributes.getValue("summaryRowWithoutImageSize"));					
				}
				if(attributes.getValue("startWithLastVisitedPage") != null){
					tmpCatalogInfo.setStartWithLastVisitedPage(attributes.getValue("startWithLastVisitedPage"));					
				}
			}
		}
		if(localName.equals("actionDesc")){
    		parse_modules_actionDesc = true;
    	}
		if(parse_modules_actionDesc){
			if(attributes != null){
				// Any tag inside actionDesc that carries an id starts a new ActionDescInfos, and
				// later actions attach to it; actionDesc_id keeps it for queues.
				if(attributes.getValue("id") != null){
					/* add actionDescInfos */
					ActionDescInfos tmpActionDescInfos = new ActionDescInfos();
					tmpActionDescInfos.setActionDescId(attributes.getValue("id"));
					actionDesc_id = attributes.getValue("id");
					ModulesManager.getInstance().addActionDescSource(tmpActionDescInfos);
					parent = tmpActionDescInfos;
				}
				// Plain actions go into the current parent, the top-level description or the
				// latest queue or pack. The type is copied from the tag name.
				if(localName.equals("action") || localName.equals("actionLib")){
					/* add actionDescInfo to current parent */
					ActionDescInfo tmpActionDescInfo = new ActionDescInfo();
					if(attributes.getValue("name") != null){
						tmpActionDescInfo.setName(attributes.getValue("name"));
					}
					if(attributes.getValue("target") != null){
						tmpActionDescInfo.setTarget(attributes.getValue("target"));
					}
					if(attributes.getValue("trigger") != null){
						tmpActionDescInfo.setTrigger(attributes.getValue("trigger"));
					}
					if(attributes.getValue("params") != null){
						tmpActionDescInfo.setParams(attributes.getValue("params"));
					}
					if(attributes.getValue("confirmation") != null){
						tmpActionDescInfo.setConfirmation(attributes.getValue("confirmation"));
					}
					if(localName.equals("action")){
						tmpActionDescInfo.setType("action");					
					}
					if(localName.equals("actionLib")){
						tmpActionDescInfo.setType("actionLib");					
					}
					parent.getActions().add(tmpActionDescInfo);					
				}
				// Queues and packs always attach to the top-level description named by
				// actionDesc_id, never to another queue. They then become the parent, so following
				// action tags fill them.
				if(localName.equals("actionQueue") || localName.equals("actionPack")){
					ActionDescInfo tmpActionQueueInfo = new ActionDescInfo();
					if(attributes.getValue("name") != null){
						tmpActionQueueInfo.setName(attributes.getValue("name"));
					}
					if(attributes.getValue("target") != null){
						tmpActionQueueInfo.setTarget(attributes.getValue("target"));
					}
					if(attributes.getValue("trigger") != null){
						tmpActionQueueInfo.setTrigger(attributes.getValue("trigger"));
					}
					if(attributes.getValue("params") != null){
						tmpActionQueueInfo.setParams(attributes.getValue("params"));
					}
					if(attributes.getValue("confirmation") != null){
						tmpActionQueueInfo.setConfirmation(attributes.getValue("confirmation"));
					}
					if(localName.equals("actionQueue")){
						tmpActionQueueInfo.setType("actionQueue");					
					}
					if(localName.equals("actionPack")){
						tmpActionQueueInfo.setType("actionPack");					
					}
					ModulesManager.getInstance().getActionDescById(actionDesc_id).getActions().add(tmpActionQueueInfo);
					parent = tmpActionQueueInfo ;
				}
			}
		}  
    }
	
	/**
	 * Run through xml and end each node
	 * @param uri not used
	 * @param localName xml node name
	 * @param qName not used
	 */
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
		
		// unsets nodes
    	if(localName.equals("skins"))
    		parse_skins = false;
    	// Flags are cleared before the pop checks below; parse_modules is already false when the
    	// modules tag itself closes.
    	if(localName.equals("modules"))
    		parse_modules = false;
    	if(localName.equals("mainframe"))
    		parse_mainframe = false;
    	if(parse_modules && localName.equals("catalog"))
    		parse_modules_catalog = false;
    	if(localName.equals("modes"))
    		parse_catalog_modes = false;
    	if(localName.equals("displayStates"))
    		parse_catalog_states = false;
    	if(localName.equals("pages"))
    		parse_catalog_pages = false;
    	if(localName.equals("actionDesc"))
    		parse_modules_actionDesc = false;
    	
    	// Pops the skin pushed by the matching start tag, keeping the nesting stack aligned.
    	if(parse_skins && localName.equals("skin"))
    		skinsInfo.remove(skinsInfo.size() - 1);
    	
    	// if item node ends, remove item data from parents list
		if(parse_mainframe && localName.equals("item")){
			// Item and mainframe catalog tags are the only pushed elements, so only their end tags
			// pop the parents stack.
			parents.remove(parents.size() - 1);
		}
    	
    	// if catalog node ends, remove item data from parents list
		if(parse_mainframe && localName.equals("catalog")){
			parents.remove(parents.size() - 1);
		}    	
    }

	/*Tests if connection exists*/
	public boolean connectionAvailable(){
        // True when either the Wi-Fi or the mobile network reports CONNECTED; other network types
        // are not checked.
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) ((Activity)context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
		{
		    connected = true;
		}
		if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
		{
		    connected = true;
		}
		return connected;
    }
	
	public void showAlert(String string, final Context context){
		// Does nothing if the context is null or its activity is finishing, so no dialog is
		// attached to a closing window.
		if ((context != null) && !((Activity) context).isFinishing()) {
			final Context closeContext = context;
			builderW = new AlertDialog.Builder(context);
			
			// OK closes the dialog and finishes the activity that shows it.
			builderW.setCancelable(true).setNeutralButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
	         	public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		            ((Activity)context).finish();
	            }
	         });		
			builderW.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
	    	       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    	           // Back also finishes the activity. Returning false leaves the key to the
	    	           // dialog, which is cancelable, so it closes as usual.
	    	           if (keyCode == KeyEvent.KEYCODE_BACK) {    	   				
	    	        	   ((Activity)closeContext).finish();
	    	           }
	    	      
	    	           return false;
	    	       }
	    	   });		
			builderW.setMessage(string).create().show();	        
		}
	}
}
