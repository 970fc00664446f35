/*
 * Turns an XML document with a countries root and country children into a list of Country objects,
 * using android.sax listeners. Each country element's "code" attribute becomes the country code
 * and its text becomes the name. The listeners share the country and countries fields, so one
 * instance should parse one stream at a time. On any parse or read failure, parse returns null
 * instead of a list.
 */
package obrano.maisonsdumonde.start;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CountriesParser {

	// names of the XML tags
	private static final String COUNTRY = "country";

	/**
	 * The country currently being built; the start listener creates it and the end listener
	 * completes it.
	 */
	private Country country;
	private List<Country> countries;

	public List<Country> parse(InputStream is) {
		RootElement feedcountries = new RootElement("countries");
		Element countryElement = feedcountries.getChild(COUNTRY);

		feedcountries.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A fresh list is created when the root element opens, so results from an earlier
				// parse are not carried over.
				countries = new ArrayList<Country>();
			}
		});
		countryElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				country = new Country();
				// If the element has no "code" attribute, the code is set to null.
				country.setCountryCode(attributes.getValue("code"));
			
			}
		});
		countryElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				country.setCountryName(body);
				// An entry is added only when its element closes, so a country element cut off
				// mid-stream is not added.
				countries.add(country);
			}
		});

		try {
			Xml.parse(is, Xml.Encoding.UTF_8, feedcountries.getContentHandler());
			return countries;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (AssertionError e) {
			e.printStackTrace();
		}

		// Callers must handle null, which covers every exception caught above.
		return null;
	}
}
