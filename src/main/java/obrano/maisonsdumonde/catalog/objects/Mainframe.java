/*
 * Builds the root container, whose internal id is "mainframe", by parsing the catalog's main XML
 * file with a namespace-aware SAX reader. The file sits in a subfolder named after catalogDesc
 * under the app's external files directory, and its name comes from the main_mobile_xml string
 * resource. An XmlHandler built from the context, catalogDesc and prodUrl receives every parse
 * event. Any I/O, parser-setup or XML error shows the no_server alert through
 * Appli.showAlertAndFinish and prints the stack trace. The context must be an Activity, because
 * the constructor casts it to one.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import obrano.maisonsdumonde.Appli;
import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.XmlHandler;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class Mainframe extends AbstractContainer {

	public Mainframe(Context context, String catalogDesc, String prodUrl) {
		super(context);
		setInternalId("mainframe");
		
		try {
			File folder=new File(context.getExternalFilesDir(null) + "/" + catalogDesc);
			// Creates the folder if it is missing; a missing XML file then surfaces as an
			// IOException from openStream, which the IOException catch handles.
			folder.mkdirs();
			// Throws ClassCastException if the context is not an Activity.
			File fileMainMobile=new File(folder, ((Activity)context).getResources().getString(R.string.main_mobile_xml));
			
		    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		    saxParserFactory.setNamespaceAware(true);
		    SAXParser saxParser = saxParserFactory.newSAXParser();
		    XMLReader xmlReader = saxParser.getXMLReader();
		    XmlHandler handler = new XmlHandler(context, catalogDesc, prodUrl);
		    xmlReader.setContentHandler(handler);
		    
			InputStream mainMobileStream = fileMainMobile.toURI().toURL().openStream();
			// The finally block closes the stream even when parsing throws, and the SAXException
			// still reaches the outer catch.
			try {
				xmlReader.parse(new InputSource(mainMobileStream));
			} finally {
				mainMobileStream.close();
			}
			

		} catch (IOException e) {
			// I/O and parser setup errors show the no-server alert and finish the screen.
			Appli.showAlertAndFinish( context.getString( R.string.no_server ), context );
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Appli.showAlertAndFinish( context.getString( R.string.no_server ), context );
			e.printStackTrace();
		} catch (SAXException e) {
			// A malformed file also shows the no-server alert and finishes the screen.
			Appli.showAlertAndFinish( context.getString( R.string.no_server ), context );
			e.printStackTrace();
		}
	}

	@Override
	public String getType() {
		return "MAINFRAME";
	}

}
