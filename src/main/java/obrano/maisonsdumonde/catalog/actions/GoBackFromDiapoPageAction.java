/*
 * Takes the catalog back from its thumbnail grid to a single page. startAction finds the thumbnail
 * under the tap point in the initiating pager and frees the bitmaps and overlay views of nearby
 * pages that are no longer needed. Without a first_time parameter it queues fileManager actions
 * for that page, with end() as the queue's callback. Otherwise it works out the thumbnail and
 * full-page sizes and scales the page's zoom layer from thumbnail size up to full size. setPages
 * then lays every page out side by side around the selected one, restores the hotspots, checks the
 * page files and ends the action, and endAction removes the pager views. The zoom helpers share
 * mSuppMatrix, matrix, iv and mMatrixValues, which startAction's zoom branch must set before any
 * helper runs.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

public class GoBackFromDiapoPageAction extends AbstractAction {

	private static final String TAG = "GoBackFromDiapoPageAction";
	/**
	 * Index of the catalog's current page when the action starts, taken before any page switch so
	 * that the old page and its neighbours can be found.
	 */
	int current_page;
	/**
	 * currentPage is the page on screen at start; selectedPage is the page to open, chosen from
	 * the tapped thumbnail or, with no pager, the current page itself.
	 */
	Page currentPage,selectedPage;
	Catalog target;
	
	float mCurrentScaleFactor;
	Matrix mSuppMatrix;
	/**
	 * Thumbnail cell size in pixels: the catalog's "width|height" diaporama size multiplied by the
	 * screen density.
	 */
	int diaporamaWidthScaled,diaporamaHeightScaled;
	/**
	 * finWidth and finHeight are the final on-screen page size; finXPos and finYPos centre it in
	 * its parent; finZoomXPos and finZoomYPos are where the current page's zoom layer ends up
	 * (always 0 in zoomTo).
	 */
	int finHeight = 0,finWidth = 0,finXPos,finYPos,finZoomXPos,finZoomYPos;
	ImageView iv;
	/**
	 * Shared buffer for getValue; it is allocated in startAction, so getScale must not run before
	 * it.
	 */
	float[] mMatrixValues;
	Matrix matrix;
	/**
	 * First holds the thumbnail-to-page scale used for the silent zoom, then the full-size scale
	 * that the animation ends at.
	 */
	float targetScale;
	/**
	 * Thumbnail size inside its grid cell once the diaporama margins have been taken off, keeping
	 * the cell's aspect ratio.
	 */
	int finDiapoHeight = 0;
	int finDiapoWidth = 0;
	int mDoubleTapDirection;
	/**
	 * Thumbnail cell size and the grid's column count, row count and page total, worked out the
	 * same way the thumbnail grid is sized.
	 */
	int diapoWidth,diapoHeight,nr_max_pg_axaX,nr_max_pg_axaY,nr_max_pg;
	
	public GoBackFromDiapoPageAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}

	/**
	 * Runs in two passes chosen by the first_time parameter: one that schedules downloads, and one
	 * that runs the zoom and layout.
	 */
	@Override
	public void startAction() {
			matrix = new Matrix();
			mMatrixValues = new float[9];			
			
			target = (Catalog) this.getTargetObject();
			float scale = target.getContext().getResources().getDisplayMetrics().density;
			
			// The size string is split on "|"; for example "200|300" at density 2.0 gives 400 by
			// 600 pixels. A string without "|" makes the [1] index throw.
			diaporamaWidthScaled = (int) (Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
		 	diaporamaHeightScaled = (int) (Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);
		 	
		 	// The page index doubles as the child index in target, because pages sit before pagers
		 	// in its child list.
		 	current_page = target.getCurrentPage();
			currentPage = ((Page) target.getChildAt(current_page));
			
			// launched from a diaporama pager: find the tapped thumbnail
			if(((DiaporamaPager) getInitiatorObject()) != null){
				
				DiaporamaPager diapoPager = ((DiaporamaPager) getInitiatorObject());
				
				for(int i=0;i<diapoPager.getChildCount();i++){
					
					DiaporamaPage diapoPage = (DiaporamaPage) diapoPager.getChildAt(i);
					
					// Hit test of the tap point from startPointX/startPointY against each
					// thumbnail's bounds, which are truncated to int; the bounds are exclusive, so
					// a tap exactly on an edge matches nothing.
					if ((Float.parseFloat(paramsObject.get("startPointY")) > (int) diapoPage.getYPos()) && 
						Float.parseFloat(paramsObject.get("startPointY")) < ((int) diapoPage.getYPos() + (int) diapoPage.getObjectHeight()) &&
						Float.parseFloat(paramsObject.get("startPointX")) > (int) diapoPage.getXPos() && 
						Float.parseFloat(paramsObject.get("startPointX")) < ((int) diapoPage.getXPos() + (int) diapoPage.getObjectWidth())) {
						
						if(target.getIsInFavoritesList()){
							
							int selected_page;
							
							// In landscape, page numbers map to spreads: even n goes to n/2
							// and odd n to n/2+1. So 1 and 2 map to 1, 3 and 4 map to 2, and 0
							// stays 0.
							if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && diapoPage.getPageNr() != 0 && diapoPage.getPageNr() % 2 == 0){
								selected_page = diapoPage.getPageNr()/2 ;
							}else if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && diapoPage.getPageNr() != 0 && diapoPage.getPageNr() % 2 == 1){
								selected_page = (diapoPage.getPageNr()/2) + 1;
							}else{
								selected_page = diapoPage.getPageNr();
							}
							
							selectedPage = ((Page) target.getChildAt(selected_page));
							
							
							// zoomTo reads the selected page's position as the starting point of
							// the animation, so copying the thumbnail's position here makes the
							// page grow from where the thumbnail was drawn.
							selectedPage.setXPos("" + (int) diapoPage.getXPos());
							selectedPage.setYPos("" + (int) diapoPage.getYPos());
						}else{
							// Outside the favourites list the thumbnail's page number is used
							// directly as the child index, with no landscape spread mapping.
							selectedPage = ((Page) target.getChildAt(diapoPage.getPageNr()));
						}
						// The first thumbnail that contains the point wins; if none does,
						// selectedPage keeps its previous value, and while it is null nothing
						// below runs.
						break;
					}
				}
				
			}else{
				selectedPage = ((Page) target.getChildAt(current_page));
			}
			
			if (selectedPage != null) {
				// Hides the soft keyboard, which may still be open from a search field in the
				// grid.
				InputMethodManager imm = (InputMethodManager) ((Activity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			         
				// The mainframe is looked up by its scoping id, and focus goes to its parent so
				// that no text field keeps focus.
				FrameLayout mainframe =  (FrameLayout) ScopingManager.getInstance().getObjectById("mainframe").getParent();
				mainframe.requestFocus();
				
				// In the favourites list, reopening the page that was already current makes it
				// visible again.
				if(target.getIsInFavoritesList() && current_page == selectedPage.getPageNr()){
					currentPage.setVisibility(ViewGroup.VISIBLE);
				} 
						
				if(current_page != selectedPage.getPageNr()){		
						
					// The current page's three layer images are released and its overlay children
					// dropped, unless the selected page is its direct neighbour and so still needs
					// it nearby.
					if(!((current_page + 1 == selectedPage.getPageNr()) || (current_page - 1 == selectedPage.getPageNr()))){
						((ImageView)((NormalPage)currentPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((NormalPage)currentPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
						((ImageView)((ZoomPage)currentPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((ZoomPage)currentPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
						((ImageView)((DiaporamaPage)currentPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((DiaporamaPage)currentPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
						// In landscape, page 0 is drawn by a separate page0 view, so its image has
						// to be released as well.
						if (current_page == 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
							((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
							((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
						}
						// Children 0 to 2 are the normal, zoom and diaporama layers and are kept;
						// the overlays from index 3 up are removed from the end, so lower indices
						// stay valid while removing.
						int count = currentPage.getChildCount();
						for (int i = count - 1 ; i >= 3 ; i--){
							currentPage.getChildAt(i).clearAnimation();
							currentPage.removeViewAt(i);
						}
					}
					
					// The page before the current one is released unless it is the page being
					// opened.
					if(current_page > 0 && !(current_page - 1 == selectedPage.getPageNr())){
						Page prevPage = (Page) target.getPages().get(current_page -1);
						((ImageView)((NormalPage)prevPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((NormalPage)prevPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
						((ImageView)((ZoomPage)prevPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((ZoomPage)prevPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
						((ImageView)((DiaporamaPage)prevPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((DiaporamaPage)prevPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
						if (prevPage.getPageNr() == 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
							((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageBitmap(null);
							((ImageView)((Page0)ScopingManager.getInstance().getObjectById("page0")).getChildAt(0)).setImageDrawable(null);
						}
						count = prevPage.getChildCount();
						for (int i = count - 1 ; i >= 3 ; i--){
							prevPage.getChildAt(i).clearAnimation();
							prevPage.removeViewAt(i);
						}
					}
					
					// The page after the current one is released unless it is the page being
					// opened; the size check keeps the index inside the page list.
					if((current_page < target.getPages().size()-1 && !(current_page + 1 == selectedPage.getPageNr()))){
						Page nextPage = (Page) target.getPages().get(current_page + 1);
						((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((NormalPage)nextPage.getChildAt(0)).getChildAt(0)).setImageDrawable(null);
						((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((ZoomPage)nextPage.getChildAt(1)).getChildAt(0)).setImageDrawable(null);
						((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageBitmap(null);
						((ImageView)((DiaporamaPage)nextPage.getChildAt(2)).getChildAt(0)).setImageDrawable(null);
						count = nextPage.getChildCount();
						for (int i = count - 1 ; i >= 3 ; i--){
							nextPage.getChildAt(i).clearAnimation();
							nextPage.removeViewAt(i);
						}
					}
				}
				
				// First pass: it stores the target folder, the selected page and a
				// download-only-this-page flag in the params, then hands the params to the
				// fileManager actions.
				if(paramsObject.get("first_time") == null){
					File folder = new File(target.getContext().getExternalFilesDir(null) + "/" +  target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();
					paramsObject.put("fromGoBackFromDiapoPage", "true");
					paramsObject.put("path", folder.getPath());
					paramsObject.put("current_page", "" + selectedPage.getPageNr());
					paramsObject.put("dwndOnlyCurrentPage", "true");
					
					Method method = null;
					
					try {
						// end() is looked up by name through reflection, so renaming or changing
						// its signature breaks the callback without a compile error; on failure
						// the queue gets a null method.
						method = GoBackFromDiapoPageAction.class.getDeclaredMethod("end");
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					
					// The queue calls end on this action once every queued fileManager action has
					// finished, and startQueue must come after all of them have been added.
					QueueHandler mainQue = QueueHandler.addQueue(null,false,method,this,false);
					
					for (AbstractAction abstractAction : ActionManager.getInstance().getAction("fileManager", null,(AbstractContainer) getInitiatorObject(), target.getInternalId(),"fileManager", false, paramsObject)) {
						mainQue.addItemToQueue(abstractAction);						
					}
					
					mainQue.startQueue();
						
				}else{
					// Second pass: it sends an analytics click event for opening a page from the
					// diaporama, then prepares the zoom.
					EasyTracker easyTracker = EasyTracker.getInstance(target.getContext());
					easyTracker.send(MapBuilder.createEvent("obrano.maisondumonde.catalog.CatalogActivity",  // Event category
							"click", // Event action
							"Number of Pages launched from Diaporama", // Event label
							11L).build());
					// mSuppMatrix belongs to the zoom layer and matrix is the image view's matrix;
					// postScale and postTranslate change both, and getScale reads mSuppMatrix.
					mSuppMatrix = ((ZoomPage)selectedPage.getChildAt(1)).getSuppMatrix();
					iv =  (ImageView) ((ZoomPage)selectedPage.getChildAt(1)).getChildAt(0);
					matrix =  iv.getImageMatrix();
					
					((NormalPage)selectedPage.getChildAt(0)).setActionString("id:normalPageActions");
					((ZoomPage)selectedPage.getChildAt(1)).setActionString("id:zoomPageActions");
					
					// Target's children are the pages followed by the pagers, so indices from
					// pages.size() to pages.size()+pagers.size()-1 are the pagers, which are
					// hidden here.
					for(int i = target.getPages().size() + target.getPagers().size() - 1;i >= target.getPages().size(); i--){
						target.getChildAt(i).setVisibility(View.GONE);
					}
					
					// Only the zoom layer stays visible, because the scale animation is drawn by
					// its image view.
					selectedPage.getChildAt(2).setVisibility(View.GONE);
					selectedPage.getChildAt(1).setVisibility(View.VISIBLE);
					selectedPage.getChildAt(0).setVisibility(View.GONE);
					if(target.getIsInFavoritesList()){
						// The favourites list is read from a serialized file in the app's private
						// storage; if it is missing or unreadable the list stays empty and
						// nr_max_pg becomes 0.
						String filename = "favoritesItem.ser";
						List<Integer> favoritesList = new Vector<Integer>(0);
						
						FileInputStream fis = null;
						ObjectInputStream in;
						try {
							fis = target.getContext().openFileInput(filename);
							in = new ObjectInputStream(fis);
							favoritesList = (List<Integer>) in.readObject();
							in.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (ClassNotFoundException ex) {
							ex.printStackTrace();
						}finally{
							if(fis != null){
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						
						diapoWidth = diaporamaWidthScaled;
						diapoHeight = diaporamaHeightScaled;
						// Column count, rounded down to an even number: a width of 1280 with
						// 200-pixel cells gives 6, and 1000/200 = 5 becomes 4.
						nr_max_pg_axaX = (int) target.getObjectWidth()/diapoWidth;
						
						if(nr_max_pg_axaX % 2 == 1)
							--nr_max_pg_axaX;
									
						// At least 4 columns: with a width of 600 and cells of 200 by 300, 3 drops
						// to 2, so the cell shrinks to 150 wide and 300*150/200 = 225 high.
						if(nr_max_pg_axaX < 4){
							nr_max_pg_axaX = 4;
							int auxDiapoWidth = diapoWidth;
							diapoWidth = (int) target.getObjectWidth()/nr_max_pg_axaX;
							diapoHeight = (diapoWidth*diapoHeight)/auxDiapoWidth;
						}
						
						nr_max_pg_axaY = (int) target.getObjectHeight()/diapoHeight;
									
						// At least 2 rows: the cell height becomes half the target height, the
						// width is scaled to match, and the columns are counted again and rounded
						// down to even.
						if(nr_max_pg_axaY < 2){
							nr_max_pg_axaY = 2;
							int auxDiapoHeight = diapoHeight;
							diapoHeight = (int) target.getObjectHeight()/nr_max_pg_axaY;
							diapoWidth = (diapoHeight*diapoWidth)/auxDiapoHeight;
							nr_max_pg_axaX = (int) target.getObjectWidth()/diapoWidth;
							
							if(nr_max_pg_axaX % 2 == 1)
								--nr_max_pg_axaX;
						}
						
						// Number of thumbnails shown, capped by the number of favourites.
						nr_max_pg = nr_max_pg_axaX*nr_max_pg_axaY;
						
						if(nr_max_pg > favoritesList.size()){
							nr_max_pg = favoritesList.size();
						}
						
					}else{
						if(target.getOrientation()==Configuration.ORIENTATION_LANDSCAPE){
							// In landscape each thumbnail is a two-page spread, so the width
							// is doubled and at least 2 columns are required.
							diapoWidth = diaporamaWidthScaled* 2;
							diapoHeight = diaporamaHeightScaled;
							
							nr_max_pg_axaX = (int) target.getObjectWidth()/diapoWidth;
							
							if(nr_max_pg_axaX % 2 == 1)
								--nr_max_pg_axaX;
							
							// Below 2 columns the spread width becomes half the target width and
							// the height is scaled by the same ratio; the column count itself is
							// not updated.
							if(nr_max_pg_axaX < 2){
								int auxDiapoWidth = diapoWidth;
								diapoWidth = (int) target.getObjectWidth()/2;
								diapoHeight = (diapoWidth*diapoHeight)/auxDiapoWidth;
							}
						}else{
							diapoWidth = diaporamaWidthScaled;
							diapoHeight = diaporamaHeightScaled;
							nr_max_pg_axaX = (int) target.getObjectWidth()/diapoWidth;
							
							if(nr_max_pg_axaX % 2 == 1)
								--nr_max_pg_axaX;
									
							// In portrait at least 4 cells fit across: the width becomes a quarter
							// of the target width and the height keeps the cell's aspect ratio.
							if(nr_max_pg_axaX < 4){
								int auxDiapoWidth = diapoWidth;
								diapoWidth = (int) target.getObjectWidth()/4;
								diapoHeight = (diapoWidth*diapoHeight)/auxDiapoWidth;
							}
						}
						
						nr_max_pg_axaY = (int) target.getObjectHeight()/diapoHeight;
						
						// At least 2 rows: the cell height becomes half the target height and the
						// width is scaled to match.
						if(nr_max_pg_axaY < 2){
							nr_max_pg_axaY = 2;
							int auxDiapoHeight = diapoHeight;
							diapoHeight = (int) target.getObjectHeight()/nr_max_pg_axaY;
							diapoWidth = (diapoHeight*diapoWidth)/auxDiapoHeight;
						}
					}

					// Fits the thumbnail by height first: a 150 by 225 cell with a margin of 10
					// gives a height of 205 and a width of 205*150/225 = 136; only if that is
					// wider than the cell is it fitted by width instead.
					finDiapoHeight = diapoHeight - (target.getCatalogInfo().getMarginDiapo() * 2);
					finDiapoWidth = (finDiapoHeight * diapoWidth)/diapoHeight; 
					
					if(finDiapoWidth > diapoWidth){
						finDiapoWidth = diapoWidth - (target.getCatalogInfo().getMarginDiapo() * 2);
						finDiapoHeight = (finDiapoWidth * diapoHeight)/diapoWidth; 
					}
					
					selectedPage.setObjectSize("100%", "100%");
					// Full-page fit by height: a parent height of 800 with a top margin of 20
					// gives 760, and a 600 by 800 page gives 760*600/800 = 570; if that is wider
					// than the parent, the page is fitted to the parent width minus the side
					// margins.
					finHeight = (int) (selectedPage.getParentHeight() - (target.getCatalogInfo().getMarginTop() * 2));
					finWidth = (int) (finHeight * selectedPage.getObjectWidth()/selectedPage.getObjectHeight());
					
					if(finWidth > (int)selectedPage.getParentWidth()){
						finWidth = (int) (selectedPage.getParentWidth() - (target.getCatalogInfo().getMarginLeft() * 2));
						finHeight = (int)(((finWidth * selectedPage.getObjectHeight())/selectedPage.getObjectWidth() ));
					}

					selectedPage.setObjectSize("" + finWidth, "" + finHeight);
					
					// Ratio of the thumbnail to the full page, for example 136/570 ≈ 0.24; the
					// page is first shrunk to this size so that it matches the thumbnail.
					targetScale = ((float)finDiapoWidth/(float)finWidth);

					// Centres the final page in its parent; zoomTo animates the page from its
					// current position to here.
					finXPos = (int) ((selectedPage.getParentWidth() - finWidth)/2.0F);
					finYPos = (int) ((selectedPage.getParentHeight() - finHeight)/2.0F);
					
					((ZoomPage)selectedPage.getChildAt(1)).setXPos("" + 0);
					((ZoomPage)selectedPage.getChildAt(1)).setYPos("" + 0);
					
					// The zoom layer and its image are placed at the origin with the final size,
					// so the matrix scaling below is what makes the page look small.
					selectedPage.getChildAt(1).layout(0, 0, 0 + finWidth, 0 + finHeight);
					((ZoomPage)selectedPage.getChildAt(1)).layout(0, 0, 0 + finWidth, 0 + finHeight);
					((ZoomPage)selectedPage.getChildAt(1)).getChildAt(0).layout(0, 0, 0 + finWidth, 0 + finHeight);
					
					// The diaporama layer of every page is hidden before the zoom so that no
					// thumbnail image shows over it.
					for(int j=0;j<target.getPages().size();j++){
						((Page)target.getPages().get(j)).getChildAt(2).setVisibility(View.GONE);
					}
					
					// Scales the image to thumbnail size right away, with no animation; zoomTo
					// works relative to the matrix's current scale, so it lands on targetScale
					// whatever the starting scale was.
					noVisibleZoomTo(targetScale,0);
					
					// The animation's end scale makes the image as wide as the final page inside
					// the image view.
					targetScale = (float)finWidth / (float)iv.getWidth();
					
					selectedPage.setCurrentScaleFactor(targetScale);
					
					// A normal return animates for 500 ms and setPages is posted for after it;
					// when the parameters point to the favourites list or the diaporama, the scale
					// jumps at once and the layout runs straight away.
					if(paramsObject.get("toFavoritesList") == null && paramsObject.get("toDiapo") == null){
						zoomTo(targetScale, 500);
					}else{
						zoomTo(targetScale, 0 ,0);
						setPages();
					}
									
				}
			}
	}

	/**
	 * Queue callback found through reflection in startAction; it ends the action after the
	 * downloads.
	 */
	public void end(){
		endAndClearAction();
	}
	
    /**
     * Final layout step after the zoom; it clears the diaporama and favourites modes, places all
     * pages in a row and ends the action.
     */
    public void setPages(){	
    	// The mapped bitmap rectangle gives the offset of the drawn image inside the zoom view,
    	// and the overlays are laid out relative to that offset.
    	RectF rect = getBitmapRect();
    	
		float left = rect.left;
		float top = rect.top;
		
		// Overlays of the selected page are placed over the image and hidden here, then shown
		// again in the loop over all pages below.
		for(int i=3;i<selectedPage.getChildCount();i++){
			AbstractContainer child = (AbstractContainer) selectedPage.getChildAt(i);
			child.layout((int)(child.getXPos() + left), (int)(child.getYPos() + top), (int)(child.getXPos() + left) + (int)child.getObjectWidth()  , ((int)(child.getYPos()+top))+(int)child.getObjectHeight());
			child.clearAnimation();
			child.setVisibility(View.GONE);
		}
		
		selectedPage.setObjectSize("" + finWidth, "" + finHeight);
		((NormalPage)selectedPage.getChildAt(0)).setParentSize((int)selectedPage.getObjectWidth(), (int)selectedPage.getObjectHeight());
		((ZoomPage)selectedPage.getChildAt(1)).setParentSize((int)selectedPage.getObjectWidth(), (int)selectedPage.getObjectHeight());
		
		((NormalPage)selectedPage.getChildAt(0)).setObjectSize("100%", "100%");
		((NormalPage)selectedPage.getChildAt(0)).layout(0,0,0+finWidth,0+finHeight);
		((NormalPage)selectedPage.getChildAt(0)).getChildAt(0).layout(0,0, 0+finWidth,0+finHeight);
		
		((ZoomPage)selectedPage.getChildAt(1)).setObjectSize("100%", "100%");
		((ZoomPage)selectedPage.getChildAt(1)).layout(0,0, 0 + finWidth, 0 + finHeight);
		((ZoomPage)selectedPage.getChildAt(1)).getChildAt(0).layout(0,0, 0 + finWidth, 0 + finHeight);
				
		// The catalog leaves diaporama mode and favourites-list mode, since a single page is now
		// shown.
		if(target.getIsInDiapoMode()){
			target.setIsInDiapoMode(false);
		}
		
		if(target.getIsInFavoritesList()){
			target.setIsInFavoritesList(false);
		}

		for(int j=0;j<target.getPages().size();j++){
			// Pages are only resized to the final size when the catalog has an id.
			if(target.getCatalogId() != null){
				((Page)target.getPages().get(j)).setObjectSize("" + finWidth, "" + finHeight);
			}
			// Overlays from index 3 up are shown again; when animated hotspots are turned on, each
			// HotspotObject gets the endless fade-in animation.
			count = ((Page)target.getPages().get(j)).getChildCount();
			
			for(int i=3;i<count;i++){
				
				AbstractContainer child = (AbstractContainer) ((Page)target.getPages().get(j)).getChildAt(i);
				child.setVisibility(View.VISIBLE);
			
				if(target.getCatalogInfo().getAnimHotspots().equals("true") && ((child instanceof HotspotObject))){
					Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite); 
					child.startAnimation(myFadeInAnimation);
				}
			}

			((NormalPage)((Page)target.getPages().get(j)).getChildAt(0)).setParentSize((int)((Page)target.getPages().get(j)).getObjectWidth(), (int)((Page)target.getPages().get(j)).getObjectHeight());
			((ZoomPage)((Page)target.getPages().get(j)).getChildAt(1)).setParentSize((int)((Page)target.getPages().get(j)).getObjectWidth(), (int)((Page)target.getPages().get(j)).getObjectHeight());
			
			// Pages are placed one target width apart around the selected page and centred in
			// their parent: with page 5 selected, page 7, a width of 1280 and a page width of 570
			// give 2*1280 + 355 = 2915.
			int pageOffset = ((Page)target.getPages().get(j)).getPageNr() - selectedPage.getPageNr();
			int newXPos = (int) target.getObjectWidth() * pageOffset + (int)((((Page)target.getPages().get(j)).getParentWidth() - ((Page)target.getPages().get(j)).getObjectWidth() )/2);
			 			
			int newYPos = (int)((((Page)target.getPages().get(j)).getParentHeight() - ((Page)target.getPages().get(j)).getObjectHeight() )/2);
			((Page)target.getPages().get(j)).setXPos("" + newXPos );
			((Page)target.getPages().get(j)).setYPos("" + newYPos );
			
			((Page)target.getPages().get(j)).layout((int)((Page)target.getPages().get(j)).getXPos(),(int)((Page)target.getPages().get(j)).getYPos(),(int)((Page)target.getPages().get(j)).getXPos() + finWidth,(int)((Page)target.getPages().get(j)).getYPos() + finHeight);
			
			//reset all values
			((NormalPage)((Page)target.getPages().get(j)).getChildAt(0)).setObjectSize("100%", "100%");
			((NormalPage)((Page)target.getPages().get(j)).getChildAt(0)).layout(0,0,0+finWidth,0+finHeight);
			((NormalPage)((Page)target.getPages().get(j)).getChildAt(0)).getChildAt(0).layout(0,0, (int) ((NormalPage)((Page)target.getPages().get(j)).getChildAt(0)).getObjectWidth() ,0+finHeight);
			
			((ZoomPage)((Page)target.getPages().get(j)).getChildAt(1)).setObjectSize("100%", "100%");
			((ZoomPage)((Page)target.getPages().get(j)).getChildAt(1)).layout(0,0,0+finWidth,0+finHeight);
			((ZoomPage)((Page)target.getPages().get(j)).getChildAt(1)).getChildAt(0).layout(0,0, (int) ((ZoomPage)((Page)target.getPages().get(j)).getChildAt(1)).getObjectWidth() ,0+finHeight);
			
			((Page)target.getPages().get(j)).getChildAt(2).setVisibility(View.GONE);
			((Page)target.getPages().get(j)).getChildAt(1).setVisibility(View.GONE);
			((Page)target.getPages().get(j)).getChildAt(0).setVisibility(View.VISIBLE);
			((DiaporamaPage)((Page)target.getPages().get(j)).getChildAt(2)).setXPos("" + 0 );
			((DiaporamaPage)((Page)target.getPages().get(j)).getChildAt(2)).setYPos("" + 0 );
			
		}
		
		// When the action leads on to a go-to-page step, the current page is left for that step to
		// set.
		if(paramsObject.get("toGoToPage") == null){
			target.setCurrentPage(selectedPage.getPageNr());
		}

		// The catalog's download-all setting is passed on only for a plain return to a page; any
		// follow-up action (summary, 3D, go-to-page, favourites, search, diaporama) checks just
		// the current page with "n".
		if("y".equals(target.getCatalogInfo().getDwndAll()) && paramsObject.get("toSummary") == null && paramsObject.get("to3DMode") == null && paramsObject.get("toGoToPage") == null && 
				(paramsObject.get("toFavoritesList") == null) && (paramsObject.get("toSearch") == null) && (paramsObject.get("toDiapo") == null)){
            File folder  = new File(target.getContext().getExternalFilesDir(null) + "/" +  target.getCatalogInfo().getCatalogDesc());
		    folder.mkdirs();
		    FileManager.verifyCurrentPage(folder.getPath(), selectedPage.getPageNr(), target.getCatalogInfo().getDwndAll());
		}else{
			File folder  = new File(target.getContext().getExternalFilesDir(null) + "/" +  target.getCatalogInfo().getCatalogDesc());
			folder.mkdirs();
			FileManager.verifyCurrentPage(folder.getPath(), selectedPage.getPageNr(), "n");
		}

		// Ends this action; in the animated path this runs from the Runnable posted by zoomTo.
		endAndClearAction();
    }
    
    /**
     * Animated zoom around the origin (0,0).
     */
    public void zoomTo(float scale,float durationMs) {
          zoomTo(scale, 0,0, durationMs);
    }
    
    /**
     * Zooms around the origin with no animation; the duration is ignored.
     */
    public void noVisibleZoomTo(float scale,float durationMs) {
        noVisibleZoomTo(scale, 0,0, durationMs);
  }
    
    /**
     * Applies the scale straight away, with no tween and no layout change.
     */
    protected void noVisibleZoomTo(float scale, float focalX,float focalY,float durationMs) {
    	zoomTo(scale, focalX, focalY);
  }
    
    /**
     * Animates the scale with an eased tween and, on the same ticks, moves the selected page from
     * its stored position to finXPos/finYPos and the current page's zoom layer to the origin.
     */
    protected void zoomTo(final float scale, final float focalX,final float focalY,final float durationMs) {
          
          // The start scale is read once, so every tick eases from the same starting value to the
          // target scale.
          final float oldScale = getScale();
          
          selectedPage.setObjectSize("" + finWidth, "" + finHeight);
          
          final int selectedPageInitialXPos = (int)selectedPage.getXPos();
          final int selectedPageInitialYPos = (int)selectedPage.getYPos();
          
          // The moved zoom layer is the current page's and not the selected page's; when they
          // differ, the current page's layer is still animated back to the origin.
          final int zoomPageInitialXPos = (int)((ZoomPage)currentPage.getChildAt(1)).getXPos();
          final int zoomPageInitialYPos = (int)((ZoomPage)currentPage.getChildAt(1)).getYPos();
          
          final int zoomWidth = (int) selectedPage.getObjectWidth();
          final int zoomHeight = (int) selectedPage.getObjectHeight();
          
          finZoomXPos = 0;
          finZoomYPos = 0;
          
          Tween tween = new Tween(new Tween.TweenCallback() {
              public void onTick(float time, long duration) {
            		  // The eased change in scale for this moment; adding it to oldScale gives the
            		  // absolute scale that this tick should show.
            		  float deltaScale = Tween.regularEaseOut(time, 0, (scale - oldScale), duration);
            		  final float target = oldScale + deltaScale;
 				   
            		  final int xMovement = (int) Tween.regularEaseOut(time, 0, (finXPos - selectedPageInitialXPos), duration);
            		  final int yMovement = (int) Tween.regularEaseOut(time, 0, (finYPos - selectedPageInitialYPos), duration);
            		  
            		  // The page keeps its final size during the move; only its position is eased.
            		  selectedPage.layout(selectedPageInitialXPos + xMovement, selectedPageInitialYPos + yMovement, 
      							   	  (selectedPageInitialXPos + xMovement) + finWidth  , (selectedPageInitialYPos + yMovement)+finHeight);
 				  
            		  final int xZoomMovement = (int) Tween.regularEaseOut(time, 0, (finZoomXPos - zoomPageInitialXPos), duration);
            		  final int yZoomMovement = (int) Tween.regularEaseOut(time, 0, (finZoomYPos - zoomPageInitialYPos), duration);
            		  
            		  ((ZoomPage)currentPage.getChildAt(1)).layout(zoomPageInitialXPos + xZoomMovement, zoomPageInitialYPos + yZoomMovement,
            					   zoomPageInitialXPos + xZoomMovement + zoomWidth, zoomPageInitialYPos + yZoomMovement + zoomHeight);
            								
            		  int zoomXPos = zoomPageInitialXPos+xZoomMovement;
 				   	  // The three-argument zoomTo scales relative to the matrix's current scale,
 				   	  // so each tick sets the absolute eased scale and rounding errors from
 				   	  // earlier ticks do not add up. The local name target shadows the catalog
 				   	  // field here.
 				   	  zoomTo(target, focalX, focalY);
              }

              // Saves the final positions, so later layout passes and the next zoom start from
              // where the animation ended.
              public void onFinished() {
            	selectedPage.setXPos("" + finXPos);
            	selectedPage.setYPos("" + finYPos);
            	
            	((ZoomPage)currentPage.getChildAt(1)).setXPos("" + finZoomXPos);
            	((ZoomPage)currentPage.getChildAt(1)).setYPos("" + finZoomYPos);
              }

          });
          tween.start((int) durationMs);
          
          
          // lay the pages out once the animation has ended
          selectedPage.postDelayed(new Runnable() {
              public void run() {
            	   setPages();
              }
          }, (int) durationMs + 50);
    }

    /**
     * Turns an absolute scale into a relative one: at a current scale of 0.5, asking for 0.8
     * applies a factor of 1.6.
     */
    protected void zoomTo(float scale, float focalX, float focalY) {
        float oldScale = getScale();
        float deltaScale = scale / oldScale;
        
          postScale(deltaScale, focalX, focalY);
    }

    
    /**
     * The translation is applied only when it is not zero, which saves an image redraw.
     */
    protected void center(boolean horizontal, boolean vertical) {
        RectF rect = getCenter(horizontal, vertical);
        
          if (rect.left != 0 || rect.top != 0) {
                postTranslate(rect.left, rect.top);
          }
        
    }

    /**
     * Works out the translation that centres the mapped bitmap on each requested axis and returns
     * it in the left and top of a RectF.
     */
    protected RectF getCenter(boolean horizontal, boolean vertical) {
        RectF rect = getBitmapRect();
        float deltaX = 0, deltaY = 0;
        float height = rect.height();
        float width = rect.width();

        if (vertical) {
              // Center if smaller than the view, otherwise close any gap at the edges
              int viewHeight = iv.getHeight();
              // Smaller than the view: centre it; with a view height of 800, an image height of
              // 600 and a top of 50, deltaY = 100 - 50 = 50. Larger than the view: close any gap
              // at the top or bottom edge.
              if (height < viewHeight) {
                    deltaY = (viewHeight - height) / 2 - rect.top;
              } else if (rect.top > 0) {
                    deltaY = -rect.top;
              } else if (rect.bottom < viewHeight) {
                    deltaY = viewHeight - rect.bottom;
              }
        }

        if (horizontal) {
              int viewWidth = iv.getWidth();
              // Same rule across: centre a narrower image, or pull the image back to close a gap
              // at the left or right edge.
              if (width < viewWidth) {
                    deltaX = (viewWidth - width) / 2 - rect.left;
              } else if (rect.left > 0) {
                    deltaX = -rect.left;
              } else if (rect.right < viewWidth) {
                    deltaX = viewWidth - rect.right;
              }
        }
        // Only left and top carry meaning here; right and bottom are 0.
        return new RectF(deltaX, deltaY, 0, 0);
    }

    /**
     * Both the support matrix and the image matrix are moved, so getScale and what is drawn stay
     * in step, and the image view is then redrawn.
     */
    protected void postTranslate(float deltaX, float deltaY) {
          mSuppMatrix.postTranslate(deltaX, deltaY);
          matrix.postTranslate(deltaX, deltaY);
          iv.setImageMatrix(matrix);
    	  iv.invalidate();
    }

    /**
     * Maps the drawable's own bounds through the image matrix to get where the bitmap is drawn
     * inside the view.
     */
    protected RectF getBitmapRect() {
        RectF rect = null;
        Matrix m = matrix;
        rect = new RectF(0,0,
				iv.getDrawable().getIntrinsicWidth(), iv.getDrawable()
						.getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    /**
     * Scales both matrices around (centerX, centerY) so that the scale read by getScale stays in
     * step with what is drawn.
     */
    protected void postScale(float scale, float centerX, float centerY) {
          mSuppMatrix.postScale(scale, scale, centerX, centerY);
          matrix.postScale(scale, scale, centerX, centerY);
          iv.setImageMatrix(matrix);
    	  iv.invalidate();
    }
    
    /**
     * Returns the current scale value
     *
     * @param matrix
     *          - The matrix to check against
     * @return float - current scale value
     */
    protected float getScale(Matrix matrix) {
          // Reads only the horizontal scale entry, which equals the scale as long as the matrix
          // has no rotation or skew.
          return getValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * Helper method that 'unpacks' a Matrix and returns the required value
     *
     * @param matrix
     *          - Matrix to unpack
     * @param whichValue
     *          - Which value from Matrix.M* to return
     * @return float - returned value
     */
    protected float getValue(Matrix matrix, int whichValue) {
          // Copies all nine matrix values into the shared buffer and returns the requested one.
          matrix.getValues(mMatrixValues);
          return mMatrixValues[whichValue];
    }

    /**
     * Get the current scale value
     *
     * @return float - current scale value
     */
    public float getScale() {
          // The scale comes from the zoom layer's support matrix and not from the image view's
          // matrix.
          return getScale(mSuppMatrix);
    }

	/**
	 * Cleanup after the action ends: it shows the current page again and drops all pager views and
	 * their images.
	 */
	@Override
	protected void endAction() {
		currentPage.setVisibility(View.VISIBLE);
		
		// The images of each thumbnail in every pager are released before the pager's views are
		// removed.
		for(int i=0;i<target.getPagers().size();i++){
			for(int j=0;j<((DiaporamaPager) target.getPagers().get(i)).getNrDiapoPages();j++){
				((ImageView)((DiaporamaPage) ((DiaporamaPager) target.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageBitmap(null);
				((ImageView)((DiaporamaPage) ((DiaporamaPager) target.getPagers().get(i)).getChildAt(j)).getChildAt(0)).setImageDrawable(null);
			}
			((DiaporamaPager) target.getPagers().get(i)).removeAllViews();
		}
		
		// Pager views come after the pages in target's children and in items; they are removed
		// from the highest index down so that each remaining index stays valid.
		for(int i = target.getPages().size() + target.getPagers().size() - 1;i >= target.getPages().size(); i--){
			target.removeViewAt(i);
			target.items.remove(i);
		}
		
		// An empty pager list keeps later index sums over pages plus pagers in line with the views
		// that are left.
		target.setPagers(new Vector<>(0));
	}

}
