/*
 * Exercises StoreMapActivity against the TestServer's store file: list rows and map markers,
 * filtering, sorting by name or distance, place search, the location button, the detail panel with
 * its map, directions and call actions, and the offline fallback. open() builds the screen and
 * waits until the list has an adapter or an alert shows. names() reads the list rows, marker()
 * finds a marker by title and typeEnter() sends the key pair the search field reacts to. The last
 * two tests hold AsyncTasks back and call the parser and sorters directly.
 */
package obrano.maisonsdumonde.storelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapTaps;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;

/** The store locator */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {

	/**
	 * The current screen and its store list, set by open() and reread after a recreate.
	 */
	private StoreMapActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").commit();
	}

	/**
	 * Kept so a test can recreate the activity, as a screen rotation would.
	 */
	private org.robolectric.android.controller.ActivityController<StoreMapActivity> controller;

	private void open() throws Exception {
		controller = Robolectric.buildActivity(StoreMapActivity.class).setup();
		screen = controller.get();
		list = (ListView) screen.findViewById(R.id.storeListView);
		// Either an adapter (stores read) or an alert (no connection) ends the wait, so the
		// offline test opens the screen the same way.
		TestServer.waitFor(() -> list.getAdapter() != null || TestServer.alert() != null);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows are Store objects while stores are listed and other objects, such as place
			// results, after a place search; both become strings for comparison.
			names.add(item instanceof Store ? ((Store) item).title2 : item.toString());
		}
		return names;
	}

	private GoogleMap map() {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.storeMap)).getMap();
	}

	private Marker marker(String title) {
		for (Marker marker : screen.markers) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		// Fails the test and names the missing title instead of returning null.
		throw new AssertionError("no marker " + title);
	}

	private void typeEnter() {
		// Both down and up are sent, as a real key press produces.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void theServedStoresFillTheListAndTheMap() throws Exception {
		open();
		// The served file has 6 stores, and each is both a list row and a marker.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(6, screen.markers.size());
		assertEquals("LYON BELLECOUR", marker("LYON BELLECOUR").getTitle());
		screen.findViewById(R.id.showStoreList).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.storeList).getVisibility());
	}

	@Test
	public void filterByNameThenSortByName() throws Exception {
		open();
		screen.findViewById(R.id.showStoreList).performClick();
		screen.findViewById(R.id.storeFindButton).performClick();
		((EditText) screen.findViewById(R.id.storeFilterText)).setText("lil");
		// The filter field filters as it is typed into, and "lil" matches LILLE CENTRE whatever
		// the case.
		assertEquals(Arrays.asList("LILLE CENTRE"), names());
		((EditText) screen.findViewById(R.id.storeFilterText)).setText("");
		// Clearing the text brings all 6 stores back.
		assertEquals(6, names().size());

		screen.findViewById(R.id.storeFindButton).performClick();
		screen.findViewById(R.id.storeSortButton).performClick();
		// The name sort ignores accents: ÉVREUX falls between BORDEAUX LAC and LILLE CENTRE, as if
		// spelled with E.
		assertEquals(Arrays.asList("BORDEAUX LAC", "ÉVREUX", "LILLE CENTRE", "LYON BELLECOUR", "MARSEILLE PRADO", "PARIS RIVOLI"), names());
	}

	@Test
	public void aSearchedPlaceListsPlacesAndOnePickedOrdersStoresByDistanceFromIt() throws Exception {
		open();
		screen.findViewById(R.id.storeFindButton).performClick();
		((EditText) screen.findViewById(R.id.storeFilterText)).setText("69001");
		// Enter runs a place search, and the list then holds place results instead of stores.
		typeEnter();
		assertEquals(Arrays.asList("Lyon, France"), names());

		// Picking Lyon sets the current city and reorders stores by distance from it, LYON
		// BELLECOUR first with a distance under 2 and MARSEILLE PRADO second.
		shadowOf(list).performItemClick(0);
		assertEquals("Lyon", ((TextView) screen.findViewById(R.id.storeCurrentCity)).getText().toString());
		assertEquals("LYON BELLECOUR", names().get(0));
		assertEquals("MARSEILLE PRADO", names().get(1));
		assertTrue(((Store) list.getAdapter().getItem(0)).distance < 2);

		((EditText) screen.findViewById(R.id.storeFilterText)).setText("Atlantide");
		typeEnter();
		// A place search with no result leaves the list empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void locateMeSortsByDistanceFromTheLocationFix() throws Exception {
		open();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location lille = new Location(LocationManager.NETWORK_PROVIDER);
		lille.setLatitude(50.63);
		lille.setLongitude(3.06);
		lille.setTime(System.currentTimeMillis());
		// The Lille fix is handed to the location manager and the looper idled, so listeners have
		// it before the button is tapped.
		shadowOf(locations).simulateLocation(lille);
		shadowOf(Looper.getMainLooper()).idle();

		screen.findViewById(R.id.storeLocationButton).performClick();
		assertEquals("Lille", ((TextView) screen.findViewById(R.id.storeCurrentCity)).getText().toString());
		// From the Lille fix the nearest three stores are LILLE CENTRE, PARIS RIVOLI, ÉVREUX.
		assertEquals(Arrays.asList("LILLE CENTRE", "PARIS RIVOLI", "ÉVREUX"), names().subList(0, 3));
	}

	@Test
	public void storeDetailsFromTheListAndAMarkerThenZoomDirectionsAndCall() throws Exception {
		open();
		screen.findViewById(R.id.showStoreList).performClick();
		screen.findViewById(R.id.storeSortButton).performClick();
		// Sorted by name, PARIS RIVOLI is the sixth and last row, position 5.
		shadowOf(list).performItemClick(5);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.storeDetail).getVisibility());
		assertEquals("PARIS RIVOLI", ((TextView) screen.findViewById(R.id.storeDetailName)).getText().toString());
		// The address lines are joined with a newline, and phone and hours get their French
		// labels.
		assertEquals("12 rue de Rivoli\n75004 PARIS", ((TextView) screen.findViewById(R.id.storeAddressFields)).getText().toString());
		assertEquals("Tél : 01 42 00 00 01", ((TextView) screen.findViewById(R.id.storeTelField)).getText().toString());
		assertEquals("Horaires : Lundi-Samedi 10h-20h", ((TextView) screen.findViewById(R.id.storeProField)).getText().toString());
		// no map service here: the static map shows the offline picture
		TestServer.waitFor(() -> screen.task2 == null);

		// The wait above for task2 to be null ensures the static map request has ended; the locate
		// button then centres the map on the store at zoom 16.1.
		screen.findViewById(R.id.storeLocateButton).performClick();
		assertEquals(48.8556, map().getCameraPosition().target.latitude, 1e-6);
		assertEquals(16.1f, map().getCameraPosition().zoom, 0f);
		screen.findViewById(R.id.storeDirectionsButton).performClick();
		// The directions link ends with the store's coordinates as daddr.
		assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().endsWith("&daddr=48.8556,2.358"));
		screen.findViewById(R.id.storeCallButton).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Spaces become %20 before comparing, so the check holds whether the tel Uri keeps its
		// spaces raw or encoded.
		assertEquals("tel:01%2042%2000%2000%2001", dial.getData().toString().replace(" ", "%20"));

		// Tapping a marker's info window opens the same detail panel for that store.
		MapTaps.tapInfoWindow(map(), marker("LYON BELLECOUR"));
		assertEquals("LYON BELLECOUR", ((TextView) screen.findViewById(R.id.storeDetailName)).getText().toString());
	}

	@Test
	public void helpFranceAndHomeButtonsAndAMapTapClosesThePanels() throws Exception {
		open();
		// Help shows an image that a tap on the map hides again, leaving it INVISIBLE rather than
		// GONE.
		screen.findViewById(R.id.storeHelpButton).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.storeHelpImage).getVisibility());
		MapTaps.tapMap(map());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.storeHelpImage).getVisibility());
		screen.findViewById(R.id.centerMap).performClick();
		// centerMap zooms out to 5.8.
		assertEquals(5.8f, map().getCameraPosition().zoom, 0f);
		screen.findViewById(R.id.goHome).performClick();
		assertEquals("obrano.maisonsdumonde.start.HomeView", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// the open list stays open when the screen turns
		screen.findViewById(R.id.showStoreList).performClick();
		// recreate rebuilds the activity, so screen must be read from the controller again.
		controller.recreate();
		screen = controller.get();
		// the stores load again, and 2 s later the list shows as it was
		TestServer.waitFor(() -> ((ListView) screen.findViewById(R.id.storeListView)).getAdapter() != null);
		// The list reopens only after 2 s of looper time following the reload.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.storeList).getVisibility());
	}

	@Test
	public void withoutConnectionOrStoresFileTheAlertSaysSoAndTheShippedStoresShow() throws Exception {
		TestServer.offline();
		open();
		// Offline the alert shows no_connexion and the 4 shipped stores are used instead of the 6
		// served ones.
		assertEquals(screen.getString(R.string.no_connexion),
				shadowOf(TestServer.alert()).getMessage().toString());
		assertEquals(4, screen.markers.size());
		screen.findViewById(R.id.storeSortButton).performClick();
		assertEquals(Arrays.asList("BORDEAUX LAC", "LYON BELLECOUR", "MARSEILLE PRADO", "PARIS RIVOLI"), names());
		screen.findViewById(R.id.storeFindButton).performClick();
		((EditText) screen.findViewById(R.id.storeFilterText)).setText("lyon");
		// Filtering with "lyon" matches LYON BELLECOUR, so the filter ignores case here too.
		assertEquals(Arrays.asList("LYON BELLECOUR"), names());
	}

	@Test
	public void aPlaceSearchClosedWithoutAPickLeavesStoreTapsOpeningTheStore() throws Exception {
		open();
		screen.findViewById(R.id.showStoreList).performClick();
		screen.findViewById(R.id.storeFindButton).performClick();
		((EditText) screen.findViewById(R.id.storeFilterText)).setText("Atlantide");
		typeEnter();
		// Tapping find again closes the search without picking a place; a row tap then opens a
		// store, not a place.
		screen.findViewById(R.id.storeFindButton).performClick();
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.storeDetail).getVisibility());
		// The detail panel shows whichever store is first in the list.
		assertEquals(names().get(0), ((TextView) screen.findViewById(R.id.storeDetailName)).getText().toString());
	}

	@Test
	public void sortLocateAndSearchTappedBeforeTheStoresAreReadLeaveTheListToFill() throws Exception {
		final List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are queued into held instead of run, so the taps below hit a screen whose
		// stores are not read yet.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		screen = Robolectric.buildActivity(StoreMapActivity.class).setup().get();
		screen.findViewById(R.id.storeSortButton).performClick();
		screen.findViewById(R.id.storeLocationButton).performClick();
		screen.findViewById(R.id.storeFindButton).performClick();
		screen.findViewById(R.id.storeFindButton).performClick();
		// Runs the first held task on its own thread; the list still fills with all 6 stores, so
		// the early taps did not stop it filling.
		new Thread(held.get(0)).start();
		list = (ListView) screen.findViewById(R.id.storeListView);
		TestServer.waitFor(() -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());
	}

	@Test
	public void sortersOrderByNameAndByDistance() {
		String xml = "<stores><store><title2>b</title2><gpslat>1,5</gpslat><gpslong>2</gpslong></store>"
				+ "<store><title2>Á</title2><gpslat>0</gpslat><gpslong>0</gpslong></store></stores>";
		List<Store> stores = StoreParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Coordinates use a comma as the decimal separator, and "1,5" parses to 1.5.
		assertEquals(1.5, stores.get(0).gpslat, 0);
		Collections.sort(stores, new StoreSorterByName());
		// Á sorts before b, which plain char order would not give, since Á has a higher code than
		// b.
		assertEquals("Á", stores.get(0).title2);
		stores.get(0).distance = 9;
		stores.get(1).distance = 3;
		Collections.sort(stores, new StoreSorterByDistance());
		// With distances 9 and 3 set, the distance sorter puts b, at 3, first.
		assertEquals("b", stores.get(0).title2);
		// An unclosed document makes parse return null.
		assertEquals(null, StoreParser.parse(new ByteArrayInputStream("<stores>".getBytes(StandardCharsets.UTF_8))));
	}
}
