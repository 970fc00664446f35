/*
 * Tests for the catalogue menu screens, the category wheel, the global word search, the
 * server-down alerts, contact and the trends list. Each test builds the screen with Robolectric,
 * clicks a view or dispatches touches, and checks the intent started or the result set.
 * catalogueOpenedBy() is also used by the catalogue tests to get an opening intent: it clicks the
 * view and takes the intent that LoadCatalogue then starts. Before each test the local TestServer
 * is started and French language and country are stored.
 */
package obrano.maisonsdumonde.catalogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;
import obrano.maisonsdumonde.catalog.CatalogActivity;
import obrano.maisonsdumonde.catalogues.searchall.SearchAll;
import obrano.maisonsdumonde.catalogues.searchall.SearchResultScreen;
import obrano.maisonsdumonde.config.ConfigTask;
import obrano.maisonsdumonde.tendances.Tendances;
import obrano.maisonsdumonde.utils.wheel.WheelView;

/** The catalogue menus, the category wheel, the global search, help, contact and trends */
@RunWith(RobolectricTestRunner.class)
public class CatalogueMenusTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").putString("country", "FR").commit();
	}

	/** the catalogue that LoadCatalogue opens after a tap on the view */
	public static Intent catalogueOpenedBy(final Activity screen, View view) throws Exception {
		// The click starts loading in the background, so the intent comes from
		// TestServer.nextStartedActivity rather than straight from the shadow.
		view.performClick();
		Intent started = TestServer.nextStartedActivity(screen);
		// A load that ends without opening CatalogActivity fails the caller here.
		assertEquals(CatalogActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void notreCatalogueOpensItsCoversAndItsTwoButtons() throws Exception {
		NotreCatalogue screen = Robolectric.buildActivity(NotreCatalogue.class).setup().get();
		LinearLayout covers = (LinearLayout) screen.findViewById(R.id.notrecatalogue_linear);
		// The served configuration offers one cover in this screen's row.
		assertEquals(1, covers.getChildCount());

		Intent autumn = catalogueOpenedBy(screen, covers.getChildAt(0));
		// The cover's intent carries the catalogue's data URL, tag 11, group 1 and the product
		// sheet URL.
		assertEquals(TestServer.BASE + "kta/cat11/", autumn.getStringExtra("ktaUrl"));
		assertEquals("11", autumn.getStringExtra("catalogtag"));
		assertEquals(1, autumn.getIntExtra("grptag", 0));
		assertEquals(TestServer.BASE + "shop/fiche/", autumn.getStringExtra("prodUrl"));

		assertEquals("12", catalogueOpenedBy(screen, screen.findViewById(R.id.notrecatalogue_tendances)).getStringExtra("catalogtag"));
		// The trends button also leaves the static BaseActivity.URL_TYPE set to "tendances".
		assertEquals("tendances", BaseActivity.URL_TYPE);
		assertEquals("13", catalogueOpenedBy(screen, screen.findViewById(R.id.notrecatalogue_reedite)).getStringExtra("catalogtag"));
	}

	@Test
	public void furnitureAndDecorationMenusOpenTheirCatalogueWheelSearchAndHelp() throws Exception {
		TousNosMeubles furniture = Robolectric.buildActivity(TousNosMeubles.class).setup().get();
		assertEquals("41", catalogueOpenedBy(furniture, furniture.findViewById(R.id.option1)).getStringExtra("catalogtag"));
		// option2 opens the category wheel for the furniture group, 2; option3 opens the global
		// search.
		furniture.findViewById(R.id.option2).performClick();
		Intent wheel = shadowOf(furniture).getNextStartedActivity();
		assertEquals(SelectionCategorie.class.getName(), wheel.getComponent().getClassName());
		assertEquals(2, wheel.getIntExtra("grptag", 0));
		furniture.findViewById(R.id.option3).performClick();
		assertEquals(SearchAll.class.getName(), shadowOf(furniture).getNextStartedActivity().getComponent().getClassName());
		furniture.findViewById(R.id.help).performClick();
		Intent help = shadowOf(furniture).getNextStartedActivity();
		assertEquals(CatalogImageHelp.class.getName(), help.getComponent().getClassName());

		ToutelaDeco decoration = Robolectric.buildActivity(ToutelaDeco.class).setup().get();
		assertEquals("42", catalogueOpenedBy(decoration, decoration.findViewById(R.id.option1)).getStringExtra("catalogtag"));
		decoration.findViewById(R.id.option2).performClick();
		// The decoration menu's wheel is for group 3.
		assertEquals(3, shadowOf(decoration).getNextStartedActivity().getIntExtra("grptag", 0));

		CatalogImageHelp helpScreen = Robolectric.buildActivity(CatalogImageHelp.class, help).setup().get();
		assertTrue(((ImageView) helpScreen.findViewById(R.id.zoomimagenew)).getDrawable() != null);
		// A tap on the help image closes the help screen.
		helpScreen.findViewById(R.id.zoomimagenew).performClick();
		assertTrue(helpScreen.isFinishing());
	}

	// real graphics: the dialog frame's padding, which the wheel's window must leave room for, comes from a nine-patch
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void theWheelTurnsThroughTheGroupAndItsCoverOpensTheCatalogue() throws Exception {
		Intent intent = new Intent().putExtra("grptag", 2);
		SelectionCategorie wheelScreen = Robolectric.buildActivity(SelectionCategorie.class, intent).setup().get();
		WheelView wheel = (WheelView) wheelScreen.findViewById(R.id.wheel);
		TextView pages = (TextView) wheelScreen.findViewById(R.id.text);
		assertEquals("Pages : 1-8", pages.getText().toString());
		// the pages line shows whole inside the window
		Rect shown = new Rect();
		// A visible rect as tall as the view shows that no part of the pages line is cut off.
		assertTrue(pages.getGlobalVisibleRect(shown));
		assertEquals(pages.getHeight(), shown.height());
		assertEquals(0, wheel.getCurrentItem());

		// drag the wheel up by two items: the second catalogue comes into the middle
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 100, 0));
		assertEquals(1, wheel.getCurrentItem());

		Intent opened = catalogueOpenedBy(wheelScreen, wheelScreen.findViewById(R.id.image_container));
		assertEquals("22", opened.getStringExtra("catalogtag"));
		assertEquals(2, opened.getIntExtra("grptag", 0));

		// A touch released at -10,-10, outside the window, closes the wheel screen.
		wheelScreen.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -10, -10, 0));
		assertTrue(wheelScreen.isFinishing());
	}

	@Test
	public void globalSearchFiltersWordsAndOpensTheChosenPage() throws Exception {
		final SearchAll search = Robolectric.buildActivity(SearchAll.class).setup().get();
		final ListView words = (ListView) search.findViewById(R.id.listsearch);
		// The list gets its adapter only once the word index has loaded.
		TestServer.waitFor(() -> words.getAdapter() != null);
		// "miroir" is on a page no pageSearch range covers
		assertEquals(4, words.getAdapter().getCount());

		EditText box = (EditText) search.findViewById(R.id.searchBox);
		box.setText("zzz");
		TextView noResult = (TextView) search.findViewById(R.id.tv_listHeader2);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(search.getString(R.string.searchNoResult), noResult.getText().toString());
		// "zzz" matches nothing and shows the no-result header, while "fau" leaves one word.
		box.setText("fau");
		assertEquals(1, words.getAdapter().getCount());

		shadowOf(words).performItemClick(0);
		Intent pagesIntent = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultScreen.class.getName(), pagesIntent.getComponent().getClassName());
		SearchResultScreen pages = Robolectric.buildActivity(SearchResultScreen.class, pagesIntent).setup().get();
		ListView list = (ListView) pages.findViewById(R.id.listResults);
		// The chosen word appears on two pages; the second row is page 5.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Page 5", ((TextView) row.findViewById(R.id.summary_page_number)).getText().toString());

		shadowOf(list).performItemClick(1);
		Intent result = shadowOf(pages).getResultIntent();
		// Choosing a row returns the page number and catalogue tag to the search screen as the
		// activity result.
		assertEquals(5, result.getIntExtra("nr_page", 0));
		assertEquals(41, result.getIntExtra("task_tag", 0));

		// Passing that result back to SearchAll opens catalogue 41 in group 4 at page 5.
		shadowOf(search).receiveResult(pagesIntent, Activity.RESULT_OK, result);
		Intent started = TestServer.nextStartedActivity(search);
		assertEquals("41", started.getStringExtra("catalogtag"));
		assertEquals(4, started.getIntExtra("grptag", 0));
		assertEquals(5, started.getIntExtra("startWithPage", 0));
	}

	@Test
	public void aCatalogueMissingOnTheServerOrAnIndexThatCannotBeHadSayTheServerIsDown() throws Exception {
		NotreCatalogue screen = Robolectric.buildActivity(NotreCatalogue.class).setup().get();
		ConfigTask missing = new ConfigTask();
		// A catalogue whose URL does not exist on the server, with tag 99, loaded for group 1.
		missing.setUrl("absent/");
		missing.setTag("99");
		new LoadCatalogue(screen, screen.config, 1, false, "FR", "FR").execute(missing);
		// The load ends in an alert with the no_server message.
		TestServer.waitFor(() -> TestServer.alert() != null);
		assertEquals(screen.getString(R.string.no_server), shadowOf(TestServer.alert()).getMessage().toString());

		// With the served configuration pointing at a path the server lacks, SearchAll must show
		// the no_server alert too. The wait therefore checks the message as well as the alert.
		TestServer.plantConfig(TestServer.BASE + "index/", TestServer.BASE + "absent/");
		final SearchAll search = Robolectric.buildActivity(SearchAll.class).setup().get();
		TestServer.waitFor(() -> TestServer.alert() != null
				&& search.getString(R.string.no_server).equals(String.valueOf(shadowOf(TestServer.alert()).getMessage())));
	}

	@Test
	public void contactClosesOnATapAndTrendsListTheServedTrends() throws Exception {
		CatalogContact contact = Robolectric.buildActivity(CatalogContact.class).setup().get();
		// A tap on the contact view closes the screen.
		contact.findViewById(R.id.catalog_contact).performClick();
		assertTrue(contact.isFinishing());

		final Tendances trends = Robolectric.buildActivity(Tendances.class).setup().get();
		final ListView list = (ListView) trends.findViewById(R.id.list_tendances);
		TestServer.waitFor(() -> list.getAdapter() != null);
		// The served trends give four rows, the first being "Campagne chic", under the trends
		// title.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Campagne chic", list.getAdapter().getItem(0));
		assertEquals(trends.getString(R.string.activity_tendances_title), ((TextView) trends.findViewById(R.id.title)).getText().toString());
	}
}
