/*
 * Builds an Ambiances object from the wall XML with android.sax listeners. The root's attributes
 * give the size and background colour, and zonestyle gives the zone colours. Each ambiance element
 * fills a new Ambiance, which is appended to list_ambiance when the element closes. The closing
 * root tag then attaches that list to the result. parse returns null on any parse or I/O failure,
 * and it closes the stream in every case.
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

public class MurAmbiancesParser extends DefaultHandler{
		
	
	/**
	 * Created once per parser and never cleared, so a second parse on the same instance would add
	 * to the first list.
	 */
	private List<Ambiance> list_ambiance = new Vector<Ambiance>();
	private Ambiances ambiancess;
	/**
	 * The ambiance being built; the child listeners write into it, so they depend on being nested
	 * inside an ambiance element.
	 */
	private Ambiance ambiancee;

	public Ambiances parse(InputStream xmlResponse) {
		
		RootElement balises = new RootElement("ambiances");
		Element elem_zonestyle = balises.getChild("zonestyle");
		Element elem_ambiance = balises.getChild("ambiance");
			Element elem_image = elem_ambiance.getChild("image");
			Element elem_ambiance_maps = elem_ambiance.getChild("urlAmbianceMaps");
			Element elem_ambiance_image = elem_ambiance.getChild("urlAmbianceImage");
			
		
		
		// Missing attributes give null rather than an error.
		balises.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes atts) {
				ambiancess	= new Ambiances();
				ambiancess.setSize(atts.getValue("size"));
				ambiancess.setBgcolor(atts.getValue("bgcolor"));	
			}
		});
		
		elem_zonestyle.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes atts) {
				ambiancess.setZone_bgcolor(atts.getValue("bgcolor"));
				ambiancess.setZone_bgalpha(atts.getValue("bgalpha"));		
			}
		});
		
		
		elem_ambiance.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes atts) {
				
				ambiancee = new Ambiance();
				ambiancee.setId(atts.getValue("id"));
				
			}
		});
		
		elem_ambiance.setEndElementListener(new EndElementListener(){
			public void end() {
				// Added only at the end tag, after every child element has filled it.
				list_ambiance.add(ambiancee);
			}
		});
		
		elem_image.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes atts) {
				ambiancee.setImage_rec(atts.getValue("rec"));
				ambiancee.setUrl_image(atts.getValue("urlimage"));		
			}
		});
		
		// The text of urlAmbianceMaps, delivered when its end tag is reached.
		elem_ambiance_maps.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				ambiancee.setUrl_maps(body);		
			}
		});
		
		elem_ambiance_image.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes atts) {
				ambiancee.setType_image_ambiance(atts.getValue("type"));		
			}
		});
		
		elem_ambiance_image.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				ambiancee.setUrl_image_ambiance(body);		
			}
		});

		
		
		balises.setEndElementListener(new EndElementListener(){
			public void end() {
				ambiancess.setList_ambiances(list_ambiance);
			}
		});
		
		
		
		try {
			// Any failure, including an AssertionError, is printed and falls through to return
			// null.
			Xml.parse(xmlResponse, Xml.Encoding.UTF_8, balises.getContentHandler());
			return ambiancess;
		} 
		catch (SAXException e) {e.printStackTrace();} 
		catch (IOException e) {e.printStackTrace();} 
		catch (Exception e) {e.printStackTrace();} 
		catch (AssertionError e) {e.printStackTrace();} 
		finally {
			// Runs on success and on failure alike, so callers do not close the stream.
			try { xmlResponse.close(); } catch (IOException e) {e.printStackTrace();}
		}
		
		return null;
	}
}
