/*
 * Reads only the language-specific base URL from the config XML and returns it, or null if parsing
 * fails. The key is "baseurl" plus lang and country, lowercased as a whole, so "fr" and "FR" read
 * "baseurlfrfr".
 */
package obrano.maisonsdumonde.config;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParserLinkOnly extends DefaultHandler {

    /**
     * Never reset between calls, so a reused instance parsing a document without a langs element
     * returns the value from its previous parse.
     */
    private String configLink;

    public String parse(InputStream is, final String country, final String lang)
    {
        RootElement feedconfig = new RootElement("config");
        Element langs=feedconfig.getChild("langs");

        langs.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                configLink=attributes.getValue(("baseurl"+lang+country).toLowerCase(Locale.US));
            }
        });

        try {
            android.util.Xml.parse(is, Xml.Encoding.UTF_8, feedconfig.getContentHandler());
            return configLink;
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }catch(AssertionError e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
