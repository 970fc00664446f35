/*
 * Opens the favorites grid for a Catalog, or first leaves the mode it is in. When the catalog is
 * zoomed, in 3D, in the summary, in search, in the diaporama or already in the favorites list,
 * startAction builds one QueueHandler from ActionManager actions and starts it. In the zoom, 3D,
 * summary and diaporama cases a goToFavoritesList action is added at the end. Otherwise
 * startAction reads the saved page numbers of the favorites, sorts them and calls
 * loadFavoritesPagers. That method lays the pages out as a grid over one or more DiaporamaPagers
 * and adds number labels. The flags the queued actions read are carried in the static paramsObject
 * map.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.Item;
import obrano.maisonsdumonde.catalog.objects.Page0;

public class GoToFavoritesListAction extends AbstractAction {

	private static final String TAG = "GoToFavoritesListAction";
	
	/**
	 * Static map shared by every instance of this action. A new gesture starts it afresh; the
	 * "toDiapo" and "toFavoritesList" flags put below stay set for the actions queued from it.
	 */
	public static Map<String, String> paramsObject = new HashMap<String, String>();
	
	Catalog target;
	
	List<Integer> favoritesList;
	
	public GoToFavoritesListAction(AbstractContainer caller,
			AbstractContainer initiator, Object target, Boolean confirmation,
			Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);

		// Clearing first when params is paramsObject itself would empty the map before putAll
		// copies from it, so every entry would be lost.
		if (params != paramsObject) paramsObject.clear();
		paramsObject.putAll(params);
	}

	@Override
	public void startAction() {

		// getTargetObject is cast to Catalog without a check, so the target given to this action
		// must be a Catalog.
		target = (Catalog) getTargetObject();

		// The mode checks run in this order and only the first true one acts, so a catalog flagged
		// as zoomed is treated as zoomed even if another flag is set too.
		if(target.getIsInZoomMode()){
			
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// Each getAction call may return several actions, and all of them are added to the
			// same queue in list order. All calls pass paramsObject, so the queued actions see the
			// flags put in this map.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("zoomPageEnd", null, null, target.getInternalId(), "zoomPageEnd", false, paramsObject);

			Iterator<AbstractAction> iterator = actions.iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			//puis on ouvre les favoris
			iterator = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}
			// Unlike the doNothing call, this one passes the initiator, so the queued
			// goToFavoritesList action keeps it.
			iterator = ActionManager.getInstance().getAction("goToFavoritesList", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToFavoritesList", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}			
			
			mainQue.startQueue();

		}
		else if(target.getIsIn3DMode()){

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// Put before the flip3D actions are built, so they are created with "toDiapo" already
			// present in paramsObject.
			paramsObject.put("toDiapo", "true");

			List<AbstractAction> actions = ActionManager.getInstance().getAction("flip3D", null, null, target.getInternalId(), "flip3D", false, paramsObject);
			Iterator<AbstractAction> iterator = actions.iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			iterator = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			//open favorites
			iterator = ActionManager.getInstance().getAction("goToFavoritesList", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToFavoritesList", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			mainQue.startQueue();
		}
		else if(target.getIsInSummary()){

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			paramsObject.put("toDiapo", "true");

			List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
			Iterator<AbstractAction> iterator = actions.iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			iterator = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			//open favorites
			iterator = ActionManager.getInstance().getAction("goToFavoritesList", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goToFavoritesList", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			mainQue.startQueue();
		}
		else if(target.getIsInSearch()){

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			paramsObject.put("toDiapo", "true");

			// For search only the way back is queued and no goToFavoritesList follows, so the
			// favorites grid does not open in the same step.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(), "goBackFromSearch", false, paramsObject);
			Iterator<AbstractAction> iterator = actions.iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			mainQue.startQueue();
		}
		else if(target.getIsInFavoritesList()){

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// When the list is already open, this action only queues goBackFromDiapoPage and adds
			// no new goToFavoritesList.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			Iterator<AbstractAction> iterator = actions.iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			mainQue.startQueue();		
			
		}
		else if(target.getIsInDiapoMode()){

			//on annule le telechargement d'image en cours
			if(FileManager.dwn_imageTask != null){
				// Cancels any running image download and clears the static handle so that other
				// code does not use the stopped task.
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			paramsObject.put("toFavoritesList", "true");

			// "toFavoritesList" is put before this call, so goBackFromDiapoPage is built with the
			// flag set. The goToFavoritesList queued after it gets a null initiator.
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(), "goBackFromDiapoPage", false, paramsObject);
			Iterator<AbstractAction> iterator = actions.iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			//open favorites
			iterator = ActionManager.getInstance().getAction("goToFavoritesList", null, null, target.getInternalId(), "goToFavoritesList", false, paramsObject).iterator();
			while(iterator.hasNext()){
				AbstractAction action = (AbstractAction) iterator.next();
				mainQue.addItemToQueue(action);
			}

			mainQue.startQueue();


		}
		else{
			
			String filename = "favoritesItem.ser";
			
			// The list starts empty, so a missing file or a failed read or cast leaves size 0 and
			// leads to the "no favorites" dialog.
			favoritesList = new Vector<Integer>(0);
			
			FileInputStream inputStream = null;
			ObjectInputStream objectInputStream;

			try {

				inputStream = target.getContext().openFileInput(filename);

				objectInputStream = new ObjectInputStream(inputStream);
				// The object read from "favoritesItem.ser" is cast to List<Integer> without a
				// check of its element type.
				favoritesList = (List<Integer>) objectInputStream.readObject();

				objectInputStream.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			finally
			{
				if (inputStream!=null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			// With nothing saved, only a dialog is shown: no view is hidden and
			// loadFavoritesPagers, which ends the action, is not called.
			if(favoritesList.size() == 0){

				AlertDialog.Builder builderW = new AlertDialog.Builder(target.getContext());
				builderW.setCancelable(true).setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builderW.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// The back key cancels the dialog, but onKey returns false, so the key
						// event is not marked as consumed.
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							dialog.cancel();
						}
						return false;
					}

				});
				builderW.setMessage(target.getContext().getResources().getString(R.string.no_favorites)).create().show();
				
				
			}
			else{
				
				//on cache page actuelle
				target.getCurrentPageObj().setVisibility(View.GONE);
				// The separate page0 view is hidden as well, but only on page 0 in landscape and
				// when the catalog info defines a page0.
				if(target.getCurrentPage() == 0 && target.getCatalogInfo().getPage0() != null && target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
					((Page0)ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
				}

				//hide favorite buttons
				((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
				((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);

				// Marks the mode before the grid is built, so a later startAction takes the
				// getIsInFavoritesList branch.
				target.setIsInFavoritesList(true);
				
				// Any running queue in FileManager or CatalogActivity is ended before the
				// favorites pagers are created.
				if(FileManager.mainQue != null)
					FileManager.mainQue.endQueue();
				
				if(CatalogActivity.queueDwndAll != null)
					CatalogActivity.queueDwndAll.endQueue();
				
				// Sorting fixes the order in which pages fill the grid: index k * nr_max_pg + i
				// below reads the k-th pager's i-th cell.
				Collections.sort(favoritesList, new IntegerComparator());


				//on genere la liste des pages
				loadFavoritesPagers();


			}



		}
		
		

	}

	/**
	 * Fits favoritesList into a grid of cells per screen and builds one DiaporamaPager per screen
	 * side by side. Thumbnails are loaded only for pagers near the current one, and labels are
	 * added to the first pagers. It ends the action when done. favoritesList must not be empty,
	 * since nr_max_pg would then be 0 and the division by it would throw.
	 */
	void loadFavoritesPagers() {
	
		
		//set how many pages will be displayed for a position of the main carrousel
	
		float catalogWidth = target.getObjectWidth();
		float catalogHeight = target.getObjectHeight();

		int catalogFavoritesSize = favoritesList.size();
		
		int auxDiapoWidth;
		int auxDiapoHeight;
		// getDiaporamaSize holds "width|height"; for example "200|260" gives a cell 200 wide and
		// 260 high.
		int diapoWidth = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		int diapoHeight = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		// The column count is rounded down to an even number; for example 1280 / 200 = 6 stays 6,
		// while 600 / 200 = 3 becomes 2.
		int nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
		if (nr_max_pg_axaX % 2 == 1)
			nr_max_pg_axaX -= 1;

		// Example: width 600 with a cell of 200x260 gives 2 columns, so it is forced to 4 columns.
		// The cell width becomes 600 / 4 = 150 and the height 150 * 260 / 200 = 195, keeping the
		// aspect ratio.
		if (nr_max_pg_axaX < 4) { // at least 4 pages per row
			nr_max_pg_axaX = 4;
			auxDiapoWidth = diapoWidth;
			diapoWidth = (int) catalogWidth / 4;
			diapoHeight = diapoWidth * diapoHeight / auxDiapoWidth;
		}

		// Example: height 800 with cells 260 high gives 3 rows; with those 6 columns a screen
		// holds 18 cells.
		int nr_max_pg_axaY = (int) catalogHeight / diapoHeight;

		// Example: height 300 with 195-high cells gives 1 row, so it is forced to 2. The cell
		// becomes 150 high and 150 * 150 / 195 = 115 wide, and the columns are counted again: 600
		// / 115 = 5, rounded down to 4.
		if (nr_max_pg_axaY < 2) { // at least 2 rows of pages
			nr_max_pg_axaY = 2;
			auxDiapoHeight = diapoHeight;
			diapoHeight = (int) catalogHeight / 2;
			diapoWidth = diapoHeight * diapoWidth / auxDiapoHeight;
			nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
			if (nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX -= 1;
		}
		int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;

		// With fewer favorites than cells, one pager holds them all; for example 5 favorites on an
		// 18-cell grid gives nr_max_pg 5 and one pager.
		if(nr_max_pg > catalogFavoritesSize)
			nr_max_pg = catalogFavoritesSize;
		
		// Ceiling division, for example 25 favorites with 18 cells gives 1 + 1 = 2 pagers.
		int nr_pagers = catalogFavoritesSize / nr_max_pg;
		if(catalogFavoritesSize % nr_max_pg != 0)
			nr_pagers += 1;
		
		int nr_max_current_pg = nr_max_pg;
	
		//creating pages
		int finHeight;
		int finWidth = 0;
		float xPos;
		float yPos;
		
		int current_pager = 1;
		// current_pager counts from 1 and the catalog's current pager from 0, so the first
		// favorites pager is made current.
		target.setCurrentPager(current_pager - 1);

		for(int k = 0; k < nr_pagers; k++){
			
			//creating pager
			if(k == nr_pagers - 1 && k > 0)
				nr_max_current_pg = favoritesList.size() - (nr_pagers - 1) * nr_max_pg;
			
			// Before this, only the last pager of several gets fewer pages: in the 25/18 example
			// the second pager holds 25 - 18 = 7. Each pager fills the whole catalog area, and
			// pager k is placed at x = k * catalogWidth.
			DiaporamaPager favoritesPager = new DiaporamaPager(target.getContext());
			favoritesPager.setObjectSize(""+(int)catalogWidth, ""+(int)catalogHeight);
			favoritesPager.setParentSize((int)catalogWidth, (int)catalogHeight);
			favoritesPager.setXPos(""+(int)((k+current_pager-1)*catalogWidth));
			favoritesPager.setYPos("0");
			favoritesPager.layout((int)favoritesPager.getXPos(), 0, (int)favoritesPager.getXPos() +(int)favoritesPager.getObjectWidth(), (int)favoritesPager.getObjectHeight());
			
			
			target.getPagers().add(favoritesPager);
			target.addChildWithParentDim(favoritesPager, catalogWidth, catalogHeight);
			
			//adding the diaporama pages
			for(int i = 0; i < nr_max_current_pg ; i++)
			{				
				
				DiaporamaPage diapoPage = new DiaporamaPage(target.getContext());
	
				diapoPage.setParentSize((int)catalogWidth, (int)catalogHeight);
				// Pages fill pager k from index k * nr_max_pg in the sorted list, for example the
				// second pager starts at index 18.
				diapoPage.setPageNr(favoritesList.get(k * nr_max_pg + i));
				
				// Because i stays below nr_max_pg, which is at most columns * rows, the modulo
				// leaves the row unchanged: i = 7 with 6 columns is row 1.
				int row = (i / nr_max_pg_axaX) % nr_max_pg_axaY;
				// The margins centre the whole grid in the catalog area; for example (1280 - 6 *
				// 200) / 2 = 40.
				int leftMargin = ((int) catalogWidth - nr_max_pg_axaX * diapoWidth) / 2;
				int topMargin = ((int) catalogHeight - nr_max_pg_axaY * diapoHeight) / 2;
				// The page first fills the cell height less a margin at top and bottom, and its
				// width is scaled to keep the cell's aspect ratio.
				finHeight = diapoHeight - target.getCatalogInfo().getMarginDiapo() * 2;
				finWidth = finHeight * diapoWidth / diapoHeight;
				
				// If that width is wider than the cell, the page is fitted by width instead, again
				// less a margin on each side.
				if (finWidth > diapoWidth) { // margin taken when the page is taller
					finWidth = diapoWidth - target.getCatalogInfo().getMarginDiapo() * 2;
					finHeight = finWidth * diapoHeight / diapoWidth;
				} 
				// Each page is centred in its cell: column i % columns, plus the grid margin and
				// half the space left over in the cell.
				int auxXPos = i % nr_max_pg_axaX * diapoWidth + leftMargin + (diapoWidth - finWidth)/2;
				int auxYPos = row * diapoHeight + topMargin + (diapoHeight - finHeight)/2;
				
				diapoPage.setXPos(auxXPos +"");
				diapoPage.setYPos(auxYPos +"");
				xPos = auxXPos;
				yPos = auxYPos;
				diapoPage.setObjectSize(finWidth+"", finHeight+"");
				diapoPage.layout((int)xPos, (int)yPos,
						(int)xPos + finWidth, (int)yPos + finHeight);
				
				ImageView image = new ImageView(target.getContext());
				image.layout(0, 0, finWidth, finHeight);
	
				//only load images for the pagers next to the current one
				if(k >= target.getCurrentPager() - 1 && k <= target.getCurrentPager() + 1){
					// Image files are named by page number plus one, as four digits; for example
					// page number 11 is read from "0012" plus the diaporama image extension.
					String formatedi = String.format(Locale.US, "%04d", diapoPage.getPageNr() + 1);
	
					File folder = new File(target.getContext().getExternalFilesDir(null) + "/" + target.getCatalogInfo().getCatalogDesc());
					folder.mkdirs();
	
					File fDiapo = new File(folder, formatedi + target.getCatalogInfo().getImgDiapoExtension()); //prepara la localitzacio de la imatge
					
					try {
						
						image.setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), fDiapo, 
								target.getApiLevel(), 
								target.getMemoryClass() ));
						
						CatalogActivity.bitmap = null;

					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
				diapoPage.addView(image);
	
				favoritesPager.addChildWithParentDim(diapoPage, catalogWidth, catalogHeight);
	
			}
			
			favoritesPager.setNrDiapoPages(favoritesPager.getChildCount());

		}


		//attach the diaporama pager actions to the current pager
		DiaporamaPager blockPager = ((DiaporamaPager)target.getChildAt(target.getPages().size() + current_pager - 1));
		// The first favorites pager is looked up among the catalog's children at index
		// getPages().size(), just after the catalog's pages, and gets the diaporama pager actions.
		blockPager.setActionString("id:diaporamaPagerActions");

		// With current_pager at 1, labels go on pager 1 and also on pager 2 when the pagers list
		// holds more than one.
		int start = current_pager;
		if(current_pager > 1)
			start -= 1;
		int end = current_pager;
		if(current_pager < target.getPagers().size())
			end += 1;
		
		//adding the page number
		for(int j = start; j <= end; j++)
		{
		
			int childCount = ((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getChildCount();
			
			for(int i = 0; i <= childCount-1 ; i++)
			{
				TextView txtView = new TextView(((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getContext());
				// finWidth is the page width from the last loop pass. Since every page in the grid
				// has the same size, a label finWidth / 2 wide starting at x + finWidth / 4 is
				// centred on its page.
				int tvXPos = (int)(((DiaporamaPage)((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getChildAt(i)).getXPos() + finWidth / 4);
				// The label's top sits one margin above the page's bottom edge, and its height is
				// two margins, so it straddles that edge.
				int tvYPos = (int)(((DiaporamaPage)((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getChildAt(i)).getYPos()+
								   ((DiaporamaPage)((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getChildAt(i)).getHeight()-
									target.getCatalogInfo().getMarginDiapo()); 
				
				txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth / 2, View.MeasureSpec.EXACTLY), 
						 View.MeasureSpec.makeMeasureSpec( target.getCatalogInfo().getMarginDiapo() * 2, View.MeasureSpec.EXACTLY));
				txtView.layout(tvXPos, tvYPos, finWidth / 2 + tvXPos, target.getCatalogInfo().getMarginDiapo() * 2 + tvYPos);
				txtView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				txtView.setTextColor(Color.WHITE);
				int TEXT_SIZE = 10;
				txtView.setTextSize(TEXT_SIZE);
				txtView.setBackgroundDrawable( ((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getContext().getResources().getDrawable(R.drawable.round_corners_background) );
				
				int offset = target.getCatalogInfo().getOffset();
				// The shown number is shifted by the catalog offset; for example page number 4
				// with offset 2 is shown as 3.
				int actual_page = ((DiaporamaPage)((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).getChildAt(i)).getPageNr()+1-offset;

				String actual_page_string = "";
				// Pages whose shifted number is 0 or less get no label at all, since the view is
				// added only when the text is not empty.
				if(actual_page > 0) 
					actual_page_string = "" + actual_page;
				
				if(!"".equals(actual_page_string))
				{
					((DiaporamaPager)target.getChildAt(target.getPages().size() + j-1)).addView(txtView);
					txtView.setText(""+actual_page_string);
				}
			}
		}
	
		//end action
		endAndClearAction();
		
	}
}
