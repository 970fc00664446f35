/*
 * Shared helpers and the tests for the catalogue's page view: opening, turning pages, typed page
 * numbers, zoom, hotspot popups, rotation and back. openAutumn() builds the Notre Catalogue menu,
 * taps its first cover, and passes the resulting intent to open(). open() builds CatalogActivity,
 * answers the first-time notice and settles; it keeps the controller in the static `opened`, which
 * close() tears down after each test. Each gesture helper dispatches MotionEvents straight to a
 * view and then calls settle(). settle() advances the main looper and gives background downloads
 * from TestServer real time to finish. Catalogue objects are reached by their catalogue ids
 * through ScopingManager.
 */
package obrano.maisonsdumonde.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Matrix;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.catalogues.CatalogueMenusTest;
import obrano.maisonsdumonde.catalogues.NotreCatalogue;
import obrano.maisonsdumonde.utils.EditTextBackEvent;

/** A catalogue opened from the app */
// real graphics: the zoom reads back matrices that it sets onto themselves, which Robolectric's legacy shadow empties
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/** the user leaves the catalogue: its screen goes, and with it the catalogue's objects */
	@After
	public void close() {
		// `opened` is null when a test opened nothing, or when the test already closed its
		// catalogue itself, as the reopening test does.
		if (opened != null) {
			// Clearing the field after destroying keeps the later @After call from tearing the
			// same activity down again.
			opened.pause().stop().destroy();
			opened = null;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").putString("country", "FR").commit();
	}

	/** the autumn catalogue opened from its Notre Catalogue cover, the first-time notice answered */
	static ActivityController<CatalogActivity> openAutumn() throws Exception {
		NotreCatalogue menu = Robolectric.buildActivity(NotreCatalogue.class).setup().get();
		// The autumn catalogue's cover is the first child of the covers row.
		return open(CatalogueMenusTest.catalogueOpenedBy(menu, ((LinearLayout) menu.findViewById(R.id.notrecatalogue_linear)).getChildAt(0)));
	}

	private static ActivityController<CatalogActivity> opened;

	/** the catalogue that the intent opens, the first-time notice answered */
	static ActivityController<CatalogActivity> open(Intent intent) throws Exception {
		ActivityController<CatalogActivity> controller = Robolectric.buildActivity(CatalogActivity.class, intent).setup();
		opened = controller;
		// The latest dialog may be absent, or a dialog that is no longer showing. The neutral
		// button is clicked only when a notice is actually up.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		if (notice != null && notice.isShowing()) {
			notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		}
		settle();
		return controller;
	}

	/** lets downloads and animations run their course */
	static void settle() throws Exception {
		// Twenty rounds advance looper time by 2 s in all. The 30 ms real sleeps, about 600 ms in
		// total, let background threads finish work that then posts to the main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	static Catalog catalog() {
		return (Catalog) ScopingManager.getInstance().getObjectById("catalog");
	}

	static String text(String id) {
		Txt txt = (Txt) ScopingManager.getInstance().getObjectById(id);
		// Only "editText", the page-number field, is read from its EditText; every other Txt id is
		// read from its TextView.
		return "editText".equals(id) ? txt.getEditText().getText().toString() : txt.getTextView().getText().toString();
	}

	/** a finger tap on the middle of a catalogue object, confirmed as a single tap */
	static void tap(String id) throws Exception {
		View view = (View) ScopingManager.getInstance().getObjectById(id);
		tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	static void tapAt(View view, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up follows down by 50 ms. The 2 s that settle() idles is longer than a GestureDetector's
		// standard double-tap timeout, so a single tap can be confirmed.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** a quick horizontal swipe over the view, right to left for a positive distance */
	static void fling(View view, float distance) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The swipe is centred on the view: for 200 it runs from centre+100 to centre-100 in four
		// 50 px steps 10 ms apart. The finger lifts at 50 ms, fast enough to count as a fling.
		float y = view.getHeight() / 2f, x = view.getWidth() / 2f + distance / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - distance * i / 4, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - distance, y, 0));
		settle();
	}

	static View currentNormalPage() {
		// Child 0 of the current page object is the normal page view; child 1 is its zoom view.
		return ((ViewGroup) catalog().getCurrentPageObj()).getChildAt(0);
	}

	@Test
	public void aCatalogueOpensOnItsFirstPageWithTitleAndPageField() throws Exception {
		CatalogActivity activity = openAutumn().get();
		// Page indices are zero-based, while the page field shows one-based numbers.
		assertEquals(0, catalog().getCurrentPage());
		assertEquals("Catalogue Automne", text("catalogTitle"));
		assertEquals("1", text("editText"));
		// The first page's image is cached as 0001.jpg under the external files folder, in a
		// folder named by the intent's catalogDesc extra.
		assertTrue(new java.io.File(activity.getExternalFilesDir(null), activity.getIntent().getStringExtra("catalogDesc") + "/0001.jpg").isFile());
	}

	@Test
	public void aCatalogueReopensWhereItWasLeftOrAtTheRequestedPageAndFetchesStalePagesAgain() throws Exception {
		CatalogActivity activity = openAutumn().get();
		tap("btnNext");
		tap("btnNext");
		tap("btnNext");
		Intent intent = activity.getIntent();
		// After three page turns, the image for page 8 is also downloaded, and the wait makes sure
		// it exists before closing.
		java.io.File stale = new java.io.File(activity.getExternalFilesDir(null), intent.getStringExtra("catalogDesc") + "/0008.jpg");
		TestServer.waitFor(() -> stale.isFile());
		// Closing mid-test lets the next open() read the position where the catalogue was left.
		close();
		// The file's modification time is set back to an old time, so on reopening its copy counts
		// as stale.
		stale.setLastModified(java.sql.Date.valueOf("2026-01-01").getTime());

		open(intent);
		assertEquals(3, catalog().getCurrentPage());
		// A newer modification time shows that the page was fetched again.
		TestServer.waitFor(() -> stale.lastModified() > java.sql.Date.valueOf("2026-09-01").getTime());
		close();

		// startWithPage is one-based and wins over the saved position: 6 opens zero-based page 5,
		// not 3.
		open(new Intent(intent).putExtra("startWithPage", 6));
		assertEquals(5, catalog().getCurrentPage());
	}

	@Test
	public void buttonsAndFlingsTurnThePages() throws Exception {
		openAutumn();
		tap("btnNext");
		assertEquals(1, catalog().getCurrentPage());
		assertEquals("2", text("editText"));
		tap("btnNext");
		tap("btnPrev");
		assertEquals(1, catalog().getCurrentPage());
		fling(currentNormalPage(), 200);
		assertEquals(2, catalog().getCurrentPage());
		fling(currentNormalPage(), -200);
		assertEquals(1, catalog().getCurrentPage());

		// a slow drag over a third of the page, then let go, leaves the page where it was
		View page = currentNormalPage();
		// Ten moves 300 ms apart cover a third of the width, and the finger lifts 3 s after
		// touching down. That is too slow for a fling and too short to turn the page, so page 1
		// stays.
		float x = page.getWidth() / 2f, y = page.getHeight() / 2f, third = page.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, MotionEvent.ACTION_MOVE, x - third * i / 10, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x - third, y, 0));
		settle();
		assertEquals(1, catalog().getCurrentPage());
	}

	@Test
	public void aTypedPageNumberIsOpenedAndABadOneGivesTheCurrentNumberBack() throws Exception {
		openAutumn();
		type("editText", "5");
		assertEquals(4, catalog().getCurrentPage());
		// 99 is past the last page, 0 is before the first, and "abc" is no number. Each leaves
		// page index 4 and puts "5" back into the field.
		for (String bad : new String[] { "99", "0", "abc" }) {
			type("editText", bad);
			assertEquals(bad, 4, catalog().getCurrentPage());
			assertEquals(bad, "5", text("editText"));
		}
	}

	@Test
	public void aDoubleTapZoomsAFlingPansAndADoubleTapEndsTheZoom() throws Exception {
		openAutumn();
		View page = currentNormalPage();
		doubleTap(page);
		assertTrue(catalog().getIsInZoomMode());
		// The zoom view is the page object's second child, and its first child is the ImageView
		// whose matrix is panned.
		View zoom = ((ViewGroup) catalog().getCurrentPageObj()).getChildAt(1);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		ImageView image = (ImageView) ((ViewGroup) zoom).getChildAt(0);
		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		fling(zoom, 150);
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		// A pan shows as a changed horizontal translation in the image matrix.
		assertTrue(after[Matrix.MTRANS_X] != before[Matrix.MTRANS_X]);
		doubleTap(zoom);
		assertTrue(!catalog().getIsInZoomMode());
	}

	/** taps the last hotspot of the current page and returns its popup's entries */
	static List<String> tapHotspot() throws Exception {
		ViewGroup page = (ViewGroup) catalog().getCurrentPageObj();
		// The last child of the page object is taken as the last hotspot.
		return tapSpot(page.getChildAt(page.getChildCount() - 1));
	}

	/** taps the page where the hotspot or zone lies and returns its popup's entries */
	static List<String> tapSpot(View hotspot) throws Exception {
		// The tap goes to the normal page at the hotspot's centre, so the page's own touch
		// handling must find the hotspot there.
		tapAt(currentNormalPage(), (hotspot.getLeft() + hotspot.getRight()) / 2f, (hotspot.getTop() + hotspot.getBottom()) / 2f);
		return popupItems();
	}

	@Test
	public void aHotspotOpensItsPopupAndEachItemDoesItsWork() throws Exception {
		CatalogActivity activity = openAutumn().get();
		tap("btnNext");
		assertEquals(Arrays.asList("Voir la page jardin", "Canapé 3 places", "Guide d'entretien (PDF)"), tapHotspot());
		popupItem(0).performClick();
		// The section parameter's value varies, so it is cut off before comparing.
		assertEquals(TestServer.BASE + "promo/jardin.html?section=", shownUrl().replaceAll("section=.*", "section="));
		tapHotspot();
		popupItem(1).performClick();
		assertEquals(TestServer.BASE + "shop/fiche/1-1001.htm?section=", shownUrl().replaceAll("section=.*", "section="));
		tapHotspot();
		popupItem(2).performClick();
		// the page shown links to the PDF: following the link downloads it into the device's download folder
		final java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "download/guide.pdf");
		pdf.getParentFile().mkdirs();
		WebView web = (WebView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// The PDF link is followed by calling the dialog WebView's client directly with the PDF's
		// URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestServer.BASE + "kta/cat11/data/guide.pdf");
		// once downloaded, the PDF goes to a viewer
		Intent viewer = TestServer.nextStartedActivity(activity);
		assertEquals("application/pdf", viewer.getType());
		assertTrue(pdf.length() > 0);

		tap("btnNext");
		ViewGroup page = (ViewGroup) catalog().getCurrentPageObj();
		// On zero-based page 2, child 3 is the video zone. The last hotspot then offers a goto to
		// page 6, which is index 5.
		assertEquals(Arrays.asList("La vidéo du salon"), tapSpot(page.getChildAt(3)));
		popupItem(0).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowVideo.class.getName(), video.getComponent().getClassName());
		assertEquals(TestServer.BASE + "kta/cat11/data/salon.mp4", video.getStringExtra("movie_link"));
		assertEquals(Arrays.asList("Aller à la page 6", "Tous nos meubles, page 3"), tapHotspot());
		popupItem(0).performClick();
		settle();
		assertEquals(5, catalog().getCurrentPage());

		// Three steps back from index 5 reach index 2. There the last hotspot's second item opens
		// catalogue 41 at its page 3.
		tap("btnPrev");
		tap("btnPrev");
		tap("btnPrev");
		tapHotspot();
		popupItem(1).performClick();
		Intent other = TestServer.nextStartedActivity(activity);
		assertEquals("41", other.getStringExtra("catalogtag"));
		assertEquals(3, other.getIntExtra("startWithPage", 0));
	}

	/** the autumn catalogue at its fourth page, which has a video hotspot and a hotspot going to page 40 */
	static CatalogActivity openAtFourthPage() throws Exception {
		CatalogActivity activity = openAutumn().get();
		// Typing "4" opens zero-based page 3.
		type("editText", "4");
		return activity;
	}

	/** types the value into a catalogue text field and confirms it with the keyboard's Done key */
	static void type(String id, String value) throws Exception {
		EditTextBackEvent field = ((Txt) ScopingManager.getInstance().getObjectById(id)).getEditText();
		field.setText(value);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	@Test
	public void aVideoHotspotPlaysItsVideo() throws Exception {
		CatalogActivity activity = openAtFourthPage();
		ViewGroup page = (ViewGroup) catalog().getCurrentPageObj();
		// On this page the video hotspot is the second-to-last child; the last is the goto
		// hotspot.
		assertEquals(Arrays.asList("La vidéo du salon"), tapSpot(page.getChildAt(page.getChildCount() - 2)));
		popupItem(0).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowVideo.class.getName(), video.getComponent().getClassName());
		assertEquals(TestServer.BASE + "kta/cat11/data/salon.mp4", video.getStringExtra("movie_link"));
	}

	@Test
	public void aGotoPastTheLastPageLeavesTheCatalogueOnItsPage() throws Exception {
		openAtFourthPage();
		// Page 40 lies past the last page. Following it changes neither the page nor the field,
		// and the next button still works afterwards.
		assertEquals(Arrays.asList("Aller à la page 40"), tapHotspot());
		popupItem(0).performClick();
		settle();
		assertEquals(3, catalog().getCurrentPage());
		assertEquals("4", text("editText"));
		tap("btnNext");
		assertEquals(4, catalog().getCurrentPage());
	}

	static String shownUrl() {
		// Takes the first WebView found in the latest dialog's view tree.
		WebView web = (WebView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void rotationKeepsThePageAndBackLeavesTheCatalogue() throws Exception {
		ActivityController<CatalogActivity> controller = openAutumn();
		tap("btnNext");
		tap("btnNext");
		tap("btnNext");
		assertEquals(3, catalog().getCurrentPage());
		// "+land" switches the qualifiers to landscape, and configurationChange delivers the new
		// configuration to the running activity.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		settle();
		// 2 is Configuration.ORIENTATION_LANDSCAPE. From one-based page 4 the catalogue shows the
		// spread "4-5" at index 2.
		assertEquals(2, catalog().getOrientation());
		assertEquals(2, catalog().getCurrentPage());
		assertEquals("4-5", text("editText"));

		// In the plain page view, back finishes the activity, unlike back from the grid.
		controller.get().onBackPressed();
		settle();
		assertTrue(controller.get().isFinishing());
	}

	static void doubleTap(View view) throws Exception {
		// Two 30 ms taps, the second starting 100 ms after the first. That is within a double-tap
		// detector's standard timeout.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	static ViewGroup popupList() {
		// The popup is the latest one the application recorded. It must be showing, and its
		// entries are the children of its content view's first child.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
	}

	static List<String> popupItems() {
		List<String> items = new ArrayList<String>();
		// Each popup entry is a TextView, and its text is collected in on-screen order.
		for (int i = 0; i < popupList().getChildCount(); i++) {
			items.add(((TextView) popupList().getChildAt(i)).getText().toString());
		}
		return items;
	}

	static View popupItem(int i) {
		return popupList().getChildAt(i);
	}

	static View find(View root, Class<?> type) {
		// Depth-first in child order. It returns the root itself when it matches, and null when
		// nothing in the tree does.
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
