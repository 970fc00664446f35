/*
 * Walks the start sequence FirstLoad, SecondLoad, HomeView against the TestServer, then checks how
 * FirstLoad reacts to a changed config: raised minimum, newer version, offline, truncated saved
 * file, expired second-load picture and an aged cache. runFirstLoad, also used by HomeTest, opens
 * FirstLoad and polls until its progress bar reads 100 or is gone. Each step builds the next
 * screen from the intent the previous one started, so every screen sees the extras it would get on
 * a device.
 */
package obrano.maisonsdumonde.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;
import obrano.maisonsdumonde.config.ConfigTask;

/**
 * From the launcher to the home screen. Run alone, this test is the app's start command: it prints each
 * screen it reaches and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startServer() throws Exception {
		// plantConfig and offline() are only called after this, inside the test body.
		TestServer.start();
	}

	/** runs FirstLoad until its download task is over and it has moved on (or not) */
	static FirstLoad runFirstLoad() throws Exception {
		final FirstLoad firstLoad = Robolectric.buildActivity(FirstLoad.class).setup().get();
		// The bar vanishing means FirstLoad switched to its error screen, as the minimum-version
		// test shows, so either end stops the wait.
		TestServer.waitFor(() -> ((ProgressBar) firstLoad.findViewById(R.id.firstload_progress)) == null
				|| ((ProgressBar) firstLoad.findViewById(R.id.firstload_progress)).getProgress() == 100);
		return firstLoad;
	}

	@Test
	public void launcherReachesHomeWithTheServedMenuAndSlideshow() throws Exception {
		FirstLoad firstLoad = runFirstLoad();
		System.out.println("FirstLoad: \"" + ((TextView) firstLoad.findViewById(R.id.firstload_version)).getText()
				+ "\", progress 100%");
		Intent toSecondLoad = shadowOf(firstLoad).getNextStartedActivity();
		assertEquals(SecondLoad.class.getName(), toSecondLoad.getComponent().getClassName());
		// SecondLoad gets the served delay of 2 as an int extra, and its picture is already
		// written to secondloadP.jpg when FirstLoad finishes.
		assertEquals(2, toSecondLoad.getIntExtra("delay", 0));
		File picture = new File(firstLoad.getExternalFilesDir(null), "secondloadP.jpg");
		assertTrue(picture.length() > 0);
		assertTrue(firstLoad.isFinishing());

		SecondLoad secondLoad = Robolectric.buildActivity(SecondLoad.class, toSecondLoad).setup().get();
		System.out.println("SecondLoad: shows " + picture.getName() + " for 2 s");
		// Nothing starts until 2 s of main-looper time pass; idleFor advances the paused looper
		// clock, so the test never sleeps.
		assertNull(shadowOf(secondLoad).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toHome = shadowOf(secondLoad).getNextStartedActivity();
		assertEquals(HomeView.class.getName(), toHome.getComponent().getClassName());

		final HomeView home = Robolectric.buildActivity(HomeView.class, toHome).setup().get();
		LinearLayout menu = (LinearLayout) home.findViewById(R.id.homeview_linear);
		StringBuilder entries = new StringBuilder();
		// The menu descriptions are collected only for the printed line.
		for (ConfigTask task : home.current_list_menu_task) {
			entries.append(entries.length() == 0 ? "" : ", ").append(task.getDesc());
		}
		System.out.println("HomeView: menu of " + menu.getChildCount() + " modules: " + entries);
		assertEquals(8, menu.getChildCount());
		assertEquals("Notre catalogue", home.current_list_menu_task.get(0).getDesc());
		// The slideshow loads after the screen shows, so the wait checks list, view and drawable
		// in turn, any of which may still be null.
		TestServer.waitFor(() -> home.bkgImagesList != null && home.findViewById(R.id.homeview_bkg) != null
				&& ((android.widget.ImageView) home.findViewById(R.id.homeview_bkg)).getDrawable() != null);
		System.out.println("HomeView: slideshow of " + home.bkgImagesList.size() + " pictures, showing "
				+ home.bkgImagesList.get(0).getImage_name());
		assertEquals(3, home.bkgImagesList.size());
		// The latest dialog is the push question, since this first visit did not preset the opt-in
		// counter.
		assertNotNull(ShadowDialog.getLatestDialog());
		System.out.println("HomeView: asks \"" + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.push_question)).getText() + "\"");
	}

	@Test
	public void anAppBelowTheMinimumVersionStopsOnTheErrorScreen() throws Exception {
		// Raising the minimum to 11 leaves no progress bar and starts no next screen.
		TestServer.plantConfig("minversionAndroid=\"1\"", "minversionAndroid=\"11\"");
		FirstLoad firstLoad = runFirstLoad();
		assertNull(firstLoad.findViewById(R.id.firstload_progress));
		assertNull(shadowOf(firstLoad).getNextStartedActivity());
	}

	@Test
	public void anOutOfDateAppOffersTheUpdateOrGoesOn() throws Exception {
		TestServer.plantConfig("currentVersionAndroid=\"10\"", "currentVersionAndroid=\"11\"");
		FirstLoad firstLoad = runFirstLoad();
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		// The update dialog shows the text_minversion string, even though only the current version
		// changed.
		assertEquals(firstLoad.getString(R.string.text_minversion), shadowOf(update).getMessage().toString());

		// The neutral button opens the server's update page and keeps FirstLoad alive; the
		// negative button then goes on to SecondLoad.
		update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(firstLoad).getNextStartedActivity();
		assertEquals(TestServer.BASE + "update.html", store.getDataString());
		assertTrue(!firstLoad.isFinishing());

		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SecondLoad.class.getName(), shadowOf(firstLoad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineTheShippedConfigLeadsHome() throws Exception {
		TestServer.offline();
		FirstLoad firstLoad = runFirstLoad();
		// Offline no config.xml is written, yet the shipped config still leads through SecondLoad
		// to HomeView.
		assertTrue(!new File(firstLoad.getExternalFilesDir(null), "config.xml").exists());
		Intent toSecondLoad = shadowOf(firstLoad).getNextStartedActivity();
		SecondLoad secondLoad = Robolectric.buildActivity(SecondLoad.class, toSecondLoad).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(HomeView.class.getName(), shadowOf(secondLoad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSavedConfigCutShortFallsBackToTheShippedOne() throws Exception {
		// Removing the closing tag leaves a saved file that cannot be parsed; FirstLoad still ends
		// with a config and moves on.
		TestServer.plantConfig("</config>", "");
		FirstLoad firstLoad = runFirstLoad();
		assertNotNull(firstLoad.config);
		assertEquals(SecondLoad.class.getName(), shadowOf(firstLoad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anExpiredSecondLoadFetchesNoPictureAndStartsCountTowardTheRating() throws Exception {
		// With an end date in the past, no secondloadP.jpg is fetched on any of the four runs.
		TestServer.plantConfig("endDate=\"2099-12-31\"", "endDate=\"2001-01-01\"");
		android.content.SharedPreferences prefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Expected rating counts after each run: 1, then 2, then -1 from the third run on;
		// HomeTest shows the rating dialog when the count is 2 at start.
		int[] counts = { 1, 2, -1, -1 };
		for (int count : counts) {
			FirstLoad firstLoad = runFirstLoad();
			assertEquals(count, prefs.getInt("count_startappli_for_rating", 0));
			assertTrue(!new File(firstLoad.getExternalFilesDir(null), "secondloadP.jpg").exists());
		}
	}

	@Test
	public void aConfigOlderThanItsCacheDelayIsFetchedAgain() throws Exception {
		TestServer.plantConfig("minversionAndroid=\"1\"", "minversionAndroid=\"11\"");
		File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "config.xml");
		// 3601 s is one second over an hour; the minimum read back as 1 instead of the planted 11
		// shows FirstLoad fetched the served config rather than reuse the aged file.
		config.setLastModified(System.currentTimeMillis() - 3601 * 1000L);
		FirstLoad firstLoad = runFirstLoad();
		assertEquals("1", firstLoad.config.getMinversion());
		assertEquals(SecondLoad.class.getName(), shadowOf(firstLoad).getNextStartedActivity().getComponent().getClassName());
	}
}
