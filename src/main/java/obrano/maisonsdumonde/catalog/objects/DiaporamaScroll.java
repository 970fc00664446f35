/*
 * Builds a vertical strip of page thumbnails beside the flip area of the current catalog page,
 * with a page-number label under each thumbnail, and then fills the thumbnails one page at a time.
 * show() clears the old thumbnails, sizes and places the strip, and calls setDiapoPages().
 * setDiapoPages() creates one DiaporamaPage per catalog page, each holding an empty ImageView, and
 * adds the labels. It then starts a chain of Dwn_images tasks that share the pageIndex field with
 * the outer class. Each task fetches any missing image files for one page in the background,
 * decodes them into that page's ImageView with a fade-in, and starts the task for the next page.
 * In landscape, interior entries are double width and hold two images merged by
 * CatalogActivity.combineImages; the first and last entries hold one image.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.utils.FlipAnimation;

public class DiaporamaScroll extends AbstractContainer {
    private static final String TAG = "DiaporamaScroll";

    private Catalog catalog;
    private List<DiaporamaPage> diapoPages;
    /**
     * Shared cursor. setDiapoPages uses it as its build-loop counter and then resets it to 0. Each
     * chained task reads it in doInBackground and onPostExecute, and onPostExecute advances it by
     * one before creating the next task.
     */
    private int pageIndex = 0;
    /**
     * The task currently running in the chain; onPostExecute sets it to null and reassigns it only
     * when it creates a follow-up task. If the task is cancelled, AsyncTask calls onCancelled
     * instead of onPostExecute, so no next task is started.
     */
    public static Dwn_images dwn_imageTask;

    public DiaporamaScroll(Context context) {
        super(context);
        diapoPages = new Vector<>(0);
    }

    @Override
    public String getType() {
        return "diaporamaScroll";
    }

    /**
     * show() first clears the images of the pages in this list, then replaces the list with a new
     * empty one.
     */
    public void setDiapoPages(List<DiaporamaPage> diapoPages) {
        this.diapoPages = diapoPages;
    }

    public List<DiaporamaPage> getDiapoPages() {
        return diapoPages;
    }

    public void show(){


        // Releases both the bitmap and the drawable of each old entry's ImageView (child 0), and
        // removes the entry from the inherited items collection before the list is dropped.
        for (DiaporamaPage diapoPage : diapoPages) {
                ((ImageView) (diapoPage.getChildAt(0))).setImageBitmap(null);
                ((ImageView)(diapoPage.getChildAt(0))).setImageDrawable(null);
                items.remove(diapoPage);
            }
        diapoPages = new Vector<>(0);
        // Removes the old entries and labels from the view, so the rebuilt entries start again at
        // child index 0, which getChildAt(pageIndex) in the download chain relies on.
        removeAllViews();
        catalog= (Catalog)getParentObject();
        diapoPages = new Vector<>(0);
        Page currentPage = catalog.getPages().get(catalog.getCurrentPage());
        int image3DWidth = FlipAnimation.finalWidth;
        // The strip takes the current page width minus the flip image width; for example, a 1024
        // px page with finalWidth 400 gives 624.
        int scrollWidth = (int) currentPage.getObjectWidth() - image3DWidth;
        // In landscape, the x offset of the page's first child (a NormalPage) is also subtracted;
        // for example, an offset of 100 gives 524.
        if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollWidth = (int) currentPage.getObjectWidth() - image3DWidth - (int) (((NormalPage) (currentPage.getChildAt(0))).getXPos());
        }
        // Leaves the catalog's top margin free both above and below; for example, a height of 768
        // with marginTop 20 gives 728.
        int scrollHeight = (int) catalog.getObjectHeight() - catalog.getCatalogInfo().getMarginTop() * 2;
        setParentSize((int) catalog.getObjectWidth(), (int) catalog.getObjectHeight());
        setObjectSize(scrollWidth + "", scrollHeight + "");
        // The x position adds exactly what the width subtracts, so in both orientations x plus
        // width equals the page's x plus its width, and the strip's right edge meets the page's
        // right edge.
        int scrollXPos = (int) currentPage.getXPos() + image3DWidth;
        if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollXPos = (int) currentPage.getXPos() + (int) (((NormalPage) (currentPage.getChildAt(0))).getXPos()) + image3DWidth;
        }
        setXPos(scrollXPos + "");
        setYPos(catalog.getCatalogInfo().getMarginTop() + "");
        // Lays the view out with the same box that the string setters above record.
        layout(scrollXPos, catalog.getCatalogInfo().getMarginTop(),
                scrollXPos + scrollWidth, catalog.getCatalogInfo().getMarginTop() + scrollHeight);
        // Must run after sizing, because setDiapoPages reads getObjectWidth and getObjectHeight as
        // each entry's parent size.
        setDiapoPages();
    }

    private void setDiapoPages() {
        catalog= (Catalog)getParentObject();
        // The diaporama size has the form "width|height". The pipe is escaped because split takes
        // a regex, and a non-numeric part throws NumberFormatException. For example, "200|150"
        // gives 200 and 150.
        int diapoWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
        if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape entries hold a two-page spread, so the width doubles, for example to 400.
            diapoWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0])*2;
        }
        int diapoHeight = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[1]);
        Page currentPage = catalog.getPages().get(catalog.getCurrentPage());
        int image3DWidth = FlipAnimation.finalWidth;
        // Twice the diapo margin; it is used as the vertical gap between entries and also as the
        // label height.
        int marginHorizontal = catalog.getCatalogInfo().getMarginDiapo() * 2;
        int scrollWidth = (int) currentPage.getObjectWidth() - image3DWidth;

        if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            scrollWidth = (int) currentPage.getObjectWidth() - image3DWidth - (int) ((NormalPage) (currentPage.getChildAt(0))).getXPos();
        }
        // Centers the entries horizontally in the strip; for example, (624 - 400) / 2 = 112.
        int diapoXPos = (scrollWidth - diapoWidth) / 2;
        int diapoYPos;
        int diaporamaWidth = (int) getObjectWidth();
        int diaporamaHeight = (int) getObjectHeight();
        // Uses the shared pageIndex field as its counter, which is why pageIndex is set back to 0
        // before the download chain starts.
        for (pageIndex=0; pageIndex < catalog.getPages().size(); pageIndex++) {
               // Because && binds tighter than ||, this reads as "interior page in landscape, or
               // any page in portrait". Only the first and last pages in landscape reach the else
               // branch. doInBackground and onPostExecute use the same test, so the layout of an
               // entry and the files loaded into it agree.
               if ((catalog.getPages().get(pageIndex).getPageNr() > 0 && catalog.getPages().get(pageIndex).getPageNr() < catalog.getPages().size() - 1) && catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE || catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                DiaporamaPage diapoPage3D = new DiaporamaPage(catalog.getContext());
                // Slots are stacked by pageIndex, and every page gets one. For example, with a
                // height of 150 and a diapo margin of 10, the entries start at y = 0, 170, 340.
                diapoYPos = pageIndex * (diapoHeight + marginHorizontal);
                diapoPage3D.setPageNr(pageIndex);
                diapoPage3D.setParentSize(diaporamaWidth, diaporamaHeight);
                diapoPage3D.setXPos(diapoXPos + "");
                diapoPage3D.setYPos(diapoYPos + "");
                diapoPage3D.setObjectSize(diapoWidth + "", diapoHeight + "");
                diapoPage3D.layout(diapoXPos, diapoYPos, diapoXPos + diapoWidth,
                        diapoYPos + diapoHeight);
                diapoPages.add(diapoPage3D);
                ImageView image = new ImageView(catalog.getContext());
                // The ImageView is laid out by hand to cover the whole entry; onPostExecute later
                // finds it as child 0.
                image.layout(0,0,diapoWidth,diapoHeight);
                diapoPage3D.addView(image);
                addChild(diapoPage3D);
            } else {
                // first and last pages in landscape show a single page
                int singlePageWidth = Integer.parseInt(catalog.getCatalogInfo().getDiaporamaSize().split("\\|")[0]);
                int singlePageXPos = (scrollWidth - singlePageWidth) / 2;
                diapoYPos = pageIndex * (diapoHeight + marginHorizontal);
                DiaporamaPage diapoPage3D = new DiaporamaPage(catalog.getContext());
                diapoPage3D.setPageNr(pageIndex);
                diapoPage3D.setParentSize(diaporamaWidth, diaporamaHeight);
                diapoPage3D.setXPos(singlePageXPos + "");
                diapoPage3D.setYPos(diapoYPos + "");
                diapoPage3D.setObjectSize(singlePageWidth + "", diapoHeight + "");
                diapoPage3D.layout(singlePageXPos, diapoYPos, singlePageXPos + singlePageWidth,
                        diapoYPos + diapoHeight);
                diapoPages.add(diapoPage3D);
                ImageView image = new ImageView(catalog.getContext());
                image.layout(0, 0, singlePageWidth, diapoHeight);
                diapoPage3D.addView(image);
                addChild(diapoPage3D);
            }

        }

        // The loop below casts each of the first childCount children to DiaporamaPage, so the
        // count is taken before any label view is added.
        int childCount = getChildCount();
        int posForTextView = childCount;
        TextView txtView;
        String actual_page_string;


        for (int i = 0; i <=  childCount - 1; i++) {
            txtView = new TextView(getContext());
            int tvXposition;
            int tvYposition;
            // Single-image entries in landscape get a label half as wide as the image and centered
            // on it. With diapoWidth 400, the label starts 50 in and is 100 wide inside the 200 px
            // image.
            if (catalog.getOrientation() != Configuration.ORIENTATION_PORTRAIT && (((DiaporamaPage) getChildAt(i)).getPageNr() == 0 || ((DiaporamaPage)getChildAt(i)).getPageNr() == catalog.getPages().size()-1)) {
                tvXposition = (int) (((DiaporamaPage) getChildAt(i)).getXPos() + (diapoWidth / 4) - (diapoWidth / 8));
                // The label starts marginDiapo above the entry's bottom edge and is 2 *
                // marginDiapo tall, so it straddles that edge: half over the image and half in the
                // gap below.
                tvYposition = (int) (((DiaporamaPage) getChildAt(i)).getYPos() +  ((DiaporamaPage) getChildAt(i)).getHeight()-catalog.getCatalogInfo().getMarginDiapo());
                txtView.measure(View.MeasureSpec.makeMeasureSpec(diapoWidth/4, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(marginHorizontal, View.MeasureSpec.EXACTLY));
                txtView.layout(tvXposition, tvYposition, tvXposition + diapoWidth/4, tvYposition + marginHorizontal);
                ((DiaporamaPage) getChildAt(i)).setTxtViewXPos(tvXposition);
                ((DiaporamaPage) getChildAt(i)).setTxtViewYPos(tvYposition);
                ((DiaporamaPage) getChildAt(i)).setTxtViewWidth(diapoWidth/4);
                ((DiaporamaPage) getChildAt(i)).setTxtViewHeight(marginHorizontal);
            } else {
                // Every other entry gets a label half the entry width and centered on it; for
                // example, it starts 100 in and is 200 wide for a 400 px entry.
                tvXposition = (int) (((DiaporamaPage) getChildAt(i)).getXPos() + (diapoWidth / 4));
                tvYposition = (int) (((DiaporamaPage) getChildAt(i)).getYPos() +  ((DiaporamaPage) getChildAt(i)).getHeight()-catalog.getCatalogInfo().getMarginDiapo());
                txtView.measure(View.MeasureSpec.makeMeasureSpec(diapoWidth/2, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(marginHorizontal, View.MeasureSpec.EXACTLY));
                txtView.layout(tvXposition, tvYposition, tvXposition + diapoWidth / 2, tvYposition + marginHorizontal);
                ((DiaporamaPage) getChildAt(i)).setTxtViewXPos(tvXposition);
                ((DiaporamaPage) getChildAt(i)).setTxtViewYPos(tvYposition);
                ((DiaporamaPage) getChildAt(i)).setTxtViewWidth(diapoWidth/2);
                ((DiaporamaPage) getChildAt(i)).setTxtViewHeight(marginHorizontal);
            }

            txtView.setGravity(Gravity.CENTER);
            txtView.setTextColor(Color.WHITE);
            txtView.setTextSize(10);
            txtView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_corners_background));

            int offset = catalog.getCatalogInfo().getOffset();
            // In landscape, the count is of spreads rather than pages; for example, 40 pages give
            // 40 / 2 + 1 = 21 entries, and pagesNr - 1 identifies the last one.
            int pagesNr = (catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? catalog.getCatalogInfo().getPagesNr() : catalog.getCatalogInfo().getPagesNr() / 2 + 1;

            int current_diapo_page = ((DiaporamaPage) getChildAt(i)).getPageNr();

            if (catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait numbering subtracts the offset of leading unnumbered pages. With offset
                // 2, entry 0 gives -1 and shows no label, while entry 2 shows "1".
                int actual_page = current_diapo_page+1 - offset;

                if (actual_page > 0)
                    actual_page_string = "" + actual_page;
                else
                    actual_page_string = "";
            } else {
                // In landscape, the left page is 2 * entry - offset and the right page is one
                // more; for example, with offset 0, entry 3 shows "6-7".
                int actual_page = current_diapo_page * 2 - offset;
                int next_page = actual_page + 1;
                // The first entry holds only a right-hand page; with offset 0 it shows "1".
                if (current_diapo_page == 0) {

                    if (next_page > 0)
                        actual_page_string = "" + next_page;
                    else
                        actual_page_string = "";

                } else if (current_diapo_page == pagesNr - 1) {

                    // The last entry holds only a left-hand page; for example, with 40 pages and
                    // offset 0, entry 20 shows "40".
                    if (actual_page > 0)
                        actual_page_string = "" + actual_page;
                    else
                        actual_page_string = "";
                } else {
                    // Since next_page is actual_page + 1, a middle spread shows a single number
                    // only when actual_page is at most 0. For example, with offset 2, entry 1
                    // gives 0 and 1, and shows "1".
                    if (actual_page > 0) {
                        if (next_page > 0)
                            actual_page_string = "" + actual_page + "-" + next_page;
                        else
                            actual_page_string = "" + actual_page;
                    } else if (next_page > 0)
                        actual_page_string = "" + next_page;
                    else
                        actual_page_string = "";
                }
            }
            // When the text is empty, no label view is added for this entry.
            if (!"".equals(actual_page_string)) {

                // A middle spread without a dash shows only its right page, so the label moves
                // over the right half.
                if (catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && !actual_page_string.contains("-")) {

                    if (((DiaporamaPage) getChildAt(i)).getPageNr() != catalog.getPages().size()-1 && ((DiaporamaPage) getChildAt(i)).getPageNr()!=0) {
                        // With diapoWidth 400, the label starts at 300 - 50 = 250 and is 100 wide,
                        // centered on the right half that spans 200 to 400.
                        tvXposition = (int) (((DiaporamaPage) getChildAt(i)).getXPos() + (diapoWidth *3/ 4) - (diapoWidth / 8));
                        tvYposition = (int) (((DiaporamaPage) getChildAt(i)).getYPos() + ((DiaporamaPage) getChildAt(i)).getHeight() - catalog.getCatalogInfo().getMarginDiapo());
                        txtView.measure(View.MeasureSpec.makeMeasureSpec(diapoWidth / 4, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(marginHorizontal, View.MeasureSpec.EXACTLY));
                        txtView.layout(tvXposition, tvYposition, tvXposition + diapoWidth / 4, tvYposition + marginHorizontal);
                        ((DiaporamaPage) getChildAt(i)).setTxtViewXPos(tvXposition);
                        ((DiaporamaPage) getChildAt(i)).setTxtViewYPos(tvYposition);
                        ((DiaporamaPage) getChildAt(i)).setTxtViewWidth(diapoWidth / 4);
                        ((DiaporamaPage) getChildAt(i)).setTxtViewHeight(marginHorizontal);
                    }
                }
                // Labels are added only after all entries exist, so child indices 0 to childCount
                // - 1 still reach the entries by page index.
                addView(txtView);
                txtView.setText("" + actual_page_string);
                txtView = null;
                posForTextView++;
            }
        }
        // The build loop above left pageIndex at the page count, so the chain has to start again
        // from the first entry.
        pageIndex=0;
        dwn_imageTask = new Dwn_images();
        // From API 11, execute() uses a shared serial executor, so the thread pool is named
        // explicitly. The chain still runs one task at a time, because each task starts the next.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
            dwn_imageTask.execute(catalog.getContext());
        else
            dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());

    }

    /**
     * One link of the page-by-page chain; it handles whichever page pageIndex points to when it
     * runs.
     */
    public class Dwn_images extends AsyncTask<Context, Integer, Void> {
        /**
         * folder is set once in onPreExecute; f, from and to are overwritten for each file
         * handled.
         */
        File folder;
        File f;
        String from;
        String to;
        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before doInBackground; the folder is the app's external files
            // directory plus the catalog description.
            folder = new File(catalog.getContext().getExternalFilesDir(null) + "/" + catalog.getCatalogInfo().getCatalogDesc());
            folder.mkdirs();
        }


        @Override
        protected Void doInBackground(Context... params) {
            // Cancellation is checked only once, when the background work starts.
            if (!isCancelled()) {
                if ((catalog.getPages().get(pageIndex).getPageNr() > 0 && catalog.getPages().get(pageIndex).getPageNr() < catalog.getPages().size() - 1) && catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE || catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    if(catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        // Portrait files are named by pageIndex + 1, zero-padded to four digits;
                        // for example, pageIndex 4 gives "0005" plus the extension. The URL joins
                        // the two catalog URLs with that name.
                        String formatedi = String.format(Locale.US, "%04d", pageIndex+1);
                        f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
                        from = catalog.getCatalogInfo().getKtaUrl() + catalog.getCatalogInfo().getDataUrl() + formatedi + catalog.getCatalogInfo().getImgDiapoExtension();
                        to = f.getPath();
                        // A download is requested only when the file is missing or empty and its
                        // URL is not already in the catalog's in-progress collection.
                        if (!f.isFile() || f.length()==0) {
                            if (!catalog.getInProgress().contains(from)) {
                                CatalogActivity.downloadFile(f, folder.getPath(), catalog, from, to);
                            }
                        }
                    } else {
                        // Interior landscape entries need two files; for example, pageIndex 3
                        // needs "0006" and "0007", and each is checked and fetched on its own.
                        String formatediLeft = String.format(Locale.US, "%04d", pageIndex*2);
                        String formatediRight = String.format(Locale.US, "%04d", pageIndex*2 + 1);
                        f = new File(folder.getPath(), formatediLeft + catalog.getCatalogInfo().getImgDiapoExtension());
                        from = catalog.getCatalogInfo().getKtaUrl() + catalog.getCatalogInfo().getDataUrl() + formatediLeft + catalog.getCatalogInfo().getImgDiapoExtension();
                        to = f.getPath();
                        if (!f.isFile() || f.length() == 0) {
                            if (!catalog.getInProgress().contains(from)) {
                                CatalogActivity.downloadFile(f, folder.getPath(), catalog, from, to);
                            }
                        }
                        f = new File(folder.getPath(), formatediRight + catalog.getCatalogInfo().getImgDiapoExtension());
                        from = catalog.getCatalogInfo().getKtaUrl() + catalog.getCatalogInfo().getDataUrl() + formatediRight + catalog.getCatalogInfo().getImgDiapoExtension();
                        to = f.getPath();
                        if (!f.isFile() || f.length() == 0) {
                            if (!catalog.getInProgress().contains(from)) {
                                CatalogActivity.downloadFile(f, folder.getPath(), catalog, from, to);
                            }
                        }
                    }
                } else {
                    String formatedi;
                    // The first landscape entry uses "0001", matching its right-page-only label.
                    // The last uses pageIndex * 2; for example, pageIndex 20 gives "0020".
                    if(pageIndex==0) {
                         formatedi = String.format(Locale.US, "%04d", pageIndex * 2 + 1);
                    } else {
                         formatedi = String.format(Locale.US, "%04d", pageIndex * 2);
                    }
                    f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
                    from = catalog.getCatalogInfo().getKtaUrl() + catalog.getCatalogInfo().getDataUrl() + formatedi + catalog.getCatalogInfo().getImgDiapoExtension();
                    to = f.getPath();
                    if (!f.isFile() || f.length()==0) {
                        if (!catalog.getInProgress().contains(from)) {
                            CatalogActivity.downloadFile(f, folder.getPath(), catalog, from, to);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared first; it is set again below only if a follow-up task is created.
            dwn_imageTask = null;
            // When the static flag is still false, this sets it to true and returns without
            // loading an image or starting the next task, which ends the chain. Loading continues
            // only when the flag is already true and the catalog is in 3D mode.
            if(!CatalogActivity.diapoScrollTaskIsCancelled) {
                CatalogActivity.diapoScrollTaskIsCancelled=true;
            } else  if (catalog.getIsIn3DMode()) {
                // Uses the same file choice as doInBackground, and relies on child index pageIndex
                // being this page's entry.
                if(((catalog.getPages().get(pageIndex).getPageNr() > 0 && catalog.getPages().get(pageIndex).getPageNr() < catalog.getPages().size() - 1) && catalog.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) || catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    if(catalog.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        String formatedi = String.format(Locale.US, "%04d", pageIndex+1);
                        f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
                        try {
                            ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(catalog.getContext(), f,catalog.getApiLevel(),catalog.getMemoryClass()));
                            // The static CatalogActivity.bitmap field is set back to null after
                            // each load.
                            CatalogActivity.bitmap=null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The catalog's context is cast to Activity here, so it has to be one for
                        // the fade-in to load.
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(((Activity)catalog.getContext()).getBaseContext(), R.anim.fade_in);
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).setAnimation(fadeInAnimation);
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).startAnimation(fadeInAnimation);
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).invalidate();
                    } else {
                        // If a load throws, that side stays null and is passed to combineImages as
                        // it is.
                        Bitmap left = null, right = null;
                        String formatediLeft = String.format(Locale.US, "%04d", pageIndex*2);
                        String formatediRight = String.format(Locale.US, "%04d", pageIndex*2 + 1);
                        f = new File(folder.getPath(), formatediLeft + catalog.getCatalogInfo().getImgDiapoExtension());
                        try {
                            left = CatalogActivity.loadFromUri(catalog.getContext(), f,catalog.getApiLevel(),catalog.getMemoryClass());
                            CatalogActivity.bitmap=null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        f = new File(folder.getPath(), formatediRight + catalog.getCatalogInfo().getImgDiapoExtension());
                        try {
                            right = CatalogActivity.loadFromUri(catalog.getContext(), f,catalog.getApiLevel(),catalog.getMemoryClass());
                            CatalogActivity.bitmap=null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).setImageBitmap(CatalogActivity.combineImages(left, right,catalog.getApiLevel(),catalog.getMemoryClass()));
                        // The static CatalogActivity.combo field is set back to null once the
                        // merged bitmap has been handed to the ImageView.
                        CatalogActivity.combo=null;
                        Animation fadeInAnimation = AnimationUtils.loadAnimation(((Activity)catalog.getContext()).getBaseContext(), R.anim.fade_in);
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).setAnimation(fadeInAnimation);
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).startAnimation(fadeInAnimation);
                        ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).invalidate();
                    }
                } else {
                    String formatedi;
                    if(pageIndex==0) {
                        formatedi = String.format(Locale.US, "%04d", pageIndex * 2 + 1);
                    } else {
                        formatedi = String.format(Locale.US, "%04d", pageIndex * 2);
                    }
                    f = new File(folder.getPath(), formatedi + catalog.getCatalogInfo().getImgDiapoExtension());
                    // If loadFromUri throws, setImageBitmap is never called, because the exception
                    // occurs while building its argument, but the fade-in below still runs.
                    try {
                        ((ImageView) ((DiaporamaPage) getChildAt(pageIndex)).getChildAt(0)).setImageBitmap(CatalogActivity.loadFromUri(catalog.getContext(), f,catalog.getApiLevel(),catalog.getMemoryClass()));
                        CatalogActivity.bitmap=null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Animation fadeInAnimation = AnimationUtils.loadAnimation(((Activity)catalog.getContext()).getBaseContext(), R.anim.fade_in);
                    ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).setAnimation(fadeInAnimation);
                    ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).startAnimation(fadeInAnimation);
                    ((ImageView)((DiaporamaPage)getChildAt(pageIndex)).getChildAt(0)).invalidate();
                }
                // Advances pageIndex before creating the next task, so that task reads the
                // following page. The chain stops after index size - 1; for example, with 21
                // entries it runs tasks for 0 through 20.
                if(pageIndex < catalog.getPages().size()-1) {
                    pageIndex++;
                    dwn_imageTask = new Dwn_images();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                        dwn_imageTask.execute(catalog.getContext());
                    else
                        dwn_imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalog.getContext());
                }
            }

        }
    }

}
