/*
 * Turns the config XML stream into a Config object using Android's SAX element listeners. parse
 * first builds a tree of Element handlers for the expected paths under the config root and
 * attaches listeners that copy attributes into new model objects. Only then does it run Xml.parse,
 * which fires those listeners in document order. The listeners share the instance fields as a
 * cursor: the root start creates the Config that all later listeners write into, and each group,
 * task and second-load start creates the object that its end listener attaches. Any failure during
 * parsing yields null, and the input stream is closed in every case.
 */
package obrano.maisonsdumonde.config;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser extends DefaultHandler {

    /**
     * Objects under construction; each is replaced by its element's start listener and consumed by
     * an end listener, so it is only meaningful between a start and its matching end.
     */
    private ConfigTask task;
    private ConfigTaskgrp taskgrp;
    private Secondload secondload;
    private Config config;

    /**
     * country and language only select which langs and langsMaps attribute is read.
     */
    public Config parse(InputStream is, final String country, final String language)
    {
        RootElement feedconfig = new RootElement("config");
        Element sndloads=feedconfig.getChild("secondloads");
        Element sndload=sndloads.getChild("secondload");
        Element link=feedconfig.getChild("links").getChild("link");
        Element pagesearch=feedconfig.getChild("pageSearch");
        // Tasks are only recognised when nested as config/tasks/taskgrp/task; a task element
        // anywhere else fires no listener.
        Element feedtaskgrp = feedconfig.getChild("tasks").getChild("taskgrp");
        Element feedtask = feedtaskgrp.getChild("task");

        Element langsmaps=feedconfig.getChild("langsMaps");
        Element langs=feedconfig.getChild("langs");

        feedconfig.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                // A fresh Config is created at the root start, and every other listener writes
                // into it, so reusing this parser starts each parse from a new Config.
                config=new Config();
                config.setMinversion(attributes.getValue("minversionAndroid"));
                config.setXmlcachedelay(attributes.getValue("xmlcachedelay"));
                config.setXmlerasedate(attributes.getValue("xmlerasedate"));
                config.setCurrentVersion(attributes.getValue("currentVersionAndroid"));
                config.setLink_app_update(attributes.getValue("updateLinkAndroid"));

            }
        });

        sndloads.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                config.getSecondloads().setUrlbase(attributes.getValue("urlbase"));
                config.getSecondloads().setPath(attributes.getValue("path"));
            }
        });

        langs.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                // Builds the attribute key from the locale: language "FR" and country "be" read
                // "baseurlfrbe". A missing attribute stores null.
                config.setFrlink(attributes.getValue(("baseurl"+language.toLowerCase(Locale.US)+country.toLowerCase(Locale.US)).toLowerCase(Locale.US)));
            }
        });

        langsmaps.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                config.setFrmaplink(attributes.getValue(("baseurl"+language.toLowerCase(Locale.US)+country.toLowerCase(Locale.US)).toLowerCase(Locale.US)));
            }
        });

        sndload.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                secondload = new Secondload();
                secondload.setImg(attributes.getValue("img"));
                // A missing imgV or imgH is passed as "", which Secondload turns into img plus a
                // suffix; that relies on setImg having run on the line before.
                secondload.setImgV((attributes.getValue("imgV")!=null)?attributes.getValue("imgV"):"");
                secondload.setImgH((attributes.getValue("imgH")!=null)?attributes.getValue("imgH"):"");
                secondload.setStartDate(attributes.getValue("startDate"));
                secondload.setEndDate(attributes.getValue("endDate"));
                secondload.setDelay(attributes.getValue("delay"));
            }
        });

        sndload.setEndElementListener(new EndElementListener(){
            public void end() {
                // The finished second-load is attached only at its end tag, after all its
                // attributes are set.
                config.getSecondloads().getListSndLoad().add(secondload);
            }
        });

        pagesearch.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                // A missing pages attribute makes the split below throw, which ends the whole
                // parse with a null result.
                String pages=attributes.getValue("pages");
                PageSearchItem page=new PageSearchItem();
            	List<PageSearchItem> pageSearchList = new ArrayList<PageSearchItem>();
            	
            	
            	// Each entry: "task:startPagetoendPage|offset"
            	String[] splits=pages.split(";");
	            // Trace for the entry "12:3to7|-2": the task is "12", the part after '|' is "-2",
	            // giving offset -2, and "3to7" gives start page 3 and end page 7. An entry lacking
	            // ':', '|' or "to", or holding a non-number, throws and makes parse return null.
	            for(int i=0;i<splits.length;i++) {
	            	 page=new PageSearchItem();
	            	 page.setTask(splits[i].split("\\:")[0]);
	            	 // The minus sign is removed before parsing and applied again by negation, so
	            	 // "-2" gives -2.
	            	 if(splits[i].split("\\|")[1].startsWith("-")) {
	            		 page.setOffset(-Integer.parseInt(splits[i].split("\\|")[1].replace("-", "")));
	            	 } else {
	            		 page.setOffset(Integer.parseInt(splits[i].split("\\|")[1]));
	            	 }
	            	 String aux=splits[i].split("\\|")[0].split("\\:")[1];
	            	 page.setStartPage(Integer.parseInt(aux.split("to")[0]));
	            	 page.setEndPage(Integer.parseInt(aux.split("to")[1]));
	            	 pageSearchList.add(page);
            	}
            	// With several pageSearch elements, only the list from the last one survives.
            	config.setPageSearchList(pageSearchList);
            }
        });
        link.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {

                // Dispatch on the link's name, ignoring case: unknown names are skipped, a
                // repeated name overwrites the earlier value, and a link without a name attribute
                // throws and aborts the parse.
                if(attributes.getValue("name").equalsIgnoreCase("MapsAdressAndroidURL"))
                    config.setMapUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("AdressMapURL"))
                    config.setAdressMapUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("MapURL"))
                    config.setMapUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("ProductFicheURLAndroid"))
                    config.setProductFicheUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("ProductImageURLAndroid"))
                    config.setProductImageUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("PushAndroid"))
                    config.setPushUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("Advertising"))
                    config.setAdvertisingUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("SiteURL"))
                    config.setSiteUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("StoresPath"))
                    config.setStoresPath(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("ProductsURL"))
                    config.setProductsUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("TendanceURL"))
                    config.setTendanceURL(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("ProductURL"))
                    config.setProductURL(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("NotreCatalogueImages"))
                    config.setNotreCatalogueImages(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("IndexCatalogs"))
                    config.setIndexUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("BaseURL"))
                    config.setBaseUrl(attributes.getValue("url"));
                else if (attributes.getValue("name").equalsIgnoreCase("AdvertisingNotreCatalogue"))
                    config.setNotreCatalogueDiapo(attributes.getValue("url"));
            }
        });

        feedtaskgrp.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                taskgrp = new ConfigTaskgrp();
                taskgrp.setLib(attributes.getValue("lib"));
                // grptag is converted to int inside ConfigTaskgrp; a missing or non-numeric value
                // leaves a new group's tag at 0.
                taskgrp.setGrptag(attributes.getValue("grptag"));
            }
        });

        feedtaskgrp.setEndElementListener(new EndElementListener(){
            public void end() {
                // The group is added to Config only when it closes, after its tasks have been
                // added to it.
                config.addTaskGrp(taskgrp);
            }
        });

        feedtask.setStartElementListener(new StartElementListener(){
            public void start(Attributes attributes) {
                task=new ConfigTask();
                task.setTag(attributes.getValue("tag"));
                task.setDevice(attributes.getValue("device"));
                task.setNoexit(attributes.getValue("noexit"));
                task.setType(attributes.getValue("type"));
                task.setLib(attributes.getValue("lib"));
                task.setUrl(attributes.getValue("url"));
                // The page attribute replaces ConfigTask's default of "1"; when the attribute is
                // absent, it replaces it with null.
                task.setGotopage(attributes.getValue("page"));
                task.setImg(attributes.getValue("imageName"));
            }
        });

        // The task's text body becomes its description. Only here is the task linked to both the
        // current group and the flat list, so a task must sit inside a taskgrp that has already
        // started.
        feedtask.setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
                task.setDesc(body);
                taskgrp.addTask(task);
                config.addTask(task);
            }
        });

        try {
            // All listeners run synchronously inside this call.
            android.util.Xml.parse(is, Xml.Encoding.UTF_8, feedconfig.getContentHandler());
            // The return value is computed before the finally block closes the stream.
            return config;
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
            // Runtime errors thrown from the listeners, such as the page-search and link failures
            // above, are caught here and fall through to return null.
            e.printStackTrace();
        }catch(AssertionError e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing here means a caller cannot read the stream again after parse.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after any caught failure; callers must handle a null Config.
        return null;
    }

}
