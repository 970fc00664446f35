/*
 * Toggles whether the page or double-page spread shown on the catalog is a favorite, and keeps the
 * favorite toggle icons in step. The favorites are a list of page numbers, read from and written
 * to the private file favoritesItem.ser as a serialized object. The shown page numbers come from
 * the current screen index, the catalog's first page, its orientation and its catalog type. When
 * the "change_page" parameter is absent, the pages are added or removed and the list is saved;
 * when it is present, only the icons are set to show the pages' current state.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Item;

public class SetFavoritePageAction extends AbstractAction{
	
	private final static String TAG = "SetFavoritePageAction";
	int firstPage;
	int current_page;
	Catalog target;
	List<Integer> favoritesList;

	public SetFavoritePageAction(AbstractContainer caller, AbstractContainer initiatorObject,
			Object targetObject, Boolean validateItem, Map<String, String> paramsObj) {
		super(caller, initiatorObject, targetObject, validateItem, paramsObj);
	}

	@Override
	public void startAction() {
		target = (Catalog)this.getTargetObject();
		firstPage = target.getCatalogInfo().getFirstPage();
		
		FileInputStream fis = null;
		ObjectInputStream in = null;
		String filename = "favoritesItem.ser";
		// Starts empty, so a missing or unreadable file means no favorites; read errors are
		// printed and ignored.
		favoritesList = new Vector<Integer>(0);
		
		try {
			fis=target.getContext().openFileInput(filename);
			in = new ObjectInputStream(fis);
			// The file holds the list written by this same action, so the unchecked cast reads it
			// back as integers.
			favoritesList = (List<Integer>)in.readObject();
			in.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		catch (ClassNotFoundException ex) {
		    ex.printStackTrace();
		}
		finally{
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// pagesSize is the number of screens. If no pages are built yet it comes from pagesNr.
		// Portrait uses pagesNr. In landscape, 10 pages of type doublePageWithDoublePageStart give
		// 5 screens, 11 pages give 6, and 10 pages of another type give 6, because the first page
		// stands alone.
		int pagesSize = 0;
		if (target.getPages().size() == 0){
			if (target.getCatalogInfo().getOrientation() == Configuration.ORIENTATION_PORTRAIT){
				pagesSize = target.getCatalogInfo().getPagesNr();
			}else{
				if ( target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") &&
						target.getCatalogInfo().getPagesNr() % 2 == 0)
					pagesSize = target.getCatalogInfo().getPagesNr()/2;
				else
					pagesSize = target.getCatalogInfo().getPagesNr()/2 + 1;
			}
		}else {
			pagesSize = target.getPages().size();
		}
		
		// Landscape double-page spreads mark both visible pages at once
		if( (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && 
				target.getCurrentPage() > 0 &&
				target.getCurrentPage() < (pagesSize -1) )
			||
			(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && 
			target.getCurrentPage() == 0 &&
			target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") )
		 	||
			( target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && 
			target.getCurrentPage() == (pagesSize -1) &&
			target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") &&
			target.getCatalogInfo().getPagesNr() % 2 == 0)
				){
			// Example with firstPage 1 and screen 3: the plain type gives pages 6 and 7, and
			// doublePageWithDoublePageStart gives 7 and 8. Its screen 0 gives pages 1 and 2.
			int page_1 = target.getCurrentPage() * 2 - 1 + firstPage;
			if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")){
				page_1 = target.getCurrentPage() * 2 - 1 + firstPage + 1;
			}
			int page_2 = page_1 + 1;
			// A spread counts as a favorite if either of its pages is one, and un-marking it
			// removes both.
			if (favoritesList.contains(page_1) || favoritesList.contains(page_2)){
				if (paramsObject.get("change_page") == null){
					// Integer.valueOf makes List.remove remove by value; an int argument would
					// remove by index.
					favoritesList.remove(Integer.valueOf(page_1));
					favoritesList.remove(Integer.valueOf(page_2));
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.VISIBLE);
				}else{
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.VISIBLE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);
				}
			}else{
				if (favoritesList == null)
					favoritesList = new Vector<Integer>(0);
				if (paramsObject.get("change_page") == null){
					favoritesList.add(page_1);
					favoritesList.add(page_2);
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.VISIBLE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);
				}else{
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.VISIBLE);
				}
			}
		}else{
			// Single screens show one page. In landscape, screen 0 of the plain type is page
			// firstPage. The last screen of the plain type, for example screen 5 of 6 with
			// firstPage 1, is page 10. For doublePageWithDoublePageStart with an odd pagesNr, such
			// as 11, the last screen 5 is page 11.
			int page = target.getCurrentPage() + firstPage ;
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && 
					target.getCurrentPage() == (pagesSize -1))
				page = target.getCurrentPage() * 2 - 1 + firstPage;
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && 
					target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))
				page = target.getCurrentPage() * 2 - 1 + firstPage + 1;
			if (favoritesList.contains(page)){
				if (paramsObject.get("change_page") == null){
					favoritesList.remove(Integer.valueOf(page));
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.VISIBLE);
				}else{
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.VISIBLE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);
				}
			}else{
				if (favoritesList == null)
					favoritesList = new Vector<Integer>(0);
				if (paramsObject.get("change_page") == null){
					favoritesList.add(page);
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.VISIBLE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);
				}else{
					((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
					((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.VISIBLE);
				}
			}
		}
		
		// Only a real toggle is saved; the whole list replaces the file's previous contents.
		if (paramsObject.get("change_page") == null){
			ObjectOutputStream out = null;
			FileOutputStream fos = null;
			try {
				fos=target.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
				out = new ObjectOutputStream(fos);
				out.writeObject(favoritesList);
				out.close();
			} catch (IOException ex) {
			    ex.printStackTrace();
			}
			finally{
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			for (int i=0; i<favoritesList.size(); i++){
				int position = favoritesList.get(i) + 1 - target.getCatalogInfo().getOffset();
			}
			if (favoritesList.size() == 0) {}
		}
		
		this.endAndClearAction();	
	}

	@Override
	protected void endAction() {

	}

}
