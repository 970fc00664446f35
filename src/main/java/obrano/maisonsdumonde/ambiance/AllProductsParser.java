/*
 * Parses a UTF-8 XML feed of item elements into a list of Product objects using Android's SAX
 * element listeners. When the root items element starts, a new list is created. Each item start
 * creates a fresh Product, the text of its ref, name and prix children fills that Product, and the
 * item's end appends it to the list. The current Product and the list are fields shared by the
 * callbacks, so only one parse should run on an instance at a time.
 */
package obrano.maisonsdumonde.ambiance;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AllProductsParser extends DefaultHandler {

	private Product prod;
	private List<Product> list;

	public List<Product> parse(InputStream is) {

		RootElement feedPage = new RootElement("items");
		Element feedItem = feedPage.getChild("item");
		Element feedRef = feedItem.getChild("ref");
		Element feedName = feedItem.getChild("name");
		Element feedPrice = feedItem.getChild("prix");

		// The list is created on the root's start, so each parse returns a new list rather than
		// adding to the last one.
		feedPage.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				list = new Vector<Product>();
			}
		});
		feedItem.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				prod = new Product();
			}
		});
		feedRef.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				prod.setRef(body);
			}
		});
		feedName.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				prod.setTitle(body);
			}
		});
		feedPrice.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				prod.setPrice(body);
			}
		});
		feedItem.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				list.add(prod);
			}
		});

		// Any parse or read failure, including an AssertionError, returns null instead of a
		// partial list, and the finally block closes the stream in every case.
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, feedPage.getContentHandler());
		} catch (SAXException | IOException e) {
			return null;
		} catch (Exception | AssertionError e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return list;
	}
}
