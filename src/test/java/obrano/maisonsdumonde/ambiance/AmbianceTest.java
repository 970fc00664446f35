/*
 * Robolectric tests of the ambiance screens against the test server's content. They cover the wall
 * of tiles opened from the home screen, the swipe screen a tile opens, the product strip under
 * each ambiance and the product page. The helpers follow the user path home → wall → tile → swipe
 * screen, and waitFor runs the main looper until background downloads post their results. Some
 * tests replace AsyncTask's executor with a list, run the held tasks one at a time to set the
 * download order, and then put back the thread pool executor.
 */
package obrano.maisonsdumonde.ambiance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;
import obrano.maisonsdumonde.start.HomeView;
import obrano.maisonsdumonde.utils.ImageViewTouch;
import obrano.maisonsdumonde.utils.OpenWebpage;

/** The ambiance wall, the swipe view, the product strip and a product's page */
@RunWith(RobolectricTestRunner.class)
public class AmbianceTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").commit();
	}

	/** the wall as the home screen's ambiance entry opens it */
	private static MurAmbiances wall() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("first_time_push_alert", 2).commit();
		HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
		((LinearLayout) home.findViewById(R.id.homeview_linear)).getChildAt(1).performClick();
		// The home screen only records the intent it starts, so the wall is built from that intent
		// here.
		return wall(shadowOf(home).getNextStartedActivity());
	}

	private static MurAmbiances wall(Intent intent) throws Exception {
		final MurAmbiances wall = Robolectric.buildActivity(MurAmbiances.class, intent).setup().get();
		// Returns once the wall has its ambiances and its tile container, or once an alert shows,
		// so the error-path tests get a wall too.
		TestServer.waitFor(() -> wall.ambiances != null && wall.container != null || TestServer.alert() != null);
		return wall;
	}

	/** the swipe screen opened from the wall's tile */
	private static SwipeAmbiances open(int tile) throws Exception {
		return screen(tile).setup().get();
	}

	/** the swipe screen that the wall's tile starts, not yet created */
	private static ActivityController<SwipeAmbiances> screen(int tile) throws Exception {
		final MurAmbiances wall = wall();
		wall.container.getChildAt(tile).performClick();
		// Left uncreated so a test can put files in place or swap the executor before create().
		return Robolectric.buildActivity(SwipeAmbiances.class, TestServer.nextStartedActivity(wall));
	}

	/** runs the first held background task, then what it posts to the screen */
	private static void runNext(List<Runnable> held) throws Exception {
		// Runs the task on its own thread and joins it, so its background work has finished before
		// idle() delivers what it posted to the main thread.
		Thread task = new Thread(held.remove(0));
		task.start();
		task.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean shown(SwipeAmbiances swipe, int page) {
		// Swipe pages are FrameLayouts; the tests pair tile n with page n+1, e.g. open(3) with
		// page 4.
		FrameLayout frame = (FrameLayout) swipe.swipeView.getChildContainer().getChildAt(page);
		return frame.getChildCount() == 1 && frame.getChildAt(0) instanceof ImageViewTouch
				&& ((ImageView) frame.getChildAt(0)).getDrawable() != null;
	}

	private static List<String> strip(SwipeAmbiances swipe) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < swipe.container.getChildCount(); i++) {
			// Only RelativeLayout children are product entries; other children of the strip are
			// skipped.
			if (swipe.container.getChildAt(i) instanceof RelativeLayout) {
				RelativeLayout product = (RelativeLayout) swipe.container.getChildAt(i);
				texts.add(((TextView) product.findViewById(R.id.prod_title)).getText() + " "
						+ ((TextView) product.findViewById(R.id.prod_price)).getText());
			}
		}
		return texts;
	}

	@Test
	public void wallLaysOutOneTilePerAmbianceWithItsThumbnail() throws Exception {
		final MurAmbiances wall = wall();
		// Four ambiances give four tiles; the second tile's 310 dp margin and 300 dp width mean
		// 300 dp tiles with a 10 dp gap.
		assertEquals(4, wall.container.getChildCount());
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) wall.container.getChildAt(1).getLayoutParams();
		float density = wall.getResources().getDisplayMetrics().density;
		assertEquals((int) (310 * density), second.leftMargin);
		assertEquals((int) (300 * density), second.width);
		TestServer.waitFor(() -> ((ImageView) wall.container.getChildAt(2)).getDrawable() != null);
		// the fourth thumbnail is missing on the server: its tile stays a grey box
		assertTrue(new File(wall.getExternalFilesDir(null), "thumb3.jpg").isFile());
		assertTrue(!new File(wall.getExternalFilesDir(null), "thumb4.jpg").exists());
		// The tile without a thumbnail keeps its grey background.
		assertEquals(wall.getResources().getColor(R.color.gray), ((ColorDrawable) wall.container.getChildAt(3).getBackground()).getColor());
	}

	@Test
	public void theLastTileOpensItsAmbianceWithItsProducts() throws Exception {
		final SwipeAmbiances swipe = open(3);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(swipe);
		// The last tile, index 3, is stored as position 4.
		assertEquals(4, prefs.getInt("position", 0));
		TestServer.waitFor(() -> shown(swipe, 4) && strip(swipe).size() == 1);
		// The price is formatted with the default locale, so the expected text uses the same
		// decimal separator as the screen.
		assertEquals(Arrays.asList("Lampe à poser " + String.format("%.2f", 39.99f) + "€"), strip(swipe));
	}

	@Test
	public void aSwipeTurnsToTheNextAmbianceAndAProductOpensItsPage() throws Exception {
		final SwipeAmbiances swipe = open(1);
		TestServer.waitFor(() -> strip(swipe).size() == 1);
		TestServer.waitFor(() -> shown(swipe, 2));
		assertEquals(Arrays.asList("Fauteuil rotin " + String.format("%.2f", 249f) + "€"), strip(swipe));

		// drag from right to left across most of the page
		AmbSwipeView view = swipe.swipeView;
		long t = SystemClock.uptimeMillis();
		int width = view.getWidth();
		// The touch moves from 90% to 10% of the width in eight steps of 10%, a leftward drag that
		// turns from page 2 to page 3.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.1f), 100, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, width * 0.1f, 100, 0));
		assertEquals(3, SwipeAmbiances.ambiance_position);

		// the third ambiance: a product missing from the catalogue is left out, a price that is not a number shows 0
		TestServer.waitFor(() -> shown(swipe, 3) && strip(swipe).size() == 2);
		assertEquals(Arrays.asList("Coussin brodé " + String.format("%.2f", 0f) + "€",
				"Table basse en teck " + String.format("%.2f", 129.9f) + "€"), strip(swipe));

		// The second product's image opens its page, whose link adds section=ambiances to the
		// product URL on the test server.
		swipe.container.getChildAt(1).findViewById(R.id.prod_image).performClick();
		Intent page = shadowOf(swipe).getNextStartedActivity();
		assertEquals(OpenWebpage.class.getName(), page.getComponent().getClassName());
		assertEquals(TestServer.BASE + "products/fiche/1005.html?section=ambiances", page.getStringExtra("link_site"));
		OpenWebpage web = Robolectric.buildActivity(OpenWebpage.class, page).setup().get();
		// The shadow WebView records the URL passed to loadUrl.
		assertEquals(page.getStringExtra("link_site"), shadowOf((WebView) web.findViewById(R.id.map_webview)).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureLeftEmptyByAnEarlierVisitShowsOnceTheUserComesBack() throws Exception {
		// The controller is not created yet, so the Ambiances folder can be seeded first with the
		// first ambiance's XML and an empty, undecodable amb1.jpg.
		ActivityController<SwipeAmbiances> screen = screen(0);
		File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Ambiances");
		folder.mkdirs();
		Files.copy(new File("stubs/server/content/ambiances/amb1.xml").toPath(), new File(folder, "amb1.xml").toPath());
		new File(folder, "amb1.jpg").createNewFile();
		final List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are held instead of run, and the loop below runs them all to completion
		// before the page is checked.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// the download manager finds both files of the first ambiance and leaves it out
		final SwipeAmbiances swipe = screen.create().start().resume().get();
		// the picture does not decode, is dropped, and its page stays blank
		while (!held.isEmpty()) {
			runNext(held);
		}
		// The real pool is put back so the waitFor below sees downloads finish.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		assertTrue(!shown(swipe, 1) && !new File(folder, "amb1.jpg").exists());
		// home and back: the missing picture is fetched again and shown
		screen.pause().stop().restart().resume();
		// After restart and resume, the dropped picture is downloaded again and page 1 shows it.
		TestServer.waitFor(() -> shown(swipe, 1));
	}

	@Test
	public void productsThatArriveLateGoOnlyToTheirOwnPage() throws Exception {
		ActivityController<SwipeAmbiances> screen = screen(1);
		final SwipeAmbiances swipe = screen.setup().get();
		// Waits until the second ambiance is fully loaded and the download queue is idle, so held
		// tasks come only from the page changes below.
		TestServer.waitFor(() -> strip(swipe).size() == 1 && !swipe.downloadManager.isDownloading
				&& swipe.downloadManager.queue.getList().isEmpty());
		final List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// on to the third ambiance, whose products are slow to come, and back to the second
		swipe.swipeView.scrollToPage(3);
		runNext(held);
		runNext(held);
		// The third held task is taken as page 3's products and kept back until the user is on
		// page 2 again.
		Runnable thirdProducts = held.remove(0);
		swipe.swipeView.scrollToPage(2);
		while (!held.isEmpty()) {
			runNext(held);
		}
		held.add(thirdProducts);
		// The late product task runs last; the strip must still show only page 2's product.
		runNext(held);
		assertEquals(Arrays.asList("Fauteuil rotin " + String.format("%.2f", 249f) + "€"), strip(swipe));
		// the screen is closed while the third picture loads
		swipe.swipeView.scrollToPage(3);
		// The screen is destroyed while tasks are still held; the remaining tasks then run against
		// it, and the test passes if none of them throws.
		screen.pause().stop().destroy();
		while (!held.isEmpty()) {
			runNext(held);
		}
	}

	@Test
	public void aSingleTapTogglesTheActionBar() throws Exception {
		final SwipeAmbiances swipe = open(0);
		TestServer.waitFor(() -> shown(swipe, 1));
		View image = ((FrameLayout) swipe.swipeView.getChildContainer().getChildAt(1)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// Advances the looper 400 ms so a delayed single-tap confirmation can fire.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals(View.GONE, swipe.findViewById(R.id.actionbar).getVisibility());
	}

	@Test
	public void aWallThatCannotBeDownloadedSaysTheServerIsDown() throws Exception {
		// link_ambiances points at a path the server does not have, which must bring the no_server
		// alert.
		MurAmbiances wall = wall(new Intent().putExtra("link_ambiances", TestServer.BASE + "missing/"));
		assertEquals(wall.getString(R.string.no_server), shadowOf(TestServer.alert()).getMessage().toString());
	}

	@Test
	public void offlineWithNoWallSavedSaysThereIsNoConnection() throws Exception {
		// Both connection types are reported disconnected before the wall is opened.
		TestServer.offline();
		MurAmbiances wall = wall();
		assertEquals(wall.getString(R.string.no_connexion), shadowOf(TestServer.alert()).getMessage().toString());
	}

	@Test
	public void theDownloadQueueTakesTheOpenPageAndTheNextOneFirst() {
		List<AmbQueueItem> queue = new ArrayList<AmbQueueItem>();
		// Pairs of page and priority; the expected order 2, 3, 4, 1 puts higher priority first,
		// and Collections.sort is stable, so pages 2 and 3, both priority 2, keep their order.
		int[][] pagesAndPriorities = { { 1, 0 }, { 2, 2 }, { 3, 2 }, { 4, 1 } };
		for (int[] pair : pagesAndPriorities) {
			AmbQueueItem item = new AmbQueueItem();
			item.setPage(pair[0]);
			item.setPriority(pair[1]);
			queue.add(item);
		}
		Collections.sort(queue, new AmbPriorityComparator());
		int[] order = new int[4];
		for (int i = 0; i < 4; i++) {
			order[i] = queue.get(i).getPage();
		}
		assertTrue(Arrays.toString(order), Arrays.equals(new int[] { 2, 3, 4, 1 }, order));
	}
}
