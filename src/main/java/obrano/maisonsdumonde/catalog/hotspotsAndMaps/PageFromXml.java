/*
 * A plain holder for one parsed catalog page: the root element's mapssize attribute and the refs,
 * hotspots and map zones found in it, each kept in insertion order. PageHandler builds it through
 * the add methods, and the setters replace a whole list.
 */
package obrano.maisonsdumonde.catalog.hotspotsAndMaps;

import java.util.List;
import java.util.Vector;

public class PageFromXml {

	/**
	 * Stays null until the root element's start sets it, and stays null if that attribute is
	 * absent.
	 */
	String mapsSize=null;
	private List<HotspotObject> listHotspot = new Vector<HotspotObject>();
	private List<MapObject> listMaps = new Vector<MapObject>();
	private List<RefObject> listRef = new Vector<RefObject>();

	public String getMapsSize() {
		return mapsSize;
	}

	public void setMapsSize(String mapsSize) {
		this.mapsSize = mapsSize;
	}

	public List<MapObject> getListMaps() {
		return listMaps;
	}

	public void setListMaps(List<MapObject> listMaps) {
		this.listMaps = listMaps;
	}

	public List<HotspotObject> getListHotspot() {
		return listHotspot;
	}

	public void setListHotspot(List<HotspotObject> listHotspot) {
		this.listHotspot = listHotspot;
	}

	public List<RefObject> getListRef() {
		return listRef;
	}

	public void setListRef(List<RefObject> listRef) {
		this.listRef = listRef;
	}

	public void addToHotspotList(HotspotObject h){
		listHotspot.add(h);
	}

	public void addToMapList(MapObject h){
		listMaps.add(h);
	}
	
	public void addToRefList(RefObject h){
		listRef.add(h);
	}
}
