/*
 * Serializable container for a set of ambiances. It holds display settings kept as raw strings
 * (size, background colour, zone colour and zone alpha) together with the list of Ambiance
 * objects.
 */
package obrano.maisonsdumonde.ambiance;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class Ambiances implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String size = "";
	private String bgcolor = "";
	private String zone_bgcolor = "";
	private String zone_bgalpha = "";
	private List<Ambiance> list_ambiances; 
	
	/**
	 * Every field starts as an empty string or an empty Vector, so a getter returns null only
	 * after a setter was given null.
	 */
	Ambiances()
	{
		list_ambiances=new Vector<Ambiance>();
	}
	
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getBgcolor() {
		return bgcolor;
	}
	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}
	public String getZone_bgcolor() {
		return zone_bgcolor;
	}
	public void setZone_bgcolor(String zone_bgcolor) {
		this.zone_bgcolor = zone_bgcolor;
	}
	public String getZone_bgalpha() {
		return zone_bgalpha;
	}
	public void setZone_bgalpha(String zone_bgalpha) {
		this.zone_bgalpha = zone_bgalpha;
	}

	public List<Ambiance> getList_ambiances() {
		return list_ambiances;
	}

	public void setList_ambiances(List<Ambiance> list_ambiances) {
		this.list_ambiances = list_ambiances;
	}
}
