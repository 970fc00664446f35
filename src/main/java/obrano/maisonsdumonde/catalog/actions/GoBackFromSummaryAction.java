/*
 * Navigates a catalog's summary, a list of up to five nested levels, in response to a tap or a
 * back press. Each level's entries come from SummaryHandler, and the query for a level uses the
 * names chosen at every level above it. The chosen row indices are kept as strings in the
 * Catalog's tree array, with a separate tree length. A tap descends one level and a back press
 * ascends one; either way setAdapter rebuilds the rows of the SummaryScroll. Entries of the form
 * "title//page" are leaves: tapping one resets the path and queues the actions that open that
 * page. Thumbnails missing from disk are fetched by Dwn_images before they are drawn into the
 * rows.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.SummaryHandler;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.objects.Txt;

public class GoBackFromSummaryAction extends AbstractAction {

	private static final String TAG = "GoBackFromSummaryAction";
	/**
	 * Holds the last download task started by setAdapter; each setAdapter call that finds missing
	 * thumbnails replaces it with a new task.
	 */
	public static Dwn_images dwn_imageTask;
	Catalog target;
	SummaryScroll summaryScroll;
	/**
	 * Index of the tapped row in the current list; -1000 marks that no row was hit, and gotoPage
	 * checks for it before starting its queue.
	 */
	int new_position=-1000;
	public GoBackFromSummaryAction(AbstractContainer caller,
			AbstractContainer initiator, Object targetObject,
			Boolean confirmedParams, Map<String, String> paramsObject) {
		super(caller, initiator, targetObject, confirmedParams, paramsObject);
	}

	@Override
	public void startAction() {
		// The catalog is the action's target and the tapped summary scroll is its initiator; both
		// are kept in fields for setAdapter, gotoPage and the download task.
		target = (Catalog) getTargetObject();
		summaryScroll = (SummaryScroll) getInitiatorObject();
		// Any value other than the string "true", including no entry, is handled as a tap at
		// startPointY.
		if(!"true".equals(paramsObject.get("backPressed")))
		{
			// Finds the row whose vertical span holds the tap, with strict bounds: with yPos 200
			// and height 100, taps at 201 to 299 match but 200 and 300 do not. Only the first
			// match is handled, and if no row matches nothing happens.
			for(SummaryRow row:summaryScroll.getSummaryRows())
			{
				if (Float.parseFloat(paramsObject.get("startPointY"))  > (int) (1 * row.getYPos())
				&& Float.parseFloat(paramsObject.get("startPointY"))  < (int) (1 * row.getYPos()) + (int) (1 * row.getObjectHeight())){
					new_position=row.getPosition();
					goForward();
					return;
				}
			}
		}
		else
		{
			backPressed();
		}
	}

	/**
	 * Lists for each level, queried again on every move, because the list at one level depends on
	 * the names selected at all the levels above it.
	 */
	ArrayList<String> selectionListeGrp2;
	ArrayList<String> selectionListeGrp3;
	ArrayList<String> selectionListeGrp4;
	ArrayList<String> selectionListeGrp5;
	ArrayList<String> selectionListeGrp6;

	/**
	 * Descends one level by rebuilding the whole path from the root: tree slot k holds the index
	 * chosen in the list of level k+2, so each level's name is looked up and passed down to the
	 * next query. The tapped item is read from the list of the level just left. If it contains
	 * "//" it is a leaf and its page is opened; otherwise it becomes the title and the next
	 * level's list is shown.
	 */
	private void goForward() {
		if(SummaryHandler.getListe()!=null)
		{
			// Stores the index at slot lengthTree before raising the length, so slots 0 to
			// length-1 hold the path. For example, tree ["3"] with length 1 becomes ["3","2"] with
			// length 2 after a tap on row 2.
			target.setTreeElemForPos(new_position+"", target.getLengthTree());
			target.setLenghtTree(target.getLengthTree()+1);
			String name="";
			// At depth 1 the only path entry is the tap itself, so categ2Selectione below equals
			// name.
			if (target.getLengthTree()==1)
			{
				//query la liste groupe3
				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();
				name=selectionListeGrp2.get(new_position);
				// "Title//12" points at page 12; split("//")[1] is the page string that gotoPage
				// parses.
				if(name.contains("//")){
					gotoPage(selectionListeGrp2.get(new_position).split("//")[1]);
				}else{
					((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(name);
					String categ2Selectione = selectionListeGrp2.get(pozCateg2);
					selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
					setAdapter(selectionListeGrp3);
				}
			}
			// These ifs are not chained with else. After a leaf jump gotoPage resets the length to
			// 0, so the later branches no longer match.
			if (target.getLengthTree()==2)
			{
				//query la liste groupe4
				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();
				String categ2Selectione = selectionListeGrp2.get(pozCateg2);
				selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
				int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
				String categ3Selectione = selectionListeGrp3.get(pozCateg3);
				selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione,categ3Selectione);
				name=selectionListeGrp3.get(new_position);
				if(name.contains("//")){
					gotoPage(selectionListeGrp3.get(new_position).split("//")[1]);
				}else{
					((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(name);
					setAdapter(selectionListeGrp4);
				}
			}
			if (target.getLengthTree()==3)
			{
				//query la liste groupe5
				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();
				String categ2Selectione = selectionListeGrp2.get(pozCateg2);
				selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
				int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
				String categ3Selectione = selectionListeGrp3.get(pozCateg3);
				selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione,categ3Selectione);
				int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
				String categ4Selectione = selectionListeGrp4.get(pozCateg4);
				selectionListeGrp5 = SummaryHandler.getListeGrp5(categ2Selectione,categ3Selectione,categ4Selectione);
				name=selectionListeGrp4.get(new_position);
				if(name.contains("//")){
					gotoPage(selectionListeGrp4.get(new_position).split("//")[1]);
				}else{
					((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(name);
					setAdapter(selectionListeGrp5);
				}
			}

			if (target.getLengthTree()==4)
			{
				//query la liste groupe6
				int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
				selectionListeGrp2 = SummaryHandler.getListeGrp2();
				String categ2Selectione = selectionListeGrp2.get(pozCateg2);
				selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
				int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
				String categ3Selectione = selectionListeGrp3.get(pozCateg3);
				selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione,categ3Selectione);
				int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
				String categ4Selectione = selectionListeGrp4.get(pozCateg4);
				selectionListeGrp5 = SummaryHandler.getListeGrp5(categ2Selectione,categ3Selectione,categ4Selectione);
				int pozCateg5 = Integer.parseInt(target.getTreeElemForPos(3));
				String categ5Selectione = selectionListeGrp5.get(pozCateg5);
				selectionListeGrp6 = SummaryHandler.getListeGrp6(categ2Selectione,categ3Selectione,categ4Selectione,categ5Selectione);
				name=selectionListeGrp5.get(new_position);
				if(name.contains("//")){
					gotoPage(selectionListeGrp5.get(new_position).split("//")[1]);
				}else{
					((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(name);
					setAdapter(selectionListeGrp6);
				}
			}
		}

		// The fifth level sits outside the getListe() check and has no title-only case: the tapped
		// item is split on "//" and its page part is opened.
		if (target.getLengthTree()==5)
		{
			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
			String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);
			selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione,categ3Selectione);
			int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);
			selectionListeGrp5 = SummaryHandler.getListeGrp5(categ2Selectione,categ3Selectione,categ4Selectione);
			int pozCateg5 = Integer.parseInt(target.getTreeElemForPos(3));
			String categ5Selectione = selectionListeGrp5.get(pozCateg5);
			selectionListeGrp6 = SummaryHandler.getListeGrp6(categ2Selectione,categ3Selectione,categ4Selectione,categ5Selectione);
			gotoPage(selectionListeGrp6.get(new_position).split("//")[1]);

		}
	}

	@Override
	protected void endAction() {
	}

	/**
	 * Ascends one level: drops the last path entry, lowers the length, and rebuilds the list for
	 * the new depth. The title becomes the name chosen at the parent level, or the summary string
	 * at the root. Only depths 0 to 3 are rebuilt here.
	 */
	public void backPressed() {
       	// The array is copied into an ArrayList because the list returned by Arrays.asList has a
       	// fixed size and does not support remove.
       	List<String> listTree = new ArrayList<String>(Arrays.asList(target.getTree()));
		listTree.remove(target.getLengthTree()-1);
		// toArray into the existing array keeps its length: the remaining entries move to the
		// front and the slot just after them is set to null. For example, ["3","2",null,null,null]
		// with length 2 becomes ["3",null,null,null,null].
		target.setTree(listTree.toArray(target.getTree()));

		target.setLenghtTree(target.getLengthTree()-1);

		// As in goForward, these ifs are independent, and only the one matching the new length
		// runs.
		if (target.getLengthTree()==0)
		{
			//query la liste groupe2
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(target.getContext().getString(R.string.summary));
			setAdapter(selectionListeGrp2);
		}
		if (target.getLengthTree()==1)
		{
			//query la liste groupe3
			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
	        String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ2Selectione);
    		setAdapter(selectionListeGrp3);
		}
		if (target.getLengthTree()==2)
		{
			//query la liste groupe4
			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
	        String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);
			selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione,categ3Selectione);
			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ3Selectione);
			setAdapter(selectionListeGrp4);
		}
		if (target.getLengthTree()==3)
		{
			//query la liste groupe5

			int pozCateg2 = Integer.parseInt(target.getTreeElemForPos(0));
			selectionListeGrp2 = SummaryHandler.getListeGrp2();
	        	String categ2Selectione = selectionListeGrp2.get(pozCateg2);
			selectionListeGrp3 = SummaryHandler.getListeGrp3(categ2Selectione);
			int pozCateg3 = Integer.parseInt(target.getTreeElemForPos(1));
			String categ3Selectione = selectionListeGrp3.get(pozCateg3);
			selectionListeGrp4 = SummaryHandler.getListeGrp4(categ2Selectione,categ3Selectione);
			int pozCateg4 = Integer.parseInt(target.getTreeElemForPos(2));
			String categ4Selectione = selectionListeGrp4.get(pozCateg4);
			selectionListeGrp5 = SummaryHandler.getListeGrp5(categ2Selectione,categ3Selectione,categ4Selectione);
			((Txt) ScopingManager.getInstance().getObjectById("catalogTitle")).getTextView().setText(categ4Selectione);
			setAdapter(selectionListeGrp5);
		}
	}

	/**
	 * Replaces every row of the summary scroll with one row per non-null item of list. A
	 * "title//page" item gets a thumbnail row holding a title, a page label and an image; any
	 * other item gets a text-only row. When thumbnails are missing they are downloaded first and
	 * loaded in Dwn_images; otherwise the images are loaded here, on the calling thread.
	 */
	public void setAdapter(ArrayList<String> list) {
		// Thumbnails live in the app's external files directory, in a folder named after the
		// catalog description; Dwn_images reads the same folder.
		folder = new File(target.getContext().getExternalFilesDir(null)+ "/"+ target.getCatalogInfo().getCatalogDesc());
		folder.mkdirs();
		fileToDwnd = new Vector<String>(0);
		posForChildrenToDwnd = new Vector<Integer>(0);
		posForChildrenToLoadFromUri = new Vector<Integer>(0);
		mUrlImage=target.getCatalogInfo().getKtaUrl();
		kta_images_url=target.getCatalogInfo().getDataUrl();
		for(SummaryRow row:summaryScroll.getSummaryRows())
		{
			// Thumbnail rows have three children with the image at index 2; its bitmap is cleared
			// before the row's views are removed.
			if(row.getChildCount()>1)
			{
				((ImageView) row.getChildAt(2)).setImageBitmap(null);
				((ImageView) row.getChildAt(2)).setImageDrawable(null);
			}
			row.removeAllViews();
			summaryScroll.items.remove(row);
		}

		summaryScroll.setSummaryRows(new Vector<SummaryRow>(0));
		summaryScroll.removeAllViews();
		int topMargin=(int)target.getCatalogInfo().getMarginTop();
		int leftMargin=(int)target.getCatalogInfo().getMarginDiapo();
		// DiaporamaSize has the form "width|height"; the pipe is escaped because split takes a
		// regular expression.
		int diapoWidth = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
		int diapoHeight = Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
		int summaryRowWithoutImageHeight = target.getCatalogInfo().getSummaryRowWithoutImageSize();

		// Compute rows total height
		int total_height=0;
		// Each row counts its own height plus one topMargin. With topMargin 10, thumbnail height
		// 100 and text height 40, two thumbnail rows and one text row total 2*110 + 50 = 270.
		for(int i=0; i<list.size();i++){
			String listItem = (String) list.get(i);
			if(listItem != null){
				boolean stringwithpage=listItem.contains("//");
				if(stringwithpage){
					total_height+=diapoHeight+topMargin;
				}else{
					total_height+=summaryRowWithoutImageHeight+topMargin;
				}
			}
		}
		// Center rows vertically
		int marginToCenterRows=0;
		// Rows are centred only when they fit. A scroll height of 400 with a total of 270 gives a
		// top margin of 65; taller content starts at 0.
		if(total_height < (int) summaryScroll.getObjectHeight()) {
			marginToCenterRows=((int)summaryScroll.getObjectHeight()-total_height)/2;
		}
		int rowWithoutPage=0;
		for(int i=0; i<list.size();i++){
			String listItem = (String) list.get(i);

			try {
	    		if(listItem != null)
	    		{
					boolean stringwithpage=listItem.contains("//");
					if(stringwithpage){
						// summryrow with page
						SummaryRow row=new SummaryRow(target.getContext());
						int newXPos=leftMargin;
						// The y position is the sum of the heights of all earlier rows:
						// rowWithoutPage text rows and i-rowWithoutPage thumbnail rows, each
						// followed by topMargin. With the numbers above and the list [text,
						// "A//3", text], this row (i=1) lands at 50.
						int newYPos=(topMargin+summaryRowWithoutImageHeight)*rowWithoutPage+marginToCenterRows+(i-rowWithoutPage)*(topMargin+diapoHeight);
						row.setParentSize((int)summaryScroll.getObjectWidth(),(int)summaryScroll.getObjectHeight());
						row.setXPos(newXPos+"");
						row.setYPos(newYPos+"");
						row.setObjectSize(((int)summaryScroll.getObjectWidth()-newXPos*2)+"",diapoHeight+"");
						row.layout(newXPos,newYPos,newXPos+(int)summaryScroll.getObjectWidth()-newXPos*2,newYPos+diapoHeight);
						row.setPosition(i);
						summaryScroll.getSummaryRows().add(row);
						String title = listItem.split("//")[0];
						String pagenumber = listItem.split("//")[1];
						// A non-numeric page part throws here, and the catch below logs it and
						// moves on to the next item.
						int pagecatalog = Integer.parseInt(pagenumber);
						row.setPageNr(pagecatalog);
						// Summary Title
						TextView listTitle=new TextView(target.getContext());
						listTitle.setText(title);
						// The title fills the top three quarters of the row to the right of the
						// thumbnail; the page label takes the bottom quarter.
						listTitle.measure(View.MeasureSpec.makeMeasureSpec(((int)row.getObjectWidth()-newXPos*2)-diapoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(diapoHeight*3/4, View.MeasureSpec.EXACTLY));
						listTitle.layout((diapoWidth+newXPos),0,(int)row.getObjectWidth()-newXPos*2, diapoHeight*3/4);
						listTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						listTitle.setTextColor(Color.WHITE);
						listTitle.setLines(3);
						listTitle.setEllipsize(TextUtils.TruncateAt.END);
						listTitle.setTextSize(12);
						row.addView(listTitle);
						// Page number
						TextView pageNumber=new TextView(target.getContext());
						pageNumber.setText(((Activity)target.getContext()).getResources().getString(R.string.page_number) + pagenumber);
						pageNumber.measure(View.MeasureSpec.makeMeasureSpec(((int)row.getObjectWidth()-newXPos*2)-diapoWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(diapoHeight/4, View.MeasureSpec.EXACTLY));
						pageNumber.layout((diapoWidth+newXPos), diapoHeight*3/4, (int)row.getObjectWidth()-newXPos*2, diapoHeight);
						pageNumber.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						pageNumber.setTextColor(Color.WHITE);
						pageNumber.setSingleLine();
						pageNumber.setTextSize(12);
						row.addView(pageNumber);
						// Image
						ImageView image=new ImageView(target.getContext());
						// The file name is offset plus page, zero-padded to four digits, followed
						// by the image extension: offset 2 and page 3 give "0005". Locale.US keeps
						// the digits ASCII.
						String formatedi=String.format(Locale.US, "%04d", target.getCatalogInfo().getOffset()+pagecatalog );
						File folder = new File(target.getContext().getExternalFilesDir(null)+ "/"+ target.getCatalogInfo().getCatalogDesc());
						folder.mkdirs();
						File f= new File(folder,formatedi+target.getCatalogInfo().getImgDiapoExtension());
						// Missing or empty files are queued for download by name and by list
						// index. Every thumbnail row is queued for loading, whether or not its
						// file is already present.
						if (!f.isFile() || f.length() <= 0) {
							fileToDwnd.add(formatedi);
							posForChildrenToDwnd.add(i);
						}
						posForChildrenToLoadFromUri.add(i);
						// The image is added third so that getChildAt(2) finds it both when images
						// are loaded and when they are cleared.
						image.layout(0,0,diapoWidth,diapoHeight);
						row.addView(image);
						summaryScroll.addChild(row);
					}else{
						// summaryrow without page
						rowWithoutPage++;
						SummaryRow row=new SummaryRow(target.getContext());
						int newXPos=leftMargin;
						int newYPos=marginToCenterRows+(rowWithoutPage-1)*(topMargin+summaryRowWithoutImageHeight)+(i-rowWithoutPage+1)*(topMargin+diapoHeight);
						row.setParentSize((int)summaryScroll.getObjectWidth(),(int)summaryScroll.getObjectHeight());
						row.setXPos(newXPos+"");
						row.setYPos(newYPos+"");
						row.setObjectSize(((int)summaryScroll.getObjectWidth()-newXPos*2)+"",summaryRowWithoutImageHeight+"");
						row.layout(newXPos,newYPos,newXPos+(int)summaryScroll.getObjectWidth()-newXPos*2,newYPos+summaryRowWithoutImageHeight);
						row.setPosition(i);
						summaryScroll.getSummaryRows().add(row);
						TextView listTitle=new TextView(target.getContext());
						listTitle.setText(listItem);
						listTitle.measure(View.MeasureSpec.makeMeasureSpec((int)row.getObjectWidth()-newXPos, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int)row.getObjectHeight(), View.MeasureSpec.EXACTLY));
						listTitle.layout(0,0,(int)row.getObjectWidth()-newXPos, summaryRowWithoutImageHeight);
						listTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						listTitle.setTextColor(Color.WHITE);
						listTitle.setLines(3);
						listTitle.setEllipsize(TextUtils.TruncateAt.END);
						row.addView(listTitle);
						summaryScroll.addChild(row);
					}
	            }
	        }catch (Exception e) {
	    		e.printStackTrace();
	        }
		}
		// The download runs only if at least one thumbnail is missing, and the images are then
		// loaded in onPostExecute rather than here.
		if(posForChildrenToDwnd.size()>0)
		{
			dwn_imageTask= new Dwn_images();
	        // Up to API 10 execute already runs tasks in parallel; later versions run execute
	        // serially, so the thread pool is requested explicitly there.
	        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
	        {
	        	dwn_imageTask.execute(target.getContext());
	        }
	        else
	        {
	        	dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
	        }
		}
		else
		{
			for(int i=0; i < posForChildrenToLoadFromUri.size(); i++)
			{
				// The scroll child is looked up by list index, which matches while every earlier
				// item produced one child in list order. The four-digit file name is rebuilt the
				// same way as when the row was created.
				String formatedi=String.format(Locale.US, "%04d", ((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr() + target.getCatalogInfo().getOffset());
				File f= new File(folder.getPath(),formatedi+target.getCatalogInfo().getImgDiapoExtension());
				try {
					((ImageView)((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), f, target.getApiLevel(), target.getMemoryClass()));
					CatalogActivity.bitmap=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * State filled by setAdapter and read by Dwn_images: the names of thumbnails to fetch and the
	 * list indices of rows needing download or loading.
	 */
	List<String> fileToDwnd;
	List<Integer> posForChildrenToDwnd;
	List<Integer> posForChildrenToLoadFromUri;
	/**
	 * The thumbnail folder, plus the two URL parts that are joined in front of each file name.
	 */
	File folder;
	String mUrlImage;
	String kta_images_url;

	/**
	 * Fetches the thumbnails listed in fileToDwnd in the background behind a cancellable loading
	 * dialog. When it finishes, it loads the images of all thumbnail rows on the UI thread.
	 */
	public class Dwn_images extends AsyncTask<Context,Integer,Void> {
		int prog=0;

		ProgressDialog progress=null;
		@Override
		protected void onPreExecute() {
			if(progress != null && progress.isShowing())
			{
				progress.dismiss();
			}
			progress= ProgressDialog.show(target.getContext(), "", target.getContext().getString(R.string.loading));
			progress.setCancelable(true);
		}


		@Override
		protected Void doInBackground(Context... params) {
			// Only the value 0 is ever published; prog is incremented afterwards but never
			// published again.
			publishProgress(prog);
			prog++;
			for(int i=0; i<fileToDwnd.size() && !isCancelled(); i++)
			{
				File f= new File(folder.getPath(),(String)fileToDwnd.get(i)+target.getCatalogInfo().getImgDiapoExtension());
				// The file is checked again because it may have been written since setAdapter
				// queued it.
				if (!f.isFile() || f.length()==0) {
					// The URL is mUrlImage followed by kta_images_url and then the file name, such
					// as "0005" plus the extension.
					String from=mUrlImage+kta_images_url+f.getName();
					// A URL already listed in the catalog's in-progress collection is skipped, not
					// fetched a second time.
					if (!target.getInProgress().contains(from)) {
						CatalogActivity.downloadFile(f,folder.getPath(), target,from,f.getPath());
					}
				}
			}
			return null;
		}


		 @Override
		 protected void onProgressUpdate(Integer... progre) {
			 ((Activity)target.getContext()).setProgress(progre[0]);
		 }


		 @Override
			protected void onCancelled() {
			 try{
				 if(progress != null && progress.isShowing())
				 {
					 progress.cancel();
				 }
			 }catch (Exception e) {
				 e.printStackTrace();
			 }
			}

		 	@Override
			protected void onPostExecute(Void result) {
				try{
					if(progress != null && progress.isShowing())
					{
						progress.cancel();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			   for(int i=0; i<posForChildrenToLoadFromUri.size(); i++)
			   {
					String formatedi=String.format(Locale.US, "%04d", ((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getPageNr() + target.getCatalogInfo().getOffset());
				    File f= new File(folder.getPath(),formatedi+target.getCatalogInfo().getImgDiapoExtension());
					try {
						((ImageView)((SummaryRow)summaryScroll.getChildAt(posForChildrenToLoadFromUri.get(i))).getChildAt(2)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), f, target.getApiLevel(), target.getMemoryClass()));
						CatalogActivity.bitmap=null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}


	/**
	 * Leaves the summary for a catalog page: clears the path, removes the summary scroll from the
	 * catalog, and queues the goToSummary, doNothing and goToPage actions in that order. All three
	 * share paramsObject, which carries the target page under new_position.
	 */
	public void gotoPage(String arg){
		int page = Integer.parseInt(arg);
			// The page is shifted by the catalog offset and made zero-based: page 3 with offset 2
			// gives 4.
			page=(target.getCatalogInfo().getOffset()+page)-1;
            target.setLenghtTree(0);
            // A fresh path with five slots, one for each list level.
            target.setTree(new String[5]);
            target.removeView(summaryScroll);
            target.items.remove(summaryScroll);
            // Written into the shared params map before the actions are fetched, so the queued
            // actions read this page.
            paramsObject.put("new_position",page + "");
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
            actions = ActionManager.getInstance().getAction("goToPage", null, null, target.getInternalId(), "goToPage", false, paramsObject);
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }

        // The queue starts only when a row was tapped; if new_position is still -1000, the actions
        // stay queued but are not started.
        if(new_position!=-1000){
				mainQue.startQueue();
        }
	}
}
