/*
 * Lays out the panel that lists search results inside a catalog and starts loading its rows. Each
 * call to show clears the previous rows, then sizes the panel and places it at the right edge of
 * the catalog, just below the search field. It then writes geometry, counters and batch sizes into
 * static fields of ShowSearchResultAction and starts that class's background task, which gets this
 * panel through ShowSearchResultAction.searchScroll. The row list is kept here, and a no-result
 * message is added when nothing is left to show.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.actions.ShowSearchResultAction;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;

public class SearchScroll extends AbstractContainer {
	
	private static final String TAG = "SearchScroll";
	/**
	 * Rows currently in the panel; show discards them and swaps in a new empty list, so any rows
	 * must be added again after each call.
	 */
	private List<SummaryRow> searchRows=new Vector<SummaryRow>(0);
	
	public SearchScroll(Context c) {
		super(c);
	}

	public void setSearchRows(List<SummaryRow> searchRows) {
		this.searchRows = searchRows;
	}

	public List<SummaryRow> getSearchRows() {
		return searchRows;
	}

	@Override
	public String getType() {
		
		return "summaryScroll";
	}

	
	/**
	 * Rebuilds the panel from scratch. The parent object must be a Catalog and "searchField" must
	 * be registered in ScopingManager as a Txt, since both are cast without checks.
	 */
	public void show(){
		
		// The third child of every row is cast to ImageView and its bitmap and drawable are
		// cleared before the row's views are dropped and the row leaves the inherited items list.
		for (SummaryRow searchRow:searchRows)
		{
			((ImageView) searchRow.getChildAt(2)).setImageBitmap(null);
			((ImageView) searchRow.getChildAt(2)).setImageDrawable(null);
			searchRow.removeAllViews();
			items.remove(searchRow);
	
		}
		
		this.searchRows =new Vector<SummaryRow>(0);
		this.removeAllViews();

		
		Txt searchField=(Txt) ScopingManager.getInstance().getObjectById("searchField");
		
		Catalog catalog=(Catalog) this.getParentObject();		
		// Called before BaseActivity.screenSize is compared below.
		BaseActivity.checkSize(catalog.getContext());
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels;

		int searchViewWidth  = (int) catalog.getObjectWidth();
		

				
		// On large and xlarge screens the width becomes half the screen in portrait and a
		// third in landscape. For example, 1280 px gives 640 or 426. Other sizes keep the
		// full catalog width.
		if(BaseActivity.screenSize.equals("large")||BaseActivity.screenSize.equals("xlarge")){
			
			if(catalog.getCatalogInfo().getOrientation()==Configuration.ORIENTATION_PORTRAIT)searchViewWidth=screen_width/2;
		
			if(catalog.getCatalogInfo().getOrientation()==Configuration.ORIENTATION_LANDSCAPE)searchViewWidth=screen_width/3;
				
		}
		
		

		int searchViewHeight=(int) catalog.getObjectHeight();
		// Puts the panel flush with the right edge: a 1280 catalog with a 426 panel gives x = 854;
		// y is always 0 because the height equals the catalog height.
		int searchViewXPos=(int)(catalog.getObjectWidth()-searchViewWidth);
		int searchViewYPos=(int)(catalog.getObjectHeight()-searchViewHeight);
	
		int scrollWidth=searchViewWidth;
		// Removes the top margin twice and the search field height: with height 800, margin 10 and
		// field 40 this gives 800 - 20 - 40 = 740.
		int scrollHeight=searchViewHeight-catalog.getCatalogInfo().getMarginTop()*2-(int) searchField.getObjectHeight();

		setParentSize((int) catalog.getObjectWidth(), (int) catalog.getObjectHeight());
		setObjectSize(""+(searchViewWidth), "" + scrollHeight);
		setXPos(""+searchViewXPos);
		setYPos(""+(searchViewYPos+catalog.getCatalogInfo().getMarginTop()+(int) searchField.getObjectHeight()));
		// Same box as setXPos/setYPos, top at 0 + 10 + 40 = 50 in the example, laid out directly
		// so the panel is placed without waiting for a layout pass.
		layout(searchViewXPos, searchViewYPos+catalog.getCatalogInfo().getMarginTop()+(int) searchField.getObjectHeight(), searchViewXPos+scrollWidth, searchViewYPos+catalog.getCatalogInfo().getMarginTop()+(int) searchField.getObjectHeight()+scrollHeight);
		
		
		// Static state shared with ShowSearchResultAction; it is all set here, before the task
		// below is started.
		ShowSearchResultAction.searchScroll=this;
		ShowSearchResultAction.rowsLoaded=0;
		

		ShowSearchResultAction.newXPos=catalog.getCatalogInfo().getMarginDiapo();
		// The diaporama size is "width|height", so index 1 is the height and index 0 the width; a
		// value without "|" throws ArrayIndexOutOfBoundsException and a non-numeric part throws
		// NumberFormatException.
		ShowSearchResultAction.diapoHeight=Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		ShowSearchResultAction.diapoWidth=Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		ShowSearchResultAction.topMargin=catalog.getCatalogInfo().getMarginTop();
		
		
		
		// rowsLoaded was just set to 0, so this block is skipped only when totalRowsToLoad is 0.
		if(ShowSearchResultAction.rowsLoaded!=ShowSearchResultAction.totalRowsToLoad){
		
			
			if(ShowSearchResultAction.searchWord!=null){
				
				// Batch size: if 1 to 2 × rowsOnScreen pages of searchWord remain, all of them
				// load at once, otherwise two screens' worth; with rowsOnScreen 4, 5 remaining
				// gives 5 and 12 gives 8.
				if(ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded>0&&ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded<=ShowSearchResultAction.rowsOnScreen*2){
					
					ShowSearchResultAction.rowsToLoadOnce=ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded;
					
					if(ShowSearchResultAction.searchWordPl!=null){
						
						// The pages of searchWordPl are added to the remainder; the sum is used
						// only while it fits in two screens, so 3 + 6 = 9 with rowsOnScreen 4 is
						// capped to 8.
						if(ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded+ShowSearchResultAction.searchWordPl.getPagesSeparated().size()>0&&ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded+ShowSearchResultAction.searchWordPl.getPagesSeparated().size()<=ShowSearchResultAction.rowsOnScreen*2 ){
					
							ShowSearchResultAction.rowsToLoadOnce=ShowSearchResultAction.searchWord.getPagesSeparated().size()-ShowSearchResultAction.rowsLoaded+ShowSearchResultAction.searchWordPl.getPagesSeparated().size();
					
						}else{
							
							ShowSearchResultAction.rowsToLoadOnce=ShowSearchResultAction.rowsOnScreen*2;
						}
						
					}
				
				}else{
					
					ShowSearchResultAction.rowsToLoadOnce=ShowSearchResultAction.rowsOnScreen*2;
				}
				
			}

			// Scroll offsets and counters start from zero for each new result list.
			ShowSearchResultAction.total_move_on_y=0;
			ShowSearchResultAction.total_rows_height=0;
			ShowSearchResultAction.catalog=catalog;
			ShowSearchResultAction.rowsLoaded=0;
			ShowSearchResultAction.scrollWidth=scrollWidth;
			ShowSearchResultAction.scrollHeight=scrollHeight;
			
			if (ShowSearchResultAction.searchWord!=null||ShowSearchResultAction.searchWordPl!=null){
			
				ShowSearchResultAction.dwn_Task = new ShowSearchResultAction.Dwn_task();
				// Up to API 10, execute already runs tasks in parallel; later versions run execute
				// tasks one after another, so the thread pool is named to avoid waiting behind
				// other AsyncTasks.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				ShowSearchResultAction.dwn_Task.execute(ShowSearchResultAction.catalog.getContext());
				} else {
					ShowSearchResultAction.dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ShowSearchResultAction.catalog.getContext());	
				}
			
			}
			
		}
		
		// With neither a search word nor a plural set there is nothing to load, so only the
		// message is shown.
		if(ShowSearchResultAction.searchWord==null&&ShowSearchResultAction.searchWordPl==null){
	
			TextView noResult=new TextView(catalog.getContext());
			
			noResult.setText(((Activity) catalog.getContext()).getResources().getString(R.string.search_no_result));
			// Measured and laid out by hand: full width minus newXPos on each side, search field
			// height, with white 12sp text.
			noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth-ShowSearchResultAction.newXPos*2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(), View.MeasureSpec.EXACTLY));
			noResult.layout(ShowSearchResultAction.newXPos, 0, scrollWidth-ShowSearchResultAction.newXPos, (int) searchField.getObjectHeight());
			noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			noResult.setTextColor(0xFFFFFFFF);
			noResult.setTextSize(12);
			
			addView(noResult);

		}
		
		// The panel was emptied above, so this holds whenever neither the message nor any row has
		// been added by the time this line runs.
		if(getChildCount()==0){
			
			TextView noResult=new TextView(catalog.getContext());
			
			noResult.setText(((Activity) catalog.getContext()).getResources().getString(R.string.search_no_result));
			noResult.measure(View.MeasureSpec.makeMeasureSpec(scrollWidth-ShowSearchResultAction.newXPos*2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(), View.MeasureSpec.EXACTLY));
			noResult.layout(ShowSearchResultAction.newXPos, 0, scrollWidth-ShowSearchResultAction.newXPos, (int) searchField.getObjectHeight());
			noResult.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			noResult.setTextColor(0xFFFFFFFF);
			noResult.setTextSize(12);
			
			addView(noResult);
	
		}	
	}
}
