/*
 * Turns a catalog page's XML stream into a PageFromXml using Android's android.sax element tree.
 * Each path of interest gets listeners: the page root, its ref, hotspot and zone children, and
 * zones nested one level inside a zone. Elements on any other path are ignored. Start listeners
 * create a fresh object in a static field, text-end listeners fill it, and end listeners add it to
 * the page, so an object is complete only once its element closes. All parse state lives in static
 * fields shared by every call, and each parse overwrites it.
 */
package obrano.maisonsdumonde.catalog.hotspotsAndMaps;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PageHandler extends DefaultHandler {

	/**
	 * Static working objects that the listeners below read and replace while a parse runs.
	 */
	private static PageFromXml page = new PageFromXml();
	private static HotspotObject hotspot;
	private static MapObject map;
	private static RefObject ref = new RefObject();
	private static MapObject mapInMap;
	static Context context;
	
	/**
	 * Méthode qui permet de récupérer le flux XML associé à une page de catalogue
	 * 
	 * @param is
	 *            le flux XML
	 * @return un objet contenant les informations d'une page, ou null si l'analyse échoue
	 */
	public static PageFromXml parse(InputStream is, Context c) {

		// Creating fresh objects here means no hotspot or zone from an earlier call is left in
		// these fields when parsing starts.
		context=c;
		map = new MapObject(context);
		mapInMap = new MapObject(context);
		hotspot = new HotspotObject(context);
		
		RootElement feedPage = new RootElement("page");
		
		Element feedRef = feedPage.getChild("ref");
		Element feedRefId = feedRef.getChild("id");
		Element feedRefUrl = feedRef.getChild("url");
		Element feedRefInfosLib = feedRef.getChild("infos");
		Element feedRefInfosVideo = feedRefInfosLib.getChild("video");
		Element feedRefInfosLibLib = feedRefInfosLib.getChild("lib");
		
		Element feedHotspot = feedPage.getChild("hotspot");
		Element feedHotspotId = feedHotspot.getChild("id");
		Element feedHotspotSpot = feedHotspot.getChild("spot");
		Element feedHotspotRef = feedHotspot.getChild("ref");
		
		Element feedZone = feedPage.getChild("zone");
		Element feedZoneId = feedZone.getChild("id");
		Element feedZoneRec = feedZone.getChild("rec");
		Element feedZoneReference = feedZone.getChild("ref");
		
		Element feedZoneZone = feedZone.getChild("zone");
		Element feedZoneId2 = feedZoneZone.getChild("id");
		Element feedZoneRec2 = feedZoneZone.getChild("rec");
		Element feedZoneRef2 = feedZoneZone.getChild("ref");

		feedPage.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// A new page is created at each root start, so lists from an earlier call are not
				// reused. mapssize is null if the attribute is missing.
				page = new PageFromXml();
				page.setMapsSize(attributes.getValue("mapssize"));
			}
		});

		
		
		//Récuparétion ref
		feedRef.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				ref = new RefObject();
				ref.setType(attributes.getValue("type"));
			}
		});
		
		feedRefId.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				ref.setId(body);
			}
		});
		
		feedRefUrl.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				ref.setUrl(body);
			}
		});
		
		feedRefInfosLibLib.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				ref.setInfos(body);
			}
		});
		
		feedRefInfosVideo.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The limit of -1 keeps empty fields, and only the first field is stored: "a|b"
				// gives "a", and an empty body gives an empty string.
				String[] infosVideo = body.split("\\|", -1);
				ref.setVideo(infosVideo[0]);
			}
		});
		
		feedRef.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// The ref is added only at its end tag, after its id, url, infos and video have
				// been set.
				page.addToRefList(ref);
			}
		});
		

		//Récupération hotspot
		feedHotspot.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				hotspot = new HotspotObject(context);
			}
		});

		feedHotspotId.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				hotspot.setHotspotId(body);
			}
		});

		feedHotspotSpot.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				hotspot.setPos(attributes.getValue("pos"));
				hotspot.setIcon(attributes.getValue("icon"));
			}
		});

		feedHotspotRef.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// A hotspot's ref holds only its id, and its type stays unset here.
				RefObject refhotspot = new RefObject();
				refhotspot.setId(body);
				hotspot.addToRefHotspotList(refhotspot);
			}
		});

		feedHotspot.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				page.addToHotspotList(hotspot);
			}
		});


		//Récupération plan et zones de la carte
		
		feedZone.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The zone's attributes go to LibRec and LibId, while its id and rec child texts
				// go to mapId and rec later on.
				map = new MapObject(context);
				
				map.setLibRec(attributes.getValue("rec"));
				map.setLibId(attributes.getValue("id"));
			}
		});

		feedZoneZone.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// A nested zone gets its own object, so any id, rec and ref children of the outer
				// zone still go to map.
				mapInMap = new MapObject(context);
				
				mapInMap.setLibRec(attributes.getValue("rec"));
				mapInMap.setLibId(attributes.getValue("id"));
			}
		});
		
		feedZoneId.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				map.setMapId(body);
			}
		});
		
		feedZoneRec.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				map.setRec(body);
			}
		});
		
		feedZoneReference.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				RefObject refmap = new RefObject();
				refmap.setId(body);
				map.addToListRefMap(refmap);
			}
		});
		
		feedZoneId2.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mapInMap.setMapId(body);
			}
		});
		
		feedZoneRec2.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				mapInMap.setRec(body);
			}
		});
		
		feedZoneRef2.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				RefObject refmap =  new RefObject();
				refmap.setId(body);
				mapInMap.addToListRefMap(refmap);
			}
		});
		
		feedZone.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// The outer zone is added first, followed by each of its nested zones, which
				// flattens them into one list. For example, a zone with two inner zones adds three
				// entries in that order.
				page.addToMapList(map);
				if(map.getListZoneMap().size()!=0){
					for (MapObject mapInMap : map.getListZoneMap()) {
						page.addToMapList(mapInMap);
					}
				}
			}
		});
		
		feedZoneZone.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// This runs before the outer zone's end, so the nested list is complete by the
				// time the outer zone is added to the page.
				map.addToListZoneMap(mapInMap);
			}
		});

		try {
			// Parsing runs synchronously: the listeners above fire during this call, and page then
			// holds the result.
			Xml.parse(is, Xml.Encoding.UTF_8, feedPage.getContentHandler());
			return page;
		} catch (SAXException e) {

		} catch (IOException ioe) {

		} catch (Exception e) {

		}

		// This line is reached only when parsing threw, and the exception itself is discarded.
		return null;
	}
}
