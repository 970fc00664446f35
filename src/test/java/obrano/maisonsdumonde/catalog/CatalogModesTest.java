/*
 * Robolectric tests that switch the catalogue screen into its other views (the pages grid, the 3D
 * list, the favourites list and the search) and press the buttons that start other screens, using
 * synthetic touches and the catalogue object's state. Each test opens a catalogue through
 * CatalogTest's helpers, which keep the activity controller in a static field there. The @After
 * method hands teardown to that class for this reason. Catalogue objects are found by their
 * catalogue ids through the ScopingManager singleton, not by Android view ids. Before each test
 * the local TestServer is started and French language and country are stored.
 */
package obrano.maisonsdumonde.catalog;

import static obrano.maisonsdumonde.catalog.CatalogTest.catalog;
import static obrano.maisonsdumonde.catalog.CatalogTest.openAutumn;
import static obrano.maisonsdumonde.catalog.CatalogTest.settle;
import static obrano.maisonsdumonde.catalog.CatalogTest.tap;
import static obrano.maisonsdumonde.catalog.CatalogTest.tapAt;
import static obrano.maisonsdumonde.catalog.CatalogTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;

import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.Txt;
import obrano.maisonsdumonde.utils.EditTextBackEvent;
import obrano.maisonsdumonde.catalogues.CatalogImageHelp;
import obrano.maisonsdumonde.catalogues.CatalogueMenusTest;
import obrano.maisonsdumonde.catalogues.TousNosMeubles;
import obrano.maisonsdumonde.catalogues.SelectionCategorie;
import obrano.maisonsdumonde.start.HomeView;
import obrano.maisonsdumonde.tendances.Tendances;

/** The catalogue's grid, 3D list, favourites, search, summary, share, home, help and trends */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CatalogModesTest {

	@After
	public void close() {
		// A fresh instance is enough because the controller it destroys is static in CatalogTest;
		// the instance exists only because close() is an instance method.
		new CatalogTest().close();
	}

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// commit() writes synchronously, so the stored language and country are in place before
		// any activity built later in the test reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").putString("country", "FR").commit();
	}

	static View object(String id) {
		// The cast fails if the id names a non-view object. Callers such as the wait on
		// "searchScroll" also allow for a null result before the object exists.
		return (View) ScopingManager.getInstance().getObjectById(id);
	}

	/** the child of the catalogue that shows the given page in a grid or list */
	static View pageView(int index) {
		// Children sit in page order, so pageView(9) is the tenth page's thumbnail.
		return catalog().getChildAt(index);
	}

	@Test
	public void theGridSwipesBetweenItsPagesAndATappedThumbnailOpensItsPage() throws Exception {
		activity = openAutumn().get();
		tap("btnDiapo");
		assertTrue(catalog().getIsInDiapoMode());
		// The autumn catalogue's grid spans two pagers and opens on the first. A 200 px
		// right-to-left fling moves to the second.
		assertEquals(2, catalog().getPagers().size());
		assertEquals(0, catalog().getCurrentPager());
		View pager = catalog().getPagers().get(0);
		CatalogTest.fling(pager, 200);
		assertEquals(1, catalog().getCurrentPager());
		pager = catalog().getPagers().get(1);
		View tenth = pageView(9);
		// The thumbnail's centre, taken from its bounds, is tapped through the pager. This leaves
		// grid mode and opens that page, and 9 is the zero-based index of page 10.
		tapAt(pager, (tenth.getLeft() + tenth.getRight()) / 2f, (tenth.getTop() + tenth.getBottom()) / 2f);
		assertTrue(!catalog().getIsInDiapoMode());
		assertEquals(9, catalog().getCurrentPage());

		tap("btnDiapo");
		assertTrue(catalog().getIsInDiapoMode());
		// In grid mode, back only leaves the grid. The activity must stay open.
		activity.onBackPressed();
		settle();
		assertTrue(!catalog().getIsInDiapoMode());
		assertTrue(!activity.isFinishing());
	}

	/**
	 * Shared by the tests and reassigned by each test that opens a catalogue.
	 */
	static CatalogActivity activity;

	@Test
	public void the3DListDragsFlingsAndATappedThumbnailLeaves3DAtThatPage() throws Exception {
		activity = openAutumn().get();
		tap("btn3D");
		assertTrue(catalog().getIsIn3DMode());
		ViewGroup list = (ViewGroup) object("diapoScroll");
		View first = list.getChildAt(0);
		int top = first.getTop();
		// Dragging up by 120 px moves the first child above its starting top. Dragging down by 400
		// px, more than that, brings it back exactly to its starting top, so the list stops at its
		// start.
		drag(list, -120);
		assertTrue(list.getChildAt(0).getTop() < top);
		drag(list, 400);
		assertEquals(top, list.getChildAt(0).getTop());
		View third = list.getChildAt(2);
		// The tap lands 5 px inside the left edge of the third child, at its vertical middle. That
		// leaves 3D mode at zero-based page 2.
		tapAt(list, third.getLeft() + 5, (third.getTop() + third.getBottom()) / 2f);
		settle();
		assertTrue(!catalog().getIsIn3DMode());
		assertEquals(2, catalog().getCurrentPage());
	}

	@Test
	public void the3DListOfACatalogueWithUnnumberedPagesDragsToo() throws Exception {
		TousNosMeubles menu = org.robolectric.Robolectric.buildActivity(TousNosMeubles.class).setup().get();
		activity = CatalogTest.open(CatalogueMenusTest.catalogueOpenedBy(menu, menu.findViewById(R.id.option1))).get();
		tap("btn3D");
		ViewGroup list = (ViewGroup) object("diapoScroll");
		// In this catalogue, child 8 of the 3D list is a TextView with empty text and child 9
		// reads "1". The drag is then checked on child 9.
		int pages = 8;
		assertEquals("", ((TextView) list.getChildAt(pages)).getText().toString());
		assertEquals("1", ((TextView) list.getChildAt(pages + 1)).getText().toString());
		int top = list.getChildAt(pages + 1).getTop();
		drag(list, -120);
		assertTrue(list.getChildAt(pages + 1).getTop() < top);
	}

	@Test
	public void favouritesAreMarkedListedAndOpened() throws Exception {
		activity = openAutumn().get();
		tap("btnFavorites");
		// With no favourites yet, the button shows an alert carrying the no_favorites message
		// instead of opening the list.
		AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_favorites), shadowOf(none).getMessage().toString());
		none.dismiss();

		// Two taps reach zero-based page 2, which is page 3, the page whose label appears in the
		// favourites grid further down.
		tap("btnNext");
		tap("btnNext");
		assertEquals(View.VISIBLE, object("favorite_off").getVisibility());
		tap("favorite_off");
		assertEquals(View.VISIBLE, object("favorite_on").getVisibility());
		assertEquals(View.GONE, object("favorite_off").getVisibility());
		// The favourite markers follow the current page, so on the unmarked page 1 the "off"
		// marker shows again.
		tap("btnPrev");
		assertEquals(View.VISIBLE, object("favorite_off").getVisibility());

		tap("btnFavorites");
		assertTrue(catalog().getIsInFavoritesList());
		// from the favourites grid to the pages grid: a flow that marks the maps its actions share
		tap("btnDiapo");
		assertTrue(catalog().getIsInDiapoMode());
		// DiapoPageAction.paramsObject is a static map. Entering the grid from the favourites list
		// leaves "fromFavoritesList" set to "true" in it.
		assertEquals("true", obrano.maisonsdumonde.catalog.actions.DiapoPageAction.paramsObject.get("fromFavoritesList"));
		tap("btnDiapo");
		// a later gesture starts afresh
		tap("btnDiapo");
		// A grid entered from the page view finds the key gone, so values do not carry over from
		// one gesture to the next.
		assertEquals(null, obrano.maisonsdumonde.catalog.actions.DiapoPageAction.paramsObject.get("fromFavoritesList"));
		tap("btnDiapo");
		tap("btnFavorites");
		assertTrue(catalog().getIsInFavoritesList());
		// the grid holds one thumbnail and its label
		ViewGroup grid = catalog().getPagers().get(0);
		// The single favourite gives two children: its thumbnail and a label with its page number.
		assertEquals(2, grid.getChildCount());
		assertEquals("3", ((TextView) grid.getChildAt(1)).getText().toString());
		View favourite = grid.getChildAt(0);
		tapAt(grid, (favourite.getLeft() + favourite.getRight()) / 2f, (favourite.getTop() + favourite.getBottom()) / 2f);
		assertTrue(!catalog().getIsInFavoritesList());
		assertEquals(2, catalog().getCurrentPage());
	}

	@Test
	public void aSearchListsItsHitsAndAHitOpensItsPage() throws Exception {
		activity = openAutumn().get();
		tap("btnSearch");
		assertTrue(catalog().getIsInSearch());
		EditTextBackEvent field = ((Txt) object("searchField")).getEditText();
		// Before anything is typed, the field holds the default prompt string.
		assertEquals(activity.getString(R.string.search_default_value), field.getText().toString());
		type("searchField", "Canapé");
		// Results come from the server asynchronously. The wait ends once the results list has
		// children, and settle() then lets their images load.
		TestServer.waitFor(() -> object("searchScroll") != null && ((ViewGroup) object("searchScroll")).getChildCount() > 0);
		settle();
		ViewGroup results = (ViewGroup) object("searchScroll");
		// "Canapé" gets two hits. The second is on page 5 and has a text, a page label and a
		// loaded image.
		assertEquals(2, results.getChildCount());
		ViewGroup second = (ViewGroup) results.getChildAt(1);
		assertTrue(((TextView) second.getChildAt(0)).getText().toString().contains("un canapé confortable"));
		assertEquals("Page 5", ((TextView) second.getChildAt(1)).getText().toString());
		assertTrue(((android.widget.ImageView) second.getChildAt(2)).getDrawable() != null);
		// The tap goes to the horizontal middle of the list, at the second row's vertical middle.
		// It leaves search on zero-based page 4.
		tapAt(results, results.getWidth() / 2f, (second.getTop() + second.getBottom()) / 2f);
		assertTrue(!catalog().getIsInSearch());
		assertEquals(4, catalog().getCurrentPage());

		tap("btnSearch");
		type("searchField", "zzz");
		// No hits show a visible search_no_result text somewhere in the window, not in the results
		// list.
		assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.search_no_result)));
		activity.onBackPressed();
		settle();
		assertTrue(!catalog().getIsInSearch());
	}

	static boolean hasText(View view, String text) {
		// The search is depth-first. A TextView counts only if its text matches exactly and it is
		// shown, so hidden copies of the message do not count.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void summaryFrom3DModeFlipsThePageBackAndPagesStillTurn() throws Exception {
		activity = openAutumn().get();
		tap("btn3D");
		tap("btnSummary");
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity started.
		Intent wheel = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectionCategorie.class.getName(), wheel.getComponent().getClassName());
		assertTrue(!catalog().getIsIn3DMode());
		// back from the wheel to the catalogue
		org.robolectric.Robolectric.buildActivity(SelectionCategorie.class, wheel).setup().get().onBackPressed();
		tap("btnNext");
		assertEquals(1, catalog().getCurrentPage());
	}

	@Test
	public void summaryShareHomeHelpAndTrendsOpenTheirScreens() throws Exception {
		activity = openAutumn().get();
		tap("btnSummary");
		Intent wheel = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectionCategorie.class.getName(), wheel.getComponent().getClassName());
		// The autumn catalogue belongs to group 1, the group its wheel is opened for.
		assertEquals(1, wheel.getIntExtra("grptag", 0));

		tap("btnShare");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Sharing goes through a chooser wrapping a mail intent that carries the subject string
		// and a .jpg stream.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.catalog_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));

		tap("btnHelp");
		assertEquals(CatalogImageHelp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap("btnTendances");
		assertEquals(Tendances.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap("btnHome");
		assertEquals(HomeView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** a slow vertical drag on the view, released without a fling */
	static void drag(View view, float distance) throws Exception {
		// Ten moves 100 ms apart each add a tenth of the distance, so -120 goes y-12, y-24 …
		// y-120. The release comes 500 ms after the last move at the same point, which leaves no
		// speed for a fling.
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, x, y + distance, 0));
		settle();
	}
}
