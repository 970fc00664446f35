/*
 * A catalog view that carries one hotspot's data parsed from page XML: its id, placement
 * attributes, pixel position and size, and the references it links to. It also picks its own
 * background image when drawn. The parser fills it through the setters and addToRefHotspotList,
 * and onDraw reads only the first reference's type.
 */
package obrano.maisonsdumonde.catalog.hotspotsAndMaps;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;
import java.util.Vector;

import obrano.maisonsdumonde.R;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class HotspotObject extends AbstractContainer {

	/**
	 * Strings start empty, not null. pos and icon are replaced by the raw attribute values, which
	 * are null when the attribute is absent.
	 */
	private String hotspotId="",pos="",icon="";
	private int hotspotXPos=0,hotspotYPos=0,hotspotHeight=0,hotspotWidth=0;
	/**
	 * setListRefHotspot replaces this list with the caller's own list, and later calls to
	 * addToRefHotspotList then add to that list.
	 */
	private List<RefObject> listRefHotspot = new Vector<RefObject>();
	
	public HotspotObject(Context context) {
		super(context);
	}

	public String getHotspotId() {
		return hotspotId;
	}

	public void setHotspotId(String hotspotId) {
		this.hotspotId = hotspotId;
	}
	
	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public int getHotspotXPos() {
		return hotspotXPos;
	}

	public void setHotspotXPos(int hotspotXPos) {
		this.hotspotXPos = hotspotXPos;
	}

	public int getHotspotYPos() {
		return hotspotYPos;
	}

	public void setHotspotYPos(int hotspotYPos) {
		this.hotspotYPos = hotspotYPos;
	}

	public int getHotspotHeight() {
		return hotspotHeight;
	}

	public void setHotspotHeight(int hotspotHeight) {
		this.hotspotHeight = hotspotHeight;
	}

	public int getHotspotWidth() {
		return hotspotWidth;
	}

	public void setHotspotWidth(int hotspotWidth) {
		this.hotspotWidth = hotspotWidth;
	}

	public List<RefObject> getListRefHotspot() {
		return listRefHotspot;
	}

	public void setListRefHotspot(List<RefObject> listRefHotspot) {
		this.listRefHotspot = listRefHotspot;
	}
	
	public void addToRefHotspotList(RefObject ref){
		listRefHotspot.add(ref);
	}

	@Override
	public String getType() {
		return "HOTSPOT";
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no references the background is left unchanged. Only the first reference's type
		// counts: "url", "xurl", "yurl" and "goto" share the url image, "ldc" and "video" each
		// have their own, and any other type changes nothing.
		if(getListRefHotspot().size()>0){
			if("url".equals(getListRefHotspot().get(0).getType()) || "xurl".equals(getListRefHotspot().get(0).getType()) || "yurl".equals(getListRefHotspot().get(0).getType())){
				this.setBackgroundResource(R.drawable.hotspot_url);
			}
			if("ldc".equals(getListRefHotspot().get(0).getType())){
				this.setBackgroundResource(R.drawable.hotspot_ldc);
			}
			if("goto".equals(getListRefHotspot().get(0).getType())){
				this.setBackgroundResource(R.drawable.hotspot_url);
			}
			if("video".equals(getListRefHotspot().get(0).getType())){
				this.setBackgroundResource(R.drawable.hotspot_video);
			}
		}
	}
}
