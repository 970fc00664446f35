/*
 * Builds Store objects from the stores XML with Android's SAX helper. A one-slot array holds the
 * store being filled: it is created when a store opens, filled with trimmed text as each child
 * element closes, and added to the list when the store closes. Coordinates accept a decimal comma.
 * Any parse or number error makes the whole call return null, and the stream is closed in every
 * case.
 */
package obrano.maisonsdumonde.storelocator;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parser of the stores XML:
 * &lt;stores&gt;&lt;store&gt;&lt;title2/&gt;&lt;address1/&gt;&lt;address2/&gt;&lt;tel/&gt;&lt;program/&gt;
 * &lt;gpslat/&gt;&lt;gpslong/&gt;&lt;/store&gt;...&lt;/stores&gt;
 */
public class StoreParser {

	/**
	 * The stores of the file, or null when it can't be read
	 */
	public static List<Store> parse(InputStream is) {
		final List<Store> stores = new ArrayList<Store>();
		// A one-element array, because the anonymous listeners can only capture final locals but
		// must be able to swap in the current store.
		final Store[] current = new Store[1];
		RootElement root = new RootElement("stores");
		Element store = root.getChild("store");
		store.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				current[0] = new Store();
			}
		});
		store.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Adding on close keeps document order; a store lacking a child keeps that field's
				// default, null for text or 0.0 for coordinates.
				stores.add(current[0]);
			}
		});
		store.getChild("title2").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].title2 = body.trim();
			}
		});
		store.getChild("address1").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].address1 = body.trim();
			}
		});
		store.getChild("address2").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].address2 = body.trim();
			}
		});
		store.getChild("tel").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].tel = body.trim();
			}
		});
		store.getChild("program").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].program = body.trim();
			}
		});
		store.getChild("gpslat").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// A malformed number throws NumberFormatException out of the listener, and the
				// catch below turns it into a null result.
				current[0].gpslat = coordinate(body);
			}
		});
		store.getChild("gpslong").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				current[0].gpslong = coordinate(body);
			}
		});
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			return stores;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				// Close errors are swallowed so they can't override the result already chosen.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	private static double coordinate(String text) {
		// Trimmed, with the comma mapped to a point: " 47,2184 " gives 47.2184.
		return Double.parseDouble(text.trim().replace(',', '.'));
	}
}
