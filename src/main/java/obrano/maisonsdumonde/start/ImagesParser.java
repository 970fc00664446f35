/*
 * Reads the slideshow list with Android's SAX helper. Each image element directly under images
 * becomes an ImageItem holding its name and action attributes, in document order.
 */
package obrano.maisonsdumonde.start;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of the slideshow XML:
 * &lt;images&gt;&lt;image name="slide1" action="http://..."/&gt;...&lt;/images&gt;
 */
public class ImagesParser {

	// names of the XML tags
	private static final String IMAGES = "images";
	private static final String IMAGE = "image";

	/**
	 * Replaced at each parse call, so a returned list is not changed by a later call; the listener
	 * adds to this field, so one instance serves one parse at a time.
	 */
	private List<ImageItem> images;

	public List<ImageItem> parse(InputStream is) throws SAXException, IOException {
		RootElement root = new RootElement(IMAGES);
		Element imageElement = root.getChild(IMAGE);

		images = new ArrayList<ImageItem>();
		imageElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				ImageItem item = new ImageItem();
				// A missing attribute gives null from getValue.
				item.setImage_name(attributes.getValue("name"));
				item.setImage_action(attributes.getValue("action"));
				images.add(item);
			}
		});

		try {
			Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
		} finally {
			// The stream is closed even when parsing throws, and the exception still reaches the
			// caller.
			is.close();
		}
		return images;
	}
}
