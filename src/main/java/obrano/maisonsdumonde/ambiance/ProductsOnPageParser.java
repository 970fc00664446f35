/*
 * Reads the product references listed on a page: each ref element becomes a Product whose ref is
 * the text of its url child. parse returns the list, or null when parsing or reading fails; errors
 * are ignored silently and the stream is always closed.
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

public class ProductsOnPageParser extends DefaultHandler {
	
	private Product prod;
	private List<Product> list;


	public List<Product> parse(InputStream xmlResponse) {

		RootElement rootElement = new RootElement("page");

		Element feed_ref = rootElement.getChild("ref");
		Element feed_url_ref = feed_ref.getChild("url");
		
		
		rootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes atts) {
				// The list is created at the page start tag, so a page with no ref elements
				// returns an empty list rather than null.
				list = new Vector<Product>();
			}
		});
		

		feed_ref.setStartElementListener(new StartElementListener() {
			public void start(Attributes atts) {
				// A ref without a url child still yields a Product, one on which setRef is never
				// called.
				prod = new Product();
			}
		});

		feed_url_ref.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				prod.setRef(body);
			}
		});
		
		feed_ref.setEndElementListener(new EndElementListener() {
			public void end() {
				list.add(prod);
			}
		});

		try {
			Xml.parse(xmlResponse, Xml.Encoding.UTF_8, rootElement.getContentHandler());
			return list;
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} catch (AssertionError e) {

		} finally {
			try {
				xmlResponse.close();
			} catch (IOException e) {
			}
		}

		return null;
	}
}
