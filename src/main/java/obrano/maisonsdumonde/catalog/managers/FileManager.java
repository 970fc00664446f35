/*
 * Keeps a catalog's page images on disk and in its views. verifyCurrentPage picks the pages around
 * the current one, loads images already on disk into the page views, and builds a QueueHandler
 * queue that downloads missing files (optionally the rest of the catalog), with any parked
 * follow-up actions queued behind them. verifyCurrentPager fills the diaporama thumbnail grids
 * through a chain of Dwn_image tasks steered by static cursor fields. A newly shown page image can
 * start DwnHotspotsAndMaps, which fetches the page's XML and lays hotspots and maps over it. The
 * loaders read static fields that the two verify methods store.
 */
package obrano.maisonsdumonde.catalog.managers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.actions.AbstractAction;
import obrano.maisonsdumonde.catalog.actions.ActionManager;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.MapObject;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.PageFromXml;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.PageHandler;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.RefObject;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.NormalPage;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.ZoomPage;

/**
 * Runs as an action: startAction turns its params into a verifyCurrentPage call and hands end to
 * the queue it builds. Apart from the constructor, startAction and end, every member is static, so
 * FileManager runs that overlap in time work on the same fields.
 */
public class FileManager extends AbstractAction {
    private final static String TAG = "FileManager";
    /**
     * Set by the constructor and read by the queue builders, which pass end() and this instance to
     * the queue. It is cleared after each build, so a build started without a new FileManager gets
     * no callback.
     */
    static AbstractAction thisAction = null;
    /**
     * Follow-up actions (goToPage or goBackFromDiapoPage) parked by startAction. The next queue
     * builder appends them after the downloads and then sets the field back to null.
     */
    static List<AbstractAction> actions = null;
    /**
     * The queue built most recently; each builder replaces it before filling it.
     */
    public static QueueHandler mainQue;
    /**
     * Folder given to verifyCurrentPage. The queue builders and the page loaders resolve file
     * names against it, while the thumbnail code uses folder instead.
     */
    static String folderPath = null;
    /**
     * Pager positions counted from 1: pager k is the catalog child at pages.size() + k - 1.
     * current_pager is the pager the thumbnail walk started from, and pagerIndex is the pager the
     * running Dwn_image works on.
     */
    static int current_pager, pagerIndex;
    /**
     * One-shot flag copied from the action params. While it is non-null, verifyCurrentPage queues
     * only the current page instead of its neighbours, then clears it.
     */
    static String dwndOnlyCurrentPage = null;
    /**
     * Scratch file handles shared by the queue builders and the loaders. Each builder reassigns
     * them for every page before it reads them.
     */
    static File f;
    static File fDiapo;
    static File fPage0;
    /**
     * Folder used by the thumbnail tasks and by the three-argument loaders; set by
     * verifyCurrentPager.
     */
    static File folder;
    /**
     * The catalog's first page number. Absolute page numbers equal the index in target.getPages()
     * plus firstPage, and file names are built from the absolute numbers.
     */
    static int firstPage;
    /**
     * Device values read from the catalog in verifyCurrentPage, together with api_level. They are
     * passed unchanged to every CatalogActivity.loadFromUri and combineImages call.
     */
    static int memory_class;
    /**
     * The single live task of the thumbnail chain. Each finished task stores its successor here,
     * and verifyCurrentPager cancels it before starting a new walk.
     */
    public static Dwn_image dwn_imageTask;
    /**
     * Grid cursor of the thumbnail walk in the neighbouring pagers, together with column and
     * iterator. iterator is the thumbnail index inside the pager at pagerIndex.
     */
    static int row;
    static int column;
    static int iterator;
    /**
     * The catalog view every method works on. It is looked up by the id "catalog" in
     * verifyCurrentPage or passed in to verifyCurrentPager.
     */
    static Catalog target;
    static int api_level;
    /**
     * Catalog type string, refreshed in verifyCurrentPager and Dwn_image.onPostExecute; the code
     * only compares it with "doublePageWithDoublePageStart".
     */
    static String catalogType;

    /**
     * Also records the newest instance in thisAction, so the next queue build can attach this
     * action's end callback.
     */
    public FileManager(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
        super(caller, initiator, target, confirmation, params);
        thisAction = this;
    }

    @Override
    public void startAction() {
        // path is the folder holding the page files, and current_page is an index into the
        // catalog's page list. Integer.parseInt throws NumberFormatException if current_page is
        // missing or not a number.
        String path = paramsObject.get("path");
        int current_page = Integer.parseInt(paramsObject.get("current_page"));
        // Follow-up actions get a copy of the caller's params with first_time forced to "false";
        // the original map stays unchanged.
        Map<String, String> paramsObjectCopy = new HashMap<>();
        paramsObjectCopy.putAll(paramsObject);
        paramsObjectCopy.put("first_time", "false");
        // target here is this class's static catalog, so an earlier verifyCurrentPage or
        // verifyCurrentPager call must have set it. The built actions are parked in the static
        // actions field and run after the downloads.
        if (paramsObjectCopy.get("fromGoToPage") != null) {
            actions = ActionManager.getInstance().getAction("goToPage", null, null, target.getInternalId(), "goToPage", false, paramsObjectCopy);
        }
        // If both flags are present, this goBackFromDiapoPage list replaces the goToPage list
        // built just above.
        if (paramsObjectCopy.get("fromGoBackFromDiapoPage") != null) {
            actions = ActionManager.getInstance().getAction("goBackFromDiapoPage", null, (AbstractContainer) getInitiatorObject(), target.getInternalId(), "goBackFromDiapoPage", false, paramsObjectCopy);
        }
        // When the caller passes dwndOnlyCurrentPage, this run downloads only the current page.
        dwndOnlyCurrentPage = paramsObjectCopy.get("dwndOnlyCurrentPage");
        // Always takes the window-only path "n"; the "y" value, which also queues the rest of the
        // catalog, comes from other callers.
        verifyCurrentPage(path, current_page, "n");
    }

    /**
     * Stores the folder, catalog and device values in static fields, turns the index into an
     * absolute page number, and picks a window of up to three pages or spreads around it, clamped
     * to the first and last. It then calls the queue builder for the orientation and dwnd_all. "n"
     * fetches the window only; "y" fetches the window and then every other page. Any other
     * dwnd_all value, or an orientation that is neither portrait nor landscape, queues nothing.
     */
    public static void verifyCurrentPage(String path, int current_page,String dwnd_all) {
        folderPath = path;
        target = (Catalog) ScopingManager.getInstance().getObjectById("catalog");
        firstPage = target.getCatalogInfo().getFirstPage();
        // i is the absolute number; the page view behind it sits at list index i - firstPage.
        int i = current_page + firstPage;
        api_level = target.getApiLevel();
        memory_class = target.getMemoryClass();
        // The four blocks are mutually exclusive, because the orientation matches at most one
        // constant and dwnd_all at most one string.
        if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT && "n".equals(dwnd_all)) {
            // The one-shot flag wins over the window: only page i is queued, and the flag is
            // cleared so the next call uses the normal window.
            if (dwndOnlyCurrentPage != null) {
                createAndStartQueueInPortrait(i, i, "true");
                dwndOnlyCurrentPage = null;
            } else {
                // The window is i-1..i+1, clipped at both ends. With firstPage 0 and ten pages:
                // index 0 gives 0..1, index 9 gives 8..9, index 4 gives 3..5, and a one-page
                // catalog gives 0..0.
                if ((i == firstPage + 0) && (i == target.getPages().size() + firstPage - 1)) {
                    createAndStartQueueInPortrait(i, i, "true");
                } else if (i == firstPage + 0) {
                    createAndStartQueueInPortrait(i, i + 1, "true");
                } else if (i == target.getPages().size() + firstPage - 1) {
                    createAndStartQueueInPortrait(i - 1, i, "true");
                } else {
                    createAndStartQueueInPortrait(i - 1, i + 1, "true");
                }
            }
        }
        // Same window as above, but the whole-catalog builder also queues every page outside it.
        // The dwndOnlyCurrentPage flag is not consulted on this path.
        if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT && "y".equals(dwnd_all)) {
            if ((i == firstPage + 0) && (i == target.getPages().size() + firstPage - 1)) {
                createAndStartQueueInPortraitDwndAll(i, i, "true");
            } else if (i == firstPage + 0) {
                createAndStartQueueInPortraitDwndAll(i, i + 1, "true");
            } else if (i == target.getPages().size() + firstPage - 1) {
                createAndStartQueueInPortraitDwndAll(i - 1, i, "true");
            } else {
                createAndStartQueueInPortraitDwndAll(i - 1, i + 1, "true");
            }
        }
        // In landscape the page list holds spreads, so the same window covers up to three spreads
        // and the landscape builders map each spread to its image files.
        if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && "n".equals(dwnd_all)) {
            if (dwndOnlyCurrentPage != null) {
                createAndStartQueueInLandscape(i, i, "true");
                dwndOnlyCurrentPage = null;
            } else {
                if ((i == firstPage + 0) && (i == target.getPages().size() + firstPage - 1)) {
                    createAndStartQueueInLandscape(i, i, "true");
                } else if (i == firstPage + 0) {
                    createAndStartQueueInLandscape(i, i + 1, "true");
                } else if (i == target.getPages().size() + firstPage - 1) {
                    createAndStartQueueInLandscape(i - 1, i, "true");
                } else {
                    createAndStartQueueInLandscape(i - 1, i + 1, "true");
                }
            }
        }
        if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && "y".equals(dwnd_all)) {
            if ((i == firstPage + 0) && (i == target.getPages().size() + firstPage - 1)) {
                createAndStartQueueInLandscapeDwndAll(i, i, "true");
            } else if (i == firstPage + 0) {
                createAndStartQueueInLandscapeDwndAll(i, i + 1, "true");
            } else if (i == target.getPages().size() + firstPage - 1) {
                createAndStartQueueInLandscapeDwndAll(i - 1, i, "true");
            } else {
                createAndStartQueueInLandscapeDwndAll(i - 1, i + 1, "true");
            }
        }
    }

    /**
     * Builds one queue for the absolute pages startPos..finishPos (inclusive). Images already on
     * disk are shown at once when setBitmap is "true"; every missing file goes into a single
     * batched downloadOneFile action, the parked follow-up actions are added after it, and the
     * queue is started. Each page needs two files, the page image and its diapo image.
     */
    static void createAndStartQueueInPortrait(int startPos, int finishPos, String setBitmap) {
        // Only when built from startAction does the queue get the end method (looked up by
        // reflection) and the action instance. A failed lookup just prints the trace and passes a
        // null method.
        if (thisAction != null) {
            Method method = null;
            try {
                method = FileManager.class.getDeclaredMethod("end");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
        } else {
            mainQue = QueueHandler.addQueue(null, false, null, null, false);
        }
        // The download params are parallel lists: each key collects one value per file, each
        // followed by "##". The k-th entries of from, fileName, isPageJpg, isPageDiapo, setBitmap
        // and pageNr describe the same file. Example: pages 0 and 1 both missing give pageNr
        // "0##0##1##1##" and isPageJpg "1##0##1##0##". folderPath is a single plain value.
        Map<String, String> paramsObject = new HashMap<String, String>();
        paramsObject.put("from", "");
        paramsObject.put("fileName", "");
        paramsObject.put("isPageJpg", "");
        paramsObject.put("isPageDiapo", "");
        paramsObject.put("pageNr", "");
        paramsObject.put("setBitmap", "");
        boolean noFile = false;
        for (int i = startPos; i <= finishPos; i++) {
            // File names are the absolute page number plus one, zero-padded to four digits: page 0
            // gives "0001", page 41 gives "0042". Locale.US keeps the digits ASCII whatever the
            // device locale.
            String formatedi = String.format(Locale.US, "%04d", i + 1);
            f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
            fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
            if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
            }
            // A page counts as present only when both files exist and are non-empty. A zero-length
            // file is treated like a missing one.
            if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                setBitmap(i);
                setBitmapDiapo(i);
            }
            // If either file is missing or empty, both are listed, page image first and diapo
            // image second, so a partly present page is fetched whole. Each URL joins the
            // catalog's Kta URL, data URL, file name and extension with no separator.
            if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                noFile = true;
                paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
                paramsObject.put("folderPath", folderPath + "");
                paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
                paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

                // The diapo entry repeats the page's setBitmap and pageNr values and flips the two
                // type flags to isPageJpg "0" and isPageDiapo "1".
                paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
                paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
                paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
            }

        }
        // All missing files of the window go into one action marked multiPage. When nothing is
        // missing, no download action is queued at all.
        if (noFile == true) {
            paramsObject.put("multiPage", "true");
            List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        // This reads the static actions field, because the local list above only exists inside the
        // if block. The follow-up actions therefore sit behind the download in the same queue.
        if (actions != null) {
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        // Both statics are cleared before the queue starts, so later builds reuse neither these
        // follow-up actions nor this action's end callback.
        actions = null;
        thisAction = null;
        mainQue.startQueue();
    }

    /**
     * The queue builders find this method by the name "end" through reflection. Renaming it breaks
     * that lookup without a compile error, and the queue would then get a null method.
     */
    public void end() {

        endAndClearAction();
    }

    /**
     * Handles the window exactly like createAndStartQueueInPortrait. It then downloads every other
     * page: first the pages after the window up to the last page, then the pages from the first
     * page up to the window. Example with pages 0..9 and window 4..6: the window batch, then 7, 8,
     * 9, then 0, 1, 2, 3. The queue is also stored in CatalogActivity.queueDwndAll.
     */
    static void createAndStartQueueInPortraitDwndAll(int startPos, int finishPos, String setBitmap) {
        String formatedi = null;
        if (thisAction != null) {
            Method method = null;
            try {
                method = FileManager.class.getDeclaredMethod("end");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
        } else {
            mainQue = QueueHandler.addQueue(null, false, null, null, false);
        }
        Map<String, String> paramsObject = new HashMap<String, String>();
        paramsObject.put("from", "");
        paramsObject.put("fileName", "");
        paramsObject.put("isPageJpg", "");
        paramsObject.put("isPageDiapo", "");
        paramsObject.put("pageNr", "");
        paramsObject.put("setBitmap", "");

        boolean noFile = false;
        for (int i = startPos; i <= finishPos; i++) {
            formatedi = String.format(Locale.US, "%04d", i + 1);
            f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
            fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
            if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
            }
            if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                setBitmap(i);
                setBitmapDiapo(i);
            }
            if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                noFile = true;

                paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
                paramsObject.put("folderPath", folderPath + "");
                paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
                paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
                paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
                paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
            }
        }
        if (noFile == true) {
            paramsObject.put("multiPage", "true");
            List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        // From here on setBitmap is "false", so pages outside the window are only downloaded,
        // never loaded into views, and the load step inside the two loops below does not run.
        setBitmap = "false";
        Map<String, String> paramsObject1;
        Map<String, String> paramsObject2;
        // Outside the window, each missing page gets two separate downloadOneFile actions, image
        // then diapo, instead of joining a batch.
        for (int i = finishPos + 1; i <= target.getPages().size() + firstPage - 1; i++) {
            formatedi = String.format(Locale.US, "%04d", i + 1);
            f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
            fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
            if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
            }
            if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                setBitmap(i);
                setBitmapDiapo(i);
            }
            if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                paramsObject1 = new HashMap<String, String>();
                paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
                paramsObject1.put("folderPath", "" + folderPath);
                paramsObject1.put("fileName", "" + f.getName());
                paramsObject1.put("isPageJpg", "1");
                paramsObject1.put("isPageDiapo", "0");
                paramsObject1.put("setBitmap", "" + setBitmap);
                paramsObject1.put("pageNr", "" + i);
                // This local list hides the static actions field only inside this if block. The
                // parked follow-up actions stay in the static field until the end of the method.
                List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }
                paramsObject2 = new HashMap<String, String>();
                paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
                paramsObject2.put("folderPath", "" + folderPath);
                paramsObject2.put("fileName", "" + fDiapo.getName());
                paramsObject2.put("isPageJpg", "0");
                paramsObject2.put("isPageDiapo", "1");
                paramsObject2.put("setBitmap", "" + setBitmap);
                paramsObject2.put("pageNr", "" + i);
                actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }
            }
        }

        // Second pass: from the first page up to, but not including, startPos. It is empty when
        // the window starts at the first page.
        for (int i = firstPage + 0; i < startPos; i++) {
            formatedi = String.format(Locale.US, "%04d", i + 1);
            f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
            fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
            if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
            }
            if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                setBitmap(i);
                setBitmapDiapo(i);
            }
            if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                paramsObject1 = new HashMap<String, String>();
                paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
                paramsObject1.put("folderPath", "" + folderPath);
                paramsObject1.put("fileName", "" + f.getName());
                paramsObject1.put("isPageJpg", "1");
                paramsObject1.put("isPageDiapo", "0");
                paramsObject1.put("setBitmap", "" + setBitmap);
                paramsObject1.put("pageNr", "" + i);
                List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }
                paramsObject2 = new HashMap<String, String>();
                paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
                paramsObject2.put("folderPath", "" + folderPath);
                paramsObject2.put("fileName", "" + fDiapo.getName());
                paramsObject2.put("isPageJpg", "0");
                paramsObject2.put("isPageDiapo", "1");
                paramsObject2.put("setBitmap", "" + setBitmap);
                paramsObject2.put("pageNr", "" + i);
                actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                for (AbstractAction abstractAction : actions) {
                    mainQue.addItemToQueue(abstractAction);
                }
            }
        }

        // The parked follow-up actions come after every page download, including the whole-catalog
        // part.
        if (actions != null) {
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        // Unlike the window-only builders, this one stores its queue in
        // CatalogActivity.queueDwndAll before starting it.
        CatalogActivity.queueDwndAll= mainQue;
        actions = null;
        thisAction = null;
        mainQue.startQueue();
    }

    /**
     * Landscape counterpart of createAndStartQueueInPortrait. startPos..finishPos are spread
     * indices, and each spread maps to one or two page images, plus a page0 file on a cover,
     * depending on its position and the catalog type. Images on disk are shown at once when
     * setBitmap is "true". Missing files of the window join one batched downloadOneFile action,
     * followed by the parked follow-up actions.
     */
    static void createAndStartQueueInLandscape(int startPos, int finishPos, String setBitmap) {
        String formatedi = null;
        if (thisAction != null) {
            Method method = null;
            try {
                method = FileManager.class.getDeclaredMethod("end");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
        } else {
            mainQue = QueueHandler.addQueue(null, false, null, null, false);
        }
        Map<String, String> paramsObject = new HashMap<String, String>();
        paramsObject.put("from", "");
        paramsObject.put("fileName", "");
        paramsObject.put("isPageJpg", "");
        paramsObject.put("isPageDiapo", "");
        paramsObject.put("pageNr", "");
        paramsObject.put("setBitmap", "");
        boolean noFile = false;
        for (int i = startPos; i <= finishPos; i++) {
            // && binds tighter than ||, so a spread has a single image in three cases: the last
            // spread (not also first) of a catalog whose type is not
            // doublePageWithDoublePageStart; the last spread (not also first) of a
            // doublePageWithDoublePageStart catalog with an odd page count; or the first spread of
            // a catalog without page0 whose type is not doublePageWithDoublePageStart.
            if (((i == target.getPages().size() + firstPage - 1) && (i != firstPage + 0) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) || (i == target.getPages().size() + firstPage - 1)
                    && (i != firstPage + 0) && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1 || (i == firstPage + 0) && target.getCatalogInfo().getPage0() == null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {

                // A single-image first spread uses number + 1, as in portrait. A single-image last
                // spread uses twice its offset from firstPage.
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                } else if (i == target.getPages().size() + firstPage - 1) {
                    // Example with firstPage 0 and six spreads: the last spread 5 gives "0010",
                    // and the type check below turns it into "0011" for
                    // doublePageWithDoublePageStart.
                    formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                    if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                        formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    }
                }

                // setBitmapDiapo rewrites the shared fDiapo to this same path before the
                // missing-file test below reads it, so the test still sees this spread's diapo
                // file.
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                }
                if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                    setBitmap(i);
                    setBitmapDiapo(i);
                }
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                    noFile = true;
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                }
            } else if (i == firstPage + 0 && target.getCatalogInfo().getPage0() != null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                // First spread of a catalog with page0 whose type is not
                // doublePageWithDoublePageStart. The cover image, its diapo image and the page0
                // file are checked together, and all three are listed for download if any one is
                // missing or empty.
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                // The page0 file's local name comes from getPage0Name, not from the page-number
                // pattern.
                fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length() > 0) {
                }
                if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length() > 0) {
                    setBitmap(i);
                    setBitmapDiapo(i);
                    setPage0();
                }
                // The three entries share the spread's pageNr and the caller's setBitmap value.
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || !fPage0.isFile() || fPage0.length() == 0) {
                    noFile = true;
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");

                    // The page0 entry uses getPage0() as its URL as is, without the Kta and data
                    // URL prefix, and sets both isPageJpg and isPageDiapo to "0".
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getPage0() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + fPage0.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                }
            } else {
                // Two-image spread. The left page is twice the spread's offset from firstPage, and
                // the right page is one more. Example with firstPage 0, spread 3: "0006" and
                // "0007". With doublePageWithDoublePageStart both shift up by one, giving "0007"
                // and "0008".
                String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1 + 1);
                }
                File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
                File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
                File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
                if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0) {
                }
                // Only when all four files (both halves of the image and of the diapo image) are
                // present and non-empty are the combined bitmaps built.
                if (f1.isFile() && f2.isFile() && "true".equals(setBitmap) && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0) {
                    setComboBitmap(i);
                    setComboBitmapDiapo(i);
                }
                // Four entries are listed when any file is missing: left image, right image, left
                // diapo, right diapo.
                if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 || f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0) {
                    noFile = true;
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f1.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    // setBitmap is fixed per entry here, ignoring the caller's value: "false" on
                    // each left file and "true" on each right file. Each right entry is listed
                    // after its left entry.
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f2.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f1Diapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f2Diapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                }
            }
        }
        // As in portrait: one batched action for the window, then the parked follow-up actions.
        // This builder does not set CatalogActivity.queueDwndAll.
        if (noFile == true) {
            paramsObject.put("multiPage", "true");
            List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        if (actions != null) {
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }

        actions = null;
        thisAction = null;
        mainQue.startQueue();
    }

    /**
     * Landscape whole-catalog builder. The window is handled like createAndStartQueueInLandscape.
     * Then every other spread is downloaded, first those after the window up to the last spread,
     * then those from the first spread up to the window, with one downloadOneFile action per
     * missing file. The queue is also stored in CatalogActivity.queueDwndAll.
     */
    static void createAndStartQueueInLandscapeDwndAll(int startPos, int finishPos, String setBitmap) {
        String formatedi = null;
        if (thisAction != null) {
            Method method = null;
            try {
                method = FileManager.class.getDeclaredMethod("end");
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            mainQue = QueueHandler.addQueue(null, false, method, thisAction, false);
        } else {
            mainQue = QueueHandler.addQueue(null, false, null, null, false);
        }
        Map<String, String> paramsObject = new HashMap<String, String>();
        paramsObject.put("from", "");
        paramsObject.put("fileName", "");
        paramsObject.put("isPageJpg", "");
        paramsObject.put("isPageDiapo", "");
        paramsObject.put("pageNr", "");
        paramsObject.put("setBitmap", "");

        boolean noFile = false;
        // This window pass is the same as in createAndStartQueueInLandscape, including the load
        // step when setBitmap is "true".
        for (int i = startPos; i <= finishPos; i++) {
            if (((i == target.getPages().size() + firstPage - 1) && (i != firstPage + 0) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) || (i == target.getPages().size() + firstPage - 1)
                    && (i != firstPage + 0) && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1 || (i == firstPage + 0) && target.getCatalogInfo().getPage0() == null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                } else if (i == target.getPages().size() + firstPage - 1) {
                    formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                    if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                        formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    }
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                }
                if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                    setBitmap(i);
                    setBitmapDiapo(i);
                }
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                    noFile = true;

                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                }
            } else if (i == firstPage + 0 && target.getCatalogInfo().getPage0() != null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length() > 0) {
                }
                if (f.isFile() && "true".equals(setBitmap) && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length() > 0) {
                    setBitmap(i);
                    setBitmapDiapo(i);
                    setPage0();
                }
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || !fPage0.isFile() || fPage0.length() == 0) {
                    noFile = true;
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + fDiapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getPage0() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + fPage0.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + setBitmap + "##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                }
            } else {
                String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1 + 1);
                }
                File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
                File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
                File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
                if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0) {
                }
                if (f1.isFile() && f2.isFile() && "true".equals(setBitmap) && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0) {
                    setComboBitmap(i);
                    setComboBitmapDiapo(i);
                }
                if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 || f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0) {
                    noFile = true;
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("folderPath", folderPath + "");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f1.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f2.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "1##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "0##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f1Diapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "false##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                    paramsObject.put("from", paramsObject.get("from") + target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension() + "##");
                    paramsObject.put("fileName", paramsObject.get("fileName") + f2Diapo.getName() + "##");
                    paramsObject.put("isPageJpg", paramsObject.get("isPageJpg") + "0##");
                    paramsObject.put("isPageDiapo", paramsObject.get("isPageDiapo") + "1##");
                    paramsObject.put("setBitmap", paramsObject.get("setBitmap") + "true##");
                    paramsObject.put("pageNr", paramsObject.get("pageNr") + i + "##");
                }
            }
        }
        if (noFile == true) {
            paramsObject.put("multiPage", "true");
            List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject);
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        // From here setBitmap is "false", and the passes below have no load step at all, so
        // spreads outside the window are downloaded only.
        setBitmap = "false";
        Map<String, String> paramsObject1;
        Map<String, String> paramsObject2;
        Map<String, String> paramsObject3;
        Map<String, String> paramsObject4;
        // Pages after the window up to the last spread. Each missing file becomes its own action:
        // two for a single-image spread, three for the page0 cover, four for a two-image spread.
        for (int i = finishPos + 1; i <= target.getPages().size() + firstPage - 1; i++) {
            if (((i == target.getPages().size() + firstPage - 1) && (i != firstPage + 0) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) || (i == target.getPages().size() + firstPage - 1)
                    && (i != firstPage + 0) && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1 || (i == firstPage + 0) && target.getCatalogInfo().getPage0() == null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                } else if (i == target.getPages().size() + firstPage - 1) {
                    formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                    if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                        formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    }
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                }
                // As in the window, both files of a single-image spread are listed when either is
                // missing.
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                    paramsObject1 = new HashMap<String, String>();
                    paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
                    paramsObject1.put("folderPath", "" + folderPath);
                    paramsObject1.put("fileName", "" + f.getName());
                    paramsObject1.put("isPageJpg", "1");
                    paramsObject1.put("isPageDiapo", "0");
                    paramsObject1.put("setBitmap", "" + setBitmap);
                    paramsObject1.put("pageNr", "" + i);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject2 = new HashMap<String, String>();
                    paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject2.put("folderPath", "" + folderPath);
                    paramsObject2.put("fileName", "" + fDiapo.getName());
                    paramsObject2.put("isPageJpg", "0");
                    paramsObject2.put("isPageDiapo", "1");
                    paramsObject2.put("setBitmap", "" + setBitmap);
                    paramsObject2.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                }
            } else if (i == firstPage + 0 && target.getCatalogInfo().getPage0() != null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length() > 0) {
                }
                // For the page0 cover, all three files are queued again when any one of them is
                // missing or empty.
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || !fPage0.isFile() || fPage0.length() == 0) {
                    paramsObject1 = new HashMap<String, String>();
                    paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
                    paramsObject1.put("folderPath", "" + folderPath);
                    paramsObject1.put("fileName", "" + f.getName());
                    paramsObject1.put("isPageJpg", "1");
                    paramsObject1.put("isPageDiapo", "0");
                    paramsObject1.put("setBitmap", "" + setBitmap);
                    paramsObject1.put("pageNr", "" + i);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject2 = new HashMap<String, String>();
                    paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject2.put("folderPath", "" + folderPath);
                    paramsObject2.put("fileName", "" + fDiapo.getName());
                    paramsObject2.put("isPageJpg", "0");
                    paramsObject2.put("isPageDiapo", "1");
                    paramsObject2.put("setBitmap", "" + setBitmap);
                    paramsObject2.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    // The page0 action uses getPage0() as its URL as is, like the batched entry in
                    // the window.
                    paramsObject3 = new HashMap<String, String>();
                    paramsObject3.put("from", "" + target.getCatalogInfo().getPage0());
                    paramsObject3.put("folderPath", "" + folderPath);
                    paramsObject3.put("fileName", "" + fPage0.getName());
                    paramsObject3.put("isPageJpg", "0");
                    paramsObject3.put("isPageDiapo", "0");
                    paramsObject3.put("setBitmap", "" + setBitmap);
                    paramsObject3.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                }
            }

            else {
                // Same left and right numbering as in the window pass, including the +1 shift for
                // doublePageWithDoublePageStart.
                String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1 + 1);
                }
                File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
                File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
                File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
                if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0) {
                }
                // Left image, right image, left diapo, right diapo, each as a separate action with
                // setBitmap "false".
                if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 || f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0) {
                    paramsObject1 = new HashMap<String, String>();
                    paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension());
                    paramsObject1.put("folderPath", "" + folderPath);
                    paramsObject1.put("fileName", "" + f1.getName());
                    paramsObject1.put("isPageJpg", "1");
                    paramsObject1.put("isPageDiapo", "0");
                    paramsObject1.put("setBitmap", "false");
                    paramsObject1.put("pageNr", "" + i);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject2 = new HashMap<String, String>();
                    paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension());
                    paramsObject2.put("folderPath", "" + folderPath);
                    paramsObject2.put("fileName", "" + f2.getName());
                    paramsObject2.put("isPageJpg", "1");
                    paramsObject2.put("isPageDiapo", "0");
                    paramsObject2.put("setBitmap", "false");
                    paramsObject2.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject3 = new HashMap<String, String>();
                    paramsObject3.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject3.put("folderPath", "" + folderPath);
                    paramsObject3.put("fileName", "" + f1Diapo.getName());
                    paramsObject3.put("isPageJpg", "0");
                    paramsObject3.put("isPageDiapo", "1");
                    paramsObject3.put("setBitmap", "false");
                    paramsObject3.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject4 = new HashMap<String, String>();
                    paramsObject4.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject4.put("folderPath", "" + folderPath);
                    paramsObject4.put("fileName", "" + f2Diapo.getName());
                    paramsObject4.put("isPageJpg", "0");
                    paramsObject4.put("isPageDiapo", "1");
                    paramsObject4.put("setBitmap", "false");
                    paramsObject4.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject4);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                }
            }
        }
        // Second pass from the first spread up to, but not including, startPos. It uses the same
        // three cases as the pass above.
        for (int i = firstPage + 0; i < startPos; i++) {
            if (((i == target.getPages().size() + firstPage - 1) && (i != firstPage + 0) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) || (i == target.getPages().size() + firstPage - 1)
                    && (i != firstPage + 0) && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1 || (i == firstPage + 0) && target.getCatalogInfo().getPage0() == null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                } else if (i == target.getPages().size() + firstPage - 1) {
                    formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                    if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                        formatedi = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    }
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0) {
                }
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0) {
                    paramsObject1 = new HashMap<String, String>();
                    paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
                    paramsObject1.put("folderPath", "" + folderPath);
                    paramsObject1.put("fileName", "" + f.getName());
                    paramsObject1.put("isPageJpg", "1");
                    paramsObject1.put("isPageDiapo", "0");
                    paramsObject1.put("setBitmap", "" + setBitmap);
                    paramsObject1.put("pageNr", "" + i);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject2 = new HashMap<String, String>();
                    paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject2.put("folderPath", "" + folderPath);
                    paramsObject2.put("fileName", "" + fDiapo.getName());
                    paramsObject2.put("isPageJpg", "0");
                    paramsObject2.put("isPageDiapo", "1");
                    paramsObject2.put("setBitmap", "" + setBitmap);
                    paramsObject2.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                }
            } else if (i == firstPage + 0 && target.getCatalogInfo().getPage0() != null && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                if (i == firstPage + 0) {
                    formatedi = String.format(Locale.US, "%04d", i + 1);
                }
                f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                fPage0 = new File(folderPath, target.getCatalogInfo().getPage0Name());
                if (f.isFile() && f.length() > 0 && fDiapo.isFile() && fDiapo.length() > 0 && fPage0.isFile() && fPage0.length() > 0) {
                }
                if (!f.isFile() || f.length() == 0 || !fDiapo.isFile() || fDiapo.length() == 0 || !fPage0.isFile() || fPage0.length() == 0) {
                    paramsObject1 = new HashMap<String, String>();
                    paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgExtension());
                    paramsObject1.put("folderPath", "" + folderPath);
                    paramsObject1.put("fileName", "" + f.getName());
                    paramsObject1.put("isPageJpg", "1");
                    paramsObject1.put("isPageDiapo", "0");
                    paramsObject1.put("setBitmap", "" + setBitmap);
                    paramsObject1.put("pageNr", "" + i);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject2 = new HashMap<String, String>();
                    paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject2.put("folderPath", "" + folderPath);
                    paramsObject2.put("fileName", "" + fDiapo.getName());
                    paramsObject2.put("isPageJpg", "0");
                    paramsObject2.put("isPageDiapo", "1");
                    paramsObject2.put("setBitmap", "" + setBitmap);
                    paramsObject2.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject3 = new HashMap<String, String>();
                    paramsObject3.put("from", "" + target.getCatalogInfo().getPage0());
                    paramsObject3.put("folderPath", "" + folderPath);
                    paramsObject3.put("fileName", "" + fPage0.getName());
                    paramsObject3.put("isPageJpg", "0");
                    paramsObject3.put("isPageDiapo", "0");
                    paramsObject3.put("setBitmap", "" + setBitmap);
                    paramsObject3.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                }
            }

            else {
                String formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage);
                String formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatediLeft = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1);
                    formatediRight = String.format(Locale.US, "%04d", (i - firstPage) * 2 + firstPage + 1 + 1);
                }
                File f1 = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgExtension());
                File f2 = new File(folderPath, formatediRight + target.getCatalogInfo().getImgExtension());
                File f1Diapo = new File(folderPath, formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                File f2Diapo = new File(folderPath, formatediRight + target.getCatalogInfo().getImgDiapoExtension());
                if (f1.isFile() && f2.isFile() && f1Diapo.isFile() && f2Diapo.isFile() && f1.length() > 0 && f2.length() > 0 && f1Diapo.length() > 0 && f2Diapo.length() > 0) {
                }
                if (!f1.isFile() || !f2.isFile() || !f1Diapo.isFile() || !f2Diapo.isFile() || f1.length() == 0 || f2.length() == 0 || f1Diapo.length() == 0 || f2Diapo.length() == 0) {
                    paramsObject1 = new HashMap<String, String>();
                    paramsObject1.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgExtension());
                    paramsObject1.put("folderPath", "" + folderPath);
                    paramsObject1.put("fileName", "" + f1.getName());
                    paramsObject1.put("isPageJpg", "1");
                    paramsObject1.put("isPageDiapo", "0");
                    paramsObject1.put("setBitmap", "false");
                    paramsObject1.put("pageNr", "" + i);
                    List<AbstractAction> actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject1);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject2 = new HashMap<String, String>();
                    paramsObject2.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgExtension());
                    paramsObject2.put("folderPath", "" + folderPath);
                    paramsObject2.put("fileName", "" + f2.getName());
                    paramsObject2.put("isPageJpg", "1");
                    paramsObject2.put("isPageDiapo", "0");
                    paramsObject2.put("setBitmap", "false");
                    paramsObject2.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject2);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject3 = new HashMap<String, String>();
                    paramsObject3.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject3.put("folderPath", "" + folderPath);
                    paramsObject3.put("fileName", "" + f1Diapo.getName());
                    paramsObject3.put("isPageJpg", "0");
                    paramsObject3.put("isPageDiapo", "1");
                    paramsObject3.put("setBitmap", "false");
                    paramsObject3.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject3);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                    paramsObject4 = new HashMap<String, String>();
                    paramsObject4.put("from", target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension());
                    paramsObject4.put("folderPath", "" + folderPath);
                    paramsObject4.put("fileName", "" + f2Diapo.getName());
                    paramsObject4.put("isPageJpg", "0");
                    paramsObject4.put("isPageDiapo", "1");
                    paramsObject4.put("setBitmap", "false");
                    paramsObject4.put("pageNr", "" + i);
                    actions = ActionManager.getInstance().getAction("downloadOneFile", null, null, target.getInternalId(), "downloadOneFile", false, paramsObject4);
                    for (AbstractAction abstractAction : actions) {
                        mainQue.addItemToQueue(abstractAction);
                    }
                }
            }
        }

        if (actions != null) {
            for (AbstractAction abstractAction : actions) {
                mainQue.addItemToQueue(abstractAction);
            }
        }
        // Like the portrait whole-catalog builder, this stores the queue in
        // CatalogActivity.queueDwndAll before starting it.
        CatalogActivity.queueDwndAll= mainQue;
        actions = null;
        thisAction = null;
        mainQue.startQueue();
    }

    /**
     * Loads one page image from folderPath into the page's normal view if that view is still
     * empty, and lets the zoom view share the same drawable. When hotspots and maps are enabled,
     * it also starts a DwnHotspotsAndMaps task. pageNr is absolute; the Page is taken at index
     * pageNr - firstPage, and its children 0 and 1 are the NormalPage and the ZoomPage. An
     * IOException only prints a trace and leaves the view empty.
     */
    public static void setBitmap(int pageNr) {

        File f;
        try {
            // Same naming as the queue builders: number + 1, except for a landscape last spread
            // that is not also the first, which uses the doubled offset.
            String formatedi = String.format(Locale.US, "%04d", pageNr + 1);
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
                formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage));
            }
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));
                }
            }
            f = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
            // Because of the empty-drawable check, a repeat call for a page that already shows its
            // image neither decodes the file again nor adds a second set of overlays.
            if (((BitmapDrawable) ((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).getDrawable()) == null) {
                ((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(((Page) target.getPages().get(pageNr - firstPage)).getContext(), f, api_level, memory_class));
                CatalogActivity.bitmap = null;
                // The overlay task starts only right after a fresh load, and only when the
                // catalog's show-hotspots value is exactly "true".
                if ("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
                    DwnHotspotsAndMaps dwnHotspotsAndMaps = new DwnHotspotsAndMaps();
                    // executeOnExecutor exists from API 11. From that level, plain execute() runs
                    // tasks one at a time, so the thread pool executor is named to let overlay
                    // tasks run alongside other tasks.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        dwnHotspotsAndMaps.execute(pageNr);
                    } else {
                        dwnHotspotsAndMaps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer) (pageNr));
                    }
                }
            }
            // The zoom view reuses the normal view's drawable object instead of decoding the file
            // a second time. It is filled even when the normal view was already set.
            if (((BitmapDrawable) ((ImageView) ((ZoomPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(1)).getChildAt(0)).getDrawable()) == null) {
                ((ImageView) ((ZoomPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).getDrawable());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the page0 cover view and loads its image once from folderPath. An IOException
     * only prints a trace.
     */
    public static void setPage0() {

        File f;
        try {
            // The cover's visibility changes only when the catalog is in none of the 3D, diapo,
            // summary, search or favourites-list modes. It is visible while getCurrentPage()
            // returns 0.
            if (!((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getIsIn3DMode() && !((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getIsInDiapoMode() && !((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getIsInSummary() && !((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getIsInSearch() && !((Catalog) ScopingManager.getInstance().getObjectById("catalog")).getIsInFavoritesList()) {
                if (target.getCurrentPage() == 0) {
                    ((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.VISIBLE);
                } else {
                    ((Page0) ScopingManager.getInstance().getObjectById("page0")).setVisibility(View.GONE);
                }
            }
            // Child 0 of the page0 view is its ImageView. An image that is already set is kept, so
            // the file is decoded once.
            ImageView i = (ImageView) ((Page0) ScopingManager.getInstance().getObjectById("page0")).getChildAt(0);
            f = new File(folderPath, target.getCatalogInfo().getPage0Name());
            if (((BitmapDrawable) i.getDrawable()) == null) {
                i.setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), f, api_level, memory_class));
                CatalogActivity.bitmap = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the page's diapo image into the DiaporamaPage, which is child 2 of the Page, if that
     * view is still empty. The file naming is the same as in setBitmap.
     */
    public static void setBitmapDiapo(int pageNr) {

        try {
            String formatedi = String.format(Locale.US, "%04d", pageNr + 1);
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
                formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage);
            }
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1);
                }
            }
            // This writes the shared static fDiapo. Its path matches the one each queue builder
            // has just built, so their later missing-file test reads the same file.
            fDiapo = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
            if (((BitmapDrawable) ((ImageView) ((DiaporamaPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(2)).getChildAt(0)).getDrawable()) == null) {
                ((ImageView) ((DiaporamaPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(2)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(((Page) target.getPages().get(pageNr - firstPage)).getContext(), fDiapo, api_level, memory_class));
            }
            // The static bitmap reference is cleared even when the view already had an image and
            // nothing was loaded.
            CatalogActivity.bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-page spread image by loading the left and right page files and joining them
     * with CatalogActivity.combineImages into the normal view. The zoom view then shares the
     * result, and overlays start as in setBitmap. Loading happens only while the normal view is
     * empty.
     */
    public static void setComboBitmap(int pageNr) {

        try {
            if (((BitmapDrawable) ((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).getDrawable()) == null) {
                // The left file is twice the spread's offset from firstPage, shifted up by one for
                // doublePageWithDoublePageStart. Example with firstPage 0, spread 3: left "0006",
                // or "0007" with the shift.
                String formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage));
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));
                }

                File f1 = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                Bitmap left = CatalogActivity.loadFromUri(((Page) target.getPages().get(pageNr - firstPage)).getContext(), f1, api_level, memory_class);
                // The right file is one more than the left: "0007", or "0008" with the shift.
                formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1 + 1));
                }
                File f2 = new File(folderPath, formatedi + target.getCatalogInfo().getImgExtension());
                Bitmap right = CatalogActivity.loadFromUri(((Page) target.getPages().get(pageNr - firstPage)).getContext(), f2, api_level, memory_class);

                ((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).setImageBitmap(CatalogActivity.combineImages(left, right, api_level, memory_class));
                // Both static image references in CatalogActivity are cleared once the combined
                // bitmap is in the view.
                CatalogActivity.bitmap = null;
                CatalogActivity.combo = null;
                // As in setBitmap, the overlay task starts only right after a fresh load.
                if ("true".equals(target.getCatalogInfo().getShowHotspotsAndMaps())) {
                    DwnHotspotsAndMaps dwnHotspotsAndMaps = new DwnHotspotsAndMaps();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        dwnHotspotsAndMaps.execute(pageNr);
                    } else {
                        dwnHotspotsAndMaps.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer) (pageNr));
                    }
                }
            }
            // The zoom view shares the combined drawable; no second combine is done.
            if (((BitmapDrawable) ((ImageView) ((ZoomPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(1)).getChildAt(0)).getDrawable()) == null) {
                ((ImageView) ((ZoomPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(1)).getChildAt(0)).setImageDrawable(((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).getDrawable());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Diapo counterpart of setComboBitmap. It joins the left and right diapo files into the
     * DiaporamaPage (child 2) when that view is still empty, using the same left/right numbering.
     */
    public static void setComboBitmapDiapo(int pageNr) {

        try {
            if (((BitmapDrawable) ((ImageView) ((DiaporamaPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(2)).getChildAt(0)).getDrawable()) == null) {
                String formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage));
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));
                }

                File f1 = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                Bitmap left = CatalogActivity.loadFromUri(((Page) target.getPages().get(pageNr - firstPage)).getContext(), f1, api_level, memory_class);
                formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", (((pageNr - firstPage) * 2 + firstPage + 1 + 1)));
                }
                File f2 = new File(folderPath, formatedi + target.getCatalogInfo().getImgDiapoExtension());
                Bitmap right = CatalogActivity.loadFromUri(((Page) target.getPages().get(pageNr - firstPage)).getContext(), f2, api_level, memory_class);
                ((ImageView) ((DiaporamaPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(2)).getChildAt(0)).setImageBitmap(CatalogActivity.combineImages(left, right, api_level, memory_class));

            }
            // The static references are cleared whether or not a new image was built.
            CatalogActivity.bitmap = null;
            CatalogActivity.combo = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One step of the thumbnail walk. doInBackground downloads any missing diapo file for the
     * thumbnail at (pagerIndex, iterator); onPostExecute sets that thumbnail's image and page
     * label, moves the static cursors on, and starts the next Dwn_image. All cursor state lives in
     * FileManager's static fields, read when each task runs.
     */
    public static class Dwn_image extends AsyncTask<Context, Integer, Void> {
        /**
         * Scratch handle for the single-image case; each task has its own.
         */
        File f;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Pager k sits at catalog child pages.size() + k - 1, after all page views; with 20
            // pages, pager 1 is child 20. The thumbnail's own page number is relative, so
            // firstPage is added.
            int pageNr=((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getPageNr()+firstPage;
            // The thumbnail is a two-page spread unless the orientation is portrait, or the page
            // is one of the single-image spreads: the last spread (not also first) of a
            // non-doublePageWithDoublePageStart catalog, the last spread of a
            // doublePageWithDoublePageStart catalog with an odd page count, or the first spread of
            // a non-doublePageWithDoublePageStart catalog. This first-spread case ignores page0.
            if ((target.getOrientation() != Configuration.ORIENTATION_PORTRAIT)&&((pageNr!= target.getPages().size() + firstPage - 1)|| (pageNr == firstPage + 0) || target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))&&((pageNr!= target.getPages().size() + firstPage - 1)|| (pageNr == firstPage + 0) || !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") || target.getCatalogInfo().getPagesNr() % 2 !=1)&& ((pageNr!= firstPage + 0)|| target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))) {
                String formatediLeft = String.format(Locale.US, "%04d",(pageNr - firstPage) * 2 + firstPage);
                String formatediRight = String.format(Locale.US, "%04d",(pageNr - firstPage) * 2 + firstPage+1);
                // For doublePageWithDoublePageStart only the left name moves up by two. The pair
                // still covers the same two numbers that setComboBitmap(pageNr, pos, pager) later
                // loads.
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatediLeft = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1+1);}
                File f1Diapo = new File(folder.getPath(), formatediLeft + target.getCatalogInfo().getImgDiapoExtension());
                File f2Diapo = new File(folder.getPath(), formatediRight + target.getCatalogInfo().getImgDiapoExtension());

                // A missing or empty file is fetched now, on the background thread, unless its URL
                // is already in the catalog's in-progress set. In that case it is skipped, not
                // waited for.
                if ((!f1Diapo.isFile() || f1Diapo.length() == 0)&& !target.getInProgress().contains(target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension())){
                    CatalogActivity.downloadFile(f1Diapo, folder.getPath(), target,(target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediLeft + target.getCatalogInfo().getImgDiapoExtension()), f1Diapo.getPath());
                }
                if ((!f2Diapo.isFile() || f2Diapo.length() == 0)&& !target.getInProgress().contains(target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension())) {
                    CatalogActivity.downloadFile(f2Diapo, folder.getPath(), target, (target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatediRight + target.getCatalogInfo().getImgDiapoExtension()), f2Diapo.getPath());
                }
            } else {
                // Single thumbnail: number + 1 in portrait and for a landscape cover; a landscape
                // last spread uses the doubled offset instead.
                String formatedi = String.format(Locale.US, "%04d", pageNr+1);
                if (pageNr == target.getPages().size() + firstPage - 1 && (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)) {
                    formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage);
                    if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                        formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));}
                }

                f = new File(folder.getPath(), formatedi + target.getCatalogInfo().getImgDiapoExtension());

                if ((!f.isFile() || f.length() == 0)&& !target.getInProgress().contains(target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension())) {
                    CatalogActivity.downloadFile(f,  folder.getPath(), target, (target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + formatedi + target.getCatalogInfo().getImgDiapoExtension()), f.getPath());
                }
            }
            return null;
        }

        /**
         * Forwards the first progress value to the hosting activity, so target's context must be
         * an Activity.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            ((Activity) target.getContext()).setProgress(progress[0]);
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the UI thread after the download step. A cancelled task gets onCancelled
         * instead, so cancelling the live task ends the chain.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)) == null) {
            }
            // If the pager view is gone, nothing is loaded and no next task starts, so the walk
            // ends here.
            if (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)) != null) {
                // The page stores the pager's diaporama page count, read before the label is
                // added, as the position of its attached label.
                int posForTextView = ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrDiapoPages();
                // Refreshed from the catalog so the tests below use current values even if the
                // statics were changed in between.
                catalogType = target.getCatalogInfo().getCatalogType();
                firstPage = target.getCatalogInfo().getFirstPage();
                // Loading and labelling happen only for a thumbnail that is still empty. A filled
                // one is skipped, but the walk below still advances.
                if (((BitmapDrawable) ((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getChildAt(0)).getDrawable()) == null) {
                    int pageNr = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getPageNr() + firstPage;
                    // This test must stay the same as the one in doInBackground, because that step
                    // downloaded exactly the files loaded here.
                    if ((target.getOrientation() != Configuration.ORIENTATION_PORTRAIT) && ((pageNr != target.getPages().size() + firstPage - 1) || (pageNr == firstPage + 0) || catalogType.equals("doublePageWithDoublePageStart")) && ((pageNr != target.getPages().size() + firstPage - 1)
                            || (pageNr == firstPage + 0) || !catalogType.equals("doublePageWithDoublePageStart") || target.getCatalogInfo().getPagesNr() % 2 != 1) && ((pageNr != firstPage + 0) || catalogType.equals("doublePageWithDoublePageStart"))) {
                        setComboBitmap(pageNr, iterator, pagerIndex);
                    } else {
                        setBitmap(pageNr, iterator, pagerIndex);
                    }
                    // The label is measured and laid out by hand at fixed pixel bounds relative to
                    // the thumbnail's position and width.
                    int finWidth = (int) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getObjectWidth();

                    TextView txtView = new TextView(((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getContext());
                    int tvXPos, tvYPos;

                    // Single-image landscape spreads get a narrow label. Here the first-spread
                    // case does not look at page0.
                    if ((target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) && (((pageNr == target.getPages().size() + firstPage - 1) && (pageNr != firstPage + 0) && !catalogType.equals("doublePageWithDoublePageStart")) || (pageNr == target.getPages().size() + firstPage - 1)
                            && (pageNr != firstPage + 0) && catalogType.equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1 || (pageNr == firstPage + 0) && !catalogType.equals("doublePageWithDoublePageStart"))) {
                        // The label is finWidth/4 wide, starting 3/8 in, so it is centred. Example
                        // finWidth 400: x from xPos+150 to xPos+250. Vertically it spans twice the
                        // diapo margin centred on the thumbnail's bottom edge.
                        tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getXPos() + finWidth / 4+ finWidth /8);
                        float yPos = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getYPos();
                        tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getHeight() + yPos - target.getCatalogInfo().getMarginDiapo());
                        txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth / 4, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * (target.getCatalogInfo().getMarginDiapo()), View.MeasureSpec.EXACTLY));
                        txtView.layout(tvXPos, tvYPos, finWidth / 4 + tvXPos, 2 * target.getCatalogInfo().getMarginDiapo() + tvYPos);
                    } else {
                        // Other thumbnails get a label half the width, centred. Example finWidth
                        // 400: x from xPos+100 to xPos+300.
                        tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getXPos() + finWidth / 4);
                        float yPos = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getYPos();
                        tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getHeight() + yPos - target.getCatalogInfo().getMarginDiapo());
                        txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * (target.getCatalogInfo().getMarginDiapo()), View.MeasureSpec.EXACTLY));
                        txtView.layout(tvXPos, tvYPos, finWidth / 2 + tvXPos, 2 * target.getCatalogInfo().getMarginDiapo() + tvYPos);
                    }
                    txtView.setGravity(Gravity.CENTER);
                    txtView.setTextColor(Color.WHITE);
                    txtView.setTextSize(10);
                    txtView.setBackgroundDrawable(((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getContext().getResources().getDrawable(R.drawable.round_corners_background));

                    // These locals hide the static fields of the same names for the rest of this
                    // block; they hold the values just read above.
                    int offset = target.getCatalogInfo().getOffset();
                    String catalogType = target.getCatalogInfo().getCatalogType();
                    int firstPage = target.getCatalogInfo().getFirstPage();
                    int pageNrGreat = 0;
                    String actual_page_string = "";
                    // pageNrGreat counts pages in portrait and spreads in landscape. Ten pages in
                    // landscape give 10/2+1 = 6 spreads (cover alone, four pairs, last page
                    // alone). doublePageWithDoublePageStart with ten pages gives 5, with eleven
                    // gives 6.
                    if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        pageNrGreat = target.getCatalogInfo().getPagesNr();
                    } else {
                        if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 0) {
                            pageNrGreat = target.getCatalogInfo().getPagesNr() / 2;
                        } else {
                            pageNrGreat = target.getCatalogInfo().getPagesNr() / 2 + 1;
                        }
                    }
                    // With firstPage added, pageNrGreat - 1 is the absolute number of the last
                    // spread.
                    pageNrGreat = pageNrGreat + firstPage;
                    int current_diapo_page = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getPageNr();
                    // Portrait label: the page number shifted by the catalog offset. It stays
                    // empty when the result is firstPage or less. Example firstPage 0, offset 2:
                    // thumbnail 0 gives -1 (no label), thumbnail 5 gives "4".
                    if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        int actual_page = current_diapo_page + firstPage + 1 - offset;
                        actual_page_string = (actual_page > (firstPage + 0)) ? "" + actual_page : "";
                    } else {
                        // Landscape label: the spread's left page is twice its index minus the
                        // offset (+1 for doublePageWithDoublePageStart), and the right page is one
                        // more. Example firstPage 0, offset 0, spread 2: "4-5".
                        int actual_page = (current_diapo_page) * 2 + firstPage - offset;
                        if (catalogType.equals("doublePageWithDoublePageStart")) {
                            actual_page = (current_diapo_page) * 2 + firstPage + 1 - offset;
                        }
                        int next_page = actual_page + 1;
                        // A cover spread of a non-doublePageWithDoublePageStart catalog shows only
                        // the right number: spread 0 gives "1".
                        if (current_diapo_page + firstPage == 0 + firstPage && !catalogType.equals("doublePageWithDoublePageStart")) {

                            actual_page_string = (next_page > (firstPage + 0)) ? "" + next_page : "";

                        } else if (((current_diapo_page + firstPage) == (pageNrGreat - 1) && !catalogType.equals("doublePageWithDoublePageStart"))
                                || (((current_diapo_page + firstPage) == (pageNrGreat - 1)) && catalogType.equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1)) {

                            // A single-image last spread shows only its one number. Example: ten
                            // pages, spread 5 gives "10".
                            actual_page_string = (actual_page > (firstPage + 0)) ? "" + actual_page : "";

                        } else {
                            // Numbers at or below firstPage are dropped. Example offset 4, spread
                            // 2: left 0, right 1, giving "1". Offset 5: both dropped, so there is
                            // no label.
                            if ((actual_page <= (firstPage + 0)) && (next_page <= (firstPage + 0))) {
                                actual_page_string = "";
                            } else if ((actual_page <= (firstPage + 0))) {
                                actual_page_string = "" + next_page;
                            } else {
                                actual_page_string = actual_page + "-" + next_page;
                            }
                        }

                    }
                    // An empty label adds no view and does not set the page's label position.
                    if (!("").equals(actual_page_string)) {
                        // A lone number on a spread that is neither last nor a
                        // non-doublePageWithDoublePageStart cover belongs to the right page. It
                        // moves to a narrow label centred at three quarters of the width: finWidth
                        // 400 puts it at xPos+250..xPos+350.
                        if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && ((actual_page_string.contains("-")) == false) && (pageNr != target.getPages().size() + firstPage - 1) && ((pageNr != firstPage + 0) || (pageNr == firstPage + 0) && (catalogType.equals("doublePageWithDoublePageStart")))) {
                            tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getXPos() + 3 * finWidth / 4 - finWidth /8);
                            float yPos = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getYPos();
                            tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).getHeight() + yPos - target.getCatalogInfo().getMarginDiapo());
                            txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth / 4, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * (target.getCatalogInfo().getMarginDiapo()), View.MeasureSpec.EXACTLY));
                            txtView.layout(tvXPos, tvYPos, finWidth / 4 + tvXPos, 2 * target.getCatalogInfo().getMarginDiapo() + tvYPos);
                        }
                        ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).addView(txtView);
                        txtView.setText("" + actual_page_string);
                        ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getChildAt(iterator)).setPosForAttachedTextView(posForTextView);
                        posForTextView++;
                    }
                }
                // First phase: every thumbnail of the current pager in index order, one task each.
                // When the last one is done, the walk moves to the next pager if there is one,
                // otherwise to the previous one if current_pager > 1. With a single pager, nothing
                // changes and the chain ends.
                if (pagerIndex == current_pager) {

                    // Each finished task starts the next with iterator + 1; only one task of the
                    // chain runs at a time.
                    if (iterator < (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrDiapoPages() - 1)) {

                        iterator++;
                        dwn_imageTask = new Dwn_image();

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            dwn_imageTask.execute(target.getContext());
                        } else {
                            dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
                        }
                    } else {

                        // Because the tests below read pagerIndex again in this same call, the
                        // walk of the neighbour pager starts right away, with row reset to -1.
                        if (current_pager < target.getPagers().size()) {

                            pagerIndex++;
                            row = -1;
                        } else {
                            if (current_pager > 1) {
                                pagerIndex--;
                                row = -1;
                            }
                        }
                    }
                }
                // Second phase, on the next pager: column 0 visits the first cell of each row,
                // then column 1 the second cell. Example with 4 cells per row and 3 full rows: 0,
                // 4, 8, then 1, 5, 9. When it is done, pagerIndex drops by two to the previous
                // pager if current_pager > 1, otherwise the chain ends.
                if (pagerIndex == current_pager + 1) {
                    if (column < 2) {
                        // Column 0 may step one row past the last. That extra step fails the range
                        // test below and switches to column 1.
                        if (row < ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrRows() - 1
                                || (row == ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrRows() - 1) && column == 0) {
                            row++;
                            // iterator = row times cells per row, plus the column: row 2 with 4
                            // cells per row gives 8 in column 0 and 9 in column 1.
                            if (column == 0) {
                                iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX());
                            } else {
                                iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + 1;

                            }

                            // A short last row or a row past the end ends the column: the walk
                            // restarts at row 0 of column 1, or leaves the pager after column 1.
                            if (iterator < ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrDiapoPages() && row <= (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrRows() - 1)) {
                                dwn_imageTask = new Dwn_image();
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    dwn_imageTask.execute(target.getContext());
                                } else {
                                    dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
                                }
                            } else {
                                // Column 1 starts directly at row 0 here, so its first cell is
                                // index 1.
                                row = 0;

                                if (column < 1) {
                                    column++;
                                    if (column == 0) {
                                        iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX());
                                    } else {
                                        iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + 1;

                                    }
                                    if (iterator <= (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrDiapoPages() - 1)) {
                                        dwn_imageTask = new Dwn_image();
                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                            dwn_imageTask.execute(target.getContext());
                                        } else {
                                            dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
                                        }

                                    } else {
                                        // The pager has only one thumbnail, so column 1 is empty
                                        // and the walk goes on to the previous pager.
                                        column = 0;
                                        if (current_pager > 1) {
                                            pagerIndex -= 2;
                                            row = -1;
                                        }

                                    }
                                } else {
                                    column = 0;
                                    if (current_pager > 1) {
                                        pagerIndex -= 2;

                                        row = -1;
                                    }
                                }
                            }
                        } else {
                            // Column 1 finished its last row. Dropping pagerIndex by two lets the
                            // third phase below start in this same call.
                            column = 0;
                            if (current_pager > 1) {
                                pagerIndex -= 2;
                                row = -1;
                            }
                        }
                    }
                }
                // Third phase, on the previous pager: the last cell of each row, then the one
                // before it. Example with 4 cells per row and 3 rows: 3, 7, 11, then 2, 6, 10.
                // After column 1's last row no branch matches, no task starts, and the chain ends.
                if (pagerIndex == current_pager - 1) {
                    if (column < 2) {
                        if (row < ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrRows() - 1
                                || (row == ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrRows() - 1) && column == 0) {
                            row++;

                            // In portrait, pager 1 is walked one cell further left: with 4 cells
                            // per row, 2, 6, 10 and then 1, 5, 9.
                            if (pagerIndex == 1 && target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                if (column == 0) {
                                    iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 2;
                                } else {
                                    iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 3;

                                }
                            } else {
                                // Row times cells per row plus cells per row minus 1 is the last
                                // cell of that row; minus 2 is the one before it.
                                if (column == 0) {
                                    iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 1;
                                } else {
                                    iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 2;

                                }

                            }

                            // The same range test as in the second phase. On failure, column 0
                            // moves to column 1 at row 0, and column 1 ends the walk.
                            if (iterator < ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrDiapoPages() && row <= (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrRows() - 1)) {
                                dwn_imageTask = new Dwn_image();
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    dwn_imageTask.execute(target.getContext());
                                } else {
                                    dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
                                }
                            } else {
                                row = 0;

                                // Unlike the second phase, the first cell of column 1 is started
                                // without a range test.
                                if (column < 1) {
                                    column++;

                                    if (pagerIndex == 1 && target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {

                                        if (column == 0) {
                                            iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 2;

                                        } else {
                                            iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 3;

                                        }
                                    } else {
                                        if (column == 0) {
                                            iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 1;

                                        } else {
                                            iterator = row * (((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX()) + ((DiaporamaPager) target.getChildAt(target.getPages().size() + pagerIndex - 1)).getNrMaxPgAxaX() - 2;

                                        }
                                    }
                                    dwn_imageTask = new Dwn_image();
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                        dwn_imageTask.execute(target.getContext());
                                    } else {
                                        dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads the hotspot-and-map XML for one page if needed, then on the UI thread parses it,
     * keeps the hotspots and maps that belong to this page, scales them from the XML's page
     * coordinates to the drawn image, and adds them as children of the page. It is started by the
     * page loaders with the absolute page number.
     */
    public static class DwnHotspotsAndMaps extends AsyncTask<Integer, Integer, Void> {
        Page currentPage;
        /**
         * Replaced by the parse result. If the file cannot be opened, it stays this instance
         * created with the task.
         */
        PageFromXml pageFromXml = new PageFromXml();
        /**
         * Collects only the hotspots and maps kept for this page; these are what get laid out.
         */
        PageFromXml page = new PageFromXml();
        int pageNr;
        File f;
        String url_xml_hotspot;
        int pagesrcWidth, pagesrcHeight;
        int auxOrientation;
        float ww, xx, yy, hh;

        /**
         * The XML is chosen for the orientation at start, so onPostExecute compares it with the
         * orientation at the end.
         */
        @Override
        protected void onPreExecute() {
            auxOrientation = target.getOrientation();

        }

        @Override
        protected Void doInBackground(Integer... params) {
            // pageNr is absolute; the Page view is at pageNr - firstPage.
            pageNr = params[0];
            currentPage = (Page) target.getPages().get(pageNr - firstPage);
            String formatedi;
            // In portrait, two consecutive pages read one XML named after the even number: pages 3
            // and 4 both use "0004". The filtering below then keeps the half that belongs to each
            // page.
            if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                if (pageNr % 2 == 0) {
                    url_xml_hotspot = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + String.format(Locale.US, "%04d", pageNr) + target.getCatalogInfo().getHotspotsAndMapsExtension();
                    formatedi = String.format(Locale.US, "%04d", pageNr);
                } else {
                    url_xml_hotspot = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + String.format(Locale.US, "%04d", pageNr + 1) + target.getCatalogInfo().getHotspotsAndMapsExtension();
                    formatedi = String.format(Locale.US, "%04d", pageNr + 1);
                }
            } else {
                // In landscape the XML is named after the spread's left page: spread 3 with
                // firstPage 0 uses "0006".
                url_xml_hotspot = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage) + target.getCatalogInfo().getHotspotsAndMapsExtension();
                formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage);

                // doublePageWithDoublePageStart shifts the name by one ("0007"). A one-page
                // catalog with an odd page number shifts it as well.
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") || (target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1)) {
                    url_xml_hotspot = target.getCatalogInfo().getKtaUrl() + target.getCatalogInfo().getDataUrl() + String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1) + target.getCatalogInfo().getHotspotsAndMapsExtension();
                    formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1);
                }
            }
            // wait while another task is downloading the same file
            while (target.getInProgress().contains(url_xml_hotspot)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Checked only after the wait above, so a file that another task has just finished is
            // found on disk and not requested again.
            f = new File(folderPath, formatedi + target.getCatalogInfo().getHotspotsAndMapsExtension());
            File to = f;
            // The download runs on this background thread; the file is written to the path the
            // parser opens later.
            if ((!f.isFile() || f.length() == 0) && !target.getInProgress().contains(url_xml_hotspot)) {
                CatalogActivity.downloadFile(f, folderPath, target, url_xml_hotspot, to.getPath());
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
            // If the orientation changed, or the activity is finishing, nothing is laid out.
            if (auxOrientation == target.getOrientation()) {
                if (!((Activity) target.getContext()).isFinishing()) {
                    // Overlays are placed only once the page's normal image is set, because their
                    // positions come from that image's drawn rectangle.
                    if (((BitmapDrawable) ((ImageView) ((NormalPage) ((Page) target.getPages().get(pageNr - firstPage)).getChildAt(0)).getChildAt(0)).getDrawable()) != null) {

                        InputStream input = null;
                        try {
                            // An open failure only prints the trace and leaves input null, so
                            // nothing is parsed.
                            input = f.toURL().openStream();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // PageHandler.parse reads the whole stream into a PageFromXml.
                        if (input != null) {
                            pageFromXml = PageHandler.parse(input, target.getContext());
                        }

                        // pagesrcWidth and pagesrcHeight are the page size in the XML's own
                        // coordinates; the split at pagesrcWidth below separates the left page
                        // from the right.
                        if (pageFromXml != null) {
                            pagesrcWidth = calculatePageSrcWidth(pageFromXml);
                            pagesrcHeight = calculatePageSrcHeight(pageFromXml);

                            // Each ref on a hotspot takes type, URL, infos and video from the
                            // page-level ref with the same id. Refs without a match keep their own values.
                            for (HotspotObject hotspot : pageFromXml.getListHotspot()) {
                                for (RefObject hotspot_ref : hotspot.getListRefHotspot()) {
                                    for (RefObject ref : pageFromXml.getListRef()) {
                                        if (ref.getId().equals(hotspot_ref.getId())) {
                                            hotspot_ref.setType(ref.getType());
                                            hotspot_ref.setUrl(ref.getUrl());
                                            hotspot_ref.setInfos(ref.getInfos());
                                            hotspot_ref.setVideo(ref.getVideo());
                                        }
                                    }
                                }

                                // pos is "x|y|w|h" in XML coordinates. Float.parseFloat throws on
                                // a non-number, and a value with fewer than four fields throws
                                // ArrayIndexOutOfBoundsException.
                                String[] coord = hotspot.getPos().split("\\|");
                                xx = Float.parseFloat(coord[0]);
                                yy = Float.parseFloat(coord[1]);
                                ww = Float.parseFloat(coord[2]);
                                hh = Float.parseFloat(coord[3]);

                                hotspot.setHotspotXPos(Math.round(xx));
                                hotspot.setHotspotYPos(Math.round(yy));
                                // Unlike maps, hotspot width and height are divided by the
                                // map_factor resource and are never multiplied by rapport later,
                                // so a hotspot's on-screen size does not follow the page scale.
                                hotspot.setHotspotHeight(Math.round((hh * 1.0f) / (target.getContext().getResources().getInteger(R.integer.map_factor))));
                                hotspot.setHotspotWidth(Math.round((ww * 1.0f) / (target.getContext().getResources().getInteger(R.integer.map_factor))));


                                // Portrait keeps one page of the spread: the even page takes
                                // hotspots with x above pagesrcWidth, moved left by pagesrcWidth;
                                // the odd page takes those below. Example pagesrcWidth 1000, x
                                // 1300 on page 4: x becomes 300. A hotspot at exactly x =
                                // pagesrcWidth matches neither page.
                                if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    if (Float.parseFloat(coord[0]) > pagesrcWidth && pageNr % 2 == 0) {
                                        xx = xx - pagesrcWidth;
                                        hotspot.setHotspotXPos(Math.round(xx));
                                        page.addToHotspotList(hotspot);
                                    } else if (pageNr % 2 == 1 && Float.parseFloat(coord[0]) < pagesrcWidth) {
                                        page.addToHotspotList(hotspot);
                                    }
                                } else {
                                    // Landscape cover of a non-doublePageWithDoublePageStart
                                    // catalog shows only the right half, so its hotspots are moved
                                    // left by pagesrcWidth.
                                    if ((pageNr == firstPage + 0) && (Float.parseFloat(coord[0]) > pagesrcWidth) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                                        xx = xx - pagesrcWidth;
                                        hotspot.setHotspotXPos(Math.round(xx));
                                        page.addToHotspotList(hotspot);
                                    } else if (pageNr == target.getPages().size() - 1 + firstPage && (Float.parseFloat(coord[0]) < pagesrcWidth) && ((!target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))
                                            || (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1)) && pageNr != firstPage + 0) {

                                        // A single-image last spread keeps the left-half hotspots,
                                        // unshifted.
                                        hotspot.setHotspotXPos(Math.round(xx));
                                        page.addToHotspotList(hotspot);
                                    } else if ((pageNr != firstPage + 0) && (pageNr != target.getPages().size() - 1 + firstPage)
                                            || (pageNr == firstPage + 0 && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))
                                            || (pageNr == target.getPages().size() - 1 + firstPage && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 0)) {
                                        // Middle spreads, a doublePageWithDoublePageStart first
                                        // spread, and its last spread with an even page count show
                                        // both halves, so every hotspot is kept as is.
                                        page.addToHotspotList(hotspot);
                                    } else if (pageNr == firstPage + 0 && (Float.parseFloat(coord[0]) < pagesrcWidth) && (!target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) && (target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1)) {
                                        // A one-page catalog's cover keeps the left-half hotspots.
                                        page.addToHotspotList(hotspot);
                                    }
                                }
                            }
                            for (MapObject map : pageFromXml.getListMaps()) {
                                for (RefObject map_ref : map.getListRefMap()) {
                                    for (RefObject ref : pageFromXml.getListRef()) {
                                        if (ref.getId().equals(map_ref.getId())) {
                                            map_ref.setType(ref.getType());
                                            map_ref.setUrl(ref.getUrl());
                                            map_ref.setInfos(ref.getInfos());
                                            map_ref.setVideo(ref.getVideo());
                                        }
                                    }
                                }

                                // rec is "x|y|w|h" as for hotspots, but map width and height keep
                                // the XML scale and are multiplied by rapport later.
                                String[] coord = map.getRec().split("\\|");

                                xx = Float.parseFloat(coord[0]);
                                yy = Float.parseFloat(coord[1]);
                                ww = Float.parseFloat(coord[2]);
                                hh = Float.parseFloat(coord[3]);
                                map.setMapXPos(Math.round(xx));
                                map.setMapYPos(Math.round(yy));
                                map.setMapHeight(Math.round(hh));
                                map.setMapWidth(Math.round(ww));

                                if (target.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                                    // In portrait, a map crossing the page split is clipped to
                                    // each page. Example pagesrcWidth 1000, x 900, w 300: the odd
                                    // page keeps width 100, and the even page gets x 0 and width
                                    // 200. Maps wholly on one side follow the hotspot rule.
                                    if ((xx + ww > pagesrcWidth) && (xx < pagesrcWidth)) {
                                        if (pageNr % 2 == 1) {
                                            map.setMapWidth(pagesrcWidth - Math.round(xx));
                                            page.addToMapList(map);
                                        } else {
                                            map.setMapXPos(0);
                                            map.setMapWidth((Math.round(xx) + Math.round(ww)) - pagesrcWidth);
                                            page.addToMapList(map);
                                        }
                                    } else if (Float.parseFloat(coord[0]) > pagesrcWidth && pageNr % 2 == 0) {
                                        xx = xx - pagesrcWidth;
                                        map.setMapXPos(Math.round(xx));
                                        page.addToMapList(map);
                                    } else if (pageNr % 2 == 1 && Float.parseFloat(coord[0]) < pagesrcWidth) {
                                        page.addToMapList(map);
                                    }
                                } else {
                                    // The landscape map rules match the hotspot rules above; maps
                                    // are not clipped here.
                                    if ((pageNr == firstPage + 0) && (Float.parseFloat(coord[0]) > pagesrcWidth) && !target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                                        xx = xx - pagesrcWidth;
                                        map.setMapXPos(Math.round(xx));
                                        page.addToMapList(map);
                                    } else if (pageNr == target.getPages().size() - 1 + firstPage && (Float.parseFloat(coord[0]) < pagesrcWidth) && ((!target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))
                                            || (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 1)) && pageNr != firstPage + 0) {

                                        map.setMapXPos(Math.round(xx));
                                        page.addToMapList(map);


                                    } else if ((pageNr != firstPage + 0) && (pageNr != target.getPages().size() - 1 + firstPage)
                                            || (pageNr == firstPage + 0 && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart"))
                                            || (pageNr == target.getPages().size() - 1 + firstPage && target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart") && target.getCatalogInfo().getPagesNr() % 2 == 0)) {
                                        page.addToMapList(map);
                                    } else if (pageNr == firstPage + 0 && (Float.parseFloat(coord[0]) < pagesrcWidth) && (!target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) && (target.getCatalogInfo().getPagesNr() == 1 && pageNr % 2 == 1)) {
                                        page.addToMapList(map);
                                    }
                                }
                            }
                        }

                        // The catalog size is only used for the diapo-mode estimate below.
                        int catalogWidth = (int) target.getObjectWidth();
                        int catalogHeight = (int) target.getObjectHeight();

                        float currentPageWidth, currentPageHeight, bitmapWidth = 0, bitmapHeight = 0, left = 0, top = 0;
                        int finWidth, finHeight;
                        // Outside diapo mode, the image's actual drawn rectangle gives the page
                        // size and its left and top offsets inside the view.
                        if (!target.getIsInDiapoMode()) {
                            RectF rect = getBitmapRect(((ImageView) ((NormalPage) currentPage.getChildAt(0)).getChildAt(0)));
                            currentPageWidth = rect.width();
                            currentPageHeight = rect.height();
                            left = rect.left;
                            top = rect.top;

                        } else {
                            // In diapo mode, the drawn area is worked out from the catalog size
                            // and margins instead, fitting the page image centred.
                            finHeight = catalogHeight - target.getCatalogInfo().getMarginTop() * 2;
                            finWidth = finHeight * catalogWidth / catalogHeight;
                            if (finWidth > catalogWidth) {
                                finWidth = catalogWidth - target.getCatalogInfo().getMarginLeft() * 2;
                                finHeight = finWidth * catalogHeight / catalogWidth;
                            }
                            // jpgSize is "width|height" of one page image; landscape doubles the
                            // ratio because two pages sit side by side.
                            float bitmapRatio = (float) Integer.parseInt(target.getCatalogInfo().getJpgSize().split("\\|")[0]) / Integer.parseInt(target.getCatalogInfo().getJpgSize().split("\\|")[1]);
                            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                                bitmapRatio = (float) 2 * bitmapRatio;
                            }
                            float imageViewRatio = (float) finWidth / finHeight;

                            // Fit-centre. Example: area 800x600 (ratio 1.333), jpgSize "600|800"
                            // in landscape (ratio 1.5). The image is wider, so width 800, height
                            // (1.333/1.5)*600 = 533.3, top = 33.3.
                            if (bitmapRatio > imageViewRatio) {
                                left = 0;
                                bitmapHeight = (imageViewRatio / bitmapRatio) * finHeight;
                                bitmapWidth = finWidth;
                                top = (finHeight - bitmapHeight) / 2;
                            } else {
                                top = 0;
                                bitmapWidth = (bitmapRatio / imageViewRatio) * finWidth;
                                bitmapHeight = finHeight;
                                left = (finWidth - bitmapWidth) / 2;
                            }

                            currentPageWidth = bitmapWidth;
                            currentPageHeight = bitmapHeight;
                        }

                        // rapport scales XML coordinates to screen pixels. Example page height
                        // 533.3 over pagesrcHeight 1200 gives 0.444, so x 900 becomes 400.
                        float rapport = currentPageHeight / pagesrcHeight;

                        // Each kept map is scaled and placed relative to the drawn image's
                        // top-left corner.
                        if (page.getListMaps() != null) {
                            for (int i = 0; i < page.getListMaps().size(); i++) {
                                MapObject mapItem = page.getListMaps().get(i);
                                float mapOffsetX = 0f;
                                if (target.getCatalogInfo().getPage0() != null) {
                                    if (currentPage.getPageNr() + firstPage == firstPage + 0) {
                                        mapOffsetX = page.getListMaps().get(i).getMapXPos() * rapport + currentPageWidth / 2;
                                    }
                                    if (currentPage.getPageNr() + firstPage >= (target.getCatalogInfo().getPagesNr() / 2) + firstPage) {
                                        mapOffsetX = page.getListMaps().get(i).getMapXPos() * rapport;
                                    }
                                }

                                mapItem.setXPos("" + Math.round(page.getListMaps().get(i).getMapXPos() * rapport));
                                mapItem.setYPos("" + Math.round(page.getListMaps().get(i).getMapYPos() * rapport));
                                // Map size is scaled by rapport, unlike the hotspot size.
                                mapItem.setObjectSize("" + Math.round(page.getListMaps().get(i).getMapWidth() * rapport), "" + Math.round(page.getListMaps().get(i).getMapHeight() * rapport));
                                mapItem.setParentSize((int) currentPageWidth, (int) currentPageHeight);

                                // left and top move the map from image coordinates to view
                                // coordinates, so maps stay on the image when it is letterboxed.
                                mapItem.layout(Math.round(mapItem.getXPos() + left), Math.round(mapItem.getYPos() + top), Math.round(mapItem.getXPos() + left + mapItem.getObjectWidth()), Math.round(mapItem.getYPos() + top + mapItem.getObjectHeight()));

                                // Overlays are hidden in diapo mode, and in 3D or zoom mode when
                                // this page is the current one.
                                if (target.getIsInDiapoMode()) {
                                    mapItem.setVisibility(View.GONE);
                                }
                                if (target.getIsIn3DMode() && pageNr - firstPage == target.getCurrentPage()) {
                                    mapItem.setVisibility(View.GONE);
                                }
                                if (target.getIsInZoomMode() && pageNr - firstPage == target.getCurrentPage()) {
                                    mapItem.setVisibility(View.GONE);
                                }

                                // Only maps with at least one ref are added to the page.
                                if (mapItem.getListRefMap().size() != 0) {
                                    currentPage.addChild(mapItem);
                                }
                            }
                        }

                        if (page.getListMaps().size() != 0) {

                        }

                        // Hotspots: the position is scaled by rapport, and the size is kept in the
                        // factor-divided units set above.
                        if (page.getListHotspot() != null) {
                            for (int i = 0; i < page.getListHotspot().size(); i++) {
                                HotspotObject hotspotItem = page.getListHotspot().get(i);
                                float mapOffsetX = 0f;
                                if (target.getCatalogInfo().getPage0() != null) {
                                    if (currentPage.getPageNr() + firstPage == firstPage + 0) {
                                        mapOffsetX = page.getListHotspot().get(i).getHotspotXPos() * rapport + currentPageWidth / 2;
                                    }
                                    if (currentPage.getPageNr() + firstPage >= (target.getCatalogInfo().getPagesNr() / 2) + firstPage) {
                                        mapOffsetX = page.getListHotspot().get(i).getHotspotXPos() * rapport;
                                    }
                                }
                                hotspotItem.setXPos("" + Math.round(page.getListHotspot().get(i).getHotspotXPos() * rapport));
                                hotspotItem.setYPos("" + Math.round(page.getListHotspot().get(i).getHotspotYPos() * rapport));
                                hotspotItem.setObjectSize("" + Math.round(page.getListHotspot().get(i).getHotspotWidth()), "" + Math.round(page.getListHotspot().get(i).getHotspotHeight()));

                                // A hotspot overflowing the page is pushed back inside. Example
                                // page width 500, x 480, width 40: x becomes 460. The same applies
                                // vertically.
                                if ((hotspotItem.getXPos() + hotspotItem.getObjectWidth()) > currentPageWidth) {
                                    float xPos = hotspotItem.getXPos() - ((hotspotItem.getXPos() + hotspotItem.getObjectWidth()) - currentPageWidth);
                                    hotspotItem.setXPos("" + Math.round(xPos));
                                }
                                if ((hotspotItem.getYPos() + hotspotItem.getObjectHeight()) > currentPageHeight) {
                                    float yPos = hotspotItem.getYPos() - ((hotspotItem.getYPos() + hotspotItem.getObjectHeight()) - currentPageHeight);
                                    hotspotItem.setYPos("" + Math.round(yPos));
                                }

                                hotspotItem.setParentSize((int) currentPageWidth, (int) currentPageHeight);
                                hotspotItem.layout(Math.round(hotspotItem.getXPos() + left), Math.round(hotspotItem.getYPos() + top), Math.round(hotspotItem.getXPos() + left + hotspotItem.getObjectWidth()), Math.round(hotspotItem.getYPos() + top + hotspotItem.getObjectHeight()));

                                // Same visibility rules as for maps.
                                if (target.getIsInDiapoMode()) {
                                    hotspotItem.setVisibility(View.GONE);
                                }
                                if (target.getIsIn3DMode() && pageNr - firstPage == target.getCurrentPage()) {
                                    hotspotItem.setVisibility(View.GONE);
                                }
                                if (target.getIsInZoomMode() && pageNr - firstPage == target.getCurrentPage()) {
                                    hotspotItem.setVisibility(View.GONE);
                                }
                                // Every kept hotspot is added, whether or not it has refs.
                                currentPage.addChild(hotspotItem);
                                // The fade animation starts only on visible hotspots when the
                                // catalog's anim value is "true".
                                if (target.getCatalogInfo().getAnimHotspots().equals("true") && hotspotItem.getVisibility() == View.VISIBLE) {
                                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(target.getContext(), R.anim.fade_in_infinite);
                                    hotspotItem.startAnimation(myFadeInAnimation);
                                }

                            }
                        }

                        if (page.getListHotspot().size() != 0) {

                        }
                        // Redraws the page so the new children appear.
                        currentPage.invalidate();
                    }
                }
            }
        }
    }
    /**
     * The XML's maps size "w|h" gives the coordinate space. A field equal to "max", or a missing
     * maps size, falls back to the catalog's pagesrc size. Example "max|900" with pagesrc
     * "1000|1400": width 1000, and the height method returns 900.
     */
    static int calculatePageSrcWidth(PageFromXml pageFromXml) {
        int pageSrcWidth = 0;
        if (pageFromXml.getMapsSize() != null) {
            if ("max".equals(pageFromXml.getMapsSize().split("\\|")[0])) {
                pageSrcWidth = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
            } else {
                pageSrcWidth = Integer.parseInt(pageFromXml.getMapsSize().split("\\|")[0]);
            }
        } else {
            pageSrcWidth = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[0]);
        }
        return pageSrcWidth;
    }

    /**
     * Same rule as calculatePageSrcWidth, applied to the second field.
     */
    static int calculatePageSrcHeight(PageFromXml pageFromXml) {
        int pageSrcHeight = 0;
        if (pageFromXml.getMapsSize() != null) {
            if ("max".equals(pageFromXml.getMapsSize().split("\\|")[1])) {
                pageSrcHeight = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
            } else {
                pageSrcHeight = Integer.parseInt(pageFromXml.getMapsSize().split("\\|")[1]);
            }
        } else {
            pageSrcHeight = Integer.parseInt(target.getCatalogInfo().getPagesrcSize().split("\\|")[1]);
        }
        return pageSrcHeight;
    }

    /**
     * Maps the drawable's intrinsic bounds through the view's image matrix, giving where the image
     * is drawn inside the ImageView after scaling. The view must already have a drawable.
     */
    protected static RectF getBitmapRect(ImageView iv) {
        Matrix m = iv.getImageMatrix();
        RectF rect = new RectF(0, 0, iv.getDrawable().getIntrinsicWidth(), iv.getDrawable().getIntrinsicHeight());
        m.mapRect(rect);
        return rect;
    }

    /**
     * Starts thumbnail filling for the diaporama pagers, storing the catalog, type, first page,
     * current pager and folder in the statics that Dwn_image reads. Outside the favourites list,
     * it launches the asynchronous walk; in the favourites list, it fills the current and adjacent
     * pagers at once on the calling thread.
     */
    public static void verifyCurrentPager(int currentPager, Catalog catalog, File folderKta) {
        target = catalog;
        catalogType = target.getCatalogInfo().getCatalogType();
        firstPage = target.getCatalogInfo().getFirstPage();
        current_pager = currentPager;
        folder = folderKta;
        if (!target.getIsInFavoritesList()) {
            if (dwn_imageTask != null) {
                // Cancelling the running task keeps its onPostExecute from running, so the old
                // chain cannot start another step after the cursors are reset.
                dwn_imageTask.cancel(true);
                dwn_imageTask = null;
            }

            // The walk restarts at thumbnail 0 of the current pager; row -1 and column 0 prepare
            // the neighbour phases.
            iterator = 0;
            pagerIndex = current_pager;
            row = -1;
            column = 0;
            dwn_imageTask = new Dwn_image();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                dwn_imageTask.execute(target.getContext());
            } else {
                dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target.getContext());
            }
        } else {
            // The pagers current-1..current+1 are filled, clipped to 1..number of pagers: current
            // 1 of 3 gives 1..2, current 3 of 3 gives 2..3.
            int start = current_pager;
            if (current_pager > 1) {
                start = current_pager - 1;
            }
            int end = current_pager;
            if (current_pager < target.getPagers().size()) {
                end = current_pager + 1;
            }
            for (int i = start; i <= end; i++) {
                int nrDiapoPages = ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getNrDiapoPages();
                for (int j = 0; j <= nrDiapoPages - 1; j++) {
                    // Only empty thumbnails are filled; each one is loaded as a single image,
                    // never as a combined spread.
                    if (((BitmapDrawable) ((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getChildAt(0)).getDrawable()) == null) {
                        setBitmap(((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getPageNr() + firstPage, j, i);

                        int finWidth = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getObjectWidth());

                        TextView txtView = new TextView(((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getContext());
                        // A centred label half the thumbnail's width: finWidth 400 spans
                        // xPos+100..xPos+300, straddling the thumbnail's bottom edge.
                        int tvXPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getXPos() + finWidth / 4);
                        float yPos = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getYPos();
                        int tvYPos = (int) (((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getHeight() + yPos - target.getCatalogInfo().getMarginDiapo());
                        txtView.measure(View.MeasureSpec.makeMeasureSpec(finWidth / 2, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2 * (target.getCatalogInfo().getMarginDiapo()), View.MeasureSpec.EXACTLY));
                        txtView.layout(tvXPos, tvYPos, finWidth / 2 + tvXPos, 2 * target.getCatalogInfo().getMarginDiapo() + tvYPos);
                        txtView.setGravity(Gravity.CENTER);
                        txtView.setTextColor(Color.WHITE);
                        txtView.setTextSize(10);
                        txtView.setBackgroundDrawable(((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getContext().getResources().getDrawable(R.drawable.round_corners_background));
                        int offset = target.getCatalogInfo().getOffset();
                        int current_diapo_page = ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).getChildAt(j)).getPageNr();
                        // Portrait-style numbering in every orientation: the page number plus one,
                        // minus the offset, with no label at firstPage or below.
                        int actual_page = current_diapo_page + firstPage + 1 - offset;
                        String actual_page_string = (actual_page > (firstPage + 0)) ? "" + actual_page : "";
                        if (!("").equals(actual_page_string)) {
                            ((DiaporamaPager) target.getChildAt(target.getPages().size() + i - 1)).addView(txtView);
                            txtView.setText("" + actual_page_string);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one diapo image from folder into thumbnail pos of pager current_pager (counted from
     * 1). The file is named like the other loaders: number + 1, or the doubled offset for a
     * landscape last spread that is not also the first.
     */
    public static void setBitmap(int pageNr, int pos, int current_pager) {
        try {
            String formatedi = String.format(Locale.US, "%04d", pageNr + 1);
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
                formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage));
            }
            if (target.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && pageNr == target.getPages().size() + firstPage - 1 && pageNr != firstPage + 0) {
                if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                    formatedi = String.format(Locale.US, "%04d", ((pageNr - firstPage) * 2 + firstPage + 1));
                }
            }
            // Reads from folder (set by verifyCurrentPager), not folderPath.
            File f = new File(folder.getPath(), formatedi + target.getCatalogInfo().getImgDiapoExtension());
            ((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(pos)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(target.getContext(), f, api_level, memory_class));
            CatalogActivity.bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Combines the left and right diapo images of a spread into thumbnail pos of pager
     * current_pager. An IOException only prints a trace.
     */
    public static void setComboBitmap(int pageNr, int pos, int current_pager) {
        try {
            // Left is twice the spread's offset from firstPage, and right is one more, both
            // shifted up by one for doublePageWithDoublePageStart. Example firstPage 0, spread 3:
            // "0006" and "0007", or "0007" and "0008".
            String formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage);
            if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1);
            }
            File f = new File(folder.getPath(), formatedi + target.getCatalogInfo().getImgDiapoExtension());
            Bitmap left = CatalogActivity.loadFromUri(target.getContext(), f, api_level, memory_class);
            formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1);
            if (target.getCatalogInfo().getCatalogType().equals("doublePageWithDoublePageStart")) {
                formatedi = String.format(Locale.US, "%04d", (pageNr - firstPage) * 2 + firstPage + 1 + 1);
            }
            File f2 = new File(folder.getPath(), formatedi + target.getCatalogInfo().getImgDiapoExtension());
            Bitmap right = CatalogActivity.loadFromUri(target.getContext(), f2, api_level, memory_class);
            ((ImageView) ((DiaporamaPage) ((DiaporamaPager) target.getChildAt(target.getPages().size() + current_pager - 1)).getChildAt(pos)).getChildAt(0)).setImageBitmap(CatalogActivity.combineImages(left, right, api_level, memory_class));
            CatalogActivity.bitmap = null;
            CatalogActivity.combo = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
