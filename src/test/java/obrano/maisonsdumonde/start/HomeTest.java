/*
 * Drives HomeView against the local TestServer: the module strip, the background slideshow, push
 * opt-in and push messages, the rating prompt and the language check that sends the user back to
 * FirstLoad. setUp starts the server and stores FR language, FR country and the server's push URL
 * in shared preferences before any screen opens. Most tests open the screen through home(), which
 * presets the push opt-in counter, and tap(), which clicks a view and returns the activity that
 * click started.
 */
package obrano.maisonsdumonde.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gcm.GCMRegistrar;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.TestServer;
import obrano.maisonsdumonde.ambiance.MurAmbiances;
import obrano.maisonsdumonde.catalogues.CatalogueMenusTest;
import obrano.maisonsdumonde.catalogues.NotreCatalogue;
import obrano.maisonsdumonde.catalogues.TousNosMeubles;
import obrano.maisonsdumonde.catalogues.ToutelaDeco;
import obrano.maisonsdumonde.push.GCMIntentService;
import obrano.maisonsdumonde.storelocator.StoreMapActivity;

/** The home screen, its opt-in and rating dialogs, push and the language guard */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Application context whose default preferences the tests read after each action, for
	 * status_push and the rating count.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The lang value has to be FR: the last test shows that any other value makes HomeView
		// start FirstLoad and finish.
		app.getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").putString("country", "FR").commit();
		// Pointing PUSH_URL at the TestServer lets the opt-in test watch the registration id
		// appear in, then leave, the push server's list.
		app.getSharedPreferences("PUSH_PREFERENCES", 0).edit().putString("PUSH_URL", TestServer.BASE + "push/android_pns.php").commit();
	}

	private HomeView home() {
		// 2 is the value the first open leaves behind, as the opt-in test checks, so a screen from
		// home() starts as on a later visit; opening with 1 instead shows the opt-in dialog again.
		prefs.edit().putInt("first_time_push_alert", 2).commit();
		return Robolectric.buildActivity(HomeView.class).setup().get();
	}

	private static Intent tap(Activity activity, View view) {
		// Returns null when the click started no activity, which the slideshow test relies on for
		// a slide without a link.
		view.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void moduleStripOpensEachModuleByItsType() throws Exception {
		HomeView home = home();
		LinearLayout menu = (LinearLayout) home.findViewById(R.id.homeview_linear);

		// Each child of the strip is tapped in turn and identified by the component its intent
		// starts; the ambiances entry also carries its server link as the link_ambiances extra.
		assertEquals(NotreCatalogue.class.getName(), tap(home, menu.getChildAt(0)).getComponent().getClassName());
		Intent ambiances = tap(home, menu.getChildAt(1));
		assertEquals(MurAmbiances.class.getName(), ambiances.getComponent().getClassName());
		assertEquals(TestServer.BASE + "ambiances/", ambiances.getStringExtra("link_ambiances"));
		assertEquals(TousNosMeubles.class.getName(), tap(home, menu.getChildAt(2)).getComponent().getClassName());
		assertEquals(ToutelaDeco.class.getName(), tap(home, menu.getChildAt(3)).getComponent().getClassName());
		assertEquals(StoreMapActivity.class.getName(), tap(home, menu.getChildAt(4)).getComponent().getClassName());

		// This entry starts no activity: it opens a dialog whose WebView loads a bundled HTML
		// asset.
		menu.getChildAt(5).performClick();
		WebView facebook = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.map_webview);
		assertEquals("file:///android_asset/facebook.html", shadowOf(facebook).getLastLoadedUrl());

		Intent blog = tap(home, menu.getChildAt(6));
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		// The blog opens in an outside viewer, with from=app&section=blog appended to the served
		// blog page.
		assertEquals(TestServer.BASE + "blog/index.html?from=app&section=blog", blog.getDataString());

		// The last entry opens a catalogue through the helper shared with CatalogueMenusTest, with
		// catalogtag "80" and grptag 5 as extras.
		Intent engagements = CatalogueMenusTest.catalogueOpenedBy(home, menu.getChildAt(7));
		assertEquals("80", engagements.getStringExtra("catalogtag"));
		assertEquals(5, engagements.getIntExtra("grptag", 0));
	}

	@Test
	public void slideshowShowsTheServedPicturesAndATapOpensTheShownLink() throws Exception {
		// the first load puts the slideshow XML in the cache
		FirstLoad firstLoad = StartTest.runFirstLoad();
		// Drains the activities FirstLoad started without running them; only the slideshow XML it
		// cached is needed here.
		while (shadowOf(firstLoad).getNextStartedActivity() != null) {
		}
		final HomeView home = home();
		final ImageView background = (ImageView) home.findViewById(R.id.homeview_bkg);
		// Pictures load in the background, so the test polls until the ImageView holds a drawable
		// before reading the list.
		TestServer.waitFor(() -> background.getDrawable() != null);
		assertEquals("salon", home.bkgImagesList.get(0).getImage_name());

		Intent link = tap(home, background);
		assertEquals(TestServer.BASE + "promo/salon.html", link.getDataString());

		// the next picture comes 5 s later
		Thread.sleep(5200);
		// With 3 pictures the index reads 2 while the second slide shows and 0 while the third
		// shows, one ahead of the picture on screen.
		TestServer.waitFor(() -> home.index == 2);
		assertNull("the second slide has no link", tap(home, background));

		// after the last picture the count wraps to the first, and a tap opens the last picture's link
		Thread.sleep(5000);
		TestServer.waitFor(() -> home.index == 0);
		assertEquals(TestServer.BASE + "promo/jardin.html", tap(home, background).getDataString());
	}

	@Test
	public void pushOptInRegistersWithGcmAndThePushServer() throws Exception {
		// Built without home(), so the opt-in counter is unset and the dialog appears; opening the
		// screen leaves the counter at 2.
		final HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
		Dialog optIn = ShadowDialog.getLatestDialog();
		assertEquals(2, prefs.getInt("first_time_push_alert", 1));

		optIn.findViewById(R.id.push_btn1).performClick();
		// A one-slot array lets the polling lambda keep the service intent it pulls, since a
		// lambda cannot assign a local variable.
		final Intent[] started = new Intent[1];
		TestServer.waitFor(() -> (started[0] = shadowOf(home.getApplication()).getNextStartedService()) != null);
		Intent registration = started[0];
		// The registration intent must carry the same id GCMRegistrar now reports for the app.
		final String regId = GCMRegistrar.getRegistrationId(app);
		assertEquals(regId, registration.getStringExtra("registration_id"));

		// GCM hands the registration to the app's service, which tells the push server
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		// Running the service with that intent makes it send the id to the push server; the test
		// polls the server's list until the id shows, after which status_push must be 1.
		TestServer.waitFor(() -> TestServer.get("push/android_pns.php?task=list").contains(regId));
		assertEquals(1, prefs.getInt("status_push", 0));

		// no at the next first visit unregisters
		prefs.edit().putInt("first_time_push_alert", 1).commit();
		// With the counter back at 1 this new screen shows the opt-in dialog again.
		Robolectric.buildActivity(HomeView.class).setup();
		// The second button is the refusal: it sets status_push to 0, clears the GCM id and starts
		// an unregistration service intent, which is run below so the server drops the id.
		ShadowDialog.getLatestDialog().findViewById(R.id.push_btn2).performClick();
		TestServer.waitFor(() -> prefs.getInt("status_push", 1) == 0);
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		// The intent is taken from the app-wide started-service queue, so reading it through the
		// first screen's application still finds the one the new screen queued.
		Intent unregistration = shadowOf(home.getApplication()).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, unregistration).create().startCommand(0, 1);
		TestServer.waitFor(() -> !TestServer.get("push/android_pns.php?task=list").contains(regId));
	}

	@Test
	public void pushMessageNotifiesAndItsTapShowsTheMessageOnHome() throws Exception {
		// A RECEIVE intent with a message extra stands in the place of a GCM delivery.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Soldes ce week-end");
		Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestServer.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The notification's PendingIntent wraps an intent for HomeView, reused below as the
		// user's tap.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeView.class.getName(), tap.getComponent().getClassName());

		// home already open: the notification brings it back with the message
		prefs.edit().putInt("first_time_push_alert", 2).commit();
		ActivityController<HomeView> open = Robolectric.buildActivity(HomeView.class).setup();
		// pause, newIntent, resume is what a notification tap does to a screen already running;
		// the message then fills the opt-in dialog's question text and its first button is hidden.
		open.pause().newIntent(tap).resume();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("Soldes ce week-end", ((TextView) shown.findViewById(R.id.push_question)).getText().toString());
		assertEquals(View.GONE, shown.findViewById(R.id.push_btn1).getVisibility());

		// home not open: it starts with the message
		Robolectric.buildActivity(HomeView.class, tap).setup();
		// Given as the launch intent, the same tap shows the message when HomeView starts fresh.
		assertEquals("Soldes ce week-end",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.push_question)).getText().toString());
	}

	@Test
	public void ratingIsAskedAtTheThirdStartAndEitherAnswerEndsIt() throws Exception {
		prefs.edit().putInt("count_startappli_for_rating", 1).commit();
		home();
		// With a count of 1 no dialog holding rate_question appears; the latest dialog may be
		// missing or a different one.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rate_question) != null);

		prefs.edit().putInt("count_startappli_for_rating", 2).commit();
		HomeView home = home();
		// With 2 the rating dialog appears; button2 opens the app's store page and button1
		// declines, and each sets the count to -1.
		Dialog rate = ShadowDialog.getLatestDialog();
		assertNotNull(rate.findViewById(R.id.rate_question));
		rate.findViewById(R.id.button2).performClick();
		assertEquals("market://details?id=obrano.maisonsdumonde", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals(-1, prefs.getInt("count_startappli_for_rating", 0));

		prefs.edit().putInt("count_startappli_for_rating", 2).commit();
		home();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(-1, prefs.getInt("count_startappli_for_rating", 0));
	}

	@Test
	public void aLanguageOtherThanFrenchSendsTheUserBackToTheStart() {
		app.getSharedPreferences("Localisation", 0).edit().putString("lang", "EN").commit();
		HomeView home = home();
		assertEquals(FirstLoad.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// After starting FirstLoad the screen finishes itself.
		assertTrue(home.isFinishing());
	}
}
