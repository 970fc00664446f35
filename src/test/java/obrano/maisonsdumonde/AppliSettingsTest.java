/*
 * Robolectric tests of the settings screen against the local test server. Turning push on
 * registers the device and the server then lists its ID; turning it off unregisters it and the ID
 * disappears. Clearing the cache deletes cached HTTP files and shows a toast, rating opens the
 * store page, and a touch outside the window finishes the screen. Each test builds a fresh
 * settings activity after storing the language and the push URL.
 */
package obrano.maisonsdumonde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gcm.GCMRegistrar;

import obrano.maisonsdumonde.push.GCMIntentService;

/** The settings window */
@RunWith(RobolectricTestRunner.class)
public class AppliSettingsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	private AppliSettings settings;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Both preferences are written before the activity is built, so they are in place whenever
		// the screen reads them.
		app.getSharedPreferences("Localisation", 0).edit().putString("lang", "FR").commit();
		app.getSharedPreferences("PUSH_PREFERENCES", 0).edit().putString("PUSH_URL", TestServer.BASE + "push/android_pns.php").commit();
		settings = Robolectric.buildActivity(AppliSettings.class).setup().get();
	}

	@Test
	public void pushSwitchRegistersAndUnregisters() throws Exception {
		CheckBox onOff = (CheckBox) settings.findViewById(R.id.on_off);
		assertFalse(onOff.isChecked());

		settings.findViewById(R.id.accept_push).performClick();
		final Intent[] started = new Intent[1];
		// Waits until the registration task has finished and a started service has been recorded;
		// the assignment inside the condition keeps that intent for the push service below.
		TestServer.waitFor(() -> settings.mGCMRegisterTask.getStatus() == android.os.AsyncTask.Status.FINISHED
				&& (started[0] = shadowOf(settings.getApplication()).getNextStartedService()) != null);
		Intent registration = started[0];
		final String regId = GCMRegistrar.getRegistrationId(app);
		// reopened, the settings show push on
		assertTrue(((CheckBox) Robolectric.buildActivity(AppliSettings.class).setup().get().findViewById(R.id.on_off)).isChecked());
		// Delivers the recorded registration intent to the push service by hand; after that the
		// server's list must contain the registration ID.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		TestServer.waitFor(() -> TestServer.get("push/android_pns.php?task=list").contains(regId));

		// Unchecking the switch unregisters; the test waits for the unregistered toast, then
		// expects status_push to be 0 and the ID gone from the server's list.
		onOff.setChecked(false);
		TestServer.waitFor(() -> app.getString(R.string.gcm_unregistered).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, prefs.getInt("status_push", 1));
		assertFalse(TestServer.get("push/android_pns.php?task=list").contains(regId));
	}

	@Test
	public void clearCacheEmptiesTheHttpCacheAndSaysSo() throws Exception {
		// A file at the path the cache builds for a URL, created so the clear button has something
		// to delete.
		File cached = new File(Appli.cache.createFilePath("http://localhost/x.xml"));
		assertTrue(cached.createNewFile());
		settings.findViewById(R.id.clear_cache).performClick();
		assertFalse(cached.exists());
		assertEquals(app.getString(R.string.clear_cache), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOpensTheStoreAndAnOutsideTouchCloses() {
		settings.findViewById(R.id.rate_appli).performClick();
		assertEquals("market://details?id=obrano.maisonsdumonde", shadowOf(settings).getNextStartedActivity().getDataString());
		assertEquals(app.getString(R.string.settings_activity_title), ((TextView) settings.findViewById(R.id.title)).getText().toString());

		long now = SystemClock.uptimeMillis();
		// An ACTION_UP at (−10, −10) falls outside the window, and the screen must react by
		// finishing.
		settings.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -10, -10, 0));
		assertTrue(settings.isFinishing());
	}
}
