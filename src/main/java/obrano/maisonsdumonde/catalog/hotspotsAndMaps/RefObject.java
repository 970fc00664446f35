package obrano.maisonsdumonde.catalog.hotspotsAndMaps;

/**
 * One reference of a page's hotspot or map: its type (url, xurl, yurl, zurl, goto, task, ...), id, target url
 * or page, label and video link
 */
public class RefObject {

	private String type = "";
	private String id = "";
	private String url = "";
	private String infos = "";
	private String video = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInfos() {
		return infos;
	}

	public void setInfos(String infos) {
		this.infos = infos;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
