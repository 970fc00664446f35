/*
 * Switches the catalog into or out of a grid of page thumbnails, and builds that grid. startAction
 * first routes away from other modes: from 3D, summary or favourites it queues the leaving action
 * and then a further diapoPage action, from search it queues only the exit, and if the grid is
 * already showing it queues goBackFromDiapoPage. The actions it queues are handed the static
 * paramsObject, so flags such as toDiapo set here reach them. From plain page view it sizes the
 * grid cells, animates the current page's image down into its grid slot with zoomTo, and 50 ms
 * after that tween ends calls setPages, which builds one DiaporamaPager per screenful of
 * thumbnails and labels the current one. The matrix helpers at the end change mSuppMatrix and the
 * ImageView's matrix together and rely on startAction having set currentPage, iv, matrix and
 * mSuppMatrix.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;
import obrano.maisonsdumonde.utils.Tween;

/**
 * Action run on a Catalog target; its int fields carry grid geometry from startAction to setPages
 * and the zoom helpers, so those methods must run on the same instance, in that order.
 */
public class DiapoPageAction extends AbstractAction {

	private final static String TAG = "DiapoPageAction";
	/**
	 * This map is static. A new gesture starts it afresh; entries put by an instance, such as
	 * "toDiapo" and "fromFavoritesList", stay visible to the actions queued from it.
	 */
	public static Map<String, String> paramsObject = new HashMap<String, String>();
	
	public DiapoPageAction(AbstractContainer caller, AbstractContainer initiator, Object target,
			Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
		
		// Clearing is skipped when the caller passes paramsObject itself, since clearing it would
		// also empty the source of the putAll below and lose flags like toDiapo.
		if (params != DiapoPageAction.paramsObject) DiapoPageAction.paramsObject.clear();
		DiapoPageAction.paramsObject.putAll(params);
	}
	
	/**
	 * Catalog being switched; set in startAction and read by every later method.
	 */
	Catalog target;
	/**
	 * Page showing when the grid is entered; its ZoomPage (child 1) is the view that zoomTo
	 * animates.
	 */
	Page currentPage;
	/**
	 * Pager being filled in setPages; replaced on each pass of the pager loop.
	 */
	DiaporamaPager diapoPager;
	File folder;

	/**
	 * Cell size from the catalog's diaporama size in dp, multiplied by the screen density.
	 */
	int diaporamaWidthScaled;
	int diaporamaHeightScaled;
	int marginDiapo;
	/**
	 * Thumbnails per pager: the grid's cell count, capped at the page count, and one less in
	 * portrait when not capped, because the first portrait pager leaves its first cell empty.
	 */
	int nr_max_pg;
	/**
	 * Grid columns, rounded down to even when derived from the width; landscape cells are two
	 * pages wide.
	 */
	int nr_max_pg_axaX;
	int nr_max_pg_axaY;
	/**
	 * Thumbnails placed on the pager being built: nr_max_pg on the first, nr_max_pg + 1 on middle
	 * portrait pagers, and the remainder on the last.
	 */
	int nr_max_current_pg;
	int current_page;
	/**
	 * Offsets that centre a finWidth by finHeight thumbnail inside a diapoWidth by diapoHeight
	 * cell.
	 */
	int auxXPos;
	int auxYPos;
	int k;
	int row;
	int column;
	int nr_pagers;
	/**
	 * 1-based index of the pager holding the current page; the catalog is given current_pager - 1.
	 */
	int current_pager;
	/**
	 * Index, within its pager, of the current page's thumbnail; used to find the thumbnail that
	 * gets the label.
	 */
	int poz_page_in_pager;
	int iterator;
	int j;
	int mDoubleTapDirection;
	/**
	 * Thumbnail size inside a cell after the margin; also the box getCenter centres the bitmap in.
	 */
	int finHeight = 0;
	int finWidth = 0;
	/**
	 * Current page fitted into its parent less the catalog margins; the ZoomPage keeps this size
	 * while the tween moves it.
	 */
	int pageHeight;
	int pageWidth;
	int diapoWidth;
	int diapoHeight;
	Runnable r;
	/**
	 * Draw matrix of the ZoomPage's ImageView; every change is made to it and to mSuppMatrix
	 * together.
	 */
	Matrix matrix;
	Matrix mSuppMatrix;
	ImageView iv;
	/**
	 * Supp-matrix scale at which the drawn bitmap is exactly finHeight tall.
	 */
	float targetScale;
	/**
	 * Scratch buffer for getValue, allocated in startAction.
	 */
	float[] mMatrixValues;

	@Override
	public void startAction() {		
		matrix = new Matrix();
		mMatrixValues = new float[9];
		
		target = (Catalog) getTargetObject();
		float scale = target.getContext().getResources().getDisplayMetrics().density;
		// The diaporama size is "width|height" in dp; for example "150|100" at density 2 gives a
		// 300 by 200 pixel cell.
		diaporamaWidthScaled = (int) (Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[0]) * scale);
		diaporamaHeightScaled = (int) (Integer.parseInt(target.getCatalogInfo().getDiaporamaSize().split("\\|")[1]) * scale);
		marginDiapo = target.getCatalogInfo().getMarginDiapo();
		
		// Folder under the app's external files directory named by the catalog description; mkdirs
		// does nothing if it already exists.
		folder = new File(target.getContext().getExternalFilesDir(null) + "/"
		+ ((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getCatalogInfo().getCatalogDesc());
		folder.mkdirs();
		
		// Favourite toggles are hidden while the grid is up; favorite_off is expected to exist
		// whenever favorite_on does.
		if((Item)ScopingManager.getInstance().getObjectById("favorite_on") != null){
			((Item)ScopingManager.getInstance().getObjectById("favorite_on")).setVisibility(View.GONE);
			((Item)ScopingManager.getInstance().getObjectById("favorite_off")).setVisibility(View.GONE);
		}

		// Each mode other than plain page view is left through a queued action; the queue runs its
		// entries in order, and the diapoPage entry queued last comes after the exit.
		if (target.getIsIn3DMode()) {

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			// Set before the getAction calls so every queued action is built with it in
			// paramsObject.
			paramsObject.put("toDiapo", "true");
			List<AbstractAction> actions = ActionManager.getInstance().getAction("flip3D", null, null, target.getInternalId(), "flip3D", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			actions = ActionManager.getInstance().getAction("diapoPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(),
					"diapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			mainQue.startQueue();

		} else if (target.getIsInSummary()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			paramsObject.put("toDiapo", "true");
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goToSummary", null, null, target.getInternalId(), "goToSummary",
					false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			actions = ActionManager.getInstance().getAction("doNothing", null, null, target.getInternalId(), "doNothing", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			actions = ActionManager.getInstance().getAction("diapoPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(),
					"diapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			mainQue.startQueue();
		} else if (target.getIsInSearch()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			paramsObject.put("toDiapo", "true");
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromSearch", null, null, target.getInternalId(),
					"goBackFromSearch", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();
		} else if (target.getIsInDiapoMode()) {

			if (FileManager.dwn_imageTask != null) {
				FileManager.dwn_imageTask.cancel(true);
				FileManager.dwn_imageTask = null;
			}

			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(),
					"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		} else if (target.getIsInFavoritesList()) {
			QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null, false);

			paramsObject.put("toDiapo", "true");
			List<AbstractAction> actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, null, target.getInternalId(),
					"goBackFromDiapoPage", false, paramsObject);
			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}

			paramsObject.put("fromFavoritesList", "true");
			actions = ActionManager.getInstance().getAction("diapoPage", null, null, target.getInternalId(),
					"diapoPage", false, paramsObject);

			for (AbstractAction abstractAction : actions) {
				mainQue.addItemToQueue(abstractAction);
			}
			mainQue.startQueue();

		} else {

			// Plain page view: the grid is built from here.
			target.setIsInZoomMode(false);

			current_page = target.getCurrentPage();
			currentPage = (Page) target.getChildAt(current_page);

			// In landscape on the first spread a separate page0 view is hidden so the animated
			// page shows.
			if ((current_page == 0) && (target.getCatalogInfo().getPage0() != null) && (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
				((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
			}

			// Child 1 (ZoomPage) carries the image that is zoomed and child 0 is hidden; child 2
			// becomes the thumbnail in setPages, and children from index 3 are overlays.
			currentPage.getChildAt(1).setVisibility(View.VISIBLE);
			currentPage.getChildAt(0).setVisibility(View.GONE);

			mSuppMatrix = ((ZoomPage) currentPage.getChildAt(1)).getSuppMatrix();
			iv = (ImageView) ((ZoomPage) currentPage.getChildAt(1)).getChildAt(0);
			matrix = iv.getImageMatrix();

			// Landscape cells hold a two-page spread, so they are twice the dp width. Columns are
			// rounded down to even; landscape keeps at least 2 and portrait at least 4, shrinking
			// the cell and scaling its height to keep its ratio. E.g. portrait width 480 with
			// 150x200 cells: 3, then 2, then forced to 4 columns of 120x160.
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				diapoWidth = diaporamaWidthScaled * 2;
				diapoHeight = diaporamaHeightScaled;
				nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

				if (nr_max_pg_axaX % 2 == 1) {
					nr_max_pg_axaX--;
				}

				if (nr_max_pg_axaX < 2) {
					nr_max_pg_axaX = 2;
					int auxDiapoWidth = diapoWidth;
					diapoWidth = (int) target.getObjectWidth() / 2;
					diapoHeight = (diapoWidth * diapoHeight) / auxDiapoWidth;
				}
			} else {
				diapoWidth = diaporamaWidthScaled;
				diapoHeight = diaporamaHeightScaled;
				nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

				if (nr_max_pg_axaX % 2 == 1) {
					nr_max_pg_axaX--;
				}

				if (nr_max_pg_axaX < 4) {
					nr_max_pg_axaX = 4;
					int auxDiapoWidth = diapoWidth;
					diapoWidth = (int) target.getObjectWidth() / 4;
					diapoHeight = (diapoWidth * diapoHeight) / auxDiapoWidth;
				}
			}

			// At least 2 rows: if fewer fit, cells shrink to half the height, width scales with
			// them, and columns are recounted and made even with no lower bound. This geometry
			// block is repeated in setPages and zoomTo and must stay in step with this one.
			nr_max_pg_axaY = (int) target.getObjectHeight() / diapoHeight;

			if (nr_max_pg_axaY < 2) {
				nr_max_pg_axaY = 2;
				int auxDiapoHeight = diapoHeight;
				diapoHeight = (int) target.getObjectHeight() / 2;
				diapoWidth = (diapoHeight * diapoWidth) / auxDiapoHeight;
				nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

				if (nr_max_pg_axaX % 2 == 1) {
					nr_max_pg_axaX--;
				}
			}

			// E.g. a 4x4 portrait grid with 40 pages gives 16, then 15, since portrait's first
			// pager skips its first cell; with 10 pages it is capped to 10 and not reduced.
			nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;

			if (nr_max_pg > target.getPages().size()) {
				nr_max_pg = target.getPages().size();
			} else if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				nr_max_pg--;
			}

			// The thumbnail is fitted to the cell height less both margins, keeping the cell's
			// ratio, or to the width if that comes out wider. E.g. cell 300x100, margin 10:
			// finHeight 80, finWidth 240, offsets 30 and 10.
			finHeight = (diapoHeight - marginDiapo * 2);
			finWidth = (finHeight * diapoWidth / diapoHeight);
			if (finWidth > diapoWidth) {
				finWidth = diapoWidth - marginDiapo * 2;
				finHeight = (finWidth * diapoHeight / diapoWidth);
			}

			auxXPos = (diapoWidth - finWidth) / 2;
			auxYPos = (diapoHeight - finHeight) / 2;

			// Fit the current page into its parent less the top margins, keeping the page's ratio,
			// or by width if that overflows.
			pageHeight = (int) (currentPage.getParentHeight() - target.getCatalogInfo().getMarginTop() * 2);
			pageWidth = (int) (pageHeight * currentPage.getObjectWidth() / currentPage.getObjectHeight());
			if (pageWidth > (int) currentPage.getParentWidth()) {
				pageWidth = (int) (currentPage.getParentWidth() - target.getCatalogInfo().getMarginLeft() * 2);
				pageHeight = (int) (pageWidth * currentPage.getObjectHeight() / currentPage.getObjectWidth());
			}

			((ZoomPage) currentPage.getChildAt(1)).setObjectSize("100%", "100%");
			((ZoomPage) currentPage.getChildAt(1)).getChildAt(0).layout(0, 0, (int)((ZoomPage) currentPage.getChildAt(1)).getObjectWidth(), (int)((ZoomPage) currentPage.getChildAt(1)).getObjectHeight());

			float[] values = new float[9];
			mSuppMatrix.getValues(values);

			// Overlay children from index 3 are placed relative to the bitmap's current top-left
			// corner and then hidden, so none show over the grid.
			int count = currentPage.getChildCount();
			RectF rect = getBitmapRect();
			float left = rect.left;
			float top = rect.top;
			for (int i = 3; i < count; i++) {
				AbstractContainer child = (AbstractContainer) currentPage.getChildAt(i);
				
				child.layout((int)(child.getXPos() + left), 
						(int)(child.getYPos() + top), 
						(int)(child.getXPos() + left) + (int) child.getObjectWidth(),
						(int)(child.getYPos() + top) + (int) child.getObjectHeight());
				child.clearAnimation();
				child.setVisibility(View.GONE);
			}

			// Current supp scale times finHeight over the drawn height, so the bitmap ends
			// finHeight tall. E.g. scale 1, drawn height 800, finHeight 80 gives 0.1.
			targetScale = values[0] * finHeight / rect.height();
			
			currentPage.setDoubleTapDirection(1);
			
			if(FileManager.mainQue != null)
				FileManager.mainQue.endQueue();
			
			/* end queue for downloading images (queueDwndAll)*/
			if(CatalogActivity.queueDwndAll != null)
				CatalogActivity.queueDwndAll.endQueue();
			
			// From the favourites list the grid is built at once; otherwise zoomTo animates for
			// 500 ms and then calls setPages itself.
			if(paramsObject.get("fromFavoritesList") != null){
				setPages();
			}else zoomTo(targetScale, 500);
		}
	}

	// Lays out all catalog pages as thumbnails spread over pagers and labels the current one
	public void setPages() {
		// Needs startAction to have set nr_max_pg, currentPage and the cell sizes. Pagers are
		// added as catalog children after its pages, so the current pager is later looked up at
		// child index pages.size() + current_pager - 1.
		float targetWidth = target.getObjectWidth();
		float targetHeight = target.getObjectHeight();
		int targetPagesSize = target.getPages().size();
		int targetOrientation = target.getOrientation();
		float diapoPagerWidth;
		float diapoPagerHeight;

		// diapo pages math
		nr_pagers = targetPagesSize / nr_max_pg;
		// Portrait pagers after the first hold a full grid of nr_max_pg + 1, so the count divides
		// by that and always adds one for the shorter first pager; landscape adds one only for a
		// remainder. E.g. portrait, 15 per pager, 40 pages: 40 / 16 = 2, plus 1, gives 3 pagers of
		// 15, 16 and 9.
		if ((nr_max_pg != targetPagesSize) && (targetOrientation == Configuration.ORIENTATION_PORTRAIT)) {
			nr_pagers = targetPagesSize / (nr_max_pg + 1);
		}
		if ((nr_max_pg != targetPagesSize)
				&& ((targetOrientation == Configuration.ORIENTATION_PORTRAIT) || (targetPagesSize % nr_max_pg != 0))) {
			nr_pagers++;
		}

		// Same division for the current page's 1-based pager. E.g. portrait, nr_max_pg 15, page
		// 20: 21 / 16 = 1, plus 1, gives 2; landscape, 28 per pager, page 5: 6 / 28 = 0, raised to
		// 1; page 27: 28 / 28 = 1, kept.
		current_pager = (currentPage.getPageNr() + 1) / nr_max_pg;
		if ((nr_max_pg != currentPage.getPageNr() + 1) && (targetOrientation == Configuration.ORIENTATION_PORTRAIT)) {
			current_pager = (currentPage.getPageNr() + 1) / (nr_max_pg + 1);
		}
		if ((nr_max_pg != currentPage.getPageNr() + 1)
				&& ((target.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) || (current_pager <= 0 || ((currentPage.getPageNr() + 1) % nr_max_pg != 0)))) {
			current_pager++;
		}
		
		target.setCurrentPager(current_pager - 1);

		nr_max_current_pg = nr_max_pg;

		target.setIsInDiapoMode(true);

		k = 0;
		while (k < nr_pagers) {

			// The last pager, when there is more than one, takes the pages left over. E.g.
			// portrait, 15 per pager, 40 pages: 40 - (16 * 2 - 1) = 9.
			if ((k == nr_pagers - 1) && (k > 0)) {
				if (targetOrientation == Configuration.ORIENTATION_PORTRAIT) {
					nr_max_current_pg = targetPagesSize - ((nr_max_pg + 1) * (nr_pagers - 1) - 1);
				} else
					nr_max_current_pg = targetPagesSize - (nr_max_pg * (nr_pagers - 1));
			} else if ((k > 0) && (targetOrientation == Configuration.ORIENTATION_PORTRAIT)) {
				nr_max_current_pg = nr_max_pg + 1;
			}

			diapoPager = new DiaporamaPager(target.getContext());

			diapoPager.setObjectSize((int) targetWidth + "", (int) targetHeight + "");
			diapoPagerWidth = diapoPager.getObjectWidth();
			diapoPagerHeight = diapoPager.getObjectHeight();

			diapoPager.setParentSize((int) targetWidth, (int) targetHeight);

			// Pagers sit side by side one catalog width apart, with the current pager at x = 0 and
			// the others off screen.
			diapoPager.setXPos((int) ((k - (current_pager - 1)) * targetWidth) + "");
			diapoPager.setYPos("0");

			diapoPager.layout((int) diapoPager.getXPos(), 0, (int) diapoPager.getXPos() + (int) diapoPagerWidth, (int) diapoPagerHeight);

			target.getPagers().add(diapoPager);
			target.addChildWithParentDim(diapoPager, targetWidth, targetHeight);

			// Starts at -1 because the first thumbnail (j == 0) increments it to 0 in every
			// branch.
			row = -1;

			// Recomputed exactly as in startAction, which resets diapoWidth and diapoHeight for
			// each pager.
			if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				diapoWidth = diaporamaWidthScaled * 2;
				diapoHeight = diaporamaHeightScaled;
				nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

				if (nr_max_pg_axaX % 2 == 1) {
					nr_max_pg_axaX--;
				}

				if (nr_max_pg_axaX < 2) {
					nr_max_pg_axaX = 2;
					int auxDiapoWidth = diapoWidth;
					diapoWidth = (int) target.getObjectWidth() / 2;
					diapoHeight = (diapoWidth * diapoHeight) / auxDiapoWidth;
				}
			} else {
				diapoWidth = diaporamaWidthScaled;
				diapoHeight = diaporamaHeightScaled;
				nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

				if (nr_max_pg_axaX % 2 == 1) {
					nr_max_pg_axaX--;
				}

				if (nr_max_pg_axaX < 4) {
					nr_max_pg_axaX = 4;
					int auxDiapoWidth = diapoWidth;
					diapoWidth = (int) target.getObjectWidth() / 4;
					diapoHeight = (diapoWidth * diapoHeight) / auxDiapoWidth;
				}
			}

			nr_max_pg_axaY = (int) target.getObjectHeight() / diapoHeight;

			if (nr_max_pg_axaY < 2) {
				nr_max_pg_axaY = 2;
				int auxDiapoHeight = diapoHeight;
				diapoHeight = (int) target.getObjectHeight() / 2;
				diapoWidth = (diapoHeight * diapoWidth) / auxDiapoHeight;
				nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

				if (nr_max_pg_axaX % 2 == 1) {
					nr_max_pg_axaX--;
				}
			}

			for (int j = 0; j < nr_max_current_pg; j++) {
				
				int keepDiapoWidth = diapoWidth;
				// Global page index for cell j. E.g. portrait, nr_max_pg 15, k = 1, j = 0: 1 * 16
				// + 0 - 1 = 15, right after the first pager's pages 0 to 14.
				int poz = k * nr_max_pg + j;

				if ((targetOrientation == Configuration.ORIENTATION_PORTRAIT) && (k != 0)) {
					poz = (k) * (nr_max_pg + 1) + j - 1;
				}
				finHeight = (diapoHeight - marginDiapo * 2);
				finWidth = (finHeight * diapoWidth / diapoHeight);
				if (finWidth > diapoWidth) {
					finWidth = diapoWidth - marginDiapo * 2;
					finHeight = (finWidth * diapoHeight / diapoWidth);
				}

				auxXPos = (diapoWidth - finWidth) / 2;
				auxYPos = (diapoHeight - finHeight) / 2;

				if (target.getCatalogId() != null) {
					((Page) target.getPages().get(poz)).setObjectSize(diapoWidth + "", diapoHeight + "");
				}
				// Overlay children from index 3 are hidden on every page placed in the grid.
				int count = ((Page) target.getPages().get(poz)).getChildCount();
				for (int i = 3; i < count; i++) {
					AbstractContainer child = (AbstractContainer) ((Page) target.getPages().get(poz)).getChildAt(i);
					child.clearAnimation();
					child.setVisibility(View.GONE);
				}

				// Rows advance every nr_max_pg_axaX cells. On the first portrait pager cells are
				// shifted one column right, so breaks come at (j + 1) multiples. E.g. 4 columns: j
				// 0 to 2 fill row 0 columns 1 to 3, and j 3 starts row 1 at column 0.
				if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (j == 0) {
						row++;
					} else {
						if (j % nr_max_pg_axaX == 0) {
							row++;
						}
					}
				} else {
					if (j == 0) {
						row++;
					} else {
						if (k == 0) {
							if ((j + 1) % nr_max_pg_axaX == 0) {
								row++;
							}
						} else if (j % nr_max_pg_axaX == 0) {
							row++;
						}
					}
				}

				diapoPager.setNrMaxPgAxaX(nr_max_pg_axaX);
				diapoPager.setNrRows(row + 1);

				int newXPos;
				int newYPos;
				
				// leftMargin and topMargin centre the whole grid in the catalog area.
				int leftMargin = ((int) targetWidth - (nr_max_pg_axaX * keepDiapoWidth))/2;
				if (targetOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					newXPos = leftMargin + (j % nr_max_pg_axaX) * keepDiapoWidth;
				} else {
					if (k == 0) {
						newXPos = leftMargin + ((j + 1) % nr_max_pg_axaX) * keepDiapoWidth;
					} else
						newXPos = leftMargin + ((j) % nr_max_pg_axaX) * keepDiapoWidth;
				}
				int topMargin = ((int) targetHeight - (nr_max_pg_axaY * diapoHeight))/2;
				newYPos = topMargin + row * diapoHeight;

				((Page) target.getPages().get(poz)).setXPos(newXPos + "");
				((Page) target.getPages().get(poz)).setYPos(newYPos + "");

				((Page) target.getPages().get(poz)).getChildAt(1).setVisibility(View.GONE);
				((Page) target.getPages().get(poz)).getChildAt(0).setVisibility(View.GONE);

				((Page) target.getPages().get(poz)).layout(newXPos,
						newYPos,
						newXPos + diapoWidth,
						newYPos + diapoHeight);

				((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).setXPos(auxXPos + "");
				((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).setYPos(auxYPos + "");
				((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).setObjectSize(finWidth + "", finHeight + "");

				((Page) target.getPages().get(poz)).getChildAt(2).layout(auxXPos,
						auxYPos,
						auxXPos + finWidth,
						auxYPos + finHeight);

				((ZoomPage) ((Page) target.getPages().get(poz)).getChildAt(1)).setXPos(auxXPos + "");
				((ZoomPage) ((Page) target.getPages().get(poz)).getChildAt(1)).setYPos(auxYPos + "");

				((Page) target.getPages().get(poz)).getChildAt(1).layout(auxXPos,
						auxYPos,
						auxXPos + finWidth,
						auxYPos + finHeight);

				((ZoomPage) ((Page) target.getPages().get(poz)).getChildAt(1)).getChildAt(0).layout(0, 0, finWidth, finHeight);
				((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getChildAt(0).layout(0, 0, finWidth, finHeight);

				// A separate DiaporamaPage goes on the pager at the page's cell position plus the
				// thumbnail offset, sized like the page's child 2, which was just laid out at the
				// fin sizes.
				DiaporamaPage diapoPage = new DiaporamaPage(target.getContext());
				diapoPage.setObjectSize(((int) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getObjectWidth() + "") ,
						((int) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getObjectHeight() + ""));

				diapoPage.setParentSize((int) diapoPagerWidth, (int) diapoPagerHeight);

				int xPos = (int) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getXPos()
						+ (int) (((Page) target.getPages().get(poz)).getXPos());
				diapoPage.setXPos(xPos + "");

				int yPos = (int) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getYPos()
						+ (int) (((Page) target.getPages().get(poz)).getYPos());

				diapoPage.setYPos(yPos + "");

				diapoPage.layout(xPos,
						yPos,
						xPos + (int) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getObjectWidth(),
						yPos + (int) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getObjectHeight());

				// Only the current page's thumbnail is given its drawable here; every other
				// ImageView starts empty.
				ImageView image = new ImageView(target.getContext());
				if (k == current_pager - 1 && ((Page) target.getPages().get(poz)).getPageNr() == currentPage.getPageNr()) {
				    image.setImageDrawable(((ImageView) ((DiaporamaPage) ((Page) target.getPages().get(poz)).getChildAt(2)).getChildAt(0)).getDrawable());
				}
				
				image.layout(0, 0, (int) diapoPage.getObjectWidth(), (int) diapoPage.getObjectHeight());

				diapoPage.addView(image);

				diapoPage.setPageNr(((Page) target.getPages().get(poz)).getPageNr());

				// j equals this thumbnail's child index in the pager, since thumbnails are added
				// in j order.
				if (diapoPage.getPageNr() == currentPage.getPageNr()) {
					poz_page_in_pager = j;
				}

				diapoPager.addChildWithParentDim(diapoPage, diapoPagerWidth, diapoPagerHeight);

				diapoPager.setNrDiapoPages(diapoPager.getChildCount());
				diapoWidth = keepDiapoWidth;
			}

			k++;
		}

		// The current thumbnail is made visible except when coming from the favourites list.
		if(paramsObject.get("fromFavoritesList") == null){
			((DiaporamaPage) ((DiaporamaPager) target.getChildAt(current_pager + targetPagesSize - 1)).getChildAt(poz_page_in_pager)).setVisibility(View.VISIBLE);
		}

		// The child count before the label is added is the index the label will take; it is stored
		// on the thumbnail through setPosForAttachedTextView.
		int iterator = ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildCount();
		int posForTextView = iterator;
		
		final TextView txtView = new TextView(((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getContext());

		// Recomputed from the last pager's cell size, which every pager shares.
		finHeight = (diapoHeight - marginDiapo * 2);
		finWidth = (finHeight * diapoWidth / diapoHeight);
		if (finWidth > diapoWidth) {
			finWidth = diapoWidth - marginDiapo * 2;
			finHeight = (finWidth * diapoHeight / diapoWidth);
		}
		
		int firstPage = target.getCatalogInfo().getFirstPage();
		// The thumbnail's page number shifted by firstPage, so the first and last checks below
		// compare against firstPage and firstPage + pages - 1.
		int pageNr = firstPage + (((DiaporamaPage)((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getPageNr());
		String catalogType = target.getCatalogInfo().getCatalogType();		
		int tvXPos;
		int tvYPos;
		
		// In landscape, a single-page first or last spread
		// gets a narrower label, a quarter of finWidth wide, still centred.
		if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE &&
				(
						(pageNr == firstPage + (target.getPages().size() - 1) && pageNr != firstPage + 0 && !catalogType.equals("doublePageWithDoublePageStart") ) ||
						(pageNr == firstPage + (target.getPages().size() - 1) && pageNr != firstPage + 0 && catalogType.equals("doublePageWithDoublePageStart") && (target.getCatalogInfo().getPagesNr() % 2 == 1)) ||
						(pageNr == firstPage + 0 && !catalogType.equals("doublePageWithDoublePageStart"))
				)
			) {
			
			// Narrow label from 3/8 to 5/8 of finWidth. Labels straddle the thumbnail's bottom
			// edge: they start marginDiapo above it and are 2 * marginDiapo tall.
			tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getXPos() + finWidth / 4 + finWidth / 8);
			tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getYPos() + ((DiaporamaPage) ((DiaporamaPager) target
					.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getHeight() - marginDiapo);
			txtView.measure(View.MeasureSpec.makeMeasureSpec((int)finWidth / 4, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(marginDiapo * 2, View.MeasureSpec.EXACTLY));
			txtView.layout(tvXPos, 
					tvYPos,
					tvXPos + finWidth/4, 
					tvYPos + marginDiapo * 2);
					
		}else{
			
			// Default label half of finWidth wide, from 1/4 to 3/4, centred under the thumbnail.
			tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getXPos() + finWidth / 4);
			tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getYPos() + ((DiaporamaPage) ((DiaporamaPager) target
					.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getHeight() - marginDiapo);
			txtView.measure(View.MeasureSpec.makeMeasureSpec((int)finWidth / 2, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(marginDiapo * 2, View.MeasureSpec.EXACTLY));
			txtView.layout(tvXPos, 
					tvYPos,
					tvXPos + finWidth/2, 
					tvYPos + marginDiapo * 2);
			
		}
		
		txtView.setGravity(Gravity.CENTER);
		txtView.setTextColor(Color.WHITE);
		txtView.setTextSize(10);
		txtView.setBackgroundDrawable(((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getContext().getResources()
				.getDrawable(R.drawable.round_corners_background));
		
		int offset = target.getCatalogInfo().getOffset();
		int pagesNr;
		
		// Number of screens: pages in portrait; spreads in landscape, with a single-page cover
		// adding one unless the catalog starts with a double page. E.g. 40 pages: 21 spreads, or
		// 20 with doublePageWithDoublePageStart; 41 pages with that type gives 21.
		if(target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			pagesNr = target.getCatalogInfo().getPagesNr();
		}else{
			if(target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")){
				if(target.getCatalogInfo().getPagesNr() % 2 == 0){
					pagesNr = target.getCatalogInfo().getPagesNr()/2;
				}else pagesNr = target.getCatalogInfo().getPagesNr()/2 + 1;
			}else pagesNr = target.getCatalogInfo().getPagesNr()/2 + 1;
		}
		
		pagesNr += firstPage;
		
		int actual_page;
		int actual_page_int;
		int current_diapo_page = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getPageNr();
		String current_page_string = "";
		
		// Printed numbers are 1-based, shifted back by offset, and any at or below firstPage is
		// left out. E.g. portrait, firstPage 0, offset 0, thumbnail 4: label "5".
		if(target.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			actual_page = firstPage + 1 + current_diapo_page - (offset);
			
			if(actual_page > firstPage + 0)
				current_page_string = actual_page + "";
		}else{
			// A spread shows actual_page and actual_page + 1, one later for double-start catalogs.
			// E.g. normal type, firstPage 0, offset 0: thumbnail 0 is the cover labelled "1",
			// thumbnail 3 is "6-7", and the last spread shows only its left number.
			actual_page = firstPage + current_diapo_page * 2 - (offset);
			if(catalogType.equals("doublePageWithDoublePageStart")) {
				actual_page = firstPage + 1 + current_diapo_page * 2 - (offset);
			}
			
			actual_page_int = actual_page + 1;
			
			if((current_diapo_page + firstPage == firstPage + 0 && !catalogType.equals("doublePageWithDoublePageStart")) ) {
				if(actual_page_int > firstPage + 0)
					current_page_string = actual_page_int + "";
			}else if((current_diapo_page + firstPage == pagesNr - 1 && !catalogType.equals("doublePageWithDoublePageStart")) ||
					(current_diapo_page + firstPage == pagesNr - 1 && catalogType.equals("doublePageWithDoublePageStart") && (target.getCatalogInfo().getPagesNr() % 2 == 1) )) {
				
				if(actual_page > firstPage + 0)
					current_page_string = actual_page + "";
				
			}else{
				// When offset pushes the left page to firstPage or below, only the right page's
				// number is shown.
				if(actual_page > firstPage + 0 && actual_page_int > firstPage + 0)
					current_page_string = actual_page + "-" + actual_page_int;
				else if(actual_page_int > firstPage + 0)
					current_page_string = actual_page_int + "";
			}
		}
		// An empty string adds no label and sets no label position on the thumbnail.
		if(!"".equals(current_page_string)){
			
			// A lone number on a middle landscape spread, or on a double-start cover, names the
			// right-hand page, so the label is narrowed to a quarter and moved to 5/8 to 7/8 of
			// finWidth.
			if(
					(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE &&
							!current_page_string.contains("-") &&
							pageNr != firstPage + (target.getPages().size() - 1) &&
							(pageNr != firstPage + 0 || (pageNr == firstPage + 0 && catalogType.equals("doublePageWithDoublePageStart")))
					)
					) {
					
				tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getXPos() + (finWidth) * 3/4 - finWidth /8);
				tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getYPos() + ((DiaporamaPage) ((DiaporamaPager) target
						.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).getHeight() - marginDiapo);
					
				txtView.measure(View.MeasureSpec.makeMeasureSpec((int)finWidth / 4, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(marginDiapo * 2, View.MeasureSpec.EXACTLY));
				txtView.layout(tvXPos, 
						tvYPos,
						tvXPos + finWidth/4, 
						tvYPos + marginDiapo * 2);
					
			}

			
			((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).addView(txtView);
			txtView.setText(current_page_string + "");
			
			((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(poz_page_in_pager)).setPosForAttachedTextView(posForTextView);
		}
		
		((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).setActionString("id:diaporamaPagerActions");

		// Same folder as in startAction, built from this target's catalog description.
		File folder = new File(target.getContext().getExternalFilesDir(null) + "/"
				+ target.getCatalogInfo().getCatalogDesc());
		folder.mkdirs();
		
		// current_pager is passed 1-based here, unlike the 0-based value set on the catalog.
		FileManager.verifyCurrentPager(current_pager, target, folder);
	}

	@Override
	protected void endAction() {
	}
	
	/**
	 * Zooms about point (0, 0) of the image view.
	 */
	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, 0, 0, durationMs);
    }

	protected void zoomTo(final float scale,
			final float centerX,
			final float centerY,
			float durationMs) {

		// Start scale is read from mSuppMatrix; the grid geometry is then recomputed as in
		// startAction.
		final float oldScale = getScale();
		int row;
		
		if(target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			diapoWidth = diaporamaWidthScaled * 2;
			diapoHeight = diaporamaHeightScaled;
			nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

			if (nr_max_pg_axaX % 2 == 1) {
				nr_max_pg_axaX--;
			}

			if (nr_max_pg_axaX < 2) {
				nr_max_pg_axaX = 2;
				int auxDiapoWidth = diapoWidth;
				diapoWidth = (int) target.getObjectWidth() / 2;
				diapoHeight = (diapoWidth * diapoHeight) / auxDiapoWidth;
			}
		} else {
			diapoWidth = diaporamaWidthScaled;
			diapoHeight = diaporamaHeightScaled;
			nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

			if (nr_max_pg_axaX % 2 == 1) {
				nr_max_pg_axaX--;
			}

			if (nr_max_pg_axaX < 4) {
				nr_max_pg_axaX = 4;
				int auxDiapoWidth = diapoWidth;
				diapoWidth = (int) target.getObjectWidth() / 4;
				diapoHeight = (diapoWidth * diapoHeight) / auxDiapoWidth;
			}
		}

		nr_max_pg_axaY = (int) target.getObjectHeight() / diapoHeight;

		if (nr_max_pg_axaY < 2) {
			nr_max_pg_axaY = 2;
			int auxDiapoHeight = diapoHeight;
			diapoHeight = (int) target.getObjectHeight() / 2;
			diapoWidth = (diapoHeight * diapoWidth) / auxDiapoHeight;
			nr_max_pg_axaX = (int) target.getObjectWidth() / diapoWidth;

			if (nr_max_pg_axaX % 2 == 1) {
				nr_max_pg_axaX--;
			}
		}
		
		// Row and column of the current page in its pager; portrait adds 1 for the skipped first
		// cell, and the modulo wraps rows for later pagers. E.g. portrait 4x4, page 19: row 20 / 4
		// = 5, 5 % 4 = 1; column 20 % 4 = 0.
		if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			row = currentPage.getPageNr()/nr_max_pg_axaX;
		}else row = (currentPage.getPageNr() + 1)/nr_max_pg_axaX;
		row = row%nr_max_pg_axaY;
		
		int finalXPos;
		final int finalYPos;
		
		int leftMargin = ((int) target.getObjectWidth() - (nr_max_pg_axaX * diapoWidth))/2;
		if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			finalXPos = leftMargin + (currentPage.getPageNr() % nr_max_pg_axaX) * diapoWidth;
		} else {
			finalXPos = leftMargin + ((currentPage.getPageNr() + 1) % nr_max_pg_axaX) * diapoWidth;
		}
		
		int topMargin = ((int) target.getObjectHeight() - (nr_max_pg_axaY * diapoHeight))/2;
		finalYPos = topMargin + row * diapoHeight;
		
		// Final copies captured by the tween callback; i is the page's end x.
		final int i = finalXPos;
		final int currentPageInitialXPos = (int) currentPage.getXPos();
		final int currentPageInitialYPos = (int) currentPage.getYPos();
		final int currentPageObjWidth = (int) currentPage.getObjectWidth();
		final int currentPageObjHeight = (int) currentPage.getObjectHeight();
		final int zoomPageInitialXPos = (int) ((ZoomPage) currentPage.getChildAt(1)).getXPos();
		final int zoomPageInitialYPos = (int) ((ZoomPage) currentPage.getChildAt(1)).getYPos();
		
		// Each tick eases the scale, the page's position and the ZoomPage's offset from their
		// start values toward the targets, then applies the scale through the three-argument
		// zoomTo, which also recentres inside finWidth by finHeight.
		Tween tween = new Tween(new Tween.TweenCallback() {
			public void onTick(float time, long duration) {
				float dz = Tween.regularEaseOut(time, 0, scale - oldScale, duration);
				// This local hides the target field inside the callback.
				float target = oldScale + dz;

				int xSpan = (int) Tween.regularEaseOut(time, 0, i - currentPageInitialXPos, duration);
				int ySpan = (int) Tween.regularEaseOut(time, 0, finalYPos - currentPageInitialYPos, duration);
				currentPage.layout(
						currentPageInitialXPos + xSpan, 
						currentPageInitialYPos + ySpan, 
						currentPageInitialXPos + xSpan + currentPageObjWidth, 
						currentPageInitialYPos + ySpan + currentPageObjHeight);
				xSpan = (int)Tween.regularEaseOut(time, 0, auxXPos - zoomPageInitialXPos, duration);
				ySpan = (int)Tween.regularEaseOut(time, 0, auxYPos - zoomPageInitialYPos, duration);
				((ZoomPage) currentPage.getChildAt(1)).layout(
						zoomPageInitialXPos + xSpan, 
						zoomPageInitialYPos + ySpan, 
						zoomPageInitialXPos + xSpan + pageWidth, 
						zoomPageInitialYPos + ySpan + pageHeight);
				
				zoomTo(target, centerX, centerY);
			}

			// End positions are stored so later layouts of the page and its ZoomPage start from
			// the grid cell.
			public void onFinished() {
				currentPage.setXPos(i + "");
				currentPage.setYPos(finalYPos + "");
				
				((ZoomPage) currentPage.getChildAt(1)).setXPos(auxXPos + "");
				((ZoomPage) currentPage.getChildAt(1)).setYPos(auxYPos + "");
			}
		});
		tween.start((int) durationMs);
		// Runs 50 ms after the tween's nominal end, resets the scale to 1 in one step and builds
		// the pagers; e.g. 500 ms puts setPages at 550 ms.
		currentPage.postDelayed(new Runnable() {
			public void run() {
				noVisibleZoomTo(1, 10);
				setPages();
			}
		}, (int) durationMs + 50);
	}
	
	public void noVisibleZoomTo(float scale, float durationMs) {
		noVisibleZoomTo(scale, 0, 0, durationMs);
	}
	
	/**
	 * The scale is applied at once, with no tween.
	 */
	protected void noVisibleZoomTo(float scale,
			float centerX,
			float centerY,
			float durationMs) {

		zoomTo(scale, centerX, centerY);
	}

	/**
	 * Scales by the ratio of target to current scale, so the result is the absolute target. E.g.
	 * current 0.5, target 0.1: post-scale by 0.2.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		final float oldScale = getScale();
		final float deltaScale = scale / oldScale;
		postScale(deltaScale, centerX, centerY);
		center(true, true);
	}
	
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getCenter(horizontal, vertical);
		if (rect.left != 0 || rect.top != 0) {
			postTranslate(rect.left, rect.top);
		}
	}

	/**
	 * Offsets come back in left and top only. Against the finWidth by finHeight box, a smaller
	 * bitmap is centred and a larger one has gaps at an edge closed. E.g. height 60, top 5,
	 * finHeight 80: deltaY = 10 - 5 = 5.
	 */
	protected RectF getCenter(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			int viewHeight = finHeight;
			if (height < viewHeight) {
				deltaY = (viewHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}

		if (horizontal) {
			int viewWidth = finWidth;
			if (width < viewWidth) {
				deltaX = (viewWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}

		return new RectF(deltaX, deltaY, 0, 0);
	}

	/**
	 * Both matrices move together so the ZoomPage's stored matrix matches what the ImageView
	 * draws.
	 */
	protected void postTranslate(float deltaX, float deltaY) {
		mSuppMatrix.postTranslate(deltaX, deltaY);
		((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);

		// this function will handle/synchronize the draw matrix on the
		// imageView(encapsulated in ZoomPage)
		matrix.postTranslate(deltaX, deltaY);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}

	/**
	 * Maps the drawable's intrinsic bounds through the draw matrix to get its drawn rectangle; the
	 * ImageView must hold a drawable.
	 */
	protected RectF getBitmapRect() {
		final Matrix m = matrix;

		RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(),
				iv.getDrawable().getIntrinsicHeight());
		m.mapRect(rect);
		return rect;
	}
	
	/**
	 * Same factor on both axes, so getScale can read MSCALE_X alone.
	 */
	protected void postScale(float scale, float centerX, float centerY) {
		mSuppMatrix.postScale(scale, scale, centerX, centerY);
		((ZoomPage) currentPage.getChildAt(1)).setSuppMatrix(mSuppMatrix);
		
		// this function will handle/synchronize the draw matrix on the
		// imageView(encapsulated in ZoomPage)
		matrix.postScale(scale, scale, centerX, centerY);
		iv.setImageMatrix(matrix);
		iv.invalidate();
	}
	/**
	 * Shares the mMatrixValues buffer allocated in startAction.
	 */
	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	protected float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	/**
	 * Read from the supp matrix, not the draw matrix that getBitmapRect uses.
	 */
	public float getScale() {
		return getScale(mSuppMatrix);
	}
}
