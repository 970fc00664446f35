/*
 * Serializable record for one ambiance: a numeric id, which AmbDownloadManager uses as a page
 * number, the file names of its image and map XML, and other image and type strings.
 */
package obrano.maisonsdumonde.ambiance;

import java.io.Serializable;

public class Ambiance implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int id;
	private String image_rec;	
	private String url_image;
	private String url_maps;
	private String url_image_ambiance;
	private String type_image_ambiance;
	
	/**
	 * All strings start empty except type_image_ambiance, which stays null until it is set.
	 */
	Ambiance()
	{
		id=0;
		image_rec="";
		url_image="";
		url_maps="";
		url_image_ambiance="";
	}
	
	public int getId() {
		return id;
	}
	/**
	 * The id is given as text. Input that does not parse as an int is logged and stored as 0; for
	 * example, "12" gives 12 while "12a" or null gives 0.
	 */
	public void setId(String id) {
		try
		{
			this.id = Integer.parseInt(id);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.id=0;
		}
	}
	public String getImage_rec() {
		return image_rec;
	}
	public void setImage_rec(String image_rec) {
		this.image_rec = image_rec;
	}
	public String getUrl_image() {
		return url_image;
	}
	public void setUrl_image(String url_image) {
		this.url_image = url_image;
	}
	public String getUrl_maps() {
		return url_maps;
	}
	public void setUrl_maps(String url_maps) {
		this.url_maps = url_maps;
	}
	public String getUrl_image_ambiance() {
		return url_image_ambiance;
	}
	public void setUrl_image_ambiance(String url_image_ambiance) {
		this.url_image_ambiance = url_image_ambiance;
	}
	public String getType_image_ambiance() {
		return type_image_ambiance;
	}
	public void setType_image_ambiance(String type_image_ambiance) {
		this.type_image_ambiance = type_image_ambiance;
	}
}
