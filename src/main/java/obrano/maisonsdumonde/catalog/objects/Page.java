/*
 * Lays out one catalog page inside its Catalog parent and, once the last page has been laid out,
 * fills the catalog's DiaporamaPager children with thumbnail grids. resizeContent picks a layout
 * from the catalog's orientation and diaporama flag. Outside diaporama mode the page is fitted to
 * the screen and placed one parent width from its neighbours, counted from the current page. In
 * diaporama mode the page becomes one cell of a grid sized from the density-scaled diaporama size.
 * Outside diaporama mode it also resets zoom state, may start the 3D flip, places the shared
 * search views found through ScopingManager, and in landscape may rebuild the start page on the
 * mainframe. loadDiapoPagers copies each page's thumbnail geometry into the pagers, while
 * loadFavoritesPagers builds a grid from page numbers stored in a serialized favorites file; both
 * record the current pager on the catalog and pass it to FileManager.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;
import obrano.maisonsdumonde.catalog.objects.Item;
import obrano.maisonsdumonde.catalog.objects.Mainframe;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SearchView;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.EditTextBackEvent;
import obrano.maisonsdumonde.utils.FlipAnimation;

/**
 * The casts below require parentObject to be a Catalog, and children 0, 1 and 2 to be a
 * NormalPage, a ZoomPage and a DiaporamaPage.
 */
public class Page extends AbstractContainer {
	private static final String TAG = "Page";

	/**
	 * Index of this page in the catalog, default 0; it drives both the offset from the current
	 * page and the diaporama grid slot.
	 */
	private int pageNr = 0;
	/**
	 * Kept to create the Page0 and its ImageView in the landscape start-page branch.
	 */
	private Context context;

	/**
	 * Zoom factor and double-tap direction; both are reset to 1 each time the page is laid out
	 * outside diaporama mode.
	 */
	private float mCurrentScaleFactor;
	private int mDoubleTapDirection;

	public Page(Context context) {
		super(context);
		this.context = context;
	}

	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}

	public int getPageNr() {
		return pageNr;
	}

	
	public void setCurrentScaleFactor(float CurrentScaleFactor) {
		this.mCurrentScaleFactor = CurrentScaleFactor;
	}

	public float getCurrentScaleFactor() {
		return mCurrentScaleFactor;
	}

	public void setDoubleTapDirection(int DoubleTapDirection) {
		this.mDoubleTapDirection = DoubleTapDirection;
	}

	public int getDoubleTapDirection() {
		return mDoubleTapDirection;
	}

	@Override
	public String getType() {
		return "PAGE";
	}

	/**
	 * In functie de orientare, scaleaza paginile
	 * 
	 * -portret : scalare pagini pt a umple tot ecranul -peisaj daca este in
	 * efect de diapositive pune pagini pe randuri pe coloane cu marginile de
	 * profil daca nu este in efect diapositive incadreaza in portret
	 */
	@Override
	public void resizeContent() {

		/* Orientare portret */
		if (((Catalog) parentObject).getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

			/* Daca nu este in modul Diaporama */
			if (((Catalog) parentObject).getIsInDiapoMode() == false) {

				/* scalare pagini pt a umple tot ecranul */
				if (pageNr == 0) {

				}

				if (pageNr == ((Catalog) parentObject).getPages().size() - 1) {

				}

				// The aspect ratio is read from the page's current object size.
				float pageWidth = (float) (this.getObjectWidth());
				float pageHeight = (float) (this.getObjectHeight());
				float parentWidth = (float) (getParentWidth());
				float parentHeight = (float) (getParentHeight());

				// Height is fitted first: the parent height minus the top margin on both sides,
				// with the width following the page ratio. Example: a 600x800 page in a 720x1280
				// parent with top margin 20 gives 1240 high and 1240*600/800 = 930 wide.
				int finHeight = (int) (parentHeight - ((Catalog) parentObject)
						.getCatalogInfo().getMarginTop() * 2);
				int finWidth = (int) (finHeight * pageWidth / pageHeight);

				// Too wide for the parent, so the width is fitted instead. With left margin 10 the
				// example becomes 700 wide and 700*800/600 = 933 high (truncated).
				if (finWidth > (int) parentWidth) {
					finWidth = (int) (parentWidth - ((Catalog) parentObject)
							.getCatalogInfo().getMarginLeft() * 2);
					finHeight = (int) (finWidth * pageHeight / pageWidth);
				}

				setObjectSize("" + finWidth, "" + finHeight);

				// Pages sit side by side, one parent width apart, shifted by their distance from
				// the current page and centred within their slot. In the example, page 3 with
				// current page 2 gets x = 720 + (720 - 700) / 2 = 730, and the current page gets
				// 10.
				int auxXPos = (int) ((pageNr - ((Catalog) getParentObject())
						.getCurrentPage()) * parentWidth)
						+ (int) ((parentWidth - finWidth) / 2.0f);
				setXPos("" + auxXPos);
				// Vertical centring does not depend on the current page.
				int auxYPos = (int) ((parentHeight - finHeight) / 2.0f);
				setYPos("" + auxYPos);

				// Any zoom is dropped: scale factor 1, double-tap direction 1 and a new identity
				// Matrix on the ZoomPage child.
				setCurrentScaleFactor(1f);
				setDoubleTapDirection(1);
				((ZoomPage) getChildAt(1)).setSuppMatrix(new Matrix());

				// Only the current page reacts to catalog modes. The else-if order gives 3D mode
				// precedence, after disabling the NormalPage triggers. The summary branch does
				// nothing, yet it still keeps the search layout from running when both flags are
				// set.
				if (((Catalog) parentObject).getIsIn3DMode()
						&& ((Catalog) parentObject).getCurrentPage() == pageNr) {
					((NormalPage) getChildAt(0)).disableTriggers();
					Flip3DPage();
				}else if(((Catalog) parentObject).getIsInSummary() && ((Catalog) parentObject).getCurrentPage() == pageNr){

				}else if (((Catalog) parentObject).getIsInSearch() && ((Catalog) parentObject).getCurrentPage() == pageNr) {
					// Search layout: the shared views are looked up by id in ScopingManager,
					// placed over the right side of the catalog and raised above the pages.
					final Catalog catalog = (Catalog)getParentObject();
					final int leftMargin = catalog.getCatalogInfo().getMarginDiapo();
					// checkSize runs before BaseActivity.screenSize is compared below.
					BaseActivity.checkSize(catalog.getContext());
					// Screen width comes from the activity's default display, so the catalog's
					// context must be an Activity.
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screen_width = dm.widthPixels;
					final SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
					searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
					int searchViewWidth = (int)catalog.getObjectWidth();

					// On large and xlarge screens the panel takes half the screen width in
					// portrait or a third in landscape, chosen by the catalog info's orientation.
					// On other screens it spans the whole catalog width. Example: a 1200-pixel
					// screen in landscape gives 400.
					if (BaseActivity.screenSize.equals("large") || BaseActivity.screenSize.equals("xlarge")){
						if (catalog.getCatalogInfo().getOrientation()==Configuration.ORIENTATION_PORTRAIT)
							searchViewWidth = screen_width / 2;
						if(catalog.getCatalogInfo().getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
							searchViewWidth = screen_width / 3;
					}
					int searchViewHeight = (int)catalog.getObjectHeight();

					// Right-aligned: x is the catalog width minus the panel width, e.g. 1280 - 400
					// = 880. y comes out as 0 because the panel height equals the catalog height.
					int searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth);
					int searchViewYPos = (int) (catalog.getObjectHeight() - searchViewHeight);

					searchView.setObjectSize(""+searchViewWidth, ""+searchViewHeight);
					searchView.setXPos(""+searchViewXPos);
					searchView.setYPos(""+searchViewYPos);
					searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos+searchViewWidth, searchViewYPos+searchViewHeight);
					searchView.bringToFront();

					// The field sits at the top of the panel, 50 high, inset on both sides by
					// marginDiapo. Example: a 400-wide panel with margin 10 gives a 380-wide field
					// at x = 890.
					final Txt searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");
					searchField.setParentSize(searchViewWidth, searchViewHeight);
					int searchFieldWidth = searchViewWidth - leftMargin*2;
					searchField.setObjectSize(""+searchFieldWidth, "50");
					int searchFieldXPos = searchViewXPos + leftMargin;
					int searchFieldYPos = searchViewYPos;
					searchField.setXPos(""+searchFieldXPos);
					searchField.setYPos(""+searchFieldYPos);

					// The field is laid out at the height it was just given. Its EditTextBackEvent
					// child is then measured with EXACTLY specs and laid out at 0,0 so that it
					// fills the field.
					searchField.layout(searchFieldXPos, searchFieldYPos, searchFieldXPos+searchFieldWidth, searchFieldYPos+(int) searchField.getObjectHeight());
					((EditTextBackEvent) searchField.getChildAt(0)).measure(MeasureSpec.makeMeasureSpec((int) searchField.getObjectWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(),MeasureSpec.EXACTLY));
					((EditTextBackEvent) searchField.getChildAt(0)).layout(0,0,(int)searchField.getObjectWidth(),(int)searchField.getObjectHeight());
					searchField.bringToFront();
					// The result list is optional; it is raised and shown only when something is
					// registered as searchScroll.
					SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
					if (searchScroll!=null){
						((SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll")).bringToFront();
						((SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll")).show();
					}

				}
				
			}else{
				// Rezolutie grila pentru diaporama
				float scale = getContext().getResources().getDisplayMetrics().density;
				// diaporamaSize must be two integers joined by '|'. Each is multiplied by the
				// display density and truncated, so "100|140" at density 2 gives a 200x280 cell.
				int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
				int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);

				int diapoWidth = diaporamaWidthScaled, diapoHeight = diaporamaHeightScaled, auxDiapoWidth, auxDiapoHeight;

				// size ul de baza din grila cu care incadram diapo
				// orientare portret size ul initial
				float parentWidth = (float) getParentWidth();
				// loadDiapoPagers recomputes the column and row counts from the catalog's own
				// size. Its pagers split the pages the way this grid places them only while the
				// two sizes agree.
				float parentHeight = (float) getParentHeight();

				// nr de pagini din catalog
				int parentPagesSize = ((Catalog) parentObject).getPages().size();
				// nr de pagini pe axa OX
				int nr_max_pg_axaX = (int) parentWidth / diapoWidth;

				// Columns are the parent width divided by the cell width, rounded down to an even
				// count.
				if (nr_max_pg_axaX % 2 == 1)
					nr_max_pg_axaX--; // pt a nu incadra un numar impar de pagini

				// Portrait needs at least 4 columns. Otherwise the cell shrinks to a quarter of
				// the parent width and its height keeps the ratio. Example: a 480-wide parent with
				// 150x200 cells gives 3, evened to 2, so cells become 120 wide.
				if (nr_max_pg_axaX < 4) { // sa incadreze cel putin 4 pe tab
					nr_max_pg_axaX = 4;
					auxDiapoWidth = diapoWidth;
					
					diapoWidth = (int) parentWidth / 4;
					// Multiplying before dividing keeps integer precision: 120*200/150 = 160.
					diapoHeight = (int) (diapoWidth * diapoHeight / auxDiapoWidth);
				}

				// nr de pagini pe axa OY
				int nr_max_pg_axaY = (int) parentHeight / diapoHeight;

				// At least 2 rows: the cell becomes half the parent height and its width follows
				// the ratio. The column count is then recomputed and evened, but not raised back
				// to 4.
				if (nr_max_pg_axaY < 2) { // sa incadreze cel putin 2 pe tab
					nr_max_pg_axaY = 2;
					
					auxDiapoHeight = diapoHeight;
					diapoHeight = (int) parentHeight / 2;
					diapoWidth = (int) (diapoHeight * diapoWidth / auxDiapoHeight);

					nr_max_pg_axaX = (int) parentWidth / diapoWidth;
					if (nr_max_pg_axaX % 2 == 1)
						nr_max_pg_axaX--; // sa incadreze un numar par de pagini
				}

				// incadrarea totala din grila
				int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
				if (nr_max_pg <= parentPagesSize)
					nr_max_pg--; // pt a fi loc de streluta de schimbare pagini

				// The page itself becomes one grid cell; its thumbnail child is fitted inside it
				// below.
				setObjectSize(("" + diapoWidth), ("" + diapoHeight));

				// calcul dimensiuni paginii din diaporama
				int row = ((pageNr + 1) / nr_max_pg_axaX) % nr_max_pg_axaY;
				// Portrait shifts every page one slot forward with pageNr + 1, leaving the first
				// slot of the first screen empty. The row wraps modulo the row count, so each
				// screen of pages reuses the same cells. Example: 800x1200 parent, 150x200 cells,
				// 4 columns, 6 rows: page 5 takes slot 6, which is row 1, column 2, at x = 100 +
				// 300 = 400, y = 200.
				int leftMargin = ((int) parentWidth - (nr_max_pg_axaX * diapoWidth)) / 2;
				int auxXPos = (int) (leftMargin + ((pageNr + 1) % nr_max_pg_axaX) * diapoWidth);
				int topMargin = ((int) parentHeight - (nr_max_pg_axaY * diapoHeight)) / 2;
				int auxYPos = (int) (topMargin + row * diapoHeight);

				setXPos("" + auxXPos);
				setYPos("" + auxYPos);

				// The normal and zoom children are hidden here and the thumbnail child at the end.
				// The page then shows none of its children and only holds geometry that
				// loadDiapoPagers copies.
				getChildAt(1).setVisibility(View.GONE);
				getChildAt(0).setVisibility(View.GONE);
				
				// The page is laid out directly at the position it just stored.
				layout((int) getXPos(), (int) getYPos(), (int) getXPos() + diapoWidth, (int) getYPos() + diapoHeight);
				
				// The thumbnail fits inside the cell less marginDiapo on each side, height first,
				// using the cell's ratio. Example: a 150x200 cell with margin 10 gives 135x180,
				// offset (7, 10) inside the cell.
				int finHeight = diapoHeight - ((Catalog) parentObject).getCatalogInfo().getMarginDiapo() * 2;
				int finWidth = finHeight * diapoWidth / diapoHeight;

				if (finWidth > diapoWidth) {
					finWidth = diapoWidth - ((Catalog) parentObject).getCatalogInfo().getMarginDiapo() * 2;
					finHeight = finWidth * diapoHeight / diapoWidth;
				}

				auxXPos = (diapoWidth - finWidth) / 2;
				auxYPos = (diapoHeight - finHeight) / 2;

				((DiaporamaPage) getChildAt(2)).setXPos(("" + auxXPos));
				((DiaporamaPage) getChildAt(2)).setYPos(("" + auxYPos));
				((DiaporamaPage) getChildAt(2)).setObjectSize(("" + finWidth),("" + finHeight));

				// The thumbnail and its first child are laid out at the fitted size. The stored
				// position is relative to this page.
				getChildAt(2).layout(auxXPos, auxYPos, auxXPos + finWidth, auxYPos + finHeight);
				((DiaporamaPage) getChildAt(2)).getChildAt(0).layout(0, 0, finWidth, finHeight);

				
				
				// Hidden after layout, but its size and position stay set; loadDiapoPagers adds
				// the page's own position to them.
				getChildAt(2).setVisibility(View.GONE);
				
			}

		}
		/* orientare peisaj */
		else {
			/* Daca nu este in modul Diaporama */
			if (((Catalog) parentObject).getIsInDiapoMode() == false) {
				
				/* daca exista pag de start atunci o incarca */
				if (((Catalog) parentObject).getCatalogInfo().getPage0() != null && (this.pageNr >= 
						((Catalog) parentObject).getCatalogInfo().getPagesNr() / 2)) {

					// Landscape only. Runs when the catalog has a start page and this page is in
					// the second half of pagesNr. A new Page0 is created and added to the
					// mainframe, replacing any earlier one, on every call that passes this test.
					Page0 page0 = new Page0(context);
					page0.setInternalId("page0");
					

					// Mainframe coordinates: the current page's position plus the catalog's
					// offset. The size is half the current page's width and its full height.
					int page0XPos = (int) ((Catalog) parentObject).getCurrentPageObj().getXPos()
							+ (int) ((Catalog) parentObject).getXPos();

					int page0YPos = (int) ((Catalog) parentObject).getCurrentPageObj().getYPos()
							+ (int) ((Catalog) parentObject).getYPos();

					int page0Width = (int) (((Catalog) parentObject).getCurrentPageObj().getObjectWidth()) / 2;
					int page0Height = (int) (((Catalog) parentObject).getCurrentPageObj().getObjectHeight());

					// The parent size is the mainframe's, because the Page0 is added to the
					// mainframe rather than to the catalog.
					page0.setParentSize(((Mainframe)ScopingManager.getInstance().getObjectById("mainframe")).getObjectWidth(), ((Mainframe)ScopingManager.getInstance().getObjectById("mainframe")).getObjectHeight());
					page0.setObjectSize("" + page0Width, "" + page0Height);
					page0.setXPos("" + page0XPos);
					page0.setYPos("" + page0YPos);

					page0.layout(page0XPos, page0YPos, page0XPos + page0Width, page0YPos + page0Height);

					// add image
					ImageView image = new ImageView(context);
					image.setId(-1);
					// page0Size must be two integers joined by '|'. The image uses that size in
					// pixels, without density scaling, centred in the Page0. Example: a 500x800
					// Page0 with "300|400" puts it at (100, 200).
					int width = Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getPage0Size().split("\\|")[0]);
					int height = Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getPage0Size().split("\\|")[1]);
					
					int xPos = (page0Width - width) / 2;
					int yPos = (page0Height - height) / 2;
					
					image.layout(xPos, yPos, xPos + width, yPos
							+ height);
					page0.addView(image);

					Mainframe mainframe = (Mainframe) ScopingManager.getInstance().getObjectById("mainframe");
					// The children are walked backwards so that removeViewAt does not shift
					// indexes still to be visited.
					for (int i = mainframe.getChildCount() - 1; i >= 0; i--) {
						if (mainframe.getChildAt(i) instanceof Page0)
							mainframe.removeViewAt(i);
					}
					mainframe.addView(page0);

				}
				/* **************** */

				float pageWidth = (float) (this.getObjectWidth());
				// Same fit and side-by-side placement as the portrait branch; the two copies have
				// to change together.
				float pageHeight = (float) (this.getObjectHeight());
				float parentWidth = (float) (getParentWidth());
				float parentHeight = (float) (getParentHeight());

				int finHeight = (int) (parentHeight - ((Catalog) parentObject)
						.getCatalogInfo().getMarginTop() * 2);
				int finWidth = (int) (finHeight * pageWidth / pageHeight);

				if (finWidth > (int) parentWidth) {
					finWidth = (int) (parentWidth - ((Catalog) parentObject)
							.getCatalogInfo().getMarginLeft() * 2);
					finHeight = (int) (finWidth * pageHeight / pageWidth);
				}

				setObjectSize("" + finWidth, "" + finHeight);
				int auxXPos = (int) ((pageNr - ((Catalog) getParentObject())
						.getCurrentPage()) * parentWidth)
						+ (int) ((parentWidth - finWidth) / 2.0f);
				setXPos("" + auxXPos);
				int auxYPos = (int) ((parentHeight - finHeight) / 2.0f);
				setYPos("" + auxYPos);

				setCurrentScaleFactor(1f);
				setDoubleTapDirection(1);
				((ZoomPage) getChildAt(1)).setSuppMatrix(new Matrix());

				// Same precedence as in portrait: 3D first, then summary (no action), then search.
				if (((Catalog) parentObject).getIsIn3DMode()
						&& ((Catalog) parentObject).getCurrentPage() == pageNr) {
					((NormalPage) getChildAt(0)).disableTriggers();
					Flip3DPage();
				}
				else
				
				if (((Catalog) parentObject).getIsInSummary()
						&& ((Catalog) parentObject).getCurrentPage() == pageNr) {

				} else

				if (((Catalog) parentObject).getIsInSearch() && ((Catalog) parentObject).getCurrentPage() == pageNr) {
					
					// Identical to the portrait search layout, including the orientation test on
					// the catalog info.
					final Catalog catalog = (Catalog)getParentObject();

					/* Layout for search */
					
					final int leftMargin = catalog.getCatalogInfo().getMarginDiapo();
					

					BaseActivity.checkSize(catalog.getContext());

					DisplayMetrics dm = new DisplayMetrics();
					((Activity) catalog.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screen_width = dm.widthPixels;

					final SearchView searchView = (SearchView) ScopingManager.getInstance().getObjectById("searchView");
					searchView.setParentSize((int)catalog.getObjectWidth(), (int)catalog.getObjectHeight());
					int searchViewWidth = (int)catalog.getObjectWidth();

					if (BaseActivity.screenSize.equals("large") || BaseActivity.screenSize.equals("xlarge")){
						if (catalog.getCatalogInfo().getOrientation()==Configuration.ORIENTATION_PORTRAIT)
							searchViewWidth = screen_width / 2;
						if(catalog.getCatalogInfo().getOrientation()==Configuration.ORIENTATION_LANDSCAPE)
							searchViewWidth = screen_width / 3;
					}

					int searchViewHeight = (int)catalog.getObjectHeight();

					int searchViewXPos = (int) (catalog.getObjectWidth() - searchViewWidth);
					int searchViewYPos = (int) (catalog.getObjectHeight() - searchViewHeight);

					searchView.setObjectSize(""+searchViewWidth, ""+searchViewHeight);
					searchView.setXPos(""+searchViewXPos);
					searchView.setYPos(""+searchViewYPos);
					searchView.layout(searchViewXPos, searchViewYPos, searchViewXPos+searchViewWidth, searchViewYPos+searchViewHeight);
					searchView.bringToFront();

					final Txt searchField = (Txt) ScopingManager.getInstance().getObjectById("searchField");
					searchField.setParentSize(searchViewWidth, searchViewHeight);
					int searchFieldWidth = searchViewWidth - leftMargin*2;
					searchField.setObjectSize(""+searchFieldWidth, "50");
					int searchFieldXPos = searchViewXPos + leftMargin;
					int searchFieldYPos = searchViewYPos;
					searchField.setXPos(""+searchFieldXPos);
					searchField.setYPos(""+searchFieldYPos);

					searchField.layout(searchFieldXPos, searchFieldYPos, searchFieldXPos+searchFieldWidth, searchFieldYPos+(int) searchField.getObjectHeight());
					((EditTextBackEvent) searchField.getChildAt(0)).measure(MeasureSpec.makeMeasureSpec((int) searchField.getObjectWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) searchField.getObjectHeight(),MeasureSpec.EXACTLY));
					((EditTextBackEvent) searchField.getChildAt(0)).layout(0,0,(int)searchField.getObjectWidth(),(int)searchField.getObjectHeight());
					searchField.bringToFront();
					SearchScroll searchScroll = (SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll");
					if (searchScroll!=null){
						((SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll")).bringToFront();
						((SearchScroll) ScopingManager.getInstance().getObjectById("searchScroll")).show();
					}

					/* END Layout for search */

				}
			}else{
				// daca pagina e in modul diaporama
				
				// Rezolutie grila pentru diaporama
				float scale = getContext().getResources().getDisplayMetrics().density;
				// Same "width|height" parsing and density scaling as in portrait.
				int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
				int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);

				// In landscape the cell is twice the scaled width, e.g. 400x280 for "100|140" at
				// density 2.
				int diapoWidth = diaporamaWidthScaled*2, diapoHeight = diaporamaHeightScaled, auxDiapoWidth, auxDiapoHeight;

				// size ul de baza din grila cu care incadram diapo
				float parentWidth = (float) getParentWidth();
				float parentHeight = (float) getParentHeight();
				
				// nr de pagini din catalog
				int parentPagesSize = ((Catalog) parentObject).getPages().size();
				// nr de pagini pe axa OX
				int nr_max_pg_axaX = (int) parentWidth / diapoWidth;
				
				if (nr_max_pg_axaX % 2 == 1)
					nr_max_pg_axaX--; // pt a nu incadra un numar impar de pagini

				
			
				// Landscape needs only 2 columns. Below that, the cell becomes half the parent
				// width and its height follows the ratio.
				if (nr_max_pg_axaX < 2) { // sa incadreze cel putin 2 pe tab 
					nr_max_pg_axaX = 2;
					auxDiapoWidth = diapoWidth;

					
					diapoWidth = (int) parentWidth / 2;
					diapoHeight = (int) (diapoWidth * diapoHeight / auxDiapoWidth);
				}

				
				// nr de pagini pe axa OY
				int nr_max_pg_axaY = (int) parentHeight / diapoHeight;
				// Same 2-row minimum and column recount as in portrait.
				if (nr_max_pg_axaY < 2) { // sa incadreze cel putin 2 pe tab
					nr_max_pg_axaY = 2;
					
					auxDiapoHeight = diapoHeight;
					diapoHeight = (int) parentHeight / 2;
					diapoWidth = (int) (diapoHeight * diapoWidth / auxDiapoHeight);

					nr_max_pg_axaX = (int) parentWidth / diapoWidth;
					if (nr_max_pg_axaX % 2 == 1)
						nr_max_pg_axaX--; // sa incadreze un numar par de pagini
				}

				// incadrarea totala din grila
				int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
				
				setObjectSize(("" + diapoWidth), ("" + diapoHeight));

				// calcul dimensiuni paginii din diaporama
				int row = (pageNr / nr_max_pg_axaX) % nr_max_pg_axaY;
				// Unlike portrait, no slot is skipped and pageNr maps straight to its slot.
				// Example: a 1280x720 parent with 400x280 cells gives 2 columns, 2 rows and
				// margins 240 and 80, so page 3 sits at row 1, column 1, (640, 360).
				int leftMargin = ((int) parentWidth - (nr_max_pg_axaX * diapoWidth)) / 2;

				
				int auxXPos = (int) (leftMargin + (pageNr % nr_max_pg_axaX) * diapoWidth);
				int topMargin = ((int) parentHeight - (nr_max_pg_axaY * diapoHeight)) / 2;
				int auxYPos = (int) (topMargin + row * diapoHeight);

				setXPos("" + auxXPos);
				setYPos("" + auxYPos);

				// As in portrait, all three children end up hidden and only the geometry remains.
				getChildAt(1).setVisibility(View.GONE);
				getChildAt(0).setVisibility(View.GONE);

				layout((int) getXPos(), (int) getYPos(), (int) getXPos() + diapoWidth, (int) getYPos() + diapoHeight);

				// The thumbnail is fitted into the wider cell exactly as in portrait.
				int finHeight = diapoHeight - ((Catalog) parentObject).getCatalogInfo().getMarginDiapo() * 2;
				int finWidth = finHeight * diapoWidth / diapoHeight;
				
				if (finWidth > diapoWidth) {
					finWidth = diapoWidth - ((Catalog) parentObject).getCatalogInfo().getMarginDiapo() * 2;
					finHeight = finWidth * diapoHeight / diapoWidth;
				}

				auxXPos = (diapoWidth - finWidth) / 2;
				auxYPos = (diapoHeight - finHeight) / 2;

				((DiaporamaPage) getChildAt(2)).setXPos(("" + auxXPos));
				((DiaporamaPage) getChildAt(2)).setYPos(("" + auxYPos));
				((DiaporamaPage) getChildAt(2)).setObjectSize(("" + finWidth),("" + finHeight));

				getChildAt(2).layout(auxXPos, auxYPos, auxXPos + finWidth, auxYPos + finHeight);
				((DiaporamaPage) getChildAt(2)).getChildAt(0).layout(0, 0, finWidth, finHeight);

				getChildAt(2).setVisibility(View.GONE);
				
			}
		}

		// Pagers are built only while the last page is laid out, because loadDiapoPagers reads the
		// geometry this method stores on every page. The other pages are therefore expected to be
		// laid out already.
		if (((Catalog) parentObject).getIsInDiapoMode()
				&& ((Catalog) parentObject).getPages().size() - 1 == pageNr) {
			loadDiapoPagers();

		}

		// The favorites grid uses the same last-page trigger; both builders run if both flags are
		// set.
		if (((Catalog) parentObject).getIsInFavoritesList()
				&& ((Catalog) parentObject).getPages().size() - 1 == pageNr) {

			loadFavoritesPagers();

		}
	}

	/**
	 * Daca suntem in efect de 3D este declansata aceasta animatie care
	 * genereaza efectul 3D
	 */
	private void Flip3DPage() {
		// Animates the image inside the NormalPage child, so that child's first child must be an
		// ImageView.
		ImageView iv = (ImageView) (((NormalPage) getChildAt(0))).getChildAt(0);
		int oldRotation = 0; 
		int mMaxRotationAngle = 45;
		final Animation[] animations=new Animation[2];
		final Catalog catalog=(Catalog) parentObject;

		// Rotation runs from 0 to 45 degrees; the other arguments are 0, half the page height, 1
		// and SCALE_NONE.
		animations[0] = new FlipAnimation(iv, oldRotation, mMaxRotationAngle, 0.0f, getObjectHeight() / 2.0f, 1.0f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
		// With zero duration and fillAfter set, the end state is applied at once and kept after
		// the animation ends.
		animations[0].setDuration(0);
		animations[0].setFillAfter(true);
		animations[0].setInterpolator(new AccelerateInterpolator());

		iv.setAnimation(animations[0]);

		// The listener is attached before startAnimation below, so onAnimationEnd is received for
		// this run.
		animations[0].setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation a) {
				   
					// The catalog flags and the current page object are read when the animation
					// ends, not when it started.
					if(catalog.getIsIn3DMode())
					{
						
						((NormalPage) catalog.getCurrentPageObj().getChildAt(0)).disableTriggers();

						((DiaporamaScroll)ScopingManager.getInstance().getObjectById("diapoScroll")).bringToFront();
						((DiaporamaScroll)ScopingManager.getInstance().getObjectById("diapoScroll")).show();
					}
					
					// This is not an else: when summary mode is also set, the summary scroll is
					// shown as well.
					if(catalog.getIsInSummary())
					{
						((NormalPage) catalog.getCurrentPageObj().getChildAt(0)).disableTriggers();
						((SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll")).bringToFront();
						((SummaryScroll)ScopingManager.getInstance().getObjectById("summaryScroll")).show();
					}
					
			}

			public void onAnimationRepeat(Animation a) {

				
			}

			public void onAnimationStart(Animation a) {

				
			}
		});

		iv.startAnimation(animations[0]);

	}

	/**
	 * Diaporama paginilor
	 */
	/*
	 * Initializeaza pagerele de diaporama ale catalogului cu miniaturile
	 * paginilor.
	 */
	void loadDiapoPagers() {

		/* Variabile */
		
		int nr_max_pg = 0, nr_max_pg_axaX = 0;
		int nr_pagers = 0, nr_max_pg_axaY = 0, current_pager = 0,auxDiapoWidth=0,auxDiapoHeight=0;

		int orientation = ((Catalog) parentObject).getOrientation();
		float catalogWidth = ((Catalog) parentObject).getObjectWidth();
		float catalogHeight = ((Catalog) parentObject).getObjectHeight();

		int catalogPagesSize = ((Catalog) parentObject).getPages().size();
		
		// Same density-scaled "width|height" cell as in resizeContent, but measured against the
		// catalog's own size.
		float scale = getContext().getResources().getDisplayMetrics().density;
		int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
		int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);

		int diapoWidth, diapoHeight;
		
		
		DiaporamaPage diapoPage;

		// Landscape uses double-width cells with at least 2 columns; portrait uses single-width
		// cells with at least 4 columns, as in resizeContent.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			diapoWidth = diaporamaWidthScaled * 2;
			diapoHeight = diaporamaHeightScaled;
			
			nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
			if (nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX--; // pt a nu incadra un numar impar de pagini

			if (nr_max_pg_axaX < 2) { // sa incadreze cel putin 2 pe tab
				nr_max_pg_axaX = 2;
				auxDiapoWidth = diapoWidth;

				diapoWidth = (int) catalogWidth / 2;
				diapoHeight = (int) (diapoWidth * diapoHeight / auxDiapoWidth);

			}
		} else {
			
			diapoWidth = diaporamaWidthScaled;
			diapoHeight = diaporamaHeightScaled;

			nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
			if (nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX--; // pt a nu incadra un numar impar de pagini

			if (nr_max_pg_axaX < 4) { // sa incadreze cel putin 4 pe tab
				nr_max_pg_axaX = 4;
				auxDiapoWidth = diapoWidth;

				diapoWidth = (int) catalogWidth / 4;
				diapoHeight = (int) (diapoWidth * diapoHeight / auxDiapoWidth);
			}
		}

		
		// nr de pagini pe axa OY
		nr_max_pg_axaY = (int) catalogHeight / diapoHeight;
		// Both orientations need at least 2 rows, with the same column recount.
		if (nr_max_pg_axaY < 2) { // sa incadreze cel putin 2 pe tab
			nr_max_pg_axaY = 2;
			
			auxDiapoHeight = diapoHeight;
			diapoHeight = (int) catalogHeight / 2;
			diapoWidth = (int) (diapoHeight * diapoWidth / auxDiapoHeight);

			nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
			if (nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX--; // sa incadreze un numar par de pagini
		}
		// incadrarea totala din grila
		nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;

		// verificare daca nr de pagini din catalog < nr max de pg ce pot fi
		// incadrate
		// pagerel la diaporama
		if (nr_max_pg > catalogPagesSize)
			nr_max_pg = catalogPagesSize; // afiseaza toate paginile din
														// catalog
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
			nr_max_pg--; // pt a fi loc de streluta de schimbare pagini

		// paginalor in diaporama
		nr_pagers = catalogPagesSize / nr_max_pg;
		// daca paginile catalogului nu se cuprind in totalitate in grila
		// diaporama
		if (nr_max_pg != catalogPagesSize && orientation == Configuration.ORIENTATION_PORTRAIT)
			nr_pagers = catalogPagesSize / (nr_max_pg + 1);

		// When the grid holds more than the catalog, nr_max_pg becomes the page count and there is
		// one pager. Otherwise portrait drops a slot, so the first pager holds nr_max_pg pages and
		// later ones nr_max_pg + 1. Portrait example: 24 slots and 50 pages give nr_max_pg 23, 50
		// / 24 = 2, plus 1 = 3 pagers holding 23, 24 and 3. Landscape: 4 slots and 10 pages give 2
		// plus 1 for the remainder; 8 pages would give exactly 2.
		if (nr_max_pg != catalogPagesSize && (orientation == Configuration.ORIENTATION_PORTRAIT || catalogPagesSize % nr_max_pg != 0))
			nr_pagers++; // nr.de paginile de diaporama

		// paginalor curent in diaporama
		current_pager = (((Catalog) parentObject).getCurrentPage() + 1)	/ nr_max_pg;
		// In portrait, pagers after the first hold nr_max_pg + 1 pages, so the divisor changes.
		// Current page 30 with nr_max_pg 23 gives 31 / 24 = 1, raised to 2, the pager covering
		// pages 23 to 46.
		if (nr_max_pg != ((Catalog) parentObject).getCurrentPage() + 1 && orientation == Configuration.ORIENTATION_PORTRAIT)
			current_pager = (((Catalog) parentObject).getCurrentPage() + 1)	/ (nr_max_pg + 1);

		
		// The increment is skipped only when the division was already exact at the end of a pager.
		// Example: page 22 with nr_max_pg 23 stays on pager 1. The catalog then stores the value
		// 0-based.
		if (nr_max_pg == ((Catalog) parentObject).getCurrentPage() + 1)
			; // daca pagina curenta este o pagina de diaporama(streluta)
		
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE
				&& current_pager > 0
				&& (((Catalog) parentObject).getCurrentPage() + 1) % nr_max_pg == 0)
			;
		else
			current_pager++; 
		
		((Catalog) parentObject).setCurrentPager(current_pager - 1);

		// pentru fiecare pagina in diaporama
		for (int k = 0; k < nr_pagers; k++) {
			
			// aici se calculeaza nr de pagini.
			int nr_max_current_pg = nr_max_pg;
			
			// ultima pagina sa aiba restul
			if (k == nr_pagers - 1 && k > 0) {
				// The last of several pagers takes the rest. Portrait: the earlier pagers hold
				// (nr_max_pg + 1) * (nr_pagers - 1) - 1 pages, e.g. 24 * 2 - 1 = 47 of 50, leaving
				// 3. Landscape: 10 - 2 * 4 = 2.
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					nr_max_current_pg = catalogPagesSize	- (((nr_max_pg + 1) * (nr_pagers - 1))- 1);
				}
				else
				{
					nr_max_current_pg = catalogPagesSize - (nr_pagers - 1)	* nr_max_pg;
				}
			}
			else if (k > 0 && orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				// Middle portrait pagers fill every slot, including the one the first pager leaves
				// free.
				nr_max_current_pg = nr_max_pg + 1;
			}
			
			// Pagers are the catalog children right after the pages, at index page count + k, and
			// must already exist as DiaporamaPager views.
			DiaporamaPager diapoPager = (DiaporamaPager) ((Catalog) parentObject).getChildAt(catalogPagesSize + k);

			// for pe fiecare item de la o pagina
			int row = -1;
			for (int j = 0; j < nr_max_current_pg; j++) {

				// configurare inaltimea paginii
				
				if (((Catalog) parentObject).getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					// Row counter for setNrRows: landscape starts a new row every nr_max_pg_axaX
					// items.
					if (j == 0)
						row++;
					else if (j % nr_max_pg_axaX == 0)
						row++;

				} else {
					if (j == 0)
						row++;
					else if (k == 0) {
						// On the first portrait pager the empty first slot shifts the row breaks.
						// A new row starts when j + 1 is a multiple of the column count: with 4
						// columns, at j = 3, 7, 11.
						if ((j + 1) % nr_max_pg_axaX == 0)
							row++;
					}

					else if (j % nr_max_pg_axaX == 0)
						row++;
				}

				// incadrare diapo

				int poz = k * nr_max_pg + j;
				// Page index of the item. Pager k starts at k * nr_max_pg in landscape and on the
				// first pager. Later portrait pagers start at (nr_max_pg + 1) * k - 1, e.g. 23 for
				// k = 1 with nr_max_pg 23.
				if (orientation == Configuration.ORIENTATION_PORTRAIT
						&& k != 0)
					poz = (((nr_max_pg) + 1) * k + j) - 1;

				// Each item is a new DiaporamaPage with the size of that page's thumbnail child.
				diapoPage = new DiaporamaPage(((Catalog) parentObject).getContext());
				diapoPage.setObjectSize(""
						+ (int) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getObjectWidth(),
						("" + (int) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getObjectHeight()));
				
				diapoPage.setParentSize((int) catalogWidth, (int) catalogHeight);

				// Thumbnail offset plus page position gives catalog coordinates, i.e. the grid
				// cell computed in resizeContent.
				int xPos = (int) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getXPos()
						+ (int) ((Page) ((Catalog) parentObject).getPages().get(poz)).getXPos();
				diapoPage.setXPos("" + xPos);
				int yPos = (int) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getYPos()+ (int) ((Page) ((Catalog) parentObject).getPages().get(poz)).getYPos();
				diapoPage.setYPos("" + yPos);

				diapoPage.layout(xPos, yPos, xPos + (int) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getObjectWidth(),
						(int) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getObjectHeight() + yPos);

				// image din pagina
				ImageView image = new ImageView(((Catalog) parentObject).getContext());

				// The image is given the same Drawable object as the source thumbnail and fills
				// the new DiaporamaPage.
				image.setImageDrawable(((ImageView) ((DiaporamaPage) ((Page) ((Catalog) parentObject).getPages().get(poz)).getChildAt(2)).getChildAt(0)).getDrawable());
				image.layout(0, 0, (int) diapoPage.getObjectWidth(), (int) diapoPage.getObjectHeight());
				diapoPage.addView(image);
				diapoPage.setPageNr(((Page) ((Catalog) parentObject).getPages().get(poz)).getPageNr());

				
				// adauga pe pagina curenta
				diapoPager.addChild(diapoPage);
				// Refreshed after each add, so it ends as the pager's child count.
				diapoPager.setNrDiapoPages(diapoPager.getChildCount());
			}

			// row is 0-based, so the pager is given row + 1 rows.
			diapoPager.setNrRows(row + 1);
			diapoPager.setNrMaxPgAxaX(nr_max_pg_axaX);

		}

		// Folder named by catalogDesc under the app's external files directory; mkdirs creates it
		// when absent.
		File folder = new File(((Catalog) parentObject).getContext().getExternalFilesDir(null) + "/" + ((Catalog) parentObject).getCatalogInfo().getCatalogDesc());
		folder.mkdirs();
		// FileManager receives the 1-based pager, not the 0-based value stored on the catalog.
		FileManager.verifyCurrentPager(current_pager,(Catalog) parentObject, folder);

	}

	/**
	 * Diaporama itemurilor favorite
	 */
	/*
	 * Initializeaza pagerele de diaporama cu paginile favorite.
	 */
	void loadFavoritesPagers() 
	{

		((Catalog) parentObject).getCurrentPageObj().setVisibility(View.GONE);

		
		// incarcare favorites
		String filename = "favoritesItem.ser";
		// Favorites are a serialized List<Integer> of page numbers in the app-private file
		// favoritesItem.ser.
		FileInputStream fis = null;
		// Starts empty, so a missing or unreadable file leaves no favorites and therefore no
		// pagers.
		List<Integer> favoritesList = new Vector<Integer>(0);
		try {

			fis = getContext().openFileInput(filename);

			ObjectInputStream in = new ObjectInputStream(fis);
			favoritesList = (List<Integer>) (in.readObject());
			in.close();

		} catch (IOException e) {
			// Read errors are only printed; the method goes on with the list as it stands.
			e.printStackTrace();

		} catch (ClassNotFoundException e) {

			e.printStackTrace();

		} finally {
			// Closing the ObjectInputStream already closed fis; closing a FileInputStream a second
			// time has no effect.
			if (fis != null) {

				try {
					fis.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		// Sorted in the order IntegerComparator defines, so pagers list favorites in that order.
		Collections.sort(favoritesList, new IntegerComparator());
		// END LOADING FAVORITES

		((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
		((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);

		/* Variabile */
		int nr_max_pg = 0, nr_max_pg_axaX = 0;
		int nr_pagers = 0, nr_max_pg_axaY = 0, current_pager = 0, auxDiapoHeight=0, auxDiapoWidth=0;

		// Uses the catalog's size and portrait grid rules in every orientation: single-width
		// cells, at least 4 columns, at least 2 rows.
		float catalogWidth = ((Catalog) parentObject).getObjectWidth();
		float catalogHeight = ((Catalog) parentObject).getObjectHeight();

		int catalogFavoritesSize = favoritesList.size();

		// rezolutie raportata la densitate
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Same density-scaled "width|height" diaporama size as the other layouts.
		int diaporamaWidthScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
		int diaporamaHeightScaled = (int) (Integer.parseInt(((Catalog) parentObject).getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);

		int diapoWidth = diaporamaWidthScaled, diapoHeight = diaporamaHeightScaled;

		nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
		if (nr_max_pg_axaX % 2 == 1)
			nr_max_pg_axaX--; // pt a nu incadra un numar impar de pagini

		if (nr_max_pg_axaX < 4) { // sa incadreze cel putin 4 pe tab
			nr_max_pg_axaX = 4;
			auxDiapoWidth = diapoWidth;
			
			diapoWidth = (int) catalogWidth / 4;
			diapoHeight = (int) (diapoWidth * diapoHeight / auxDiapoWidth);
		}

		
		// nr de pagini pe axa OY
		nr_max_pg_axaY = (int) catalogHeight / diapoHeight;
		if (nr_max_pg_axaY < 2) { // sa incadreze cel putin 2 pe tab
			nr_max_pg_axaY = 2;
			
			auxDiapoHeight = diapoHeight;
			diapoHeight = (int) catalogHeight / 2;
			diapoWidth = (int) (diapoHeight * diapoWidth / auxDiapoHeight);

			nr_max_pg_axaX = (int) catalogWidth / diapoWidth;
			if (nr_max_pg_axaX % 2 == 1)
				nr_max_pg_axaX--; // sa incadreze un numar par de pagini
		}

		// incadrarea totala din grila
		nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
		
		// verificare daca nr de pagini din catalog (nu are sens pt o
		// pozitie sa fie mai mica decat lista de favorite intotdeauna sunt
		// mai putine favorite
		if (nr_max_pg > catalogFavoritesSize)
			nr_max_pg = catalogFavoritesSize; // afiseaza toate iteme favorite
												// si slideshow
		// pagerel la diaporama
		nr_pagers = nr_max_pg == 0 ? 0 : catalogFavoritesSize / nr_max_pg;
		// daca paginile catalogului nu se cuprind in totalitate in grila
		// diaporama
		if (nr_max_pg != catalogFavoritesSize && catalogFavoritesSize % nr_max_pg != 0)
			nr_pagers++;

		// When there are no favorites, nr_max_pg is 0, nr_pagers is 0 and the equality test stops
		// before the modulo. Example: 10 favorites on 4x2 = 8 slots give 10 / 8 = 1, plus 1 for
		// the remainder. Favorites always open on the first pager, stored as 0.
		current_pager = 1;
		
		((Catalog) parentObject).setCurrentPager(current_pager - 1);

		// pentru fiecare pagina in diaporama
		for (int k = 0; k < nr_pagers; k++) {

			int nr_max_current_pg = nr_max_pg;
			// ultima pagina sa aiba restul

			if (k == nr_pagers - 1 && k > 0) {
				// The last of several pagers holds the remainder, e.g. 10 - 1 * 8 = 2.
				nr_max_current_pg = favoritesList.size()
						- ((nr_pagers - 1) * nr_max_pg);
			}

			// Uses the same pager children as loadDiapoPagers, starting right after the pages.
			DiaporamaPager diapoPager = (DiaporamaPager) ((Catalog) parentObject).getChildAt(((Catalog) parentObject).getPages().size() + k);

			// for pe fiecare item de la o pagina
			for (int j = 0; j < nr_max_current_pg; j++) {

				// Each item's page number comes from the sorted list at index k * nr_max_pg + j.
				DiaporamaPage diapoPage = new DiaporamaPage(getContext());

				// setare marimi
				diapoPage.setParentSize((int) catalogWidth, (int) catalogHeight);
				// setare page key
				diapoPage.setPageNr(favoritesList.get((k * nr_max_pg) + j));

				// Geometry is computed here, not copied from pages: the cell comes from j, and the
				// thumbnail is fitted inside it less marginDiapo and centred. Example: an 800-wide
				// catalog with 4 columns of 150x200 cells and margin 10 puts j = 5 at row 1,
				// column 1, x = 100 + 150 + 7 = 257.
				int row = (j / nr_max_pg_axaX) % nr_max_pg_axaY;
				int leftMargin = ((int) catalogWidth - (nr_max_pg_axaX * diapoWidth)) / 2;
				int topMargin = ((int) catalogHeight - (nr_max_pg_axaY * diapoHeight)) / 2;

				int finHeight = diapoHeight- ((Catalog) parentObject).getCatalogInfo().getMarginDiapo() * 2;
				int finWidth = finHeight * diapoWidth / diapoHeight;

				if (finWidth > diapoWidth) {
					finWidth = diapoWidth- ((Catalog) parentObject).getCatalogInfo().getMarginDiapo() * 2;
					finHeight = finWidth * diapoHeight / diapoWidth;
				}

				int auxXPos = (int) (leftMargin + ((j % nr_max_pg_axaX) * diapoWidth)+ (int) ((diapoWidth - finWidth) / 2));
				int auxYPos = (int) (topMargin + (row * diapoHeight)+ (int) ((diapoHeight - finHeight) / 2));

				diapoPage.setXPos("" + auxXPos);
				diapoPage.setYPos("" + auxYPos);
				diapoPage.setObjectSize("" + finWidth, ("" + finHeight));

				diapoPage.layout(auxXPos, auxYPos, auxXPos + finWidth, auxYPos + finHeight);

				// image din pagina
				ImageView image = new ImageView(getContext());
				// The ImageView gets only bounds; no drawable is set on it in this method.
				image.layout(0, 0, finWidth, finHeight);
				diapoPage.addView(image);

				// adauga pe pagina curenta
				diapoPager.addChildWithParentDim(diapoPage, catalogWidth,
						catalogHeight);
			}

			// Set once per pager, after all of its items are added.
			diapoPager.setNrDiapoPages(diapoPager.getChildCount());

		}

		File folder = new File(((Catalog) parentObject).getContext().getExternalFilesDir(null) + "/" + ((Catalog) parentObject).getCatalogInfo().getCatalogDesc());
		folder.mkdirs();
		// Always passes pager 1, matching the first pager being current.
		FileManager.verifyCurrentPager(current_pager,(Catalog) parentObject, folder);
	}

}
