/*
 * Holds the base URL and path from the secondloads element, plus the list of second-load entries.
 */
package obrano.maisonsdumonde.config;

import java.util.List;
import java.util.Vector;

public class Secondloads {
	private String urlbase;
	private String path;
	private final List<Secondload> secondloads;

	Secondloads(){
		setUrlbase(null);
		setPath(null);
		secondloads= new Vector<>(0);
	}
	
	public void addsecondload(Secondload secondload) {
		secondloads.add(secondload);
	}
	
	public Secondload getSecondload(int location) {
		return secondloads.get(location);
	}
	
	/**
	 * Returns the internal list itself; ConfigParser adds entries through it, and addsecondload
	 * writes to the same list.
	 */
	public List<Secondload> getListSndLoad() {
		return secondloads;	
	}	

	public void setUrlbase(String urlbase) {
		this.urlbase = urlbase;
	}

	public String getUrlbase() {
		return urlbase;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
