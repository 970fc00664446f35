/*
 * Checks ConfigParser on the shipped French config asset and on short inline XML strings. The
 * parse helper turns a string into UTF-8 bytes and passes "FR" for both trailing arguments, the
 * same call the asset test makes, so both tests read through one path.
 */
package obrano.maisonsdumonde.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

	private static Config parse(String xml) {
		return new ConfigParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "FR", "FR");
	}

	@Test
	public void shippedConfigHoldsWhatTheStartPathReads() throws Exception {
		Config config = new ConfigParser().parse(RuntimeEnvironment.getApplication().getAssets().open("Config-fr.xml"), "FR", "FR");

		assertNotNull(config);
		// Versions are compared as parsed floats with zero tolerance, so "1" or "1.0" in the asset
		// would both pass.
		assertEquals(1f, Float.parseFloat(config.getMinversion()), 0f);
		assertEquals(10f, Float.parseFloat(config.getCurrentVersion()), 0f);
		assertEquals("http://localhost:18080/push/android_pns.php", config.getPushUrl());
		assertEquals("http://localhost:18080/kta/", config.getFrlink());
		Secondload active = config.getSecondloads().getListSndLoad().get(1);
		assertEquals("promo", active.getImg());
		assertEquals("2", active.getDelay());
		assertEquals(5, config.getTaskList().get(4).getGrptag());
		assertEquals("defaulthome", config.getTaskList().get(4).getTask(0).getType());
		PageSearchItem range = config.getPageSearchList().get(1);
		assertEquals("41", range.getTask());
		assertEquals(28, range.getEndPage());
		assertEquals(-20, range.getOffset());
	}

	@Test
	public void malformedPageSearchFailsTheWholeParse() {
		// A dash between the page bounds makes parse return null for the whole config instead of
		// dropping one entry, while the same entry written with "to" parses.
		assertNull(parse("<config minversionAndroid='1' currentVersionAndroid='1'><pageSearch pages='11:1-20|0'/></config>"));
		assertNotNull(parse("<config minversionAndroid='1' currentVersionAndroid='1'><pageSearch pages='11:1to20|-3'/></config>"));
		// No version attributes are needed for this to parse; the "|-3" suffix reads back as
		// offset -3.
		assertEquals(-3, parse("<config><pageSearch pages='11:1to20|-3'/></config>").getPageSearchList().get(0).getOffset());
	}
}
