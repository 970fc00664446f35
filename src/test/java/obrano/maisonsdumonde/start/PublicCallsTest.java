/*
 * Calls public methods directly, as an outside caller would: the countries parser and its list
 * adapter, HomeView's config reload and broadcast receiver, and Appli's alert and analytics
 * lookups. Each test builds what it needs on its own, and none starts the TestServer.
 */
package obrano.maisonsdumonde.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.R;

/** The public calls that nothing in the app uses yet, run as a caller would */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Test
	public void countriesParseIntoListRows() {
		String xml = "<countries><country code='FR'>France</country><country code='FR'>Belgique</country></countries>";
		List<Country> countries = new CountriesParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, countries.size());
		assertEquals("Belgique", countries.get(1).getCountryName());

		CountryAdapter adapter = new CountryAdapter(RuntimeEnvironment.getApplication(), R.layout.clist_item, countries, "fr");
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// Both entries carry code FR; the adapter renders the first row as the bare name and the
		// second as "Belgique (FR)".
		assertEquals("France", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals("Belgique (FR)", ((TextView) adapter.getView(1, null, parent)).getText().toString());
		// An unclosed document makes parse return null rather than a partial list.
		assertNull(new CountriesParser().parse(new ByteArrayInputStream("<countries>".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void homeCallsTakeTheConfigLinkAndToastABroadcast() throws Exception {
		// create() only, with no start or resume, so the calls below run on a screen that was
		// never shown.
		HomeView home = Robolectric.buildActivity(HomeView.class).create().get();
		home.parseConfig();
		File config = new File(home.getExternalFilesDir(null), "config.xml");
		// The file holds only a langs element with baseurlfrfr; parseConfigLinkOnly reads it and
		// replaces the frlink of the config parseConfig loaded.
		java.nio.file.Files.write(config.toPath(), "<config><langs baseurlfrfr='http://localhost:18080/autre/'/></config>".getBytes(StandardCharsets.UTF_8));
		home.parseConfigLinkOnly();
		assertEquals("http://localhost:18080/autre/", home.config.getFrlink());

		// The static receiver is called directly with the screen as context and shows the message
		// extra as a toast.
		HomeView.mHandleMessageReceiver.onReceive(home, new Intent().putExtra("message", "Nouveautés"));
		assertEquals("Nouveautés", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alertThenHomeAndTheAnalyticsTable() {
		HomeView screen = Robolectric.buildActivity(HomeView.class).create().get();
		Appli.showAlertCreateBuilderAndGoToStartGallery("Catalogue indisponible", screen);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// AlertDialog buttons deliver their click through a main-looper message, so the looper is
		// idled before the started activity is read.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeView.class.getName(), home.getComponent().getClassName());
		// Only the CLEAR_TOP bit is compared, so other flags on the intent do not affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Index 1 maps to a label path under /android/; getValue(14) gives 14 as a Long, and index
		// 0 has an empty category and action.
		assertEquals("/android/Launch Module Catalog", Appli.getLabel(1));
		assertEquals(Long.valueOf(14), Appli.getValue(14));
		assertEquals("", Appli.getCategorie(0));
		assertEquals("", Appli.getAction(0));
	}
}
