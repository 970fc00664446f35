/*
 * Toggles the catalog's summary state. When the catalog is in zoom, 3D, slideshow or favorites
 * mode, it first queues the actions that leave that mode and then goToSummary again; search mode
 * is only closed. Opening the summary hands over to the SelectionCategorie activity. Closing it
 * flips the current page image back, tears down the summaryScroll rows, cancels the image download
 * tasks and, once the 500 ms flip is over, restores the page's overlays. setAdapter builds summary
 * rows from entries ("title//page" for rows with a thumbnail, plain text otherwise), DwnSummary
 * fetches and parses the summary XML that feeds it, and Dwn_images downloads missing thumbnails
 * before all of them are loaded from disk; these share the fields, so target, folder,
 * summaryScroll and the scroll size must be set before setAdapter runs.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.SummaryHandler;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.catalogues.SelectionCategorie;
import obrano.maisonsdumonde.utils.FlipAnimation;

public class GoToSummaryAction extends AbstractAction {  
	private static final String TAG = "GoToSummaryAction";
	/**
	 * Catalog the action works on; set at the start of startAction and read by setAdapter and both
	 * tasks.
	 */
	Catalog target;
	/**
	 * Directory holding the summary file and the thumbnail images; every thumbnail path is built
	 * inside it.
	 */
	File folder;
	/**
	 * Scroll area size in pixels: the height decides whether rows are centred, and the width minus
	 * twice the left margin gives each row's width.
	 */
	int scrollHeight;
	int scrollWidth;
	/**
	 * Summary state as it was before startAction toggled it, so false means the summary is being
	 * opened.
	 */
	boolean is_in_summary;
	int current_page;
	Page currentPage;
	ImageView iv;
	/**
	 * Static so that startAction, when closing the summary, can cancel a thumbnail download
	 * started by another instance.
	 */
	public static Dwn_images dwn_imageTask;
	/**
	 * Entry indexes of rows whose thumbnail file is missing or empty; only its size is read, to
	 * decide whether Dwn_images runs.
	 */
	List<Integer> posForChildrenToDwnd;
	/**
	 * Entry indexes of every thumbnail row; each index is later used directly as the child index
	 * in summaryScroll to find the row whose image is filled.
	 */
	List<Integer> posForChildrenToLoadFromUri;
	/**
	 * Four-digit file stems of the thumbnails to download, in the same order as
	 * posForChildrenToDwnd.
	 */
	List<String> fileToDwnd;
	SummaryScroll summaryScroll;
	/**
	 * Base URL and data path; Dwn_images appends the file name to both to build each download URL.
	 */
	String mUrlImage;
	String kta_images_url;
	/**
	 * Start angle and maximum angle handed to FlipAnimation when the page image flips back.
	 */
	int oldRotation =0;
	private int mMaxRotationAngle = 45;
	public GoToSummaryAction(AbstractContainer initObject,AbstractContainer triObject,Object targetObject,Boolean paramsBoolean,Map<String, String> paramsObject){
		super(initObject,triObject,targetObject,paramsBoolean,paramsObject);
	}
	@Override
	public void startAction(){
		target = (Catalog)getTargetObject();
		
		// In zoom or 3D mode the action does not run directly. It queues zoomPageEnd (or flip3D, which
		// turns the page back), then itself again, so the summary is handled once the mode has ended.
		if(target.getIsInZoomMode() || target.getIsIn3DMode()){
			// Zoom takes precedence when both the zoom flag and the 3D flag are set.
			String leaveMode = target.getIsInZoomMode() ? "zoomPageEnd" : "flip3D";
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null,null,false);
			List<AbstractAction> actions = ActionManager.getInstance().getAction(leaveMode,null,null,target.getInternalId(),leaveMode,false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing",null,null,target.getInternalId(),"doNothing",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			// The re-queued goToSummary keeps this action's initiator and paramsObject, so its
			// second run sees the same parameters.
			actions = ActionManager.getInstance().getAction("goToSummary",null,(AbstractContainer) getInitiatorObject(),target.getInternalId(),"goToSummary",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}

			mainQue.startQueue();
		}else if(target.getIsInDiapoMode()){
			// A page download still running in FileManager is cancelled and dropped before the
			// slideshow is left.
			if(FileManager.dwn_imageTask!=null){
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null,null,false);
			// toSummary goes into the shared paramsObject, which both the queued
			// goBackFromDiapoPage and goToSummary receive.
			paramsObject.put("toSummary", "true");
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage",null,null,target.getInternalId(),"goBackFromDiapoPage",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing",null,null,target.getInternalId(),"doNothing",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			actions = ActionManager.getInstance().getAction("goToSummary",null,(AbstractContainer) getInitiatorObject(),target.getInternalId(),"goToSummary",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			mainQue.startQueue();
		}else if(target.getIsInFavoritesList()){
			// The favorites list is left through the same goBackFromDiapoPage action as the
			// slideshow, but FileManager's download is not cancelled here.
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null,null,false);
			paramsObject.put("toSummary", "true");
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage",null,null,target.getInternalId(),"goBackFromDiapoPage",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing",null,null,target.getInternalId(),"doNothing",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			actions = ActionManager.getInstance().getAction("goToSummary",null,(AbstractContainer) getInitiatorObject(),target.getInternalId(),"goToSummary",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			mainQue.startQueue();
		}else if(target.getIsInSearch()){
			// Search is only closed; goToSummary is not queued again, so the summary does not open
			// in this call.
			QueueHandler mainQue = QueueHandler.addQueue(null,false,null,null,false);
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch",null,null,target.getInternalId(),"goBackFromSearch",false,paramsObject);
			for(AbstractAction anAction:actions){
				mainQue.addItemToQueue(anAction);
			}
			mainQue.startQueue();
		}else{
			is_in_summary = target.getIsInSummary();

			target.setIsInSummary(!target.getIsInSummary());
			current_page = target.getCurrentPage();
			currentPage = (Page) target.getChildAt(current_page);
			// The page's first child is a NormalPage, and its first child is the page ImageView
			// that the flip animation targets.
			iv = (ImageView)((NormalPage)currentPage.getChildAt(0)).getChildAt(0);
			Animation animation[]=new Animation[2];
			float centerX = 0;
			// The flip pivots on the image's left edge, halfway down.
			float centerY = iv.getHeight()/2.0f;

			if(!is_in_summary){
				// In landscape on page 0 with a page0 definition, the separate Page0 view is
				// hidden here and shown again by the delayed runnable after closing.
				if(current_page==0 && target.getCatalogInfo().getPage0()!=null && target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
					((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
				}
				// Opening is handed to the SelectionCategorie activity; showWheelView also ends
				// this action.
				showWheelView();
			}else{
				// Closing: the tree depth goes back to zero with a fresh five-slot array, as
				// setAdapter also does.
				target.setLenghtTree(0);
				target.setTree(new String[5]);
				//pour fermer le clavier via les methodes de l'activity
				InputMethodManager imm = (InputMethodManager) ((Activity)target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
				((FrameLayout)ScopingManager.getInstance().getObjectById("mainframe").getParent()).requestFocus();
	
				// Each download task is cancelled in its own try, so a null task throws, is
				// logged, and the next cancel still runs.
				try{
					dwn_imageTask.cancel(true);
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					GoBackFromSummaryAction.dwn_imageTask.cancel(true);
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					SummaryScroll.dwn_imageTask.cancel(true);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Downloaded pages as a whole percentage, rounded down: 30 of 120 pages gives 25,
				// so the title reads "name (25%)"; at 100 the percentage is left out.
				int percentage = 100*target.getPageDwnd()/ target.getCatalogInfo().getPagesNr();
				if(percentage<100){
					((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(target.getCatalogInfo().getCatalogName()+" ("+percentage+"%)");
				}else{
					((Txt)ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(""+target.getCatalogInfo().getCatalogName());
				}
				// Flip back with no scaling over 500 ms, accelerating; fillAfter holds the final
				// frame until the delayed runnable runs.
				animation[1] = new FlipAnimation(iv,mMaxRotationAngle,oldRotation, centerX, centerY,1,FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
		        animation[1].setDuration(500);
		        animation[1].setFillAfter(true);
		        animation[1].setInterpolator(new AccelerateInterpolator());
		        iv.setAnimation(animation[1]);
		        
				summaryScroll = (SummaryScroll) ScopingManager.getInstance().getObjectById("summaryScroll");
			    // Each row's thumbnail ImageView, added third in setAdapter after the two text
			    // views, is emptied before the row's views are removed and the row leaves the
			    // scroll's items.
			    for(SummaryRow summaryRow:summaryScroll.getSummaryRows())
				{
			    	if(summaryRow.getChildCount()>1){
			    		((ImageView)summaryRow.getChildAt(2)).setImageBitmap(null);
			    		((ImageView)summaryRow.getChildAt(2)).setImageDrawable(null);
				    }
			    	summaryRow.removeAllViews();
			    	summaryScroll.items.remove(summaryRow);
				}
			    // The scroll is left with an empty row list and no children, then detached from
			    // the catalog view and its item list.
			    summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
			    summaryScroll.removeAllViews();
				target.removeView(summaryScroll);
				target.items.remove(summaryScroll);

		        // The 550 ms delay lets the 500 ms flip finish before the page's overlays reappear
		        // and the action ends.
		        iv.startAnimation(animation[1]);
		        iv.postDelayed(new Runnable() {
					@Override
					public void run() {
						((NormalPage)currentPage.getChildAt(0)).enableTriggers();// re-attribution du listener en gardant la page cachee pendant la v3d
						int count = currentPage.getChildCount();
						// Children from index 3 on are the page's overlays; each is made visible,
						// and hotspots get the looping fade when animHotspots is "true".
						for (int i=3; i < count; i++) {
							AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
							child.setVisibility(View.VISIBLE);
							if(target.getCatalogInfo().getAnimHotspots().equals("true") && child instanceof HotspotObject){
								Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
								child.startAnimation(myFadeInAnimation);
							}
						}
						if(current_page==0 && target.getCatalogInfo().getPage0()!=null && target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
							((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);
						}
						// When dwndAll is "y" and no toDiapo parameter came with the call, the
						// catalog's folder under the external files directory is created if needed
						// and the current page is checked for download.
						if("y".equals(target.getCatalogInfo().getDwndAll()) && paramsObject.get("toDiapo")==null){
							File folder = new File(target.getContext().getExternalFilesDir(null)+"/"+target.getCatalogInfo().getCatalogDesc()); 
							folder.mkdirs();
							FileManager.verifyCurrentPage(folder.getPath(),currentPage.getPageNr(),target.getCatalogInfo().getDwndAll());	
						}
						endAndClearAction();

					}
				}, 550);
			}
		}
	}
	
	/**
	 * Fetches the summary XML into folder when the file is missing or empty and its URL is not
	 * already being fetched, then parses it on the UI thread and builds the rows.
	 */
	public class DwnSummary extends AsyncTask<Context, Integer, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Context... params) {
			// An existing non-empty file is reused, so the download happens at most once per file.
			if(!summaryFile.isFile() || !(summaryFile.length()>0)){
				if(!target.getInProgress().contains(target.getCatalogInfo().getUrlSummary())){
					CatalogActivity.downloadFile(summaryFile, folder.getAbsolutePath(), target,target.getCatalogInfo().getUrlSummary(),summaryFile.getAbsolutePath());
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				// the summary file comes from the network: external entities are not resolved
				try {
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch(Exception featureException) {
				}
				SAXParser sp = spf.newSAXParser(); 
				XMLReader xr = sp.getXMLReader();    
				SummaryHandler summaryHandler = new SummaryHandler();
				xr.setContentHandler(summaryHandler);
				// The stream is closed in finally even when parsing fails, and any failure returns
				// before setAdapter, so no rows are built from a partial parse.
				InputStream summaryStream = summaryFile.toURL().openStream();
				try {
					xr.parse(new InputSource(summaryStream));
				} finally {
					summaryStream.close();
				}
			} catch(Exception pce) {
				pce.printStackTrace();
				return;
			}
			// The parsed entries are read through a static getter on SummaryHandler, not from the
			// local handler instance.
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
			setAdapter(selectionListeGrp2);
		 }
	}
	File summaryFile;
	ArrayList<String> selectionListeGrp2;
    /**
     * Lays out one SummaryRow per non-null entry in two passes: the first sums row heights to
     * centre the list, the second places each row below those before it. Entries containing "//"
     * become thumbnail rows diapoHeight tall; the others become text rows
     * summaryRowWithoutImageHeight tall. Missing thumbnails are then downloaded by Dwn_images;
     * when none are missing, all thumbnails are loaded from disk at once.
     */
    public void setAdapter(ArrayList<String> selectionListeGrp2){
    	// Fresh lists on each call, so entries from an earlier build are not downloaded or loaded
    	// again.
    	fileToDwnd = new Vector<String>(0);
    	posForChildrenToDwnd = new Vector<Integer>(0);
    	posForChildrenToLoadFromUri = new Vector<Integer>(0);
		target.setLenghtTree(0);
		target.setTree(new String[5]);
		mUrlImage = target.getCatalogInfo().getKtaUrl();
		kta_images_url = target.getCatalogInfo().getDataUrl();
		int topMargin = target.getCatalogInfo().getMarginTop();
		int leftMargin = target.getCatalogInfo().getMarginDiapo();
		// getDiaporamaSize holds "width|height"; a value without "|" or with a non-number throws
		// here, before any row is built.
		int diapoWidth = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		int diapoHeight = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		int summaryRowWithoutImageHeight = target.getCatalogInfo().getSummaryRowWithoutImageSize();
		int total_height =0;
		int marginToCenterRows=0;
		// First pass: each row adds its height plus topMargin, and null entries add nothing.
		for(int i=0;i<selectionListeGrp2.size();i++){
			String listItem = selectionListeGrp2.get(i);
			if(listItem!=null){
				boolean stringwithpage = listItem.contains("//")?true:false;
				if(stringwithpage)
					total_height = total_height+(diapoHeight+topMargin);
				else{
					total_height = total_height+(summaryRowWithoutImageHeight+topMargin);
				}
			}
		}
		// Rows that fit are centred. With scrollHeight 800, two thumbnail rows (150 + 10 each) and
		// one text row (40 + 10), the total is 370 and the margin is 215. Taller lists start at 0.
		if(total_height<scrollHeight){
			//on centre les rows même si les questions a poser et les titres n'auront pas la même tailles...
			marginToCenterRows = (scrollHeight-total_height)/2;
		}
		// Text rows placed so far; together with the entry index it tells how many rows of each
		// height lie above the current one.
		int rowWithoutPage = 0;
		for(int i=0;i<selectionListeGrp2.size();i++){
			String listItem = selectionListeGrp2.get(i);
            try{
            	if(listItem!=null){
					boolean stringwithpage = listItem.contains("//")?true:false;
					if(stringwithpage)
					{
						SummaryRow row = new SummaryRow(target.getContext());
						int newXPos = leftMargin;
						// y = text rows above × their pitch + centring margin + thumbnail rows
						// above × their pitch. With text height 40, diapoHeight 150, topMargin 10
						// and no margin, the entries [text, "A//3", text] land at y 0, 50 and 210.
						int newYPos = ((summaryRowWithoutImageHeight+topMargin)*rowWithoutPage)+marginToCenterRows+((i-rowWithoutPage)*(diapoHeight+topMargin));
						row.setParentSize(scrollWidth, scrollHeight);
						row.setXPos(""+newXPos);
						row.setYPos(""+newYPos);
						int rowWidth = scrollWidth-(2*newXPos);
						row.setObjectSize(""+rowWidth, ""+diapoHeight);
						row.layout(newXPos, newYPos, newXPos+rowWidth, newYPos+diapoHeight);
						row.setPosition(i);
						summaryScroll.getSummaryRows().add(row);

			    	    // The part before "//" is the title and the part after it is the catalog
			    	    // page number; a non-numeric number throws, the catch below logs it, and
			    	    // the loop goes on with the next entry.
			    	    String title = listItem.split("//")[0];
			    	    String pagenumber = listItem.split("//")[1];
						int pagecatalog = Integer.parseInt(pagenumber);
						row.setPageNr(pagecatalog);

			    	    TextView listTitle= new TextView(target.getContext());
			    	    listTitle.setText(title);

			    	    // The title fills the top three quarters of the row to the right of the
			    	    // diapoWidth-wide thumbnail area; the page number takes the last quarter
			    	    // below it.
			    	    listTitle.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth()-2*newXPos-diapoWidth,View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(diapoHeight*3/4,View.MeasureSpec.EXACTLY));
			    	    listTitle.layout(newXPos+diapoWidth,0 ,(int)row.getObjectWidth()-2*newXPos ,diapoHeight*3/4);
			    	    listTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			    	    listTitle.setTextColor(Color.WHITE);
			    	    listTitle.setLines(3);
			    	    listTitle.setEllipsize(TextUtils.TruncateAt.END);
			    	    listTitle.setTextSize(12);

			    	    // Child order matters: title is 0, page number 1, image 2, and the image
			    	    // loaders and the teardown read child 2.
			    	    row.addView(listTitle);

			    	    TextView pageNumber= new TextView(target.getContext());
			    	    pageNumber.setText(((Activity)target.getContext()).getResources().getString(R.string.page_number)+pagenumber);
			    	    pageNumber.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth()-2*newXPos-diapoWidth,View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(diapoHeight/4,View.MeasureSpec.EXACTLY));
			    	    pageNumber.layout(newXPos+diapoWidth,diapoHeight*3/4 ,(int)row.getObjectWidth()-2*newXPos ,diapoHeight);
			    	    pageNumber.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			    	    pageNumber.setTextColor(Color.WHITE);
			    	    pageNumber.setSingleLine();
			    	    pageNumber.setTextSize(12);

			    	    row.addView(pageNumber);

						ImageView image = new ImageView(target.getContext());
						// Files are named by page plus the catalog offset, padded to four digits:
						// offset 2 and page 5 give "0007" followed by the diapo image extension.
						String formatedi = String.format(Locale.US,"%04d", (target.getCatalogInfo().getOffset()+pagecatalog));
						File f1 = new File(folder, formatedi+target.getCatalogInfo().getImgDiapoExtension());
						// Only missing or empty files are queued for download, but every thumbnail
						// row is queued for loading, so images already on disk are loaded too.
						if(!f1.isFile() || !(f1.length()>0)){
							fileToDwnd.add(formatedi);
							posForChildrenToDwnd.add(i);
						}
						posForChildrenToLoadFromUri.add(i);
						image.layout(0, 0, diapoWidth, diapoHeight);
						row.addView(image);

						summaryScroll.addChild(row);
					}
					else{
						// Counted before the position is computed, so the formula subtracts one to
						// get the text rows above, and i-rowWithoutPage+1 is the thumbnail rows
						// above.
						rowWithoutPage+=1;
						SummaryRow row = new SummaryRow(target.getContext());
						int newXPos = leftMargin;
						int newYPos = ((rowWithoutPage-1)*(summaryRowWithoutImageHeight+topMargin))+marginToCenterRows+((i-rowWithoutPage+1)*(diapoHeight+topMargin));
						row.setParentSize(scrollWidth, scrollHeight);
						row.setXPos(""+newXPos);
						row.setYPos(""+newYPos);
						int rowWidth = scrollWidth-(2*newXPos);
						row.setObjectSize(""+rowWidth, ""+summaryRowWithoutImageHeight);
						row.layout(newXPos, newYPos, newXPos+rowWidth, newYPos+summaryRowWithoutImageHeight);
						row.setPosition(i);
						summaryScroll.getSummaryRows().add(row);

			    	    TextView listTitle= new TextView(target.getContext());
			    	    listTitle.setText(listItem);

			    	    // Text rows have no thumbnail, so the title starts at the row's left edge
			    	    // and uses the row's full height.
			    	    listTitle.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth()-newXPos,View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)row.getObjectHeight(),View.MeasureSpec.EXACTLY));
			    	    listTitle.layout(0,0 ,(int)row.getObjectWidth()-newXPos ,summaryRowWithoutImageHeight);
			    	    listTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			    	    listTitle.setTextColor(Color.WHITE);
			    	    listTitle.setLines(3);
			    	    listTitle.setEllipsize(TextUtils.TruncateAt.END);

			    	    row.addView(listTitle);
						summaryScroll.addChild(row);
					}
            	}
            }catch(Exception e){ e.printStackTrace(); }
		}
		if(posForChildrenToDwnd.size()>0){
			dwn_imageTask = new Dwn_images();
			// Up to GINGERBREAD_MR1 execute() is used; later versions name the thread pool
			// executor, because their execute() runs tasks one after another.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
				dwn_imageTask.execute(target.getContext());
			}else{
				dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR ,target.getContext());
			}
		}else{
			// No download is needed: each stored entry index picks the row in summaryScroll, whose
			// page number rebuilds the file name; a load that throws IOException is logged and
			// leaves that image empty.
			for(int i=0;i<posForChildrenToLoadFromUri.size();i++){
				String formatedi = String.format(Locale.US,"%04d", (((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr()+target.getCatalogInfo().getOffset()));
				File f1 = new File(folder.getPath(),formatedi+target.getCatalogInfo().getImgDiapoExtension());
				try {
					((ImageView)((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(),f1, target.getApiLevel(), target.getMemoryClass()));
					CatalogActivity.bitmap=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    
	/**
	 * Downloads the queued thumbnails behind a cancellable loading dialog, then fills every
	 * thumbnail row from disk on the UI thread.
	 */
	public class Dwn_images extends AsyncTask<Context, Integer, Void> {
		int prog=0;
		ProgressDialog progress =null;
		@Override
		protected void onPreExecute() {
			if(progress!=null && progress.isShowing())
				progress.dismiss();
			progress = ProgressDialog.show(target.getContext(), "", target.getContext().getString(R.string.loading));
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Void doInBackground(Context... params) {
			// A single progress value of 0 is published before the loop; the increased prog is not
			// published again.
			publishProgress(prog);
			prog++;
			// The loop stops between files once the task is cancelled, and it skips a file that
			// appeared meanwhile or whose URL is already being fetched.
			for(int i=0;i<fileToDwnd.size() && !isCancelled();i++){
				File f = new File(folder.getPath(),fileToDwnd.get(i)+target.getCatalogInfo().getImgDiapoExtension());
				if((!f.isFile() || !(f.length()>0))){
					// URL = ktaUrl + dataUrl + file name, e.g. both prefixes followed by "0007"
					// and the diapo extension.
					String from = mUrlImage+kta_images_url+f.getName();
					if(!target.getInProgress().contains(from)){
						CatalogActivity.downloadFile(f, folder.getPath(), target,from,f.getPath());
					}
				}
			}
			return null;
		}


		@Override
		protected void onProgressUpdate(Integer... progress) {
			((Activity)target.getContext()).setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			// When the task is cancelled, onPostExecute does not run, so only the dialog is closed
			// and no images are loaded.
			try{
				if(progress!=null && progress.isShowing())
					progress.cancel();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				if(progress!=null && progress.isShowing())
					progress.cancel();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Loads every thumbnail row, including those already on disk before the task; a load
			// that throws IOException is logged and that row is left as it was.
			for(int i=0;i<posForChildrenToLoadFromUri.size();i++){
				String formatedi = String.format(Locale.US,"%04d", (((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr()+target.getCatalogInfo().getOffset()));
				File f1 = new File(folder.getPath(),formatedi+target.getCatalogInfo().getImgDiapoExtension());
				try {
					((ImageView)((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(),f1, target.getApiLevel(), target.getMemoryClass()));
					CatalogActivity.bitmap=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * On the direct path this action ends itself through endAndClearAction, either in
	 * showWheelView or in the delayed runnable.
	 */
	@Override
	protected void endAction() {
	}
	/**
	 * Ends FileManager's and CatalogActivity's download queues when they exist, opens
	 * SelectionCategorie with this activity's grptag and fromAnotherCatalog set to true, then ends
	 * this action.
	 */
	public void showWheelView(){
		if(FileManager.mainQue!=null)
			FileManager.mainQue.endQueue();
		if(CatalogActivity.queueDwndAll!=null)
			CatalogActivity.queueDwndAll.endQueue();
		// The launch intent must carry extras; getInt returns 0 when grptag is absent from them.
		int grptag = ((Activity)target.getContext()).getIntent().getExtras().getInt("grptag");
		Bundle bundle = new Bundle();
		Intent intent = new Intent(target.getContext(), SelectionCategorie.class);
		bundle.putInt("grptag", grptag);
		bundle.putBoolean("fromAnotherCatalog",true);
		intent.putExtras(bundle);
		((Activity)target.getContext()).startActivity(intent);
		endAndClearAction();
	}
}
