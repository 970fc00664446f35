/*
 * Catalog is a container view that holds a catalog's pages and the state used to navigate them.
 * activateCatalog loads the CatalogInfo through ModulesManager and builds one Page child for each
 * screen position; each Page stacks a normal layer, a zoom layer and a diaporama layer.
 * setCurrentPage saves the position to the default SharedPreferences, may queue favorite actions,
 * and dispatches a "changeCurrentPage" event. resizeContent adds DiaporamaPager children, one per
 * screen of the thumbnail grid, after the Page children. catalogInfo is assigned only in
 * activateCatalog, so setCurrentPage and both pager loaders require a prior activation with a
 * non-null catalogId.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.actions.AbstractAction;
import obrano.maisonsdumonde.catalog.actions.ActionManager;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandlerCore;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.ModulesManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;

/**
 * Class to implement a custom catalog double/singlePage
 */
public class Catalog extends AbstractContainer {
    private static final String TAG = "Catalog";

    /**
     * Key passed to ModulesManager.getCatalogById. While it is null, activateCatalog builds
     * nothing and getOrientation has no CatalogInfo to look up.
     */
    private String catalogId;
    /**
     * Ordered by horizontal screen position. In portrait, index i is catalog page i; in any other
     * orientation, index i is the i-th spread. The Page views are also this container's first
     * children, which the pager lookups depend on.
     */
    private List<Page> pages;
    /* The number of the current page shown in catalog (default position 0) */
    private int current_page = 0;
    /* The number of the current pagers shown in catalog (default position 0) */
    private int current_pager = 0;

    private Context context;

    private int lengthTree = 0;

    /**
     * Holds five slots until setTree replaces the array. setTreeElemForPos and getTreeElemForPos
     * throw ArrayIndexOutOfBoundsException for any pos outside the array's bounds.
     */
    private String[] tree = new String[5];
    /**
     * List of URLs that a download has claimed. markInProgress reads and adds under this list's
     * own monitor, so a check and its add happen together.
     */
    private List<String> in_progress = new Vector<String>(0);

    /**
     * The pager loaders append to this list in the same order as they add pager children, so index
     * k matches child pages.size()+k once no other children sit between them.
     */
    private List<DiaporamaPager> pagers;

    /**
     * Primitive flag. setIsInZoomMode unboxes its Boolean argument, so passing null throws
     * NullPointerException.
     */
    private boolean is_in_zoom_mode;

    private boolean is_in_diapo_mode = false;

    private boolean is_in_summary;

    private boolean is_in_3D_mode = false;

    /* If the favorite page layout is opened, this flag is raised*/
    private boolean is_in_favorites_list = false;

    private boolean is_in_search;

    /**
     * Null until activateCatalog runs. getOrientation is the only shown reader that falls back
     * when it is null.
     */
    private CatalogInfo catalogInfo;
    private int page_dwnd;

    /* Device api level */
    private int api_level;

    /* Device memory_class */
    private int memory_class;

    public Catalog(Context context) {
        super(context);
        this.context = context;
        this.pages = new Vector<Page>(0);
        this.pagers = new Vector<DiaporamaPager>(0);
    }

    public void setLenghtTree(int lenghtTree) {
        this.lengthTree = lenghtTree;
    }

    public int getLengthTree() {
        return this.lengthTree;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public List<Page> getPages() {
        return this.pages;
    }

    public CatalogInfo getCatalogInfo() {
        return catalogInfo;
    }

    public void setPagers(List<DiaporamaPager> pagers) {
        this.pagers = pagers;
    }

    public List<DiaporamaPager> getPagers() {
        return this.pagers;
    }

    public List<String> getInProgress() {
        return this.in_progress;
    }

    /**
     * Lists the URL as in progress unless another download already has it, in one step, so two
     * threads never both start it. Returns false when it was already listed.
     */
    public boolean markInProgress(String url) {
        synchronized (this.in_progress) {
            if (this.in_progress.contains(url)) {
                return false;
            }
            return this.in_progress.add(url);
        }
    }

    public void setTree(String[] tree) {
        this.tree = tree;
    }

    public String[] getTree() {
        return this.tree;
    }

    public void setTreeElemForPos(String elem, int pos) {
        this.tree[pos] = elem;
    }

    public String getTreeElemForPos(int pos) {
        return this.tree[pos];
    }

    public void setPageDwnd(int page_dwnd_nr) {
        this.page_dwnd = page_dwnd_nr;
    }

    public int getPageDwnd() {
        return this.page_dwnd;
    }

    public void setApiLevel(int api_level_nr) {
        this.api_level = api_level_nr;
    }

    public int getApiLevel() {
        return this.api_level;
    }

    public void setMemoryClass(int memory_class_nr) {
        this.memory_class = memory_class_nr;
    }

    public int getMemoryClass() {
        return this.memory_class;
    }


    public void setIsInDiapoMode(boolean is_in_diapo_mode) {
        this.is_in_diapo_mode = is_in_diapo_mode;
    }

    public boolean getIsInDiapoMode() {
        return this.is_in_diapo_mode;
    }

    public void setIsInSummary(boolean is_in_summary) { this.is_in_summary = is_in_summary; }

    public boolean getIsInSummary() { return this.is_in_summary; }

    public void setIsInSearch(boolean is_in_search) { this.is_in_search = is_in_search; }

    public boolean getIsInSearch() { return this.is_in_search; }

    public void setIsInFavoritesList(boolean is_in_favorites_list) { this.is_in_favorites_list = is_in_favorites_list; }

    public boolean getIsInFavoritesList() { return this.is_in_favorites_list; }

    public void setIsIn3DMode(boolean is_in_3D_mode) {
        this.is_in_3D_mode = is_in_3D_mode;
    }

    public boolean getIsIn3DMode() {
        return this.is_in_3D_mode;
    }

    public void setCatalogId(String catalog_id) {
        this.catalogId = catalog_id;
    }

    public String getCatalogId() {
        return this.catalogId;
    }

    public void setIsInZoomMode(Boolean is_in_zoom_mode) {
        this.is_in_zoom_mode = is_in_zoom_mode;
    }

    public Boolean getIsInZoomMode() {
        return this.is_in_zoom_mode;
    }

    public int getOrientation() {
        // Works before activation by resolving the CatalogInfo again from catalogId, which must
        // then be non-null.
        return (this.catalogInfo == null) ? ModulesManager.getInstance().getCatalogById(this.catalogId, context).getOrientation() : this.catalogInfo.getOrientation();
    }

    /**
     * Get the number of the current visible page
     * 
     * @return current visible page
     */
    public int getCurrentPage() {
        return current_page;
    }

    /**
     * Get the object of the current visible page
     * 
     * @return current visible page obj
     */
    public Page getCurrentPageObj() {
        // A stale index wraps back to the first Page instead of failing. For example, with 12
        // Pages and current_page 12, the field is reset to 0 and Page 0 is returned. With an empty
        // list, get(0) still throws.
        if (this.current_page > this.pages.size() - 1) {
            this.current_page = 0;
        }
        return this.pages.get(this.current_page);
    }

    /**
     * Get the object of the previous page
     * 
     * @return previous page obj
     */
    public Page getPrevPageObj() {
        // No bounds check: when current_page is 0, index -1 makes List.get throw
        // IndexOutOfBoundsException, so callers must be past the first Page.
        return this.pages.get(this.current_page - 1);
    }

    /**
     * Get the object of the next page
     * 
     * @return next page obj
     */
    public Page getNextPageObj() {
        // No bounds check: on the last Page, index pages.size() makes List.get throw
        // IndexOutOfBoundsException.
        return this.pages.get(this.current_page + 1);
    }

    /**
     * Set the number of current pager shown in catalog
     * 
     * @param pageNr
     *            the pager shown
     */
    public void setCurrentPager(int pageNr) {
        // Stored zero-based. loadDiapoPagers computes a one-based value and stores it minus 1.
        current_pager = pageNr;
    }

    /**
     * Get the number of the current visible pager
     * 
     * @return current visible pager
     */
    public int getCurrentPager() {
        return current_pager;
    }

    /**
     * Builds one Page per screen position. Portrait gets one catalog page per Page, and any
     * other orientation gets two-page spreads. Each call appends to pages and to the child list
     * without clearing them, and nothing is built when catalogId is null.
     */
    public final void activateCatalog() {
        float catalogWidth = this.getObjectWidth();
        float catalogHeight = this.getObjectHeight();

        if (this.catalogId != null) {
            catalogInfo = ModulesManager.getInstance().getCatalogById(this.catalogId, context);
            // Runs on every activation, in both orientations, before any Page is built.
            catalogInfo.setModeDouble("false");
                    if (catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        float scale = getContext().getResources().getDisplayMetrics().density;
                        // The diaporama size is read as "width|height" and each part is multiplied
                        // by the screen density. For example, "100|140" at density 2.0 gives 200
                        // by 280 pixels. A value without "|" throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                        // NumberFormatException.
                        int diaporamaWidthScaled = (int) ((Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[0])) * scale);
                        int diaporamaHeightScaled = (int) ((Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[1])) * scale);
                        int i = 0;
                        for (i = 0; i < catalogInfo.getPagesNr(); i++) {
                            final Page tmpPage = new Page(this.context);
                            tmpPage.setPageNr(i);
                            tmpPage.setParentSize(catalogWidth, catalogHeight);
                            tmpPage.setObjectSize("100%", "100%");
                            float tmpPageWidth = tmpPage.getObjectWidth();
                            float tmpPageHeight = tmpPage.getObjectHeight();

                            // Pages sit one catalog width apart, shifted so the current page lands
                            // at x 0. For example, with width 800 and current_page 2, Page 0 goes
                            // to -1600 and Page 3 to 800. The second term centers the Page when
                            // its width differs from the catalog's.
                            int auxXPos = (int) ((i - current_page) * (catalogWidth)) + (int) ((catalogWidth - tmpPageWidth) / 2);
                            tmpPage.setXPos(""+auxXPos);
                            int auxYPos = (int) ((catalogHeight - tmpPageHeight) / 2);
                            tmpPage.setYPos(""+auxYPos);
                            tmpPage.setCurrentScaleFactor(1.0f);
                            tmpPage.setDoubleTapDirection(1);
                            // Appended before its layers are built. The list index equals i only
                            // when pages was empty before the call, since nothing here clears it.
                            pages.add(tmpPage);

                            // The first of three layers stacked at the Page's origin. Each layer
                            // gets an ImageView laid out directly at the layer's computed pixel
                            // size.
                            final NormalPage normalPage = new NormalPage(this.context);
                            normalPage.setParentSize(tmpPageWidth, tmpPageHeight);
                            normalPage.setObjectSize("100%", "100%");
                            normalPage.setXPos("0");
                            normalPage.setYPos("0");
                            final ImageView image = new ImageView(this.context);
                            image.layout(0, 0, (int) normalPage.getObjectWidth(), (int) normalPage.getObjectHeight());
                            normalPage.addView(image);

                            final ZoomPage zoomPage = new ZoomPage(this.context);
                            zoomPage.setParentSize(tmpPageWidth, tmpPageHeight);
                            zoomPage.setObjectSize("100%", "100%");
                            zoomPage.setXPos("0");
                            zoomPage.setYPos("0");
                            final ImageView image1 = new ImageView(this.context);
                            image1.layout(0, 0, (int) zoomPage.getObjectWidth(), (int) zoomPage.getObjectHeight());
                            // Each zoom layer starts from its own identity Matrix.
                            zoomPage.setSuppMatrix(new Matrix());
                            zoomPage.addView(image1);

                            final DiaporamaPage diapoPage = new DiaporamaPage(this.context);
                            diapoPage.setParentSize(tmpPageWidth, tmpPageHeight);
                            // Sized to the density-scaled thumbnail rather than to the page,
                            // unlike the other two layers.
                            diapoPage.setObjectSize(""+diaporamaWidthScaled, ""+diaporamaHeightScaled);
                            diapoPage.setPageNr(i);
                            diapoPage.setXPos("0");
                            diapoPage.setYPos("0");
                            final ImageView image2 = new ImageView(this.context);
                            image2.layout(0, 0, (int) diapoPage.getObjectWidth(), (int) diapoPage.getObjectHeight());
                            diapoPage.addView(image2);

                            tmpPage.addChildWithParentDim(normalPage, tmpPageWidth, tmpPageHeight);
                            tmpPage.addChildWithParentDim(zoomPage, tmpPageWidth, tmpPageHeight);
                            tmpPage.addChildWithParentDim(diapoPage, tmpPageWidth, tmpPageHeight);

                            // Hiding these layers leaves only the normal layer showing, and
                            // View.GONE also keeps them out of layout space.
                            zoomPage.setVisibility(View.GONE);
                            diapoPage.setVisibility(View.GONE);

                            this.addChildWithParentDim(tmpPage, catalogWidth, catalogHeight);
                        }
                    } else {
                        int pagesNr = 0;
                        // Sets the last loop index, and the loop runs up to and including it. For
                        // example, 11 pages give 11/2 = 5 and therefore 6 Pages; odd counts always
                        // use this branch.
                        if (catalogInfo.getCatalogType().equals("doublePageWithDoublePageStart") && catalogInfo.getPagesNr() % 2 == 0)
                            pagesNr = (int) (catalogInfo.getPagesNr() / 2) - 1;
                        else
                            pagesNr = (int) (catalogInfo.getPagesNr() / 2);
                        float scale = getContext().getResources().getDisplayMetrics().density;
                        int diaporamaWidthScaled = (int) ((Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[0])) * scale);
                        int diaporamaHeightScaled = (int) ((Integer.parseInt(catalogInfo.getDiaporamaSize().split("\\|")[1])) * scale);
                        for (int i = 0; i <= pagesNr; i++) {
                            final Page tmpPage = new Page(this.context);
                            tmpPage.setPageNr(i);
                            tmpPage.setParentSize(catalogWidth, catalogHeight);
                            tmpPage.setObjectSize("100%", "100%");

                            float tmpPageWidth = tmpPage.getObjectWidth();
                            float tmpPageHeight = tmpPage.getObjectHeight();

                            // The placement rule matches the portrait branch, but each slot here
                            // holds a spread.
                            int auxXPos = (int) ((i - current_page) * (catalogWidth)) + (int) ((catalogWidth - tmpPage.getObjectWidth()) / 2);
                            tmpPage.setXPos("" + auxXPos);
                            int auxYPos = (int) (((catalogHeight - tmpPage.getObjectHeight())) / 2);
                            tmpPage.setYPos("" + auxYPos);
                            tmpPage.setCurrentScaleFactor(1.0f);
                            tmpPage.setDoubleTapDirection(1);

                            pages.add(tmpPage);

                            final NormalPage normalPage = new NormalPage(this.context);
                            normalPage.setParentSize(tmpPage.getObjectWidth(), tmpPage.getObjectHeight());
                            normalPage.setObjectSize("100%", "100%");
                            normalPage.setXPos("0");
                            normalPage.setYPos("0");
                            final ImageView image = new ImageView(this.context);
                            image.layout(0, 0, (int) normalPage.getObjectWidth(), (int) normalPage.getObjectHeight());
                            normalPage.addView(image);

                            final ZoomPage zoomPage = new ZoomPage(this.context);
                            zoomPage.setParentSize(tmpPage.getObjectWidth(), tmpPage.getObjectHeight());
                            zoomPage.setObjectSize("100%", "100%");
                            zoomPage.setXPos("0");
                            zoomPage.setYPos("0");
                            final ImageView image1 = new ImageView(this.context);
                            image1.layout(0, 0, (int) zoomPage.getObjectWidth(), (int) zoomPage.getObjectHeight());
                            zoomPage.setSuppMatrix(new Matrix());
                            zoomPage.addView(image1);

                            final DiaporamaPage diapoPage = new DiaporamaPage(this.context);
                            diapoPage.setParentSize(tmpPage.getObjectWidth(), tmpPage.getObjectHeight());
                            // The spread thumbnail is two single thumbnails wide. The ImageView
                            // below is laid out from these same scaled numbers.
                            diapoPage.setObjectSize("" + (diaporamaWidthScaled * 2), "" + diaporamaHeightScaled);
                            diapoPage.setPageNr(i);
                            diapoPage.setXPos("0");
                            diapoPage.setYPos("0");
                            final ImageView image2 = new ImageView(this.context);
                            image2.layout(0, 0, (int) diaporamaWidthScaled * 2, (int) diaporamaHeightScaled);
                            diapoPage.addView(image2);

                            tmpPage.addChildWithParentDim(normalPage, tmpPageWidth ,tmpPageHeight);
                            tmpPage.addChildWithParentDim(zoomPage, tmpPageWidth ,tmpPageHeight);
                            tmpPage.addChildWithParentDim(diapoPage, tmpPageWidth ,tmpPageHeight);

                            zoomPage.setVisibility(View.GONE);
                            diapoPage.setVisibility(View.GONE);

                            this.addChildWithParentDim(tmpPage, catalogWidth ,catalogHeight);
                        }
                    }
        }
    }

    /**
     * Type identifier reported for this container.
     */
    @Override
    public String getType() {
        return "CATALOGITEM";
    }

    /**
     * Set the current page in catalog
     * 
     * @param position
     *            the new page value
     */
    public void setCurrentPage(int position) {
        // Stored without a range check. getCurrentPageObj later wraps an index at or beyond the
        // Page count back to 0.
        this.current_page = position;

        // The keys are suffixed with the catalog description, so each catalog keeps its own saved
        // position and orientation. commit writes synchronously before the rest of the method
        // runs.
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("position" + this.catalogInfo.getCatalogDesc(), position);
        editor.putInt("orientation" + this.catalogInfo.getCatalogDesc(), this.catalogInfo.getOrientation());
        editor.commit();

        // Favorite syncing runs only when the scoping manager knows an object with id
        // "favorite_on". Each "setFavoritePage" action is created with change_page=true, queued on
        // this catalog, and then the queue is started.
        if ((Item) ScopingManager.getInstance().getObjectById("favorite_on") != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("change_page", "true");
            QueueHandler mainQue = QueueHandler.addQueue(null, false, null, this, false);
            List<AbstractAction> actions = ActionManager.getInstance().getAction("setFavoritePage", null, null, this.getInternalId(), "setFavoritePage", false, params);
            for (AbstractAction a : actions) {
                mainQue.addItemToQueue(a);
            }

            mainQue.startQueue();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("current_page", "" + current_page);
        params.put("orientation", "" + this.catalogInfo.getOrientation());
        // Reports the same Page count that activateCatalog builds. For example, 10 pages in
        // landscape give 6, or 5 for "doublePageWithDoublePageStart".
        if (this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            params.put("pagesNr", "" + this.catalogInfo.getPagesNr());
        } else
            if (this.catalogInfo.getCatalogType().equals("doublePageWithDoublePageStart") && catalogInfo.getPagesNr() % 2 == 0)
                params.put("pagesNr", "" + (this.catalogInfo.getPagesNr() / 2));
            else
                params.put("pagesNr", "" + (this.catalogInfo.getPagesNr() / 2 + 1));

        // The raw catalog page count, unlike pagesNr, which counts Page views.
        params.put("catalogSize", "" + this.catalogInfo.getPagesNr());
        params.put("offset", "" + this.catalogInfo.getOffset());
        params.put("firstPage", "" + this.catalogInfo.getFirstPage());
        params.put("catalogType", "" + this.catalogInfo.getCatalogType());
        EventHandlerCore.dispatch("changeCurrentPage", params, null);
    }

    /**
     * Computes a thumbnail grid that fits the catalog, then derives how many DiaporamaPager
     * screens are needed and which one holds the current page. It appends those pagers after the
     * Page children and tags the current one with the pager action string. Repeated calls append
     * more pagers, because neither pagers nor the children are cleared.
     */
    void loadDiapoPagers() {
        float catalogWidth = this.getObjectWidth();
        float catalogHeight = this.getObjectHeight();
        int catalogPagesSize = pages.size();

        int diapoCenterWidth = 0;
        int diapoCenterHeight = 0;
        /* calculate the dimensions of the diapo */

        float scale = getContext().getResources().getDisplayMetrics().density;
        int diaporamaWidthScaled = (int) ((Integer.parseInt(this.catalogInfo.getDiaporamaSize().split("\\|")[0])) * scale);
        int diaporamaHeightScaled = (int) ((Integer.parseInt(this.catalogInfo.getDiaporamaSize().split("\\|")[1])) * scale);
        int nr_max_pg_axaX;
        // In landscape a grid cell holds a spread, so it is two thumbnails wide. The column count
        // is rounded down to even, with a minimum of 2. For example, a 1280-pixel catalog with
        // 150-pixel thumbnails gives cells 300 wide and 4 columns. A 500-pixel catalog gives 1,
        // which is rounded to 0 and then raised to 2, with cells 250 wide and their height scaled
        // to keep the aspect ratio.
        if(this.catalogInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE){
            /* we check if the catalog is doublePage */
            diapoCenterWidth = 2 * diaporamaWidthScaled;
            diapoCenterHeight = diaporamaHeightScaled;
            /* calculate max diapo for one line in the catalog */
            nr_max_pg_axaX = (int) catalogWidth / diapoCenterWidth;
            if (nr_max_pg_axaX % 2 == 1) {
                nr_max_pg_axaX -= 1;
            }
            if (nr_max_pg_axaX < 2) {
                nr_max_pg_axaX = 2;
                int aux = diapoCenterWidth;
                diapoCenterWidth = (int) catalogWidth / 2;
                diapoCenterHeight = (int) (diapoCenterWidth * diapoCenterHeight / aux);
            }
        } else {
            /* we have a singlePage catalog */
            diapoCenterWidth = diaporamaWidthScaled;
            diapoCenterHeight = diaporamaHeightScaled;
            // Single thumbnails use the same even rounding but need at least 4 columns, shrinking
            // the cell to a quarter of the catalog width when they fall short.
            nr_max_pg_axaX = (int) catalogWidth / diapoCenterWidth;
            if (nr_max_pg_axaX % 2 == 1) {
                nr_max_pg_axaX -= 1;
            }
            if (nr_max_pg_axaX < 4) {
                nr_max_pg_axaX = 4;
                int aux = diapoCenterWidth;
                diapoCenterWidth = (int) catalogWidth / 4;
                diapoCenterHeight = (int) (diapoCenterWidth * diapoCenterHeight / aux);
            }
        }

        /* calculate max diapo for one column in the catalog using diapo dimensions */
        int nr_max_pg_axaY = (int) catalogHeight / diapoCenterHeight;
        // With fewer than 2 rows, the width is rescaled for a cell half the catalog height,
        // evaluated left to right in integers, and the columns are recounted. For example, with
        // height 600 and a 200 by 400 cell, 300*200/400 gives 150.
        if (nr_max_pg_axaY < 2) {
            nr_max_pg_axaY = 2;
            int aux = diapoCenterHeight;
            diapoCenterWidth = (int) catalogHeight / 2 * diapoCenterWidth / aux;
            nr_max_pg_axaX = (int) catalogWidth / diapoCenterWidth;
            if (nr_max_pg_axaX % 2 == 1) {
                nr_max_pg_axaX -= 1;
            }
        }
        /* calculate max diapo in catalog */
        int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
        // A grid larger than the whole catalog is capped to one pager holding every Page.
        // Otherwise portrait reserves one slot, so a 6x5 grid gives 29 here, while the pager
        // count and current pager below divide by 29+1. For example, 100 pages give 100/30 = 3
        // pagers, plus 1 for the remainder, so 4.
        if (nr_max_pg > catalogPagesSize) {
            nr_max_pg = catalogPagesSize;
        } else {
            if (this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
                nr_max_pg -= 1;
            }
        }

        /* calculate max pagers in catalog using max diapo size */
        int nr_pagers = catalogPagesSize / nr_max_pg;
        if (nr_max_pg != catalogPagesSize){
            if (this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
                nr_pagers = catalogPagesSize / (nr_max_pg + 1);
            }
        }
        if (nr_max_pg != catalogPagesSize && (this.catalogInfo.getOrientation() != Configuration.ORIENTATION_LANDSCAPE || catalogPagesSize % nr_max_pg != 0)){
            nr_pagers += 1;
        }
        /* get the pager center position */
        int current_pager = (getCurrentPage() + 1) / nr_max_pg;
        // Computed one-based in this local, which shadows the field. In landscape with a 6x5
        // grid (30 per pager) and current page 2, (2+1)/30 = 0, which becomes 1 after the
        // adjustment below.
        if (nr_max_pg != (getCurrentPage() + 1)){
            if (this.catalogInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
                current_pager = (getCurrentPage() + 1) / (nr_max_pg + 1);
            }
        }
        if ((nr_max_pg != (getCurrentPage() + 1)) && (getOrientation() != Configuration.ORIENTATION_LANDSCAPE || current_pager <= 0 || ((getCurrentPage() + 1) % nr_max_pg != 0))){
                current_pager += 1;
        }
        // The field is zero-based, while the local stays one-based for the positioning below.
        this.setCurrentPager(current_pager - 1);

        // Pager k is placed at (k - current index) times the catalog width, so the current pager
        // sits at x 0. For example, with one-based current 2 and width 800, pager 0 goes to -800.
        // Because pagers follow the Page children, the current one is child
        // pages.size()+current_pager-1, which the line after the loop tags.
        for (int k = 0; k < nr_pagers; k++) {
            final DiaporamaPager diapoPager = new DiaporamaPager(this.getContext());
            diapoPager.setObjectSize("" + (int) catalogWidth, "" + (int) catalogHeight);
            diapoPager.setParentSize((int) catalogWidth, (int) catalogHeight);
            diapoPager.setXPos("" + (int) ((k - (current_pager - 1)) * catalogWidth));
            diapoPager.setYPos("0");
            diapoPager.layout((int) diapoPager.getXPos(), 0, (int) diapoPager.getXPos() + (int) diapoPager.getObjectWidth(), (int) diapoPager.getObjectHeight());
            pagers.add(diapoPager);

            this.addChildWithParentDim(diapoPager, catalogWidth, catalogHeight);
        }
        ((DiaporamaPager)this.getChildAt(pages.size() + current_pager - 1)).setActionString("id:diaporamaPagerActions");
    }

    /**
     * Builds the favorites grid with the single-thumbnail column rules regardless of orientation,
     * reserves no slot, and always starts on the first pager. Like loadDiapoPagers, it appends to
     * pagers and the children on every call.
     */
    void loadFavoritesPagers() {
        float catalogWidth = this.getObjectWidth();
        float catalogHeight = this.getObjectHeight();
        int catalogPagesSize = pages.size();

        int diapoCenterWidth = 0;
        int diapoCenterHeight = 0;
        /* calculate the dimensions of the diapo */

        float scale = getContext().getResources().getDisplayMetrics().density;
        int diaporamaWidthScaled = (int) ((Integer.parseInt(this.catalogInfo.getDiaporamaSize().split("\\|")[0])) * scale);
        int diaporamaHeightScaled = (int) ((Integer.parseInt(this.catalogInfo.getDiaporamaSize().split("\\|")[1])) * scale);

        /* we have a singlePage catalog */
        diapoCenterWidth = diaporamaWidthScaled;
        diapoCenterHeight = diaporamaHeightScaled;
        int nr_max_pg_axaX = (int) catalogWidth / diapoCenterWidth;
        if (nr_max_pg_axaX % 2 == 1) {
            nr_max_pg_axaX -= 1;
        }
        if (nr_max_pg_axaX < 4) {
            nr_max_pg_axaX = 4;
            int aux = diapoCenterWidth;
            diapoCenterWidth = (int) catalogWidth / 4;
            diapoCenterHeight = (int) (diapoCenterWidth * diapoCenterHeight / aux);
        }

        /* calculate max diapo for one column in the catalog using diapo dimensions */
        int nr_max_pg_axaY = (int) catalogHeight / diapoCenterHeight;
        if (nr_max_pg_axaY < 2) {
            nr_max_pg_axaY = 2;
            int aux = diapoCenterHeight;
            diapoCenterWidth = (int) catalogHeight / 2 * diapoCenterWidth / aux;
            nr_max_pg_axaX = (int) catalogWidth / diapoCenterWidth;
            if (nr_max_pg_axaX % 2 == 1) {
                nr_max_pg_axaX -= 1;
            }
        }
        /* calculate max diapo in catalog */
        int nr_max_pg = nr_max_pg_axaX * nr_max_pg_axaY;
        if (nr_max_pg > catalogPagesSize) {
            nr_max_pg = catalogPagesSize;
        }

        /* calculate max pagers in catalog using max diapo size */
        int nr_pagers = catalogPagesSize / nr_max_pg;
        if (nr_max_pg != catalogPagesSize && catalogPagesSize % nr_max_pg != 0){
            nr_pagers += 1;
        }
        /* get the pager center position */
        int current_pager = 1;
        this.setCurrentPager(0);

        for (int k = 0; k < nr_pagers; k++) {
            final DiaporamaPager diapoPager = new DiaporamaPager(this.getContext());
            diapoPager.setObjectSize("" + (int) catalogWidth, "" + (int) catalogHeight);
            diapoPager.setParentSize((int) catalogWidth, (int) catalogHeight);
            diapoPager.setXPos("" + (int) ((k + 0) * catalogWidth));
            diapoPager.setYPos("0");
            diapoPager.layout((int) diapoPager.getXPos(), 0, (int) diapoPager.getXPos() + (int) diapoPager.getObjectWidth(), (int) diapoPager.getObjectHeight());
            pagers.add(diapoPager);

            this.addChildWithParentDim(diapoPager, catalogWidth, catalogHeight);
        }
        ((DiaporamaPager)this.getChildAt(pages.size() + current_pager - 1)).setActionString("id:diaporamaPagerActions");
    }

    /**
     * Both flags are checked independently, so when both are raised both loaders run and each
     * appends its own set of pagers.
     */
    @Override
    public void resizeContent(){
        if (is_in_diapo_mode) {
            this.loadDiapoPagers();
        }
        if (is_in_favorites_list) {
            this.loadFavoritesPagers();
        }
    }
}
