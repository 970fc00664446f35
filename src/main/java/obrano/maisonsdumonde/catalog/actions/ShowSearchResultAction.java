/*
 * Runs a catalog text search and fills a scrollable list with result rows, each showing a text
 * excerpt around the match, a page number and a page thumbnail. startAction resets the shared
 * static state and starts DwnIndexFiles, which fetches the index and getText files and builds the
 * accent map. It then replaces the result scroll, looks the normalized query and its plural form
 * up in the database and sizes the first batch. Dwn_task downloads thumbnails and page text for
 * that batch in the background, then calls loadSearchResults once per page on the UI thread. All
 * of these share the static fields below, which startAction resets before the tasks run.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.DBConnector;
import obrano.maisonsdumonde.catalog.ManageIndexFile;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.SearchItem;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SearchView;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.Txt;

/**
 * <p>
 * (ENG) Loading and showing search results
 */
public class ShowSearchResultAction extends AbstractAction {
	
	
	/**
	 * Raw content of the getText file, kept so the accent map can be cut out of it in
	 * DwnIndexFiles.onPostExecute.
	 */
	String getTextContent;

	public static Catalog catalog;
	public static SearchScroll searchScroll;
	/**
	 * Size of the result scroll: the width is the search view width, and the height is the search
	 * view height minus twice the top margin and the search field height.
	 */
	public static int scrollWidth;
	public static int scrollHeight;
	/**
	 * Diaporama margin from the catalog info; it becomes newXPos, the left offset of every row.
	 */
	int leftMargin;
	public static int topMargin;
	int middle;
	/**
	 * Thumbnail size parsed from the catalog's "width|height" diaporama setting; for example
	 * "120|90" gives 120 and 90.
	 */
	public static int diapoWidth;
	public static int diapoHeight;
	/**
	 * Left offset of rows inside the scroll; rows are scrollWidth - 2*newXPos wide, so the same
	 * margin is kept on both sides.
	 */
	public static int newXPos;
	/**
	 * Per-catalog directory under the app's external files dir holding the thumbnails; recreated
	 * by DwnIndexFiles.
	 */
	public static File folder;
	static Txt searchField;
	
	public static int maxStep = 255;
	public static int actualStep = 0;
	
	/**
	 * Query as typed, shown at the start of each row; the WithoutAccents copy is accent-mapped,
	 * lower-cased and stripped of spaces for matching, and is switched to the plural word before
	 * plural rows are built.
	 */
	static String wordToFoundWithAccents = null;
	public static String wordToFoundWithoutAccents = null;
	/**
	 * Database entries for the query and its plural form; each is null when not found or when it
	 * has no pages, and the plural is looked up only when the singular exists.
	 */
	public static SearchItem searchWord = null;
	public static SearchItem searchWordPl = null;
	/**
	 * Text of the page being processed; the plain copy is the accented one passed through the
	 * char-for-char accent map and lower-cased, so positions found in the plain copy are used to
	 * cut the accented copy.
	 */
	public static String pdfTextContentWithAccents = null;
	public static String pdfTextContentWithoutAccents = null;
	/**
	 * Context kept around a match: up to 20 characters before it and 200 after its last character.
	 */
	public static int nrCharsBeforeWord = 20;
	public static int nrCharsAfterWord = 200;
	public static int posOfWordInPdf;
	/**
	 * Snippet for the current row: "..." plus the cut text plus an ellipsis character.
	 */
	public static String searchResult = null;
	/**
	 * Two parallel strings from the getText file: the character at index i of withAccents is
	 * replaced by the character at index i of withoutAccents, which keeps string lengths
	 * unchanged.
	 */
	public static String withAccents = null;
	public static String withoutAccents = null;
	/**
	 * Layout bookkeeping: total_rows_height is where the next row starts, rowsLoaded counts pages
	 * fetched by Dwn_task, rowsToLoadOnce is the batch size and rowsOnScreen how many stretched
	 * rows fit on the display.
	 */
	public static int total_rows_height = 0;
	public static int rowsToLoadOnce = 0;
	public static int rowsLoaded = 0;
	public static int rowsOnScreen = 0;
	public static int totalRowsToLoad = 0;
	/**
	 * Added to total_rows_height for each new row's Y; reset to 0 by startAction.
	 */
	public static int total_move_on_y = 0;
	/**
	 * Set once the offline warning has been shown, so loadSearchResults shows it only while this
	 * is still false.
	 */
	public static boolean search_offline;
	
	/**
	 * Latest batch task; cancelled when a new search starts.
	 */
	public static Dwn_task dwn_Task;
	
	/**
	 * Index manager created in DwnIndexFiles.doInBackground and used afterwards to load and
	 * download page text.
	 */
	public static ManageIndexFile obj;
	
	private static final String TAG = "ShowSearchResultAction";
	
	/** No-result label added by loadSearchResults, removed once a row is added. */
	private static TextView noResultView;
	
	/**
	 * <p>
	 * (ENG) constructor
	 * 
	 * @param sourceObject
	 * @param initiatorObject
	 * @param objectToActUpon
	 * @param withConfirmation
	 * @param parameters
	 */
	public ShowSearchResultAction(AbstractContainer sourceObject, AbstractContainer initiatorObject, Object objectToActUpon, Boolean withConfirmation, Map<String, String> parameters) {
		super(sourceObject, initiatorObject, objectToActUpon, withConfirmation, parameters);
	}
	

	/**
	 * <p>
	 * (ENG) method executing the action
	 */
	@Override
	public void startAction() {
		//variables initialization
		wordToFoundWithAccents = null;
		wordToFoundWithoutAccents = null;
		searchWord = null;
		searchWordPl = null;
		pdfTextContentWithAccents = null;
		pdfTextContentWithoutAccents = null;
		nrCharsBeforeWord = 20;
		nrCharsAfterWord = 200;
		posOfWordInPdf = -1;
		searchResult = null;
		withAccents = null;
		withoutAccents = null;
		
		// Batch counters return to zero so a new search lays out rows from the top and fetches
		// from its first page.
		maxStep = 255;
		actualStep = 0;
		total_rows_height = 0;
		rowsToLoadOnce = 0;
		rowsLoaded = 0;
		rowsOnScreen = 0;
		totalRowsToLoad = 0;
		total_move_on_y = 0;
		
		// The action's target is the catalog; it is stored statically for the tasks and for
		// loadSearchResults.
		catalog = (Catalog) getTargetObject();
		
		// A back key press puts back the edit text content held by the search field, moves focus
		// to the parent of the mainframe and ends without searching.
		if(paramsObject.get("keycodeBack")!=null) {
			Log.d(TAG, "actual edit text content" + ((Txt)getInitiatorObject()).getEditTextActualContent());
			((EditText)((Txt)getInitiatorObject()).getChildAt(0)).setText(((Txt)getInitiatorObject()).getEditTextActualContent());
			((FrameLayout) ((View)ScopingManager.getInstance().getObjectById("mainframe").getParent())).requestFocus();
			endAndClearAction();
		} else {
			//hides keyboard
			InputMethodManager imm = (InputMethodManager) ((Activity) ((Txt)getInitiatorObject()).getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Txt)getInitiatorObject()).getWindowToken(), 0);
			((FrameLayout) ((View)ScopingManager.getInstance().getObjectById("mainframe").getParent())).requestFocus();
		
			//variables for scroll setting and row adding
			leftMargin = catalog.getCatalogInfo().getMarginDiapo();
			topMargin = catalog.getCatalogInfo().getMarginTop();
			
			// The diaporama size is a "width|height" string; parseInt throws if either part is not
			// a number.
			diapoWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
			diapoHeight = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
			newXPos = leftMargin;
			actualStep = 0;
			
		
			// With cancel(false) a running batch is not interrupted, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so that batch builds no rows and only closes
			// its dialog.
			if(dwn_Task != null) {
				dwn_Task.cancel(false);
			}
			DwnIndexFiles dwnIndexFiles = new DwnIndexFiles();
						
			//download index file
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				dwnIndexFiles.execute(catalog.getContext());
			} else {
				dwnIndexFiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
			}
		}
	}


	/**
	 * <p>
	 * (ENG) loads search results
	 * 
	 * @param searchItem
	 * @param posPages
	 * @param rowNumber
	 * @param findPluralForm
	 */
	public static void loadSearchResults(SearchItem searchItem, int posPages, int rowNumber, boolean findPluralForm) {
		
		// Builds one row for page posPages of searchItem and appends it at the bottom of
		// searchScroll, storing rowNumber as its position. It needs the index, accent map and page
		// text prepared by the two tasks. If the page text is empty or lacks the word, no row is
		// added. When offline, a warning is shown but the page is still processed from local text.
		if(!BaseActivity.connectionAvailable(catalog.getContext())) {
			   if(!search_offline) {
				   
				   search_offline=true;
							AlertDialog.Builder builderW = new AlertDialog.Builder (catalog.getContext());
							builderW
							.setNeutralButton(R.string.ok , new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface dialog, int id) {  
					                dialog.cancel();  
					           }  
					        });
							builderW.setMessage(R.string.kta_offline).create().show();
			   }
		}	
		
				
		
		// The page comes from the item's page list; for example posPages 2 reads the third page in
		// it.
		pdfTextContentWithAccents = obj.loadPdfTextContent((Integer) searchItem.getPagesSeparated().get(posPages));

		// Empty text means nothing is available for this page, so no row is built.
		if(!pdfTextContentWithAccents.equals("")){

			//removes accents
			pdfTextContentWithoutAccents = pdfTextContentWithAccents;
			// Same char-for-char mapping as for the query, so both copies keep equal length and
			// share positions.
			for(int j = 0; j < withAccents.length(); j++) {
				pdfTextContentWithoutAccents = pdfTextContentWithoutAccents.replace(withAccents.charAt(j), withoutAccents.charAt(j));
			}

			//makes whole string lower_case
			pdfTextContentWithoutAccents = pdfTextContentWithoutAccents.toLowerCase();

			//skips occurrences where the searched word is only the start of its plural form
			if(!findPluralForm && "".compareTo(searchWord.getWordPl()) != 0) {
				// Example: word "lampe", plural "lampes", text "lampes et lampe": both first
				// indexes are 0, so 6 characters are cut, leaving " et lampe", where the word is
				// at 4 and the plural absent, which ends the loop.
				while((pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents) == pdfTextContentWithoutAccents.indexOf(searchWord.getWordPl())) && pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents) != -1) {
					//looks for first searchWord position in available text
					posOfWordInPdf = pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents);
					//cuts the part of string, before searchWord ends
					pdfTextContentWithoutAccents = new String(pdfTextContentWithoutAccents.substring(posOfWordInPdf+searchWord.getWordPl().length()));
					pdfTextContentWithAccents = new String(pdfTextContentWithAccents.substring(posOfWordInPdf+searchWord.getWordPl().length()));
				}
			}
			//looks for first searchWord position in available text
			posOfWordInPdf = pdfTextContentWithoutAccents.indexOf(wordToFoundWithoutAccents);


			if(posOfWordInPdf != -1) { //if that word is present on this side

				int posOfWordInSearchResult;
				
				// The snippet starts at the word when fewer than 20 characters precede it, else 20
				// characters earlier. It ends at the text end when fewer than 200 characters
				// follow the word, else at pos + length - 1 + 200, exclusive. Example: a 5-letter
				// word at 10 in a 100-character text gives characters 10 to 99, with the word at
				// 3.
				if(posOfWordInPdf < nrCharsBeforeWord) { //if searchWord is too close to left border of text
					if(posOfWordInPdf + wordToFoundWithoutAccents.length()-1 + nrCharsAfterWord > pdfTextContentWithAccents.length()-1) { //if searchWord is also too close to right border
						//prints whole string from searchWord to the end of available text
						searchResult = new String("..." + pdfTextContentWithAccents.substring(posOfWordInPdf, pdfTextContentWithAccents.length()) + Html.fromHtml("&#8230;"));
						posOfWordInSearchResult = 3;
					} else {
						//prints as much string from searchWord to the end of available text
						searchResult = new String("..." + pdfTextContentWithAccents.substring(posOfWordInPdf, posOfWordInPdf + wordToFoundWithoutAccents.length()-1 + nrCharsAfterWord) + Html.fromHtml("&#8230;"));
						posOfWordInSearchResult = 3;
					}
				} else {
					if(posOfWordInPdf + wordToFoundWithoutAccents.length()-1 + nrCharsAfterWord > pdfTextContentWithAccents.length()-1) { //if searchWord is too close to right border
						//prints as much text from beginning of searchWord as it's possible
						searchResult = new String("..." + pdfTextContentWithAccents.substring(posOfWordInPdf - nrCharsBeforeWord, pdfTextContentWithAccents.length()) + Html.fromHtml("&#8230;"));
						// 3 accounts for the "..." prefix and nrCharsBeforeWord for the context
						// kept before the word. Example: a word of length 5 at 50 is cut from 30
						// to the end and sits at index 23 of the result.
						posOfWordInSearchResult = nrCharsBeforeWord+3;
					} else {
						//prints fixed range of characters beginning some characters before actual searchWord 
						searchResult = new String("..." + pdfTextContentWithAccents.substring(posOfWordInPdf - nrCharsBeforeWord, posOfWordInPdf + wordToFoundWithoutAccents.length()-1 + nrCharsAfterWord) + Html.fromHtml("&#8230;"));
						posOfWordInSearchResult = nrCharsBeforeWord+3;
					}
				}


				// Rows stack downward: each new row starts at total_rows_height plus
				// total_move_on_y.
				final SummaryRow row = new SummaryRow(catalog.getContext());
				final int newYPos = total_rows_height + total_move_on_y; 
				//row setting
				row.setParentSize(scrollWidth, scrollHeight);
				row.setXPos(""+newXPos);
				row.setYPos(""+newYPos);
				// The first height is one thumbnail; it is recomputed below once the text has been
				// measured.
				int rowWidth = scrollWidth - newXPos*2;
				row.setObjectSize(""+rowWidth, ""+diapoHeight);
				row.layout(newXPos, newYPos, newXPos+rowWidth, newYPos+diapoHeight);

				row.setPosition(rowNumber);
				searchScroll.getSearchRows().add(row);

				// The row text is the typed query, " - " and the snippet; the highlight offsets
				// below are counted in this string.
				String searchResultTVContent = new String(wordToFoundWithAccents + " - " + searchResult);
				final int pageNumber = searchItem.getPagesSeparated().get(posPages);		
				row.setPageNr(pageNumber);

				//search result TV creation
				final TextView searchResultTV = new TextView(catalog.getContext());
				searchResultTV.setTextSize(12);
				searchResultTV.setText(searchResultTVContent);

				// The text sits right of the thumbnail, from diapoWidth + 2*newXPos to the row's
				// width; a first layout at 3/4 of the thumbnail height lets getLineCount report
				// the wrapped lines.
				int sml = MeasureSpec.makeMeasureSpec((int) row.getObjectWidth()-newXPos*2-diapoWidth, MeasureSpec.EXACTLY);
				int smh = MeasureSpec.makeMeasureSpec(diapoHeight*3/4, MeasureSpec.EXACTLY);
				searchResultTV.measure(sml, smh);
				searchResultTV.layout(diapoWidth+newXPos*2, 0, (int) row.getObjectWidth(), diapoHeight*3/4);
				searchResultTV.invalidate();

				// Height is the wrapped line count times the line height plus one top margin; for
				// example 4 lines of 16 px with a 10 px margin give 74 px, and the view is
				// measured again at that height.
				int searchResultTvHeight = searchResultTV.getLineCount()*searchResultTV.getLineHeight()+topMargin;
				searchResultTV.setHeight(searchResultTvHeight);
				sml = MeasureSpec.makeMeasureSpec((int) row.getObjectWidth()-newXPos*2-diapoWidth, MeasureSpec.EXACTLY);
				smh = MeasureSpec.makeMeasureSpec(searchResultTvHeight, MeasureSpec.EXACTLY);
				searchResultTV.measure(sml, smh);
				searchResultTV.layout(diapoWidth+newXPos*2, 0, (int) row.getObjectWidth(), searchResultTvHeight);


				searchResultTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				searchResultTV.setTextColor(Color.WHITE);
				row.addView(searchResultTV);

				SpannableStringBuilder str = new SpannableStringBuilder(searchResultTVContent);
				// The red span starts after the "query - " prefix plus the word's offset in the
				// snippet and is as long as the matched plain word; for example query "Lampe"
				// gives a prefix of 8, so a word at 3 is red from 11 to 16.
				str.setSpan(new ForegroundColorSpan(Color.RED), (wordToFoundWithAccents + " - ").length()+posOfWordInSearchResult, wordToFoundWithoutAccents.length()+posOfWordInSearchResult+(wordToFoundWithAccents + " - ").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				searchResultTV.setText(str);

				//page number TV creation
				final TextView pageNumberTv = new TextView(catalog.getContext());
				pageNumberTv.setTextSize(12);
				
				// The shown page is the file page minus the catalog offset; pages at or below the
				// offset show no number.
				if(pageNumber - catalog.getCatalogInfo().getOffset() > 0) {
					String pagenumber = ""+ (pageNumber - catalog.getCatalogInfo().getOffset());
					
					pageNumberTv.setText(((Activity)catalog.getContext()).getResources().getString(R.string.page_number) + pagenumber);
				} else {
					pageNumberTv.setText("");
				}
				sml = MeasureSpec.makeMeasureSpec((int) row.getObjectWidth()-newXPos*2-diapoWidth, MeasureSpec.EXACTLY);
				smh = MeasureSpec.makeMeasureSpec(pageNumberTv.getLineHeight()+topMargin, MeasureSpec.EXACTLY);
				pageNumberTv.measure(sml, smh);
				// The page line sits under the text, one line high plus a top margin.
				pageNumberTv.layout(diapoWidth+newXPos*2, searchResultTvHeight, (int) row.getObjectWidth(), searchResultTvHeight+pageNumberTv.getLineHeight()+topMargin);
				pageNumberTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				pageNumberTv.setTextColor(Color.WHITE);
				pageNumberTv.setSingleLine();
				row.addView(pageNumberTv);				

				row.invalidate();
				int rowHeight = searchResultTvHeight+pageNumberTv.getLineHeight()+topMargin;
				//row setting
				row.setObjectSize(""+rowWidth, ""+rowHeight);
				row.layout(newXPos, newYPos, newXPos+rowWidth, newYPos+rowHeight);

				// A row shorter than the thumbnail is stretched: the page number moves to the
				// thumbnail's bottom, the text takes the height above it, and the row becomes
				// diapoHeight + 2*topMargin. Either way total_rows_height grows by the row height
				// plus one top margin, the gap before the next row.
				if(rowHeight < diapoHeight) {
					sml = MeasureSpec.makeMeasureSpec((int) row.getObjectWidth()-newXPos*2-diapoWidth, MeasureSpec.EXACTLY);
					smh = MeasureSpec.makeMeasureSpec(pageNumberTv.getLineHeight()+topMargin, MeasureSpec.EXACTLY);
					pageNumberTv.measure(sml, smh);
					pageNumberTv.layout(diapoWidth+newXPos*2, diapoHeight-pageNumberTv.getLineHeight()-topMargin, (int) row.getObjectWidth(), diapoHeight);

					sml = MeasureSpec.makeMeasureSpec((int) row.getObjectWidth()-newXPos*2-diapoWidth, MeasureSpec.EXACTLY);
					smh = MeasureSpec.makeMeasureSpec(diapoHeight-pageNumberTv.getLineHeight()-topMargin, MeasureSpec.EXACTLY);
					searchResultTV.measure(sml, smh);
					searchResultTV.layout(diapoWidth+newXPos*2, 0, (int) row.getObjectWidth(), diapoHeight-pageNumberTv.getLineHeight()-topMargin);
					
					rowHeight = diapoHeight+topMargin*2;

					row.setObjectSize(""+rowWidth, ""+rowHeight);
					row.layout(newXPos, newYPos, newXPos+rowWidth, newYPos+rowHeight);
					total_rows_height = total_rows_height + rowHeight + topMargin;
				} else {
					total_rows_height = total_rows_height + rowHeight + topMargin;
				}



				// Thumbnails are named by the zero-padded page, e.g. page 7 gives "0007" plus the
				// catalog's image extension, the same name Dwn_task downloads to.
				String formatedi = String.format(Locale.US, "%04d", pageNumber);

				final ImageView image = new ImageView(catalog.getContext());
				
				File f = new File(folder, formatedi+catalog.getCatalogInfo().getImgDiapoExtension());
				// Centres the thumbnail vertically in the row; with rowHeight = diapoHeight +
				// 2*topMargin it starts at topMargin.
				image.layout(newXPos, (rowHeight-diapoHeight)/2, newXPos+diapoWidth, ((rowHeight-diapoHeight)/2)+diapoHeight);

				try {
					// A read failure is only printed, and the row is still added without an image;
					// CatalogActivity.bitmap is cleared after use.
					image.setImageBitmap(CatalogActivity.loadFromUri(catalog.getContext(),f,catalog.getApiLevel(),catalog.getMemoryClass()));
					CatalogActivity.bitmap = null;					
				} catch (IOException e) {
					e.printStackTrace();
				}


				// The image is the third child, after the two text views, which is the index
				// DwnIndexFiles uses to release bitmaps.
				row.addView(image);
				// The no-result label from an earlier call is removed as soon as a real row is
				// shown.
				if(noResultView != null && noResultView.getParent() == searchScroll) {
					searchScroll.removeView(noResultView);
				}
				noResultView = null;
				searchScroll.addChild(row);
				row.setBackgroundDrawable(catalog.getContext().getResources().getDrawable(R.drawable.round_corners_background_gray1));	
			}
		}
		// When the scroll still has no child views, a no-result label the height of the search
		// field is shown and kept in noResultView so a later row can remove it.
		if(searchScroll.getChildCount() == 0) {
			TextView noResult = new TextView(catalog.getContext());
			noResult.setText(((Activity) catalog.getContext()).getResources().getString(R.string.search_no_result));
			noResult.measure(MeasureSpec.makeMeasureSpec(scrollWidth-newXPos*2, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec((int)searchField.getObjectHeight(), MeasureSpec.EXACTLY));
			noResult.layout(newXPos, 0, scrollWidth-newXPos, (int)searchField.getObjectHeight());
			noResult.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			noResult.setTextColor(Color.WHITE);
			noResult.setTextSize(12);
			searchScroll.addView(noResult);
			noResultView = noResult;
		}
	}

	/**
	 * Fetches the thumbnail and page text for the next rowsToLoadOnce result pages in the
	 * background, then builds their rows on the UI thread. Indexes below the singular item's page
	 * count come from searchWord, the rest from searchWordPl at the index minus that count.
	 * rowsLoaded advances as files are fetched. localRowsLoaded, copied from it when the task is
	 * built, walks the same pages to build rows.
	 */
	public static class Dwn_task extends AsyncTask < Context, Integer, Void > {//it has to get called every time a new search press

		/**
		 * Published once before being incremented, so the activity progress is set to 0.
		 */
		int prog = 0;
		ProgressDialog progress = null;
		/**
		 * A thumbnail URL is mUrlImage + kta_images_url + file name; both parts are read from the
		 * catalog info when the task is built.
		 */
		String mUrlImage = catalog.getCatalogInfo().getKtaUrl();
		String kta_images_url =  catalog.getCatalogInfo().getDataUrl();
		int localRowsLoaded = rowsLoaded;
		
		@Override
		protected void onPreExecute() {

			if (progress != null && progress.isShowing())
			{
				progress.dismiss();
			}
			// The dialog can be cancelled with back but not by touching outside it.
			progress = ProgressDialog.show(catalog.getContext(), "", catalog.getContext().getString(R.string.loading));
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);

		}

		@Override
		protected Void doInBackground(Context...params) {

			publishProgress(prog);
			prog++;
			File f;
			if(!isCancelled()) {
				// One pass can fetch two pages: at the boundary the singular branch takes the last
				// singular page and the plural branch the first plural one. For example, 3
				// singular and 2 plural pages in a batch of 5 fetch pages 0, 1, then 2 and 3, then
				// 4; the last pass does nothing.
				for(int k=0; k < rowsToLoadOnce && !isCancelled();k++){
					
					if(searchWord != null && rowsLoaded <searchWord.getPagesSeparated().size()) { //can download more? searchword is not null and rowsLoaded< pagesseparated size
						int pagecatalog = searchWord.getPagesSeparated().get(rowsLoaded);
						String formatedi = String.format(Locale.US, "%04d", pagecatalog);
						f = new File(folder.getPath(), formatedi+catalog.getCatalogInfo().getImgDiapoExtension());
						if(!(f.isFile()) || f.length() == 0) { //check if file is really there and > 0 if not lets download it
							String from = mUrlImage + kta_images_url+ f.getName() ;								
							// A URL already in the catalog's in-progress list is not requested
							// again.
							if(!catalog.getInProgress().contains(from)){
								CatalogActivity.downloadFile(f, folder.getPath(), catalog, from, f.getPath());
							}
						}						
						//downloads a pdf text content if it's not downloaded
						obj.downloadPdfTextContent(catalog, catalog.getCatalogInfo().getUrlPdfTextContent(), (Integer) searchWord.getPagesSeparated().get(rowsLoaded));
						// Counted whether or not a download was needed.
						rowsLoaded++;
					} 
					// Runs only once every singular page is counted; the offset index is the
					// page's position in the plural list.
					if(searchWordPl!=null &&  rowsLoaded <searchWord.getPagesSeparated().size()+searchWordPl.getPagesSeparated().size() && rowsLoaded >=searchWord.getPagesSeparated().size()) { //can download more? searchwordpl is not null and and rowsLoaded< pagesseparated
						final int pagecatalog = searchWordPl.getPagesSeparated().get(rowsLoaded-searchWord.getPagesSeparated().size());
						String formatedi = String.format(Locale.US, "%04d", pagecatalog);
						f = new File(folder.getPath(), formatedi+catalog.getCatalogInfo().getImgDiapoExtension());
						if(!(f.isFile()) || f.length() == 0) { //check if file is really there and > 0 if not lets download it
							String from = mUrlImage + kta_images_url+ f.getName() ;
							if(!catalog.getInProgress().contains(from)){
								CatalogActivity.downloadFile(f, folder.getPath(), catalog, from, f.getPath());
							}
						}
						//downloads a pdf text content if it's not downloaded
						obj.downloadPdfTextContent(catalog, catalog.getCatalogInfo().getUrlPdfTextContent(), (Integer) searchWordPl.getPagesSeparated().get(rowsLoaded-searchWord.getPagesSeparated().size()));
						rowsLoaded++;
						} 
					
				}
		
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer...progress) {
			((Activity) catalog.getContext()).setProgress(progress[0]);				

		}

		@Override
		protected void onCancelled() {
			// The dialog is left alone when the activity is finishing; any error while cancelling
			// it is printed and ignored.
			if(!((Activity) catalog.getContext()).isFinishing()) {
				try{
					if(progress!=null && progress.isShowing())
					{
						progress.cancel();
					}

				}catch (Exception e)
				{
					e.printStackTrace(); 
				}
			}

		}


		@Override
		protected void onPostExecute(Void unused) {

			// Any error while closing the dialog is printed and ignored, so the rows are still
			// built.
			try{
				if(progress!=null && progress.isShowing())
				{
					progress.cancel();
				}
			}catch (Exception e)
			{
				e.printStackTrace(); 

			}

			// Repeats the two-branch walk of doInBackground with localRowsLoaded, so rows are
			// built in the order the pages were fetched. Before each plural row the match word
			// becomes the plural, and findPluralForm true skips the plural-prefix filtering.
			for(int k=0;k<rowsToLoadOnce;k++){
				if(searchWord != null && localRowsLoaded <searchWord.getPagesSeparated().size()) {
					loadSearchResults(searchWord, localRowsLoaded, localRowsLoaded, false);
					localRowsLoaded++;
				}
				if(searchWordPl != null && localRowsLoaded <searchWord.getPagesSeparated().size()+searchWordPl.getPagesSeparated().size() && localRowsLoaded >=searchWord.getPagesSeparated().size()) {
					wordToFoundWithoutAccents = searchWord.getWordPl();
					loadSearchResults(searchWordPl, (localRowsLoaded-searchWord.getPagesSeparated().size()), localRowsLoaded, true);	
					localRowsLoaded++;
				}				

			}
		}
	}
	/**
	 * Prepares a search by downloading the index and getText files in the background. On the UI
	 * thread it then builds the accent map, replaces the result scroll, looks up the query and
	 * starts the first Dwn_task batch. As an inner class it reads paramsObject and ends the action
	 * when done.
	 */
	public class DwnIndexFiles extends AsyncTask < Context, Integer, Void > {
		//it has to get called every time a new search press
		boolean downloadIndexFile;
		
		@Override
		protected void onPreExecute() {
		
		}
		
		
		@Override
		protected Void doInBackground(Context...params) {

			// Created here so obj is set before onPostExecute and any Dwn_task use it.
			obj = new ManageIndexFile(catalog);

			downloadIndexFile = false;

			File mfolder = new File(catalog.getContext().getExternalFilesDir(null)+"/"+catalog.getCatalogInfo().getCatalogDesc());
			mfolder.mkdirs();
			File f = new File(mfolder.getAbsolutePath(), catalog.getCatalogInfo().getIndexName());
			
			// Notes whether the index file was missing or empty before the download, so
			// loadIndexFile runs only in that case.
			if(!(f.isFile()) || f.length() <= 0)
				{
					downloadIndexFile = true;
				}
			// Both downloads are requested on every search.
			obj.downloadIndexFile(catalog, catalog.getCatalogInfo().getUrlIndex());
			//downloads extended getText file
			obj.downloadGetTextFile(catalog, catalog.getCatalogInfo().getUrlGetTextFile());
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer...progress) {
						
		}
		
		@Override
		protected void onCancelled() {
			
		}
				
		@Override
		protected void onPostExecute(Void unused) {
			if(downloadIndexFile)
			{
				obj.loadIndexFile(catalog, catalog.getCatalogInfo().getFirstPage(), catalog.getCatalogInfo().getPagesNr());
					
			}
			//extracts the accented characters and their plain replacements from the getText file
			getTextContent = obj.loadGetTextFile();
			// Each string is cut from just after one marker to just before the next, dropping one
			// character on each side of the content.
			withAccents = new String(getTextContent.substring(getTextContent.indexOf("this.returnBefore=function(){\t\treturn ")+"this.returnBefore=function(){\t\treturn ".length()+1, getTextContent.indexOf("\t}\tthis.returnAfter=function(){\t\treturn ")-1));
			withoutAccents = new String(getTextContent.substring(getTextContent.indexOf("\t}\tthis.returnAfter=function(){\t\treturn ")+"\t}\tthis.returnAfter=function(){\t\treturn ".length()+1, getTextContent.indexOf("\t}\tthis.toString=function(){\t\treturn ")-1));

			//creates/open search scroll
			searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");


			// An existing scroll is torn down first: each row's image is released, the rows are
			// emptied and dropped from the scroll's items, then the scroll leaves the catalog.
			if(catalog.getIsInSearch()) {
				searchScroll = ((SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll"));	//I will get this object from scoping manager
				
				if(searchScroll != null) {
					//cleans all search result rows and frees the memory connected to it
					for(SummaryRow row: searchScroll.getSearchRows()) { 
						((ImageView) row.getChildAt(2)).setImageBitmap(null);
						((ImageView) row.getChildAt(2)).setImageDrawable(null);
						row.removeAllViews();
						searchScroll.items.remove(row);
					}
					searchScroll.setSearchRows(new Vector<SummaryRow>(0));
					
					searchScroll.removeAllViews();			
					catalog.removeView(searchScroll);
					catalog.items.remove(searchScroll);
					
				}
			}
			
			if (FileManager.mainQue != null) { //cleanup of image download queue 
			FileManager.mainQue.endQueue();
			}
			
			if (CatalogActivity.queueDwndAll != null) { //cleanup of image download queue 
			CatalogActivity.queueDwndAll.endQueue();
			}
			
			// The new scroll fills the search view below the search field: its top is the view top
			// plus one top margin plus the field height.
			final SearchView searchView = ((SearchView) ScopingManager.getInstance().getObjectById("searchView"));
			final int searchViewWidth = (int) searchView.getObjectWidth();
			final int searchViewHeight = (int) searchView.getObjectHeight();
			final int searchViewXPos = (int) searchView.getXPos();
			final int searchViewYPos= (int) searchView.getYPos();


			searchScroll = new SearchScroll(catalog.getContext());
			scrollWidth = (int) searchViewWidth;
			scrollHeight = searchViewHeight-2*(catalog.getCatalogInfo().getMarginTop())-(int) searchField.getObjectHeight();

			searchScroll.setInternalId("searchScroll");
			searchScroll.setParentSize((int)catalog.getObjectWidth(),(int)catalog.getObjectHeight());

			searchScroll.setObjectSize("" + scrollWidth, "" + scrollHeight);
			searchScroll.setXPos("" + searchViewXPos);
			searchScroll.setYPos(""+ (searchViewYPos + catalog.getCatalogInfo().getMarginTop() + (int) searchField.getObjectHeight()));
			searchScroll.layout(searchViewXPos, searchViewYPos + catalog.getCatalogInfo().getMarginTop() + (int) searchField.getObjectHeight(), searchViewXPos + scrollWidth, searchViewYPos + catalog.getCatalogInfo().getMarginTop() + (int) searchField.getObjectHeight() + scrollHeight);
		
			catalog.addChild(searchScroll);
			catalog.setIsInSearch(true);
			searchScroll.setActionString("id:searchScrollActions");
			

			// Same per-catalog directory as the index file; thumbnails are stored and read here.
			folder = new File(catalog.getContext().getExternalFilesDir(null)+"/"+catalog.getCatalogInfo().getCatalogDesc());
			folder.mkdirs();


			//gets search text sequence and looking for it
			wordToFoundWithAccents = paramsObject.get("text");

			//removes accents
			wordToFoundWithoutAccents = wordToFoundWithAccents;
			// Same char-for-char accent map as for page text; lower-casing and space removal
			// follow.
			for(int i = 0; i < withAccents.length(); i++) {
				wordToFoundWithoutAccents = wordToFoundWithoutAccents.replace(withAccents.charAt(i), withoutAccents.charAt(i));
			}

			//makes whole string lower_case
			wordToFoundWithoutAccents = wordToFoundWithoutAccents.toLowerCase();

			searchWord = null;
			searchWordPl = null;

			// The database name is the catalog description with every character that is not a
			// letter or decimal digit removed.
			DBConnector dbConnector = new DBConnector(catalog.getContext(), catalog.getCatalogInfo().getCatalogDesc().replaceAll("[^\\p{L}\\p{Nd}]", ""));
			dbConnector.open();

			// For example "Table Basse", with no characters in the map, becomes "tablebasse".
			wordToFoundWithoutAccents = wordToFoundWithoutAccents.replaceAll(" ", "");
			
			// Columns 1 to 5 give the word, its pages, its plural form, first page and page count.
			Cursor cursor = dbConnector.getOneSearchItem(wordToFoundWithoutAccents);
			if(cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					searchWord = new SearchItem();
					searchWord.setWord(cursor.getString(1));
					searchWord.setPages(cursor.getString(2));
					searchWord.setWordPl(cursor.getString(3));
					searchWord.setFirstPage(cursor.getInt(4));
					searchWord.setPagesNr(cursor.getInt(5));
				}
			}
			cursor.close();

			// An entry with an empty page list counts as not found.
			if(searchWord != null && searchWord.getPagesSeparated().size() == 0) {
				searchWord = null;
			}

			searchWordPl = null;
			// The plural form is looked up only for a found singular with a non-empty plural word.
			if(searchWord != null && "".compareTo(searchWord.getWordPl()) != 0) {
				cursor = dbConnector.getOneSearchItem(searchWord.getWordPl());
				if(cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						searchWordPl = new SearchItem();
						searchWordPl.setWord(cursor.getString(1));
						searchWordPl.setPages(cursor.getString(2));
						searchWordPl.setWordPl(cursor.getString(3));
						searchWordPl.setFirstPage(cursor.getInt(4));
						searchWordPl.setPagesNr(cursor.getInt(5));
					}
				}
				cursor.close();
				if(searchWordPl != null && searchWordPl.getPagesSeparated().size() == 0) {
					searchWordPl = null;
				}

			}
			dbConnector.close();

			total_rows_height = 0;
			rowsOnScreen = 0;



			// Rows that fit on screen are the display height over one stretched row; for example
			// 800 px with diapoHeight 100 and topMargin 10 gives 800 / 120 = 6.
			Display display = ((Activity)catalog.getContext()).getWindowManager().getDefaultDisplay();
			int display_height = display.getHeight();


			// On SDK 11 and 12 the height is first reduced by 48 dp, e.g. 72 px at density 1.5.
			if("12".equals(android.os.Build.VERSION.SDK) || "11".equals(android.os.Build.VERSION.SDK))
			{
				display_height  = (int) (display_height - FloatMath.ceil(48 * ((Activity)catalog.getContext()).getResources().getDisplayMetrics().density));
			}

			rowsOnScreen = display_height / (diapoHeight+topMargin*2);


			if(searchWord!= null) {
				totalRowsToLoad= searchWord.getPagesSeparated().size();
			}
			if(searchWordPl != null) {
				totalRowsToLoad = searchWord.getPagesSeparated().size()+searchWordPl.getPagesSeparated().size();
			}
			// The first batch is every page when all of them fit in two screens, otherwise 2 *
			// rowsOnScreen; with no singular item rowsToLoadOnce stays 0.
			if(searchWord!= null) {
				if(searchWord.getPagesSeparated().size() <= rowsOnScreen*2) {
					rowsToLoadOnce = searchWord.getPagesSeparated().size();
					if(searchWordPl != null) {
						if(searchWord.getPagesSeparated().size()+searchWordPl.getPagesSeparated().size() <= rowsOnScreen*2) {
							rowsToLoadOnce = searchWord.getPagesSeparated().size()+searchWordPl.getPagesSeparated().size();
						} else
							rowsToLoadOnce = rowsOnScreen*2;
					}
				} else 
					rowsToLoadOnce = rowsOnScreen*2;
			}



			rowsLoaded = 0;

			// searchWordPl is only set when searchWord is, so this test depends on searchWord
			// alone.
			if(searchWord!=null || searchWordPl!=null) { //there is something to download
				dwn_Task = new Dwn_task();

				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					dwn_Task.execute(catalog.getContext());
				} else {
					dwn_Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
				}
			}

			// With no entry at all no task runs, so the label is added here.
			if(searchWord == null && searchWordPl == null) { //not found any result
				TextView noResult = new TextView(catalog.getContext());
				noResult.setText(((Activity) catalog.getContext()).getResources().getString(R.string.search_no_result));
				noResult.measure(MeasureSpec.makeMeasureSpec(scrollWidth-newXPos*2, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec((int)searchField.getObjectHeight(), MeasureSpec.EXACTLY));
				noResult.layout(newXPos, 0, scrollWidth-newXPos, (int)searchField.getObjectHeight());
				noResult.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				noResult.setTextColor(Color.WHITE);
				noResult.setTextSize(12);
				searchScroll.addView(noResult);
			}

			// Ends the action once the search is set up; rows are added later by Dwn_task.
			endAndClearAction();
	
		}
	}

	/**
	 * No work at the end of the action.
	 */
	@Override
			protected void endAction() {
	}

}
