package obrano.maisonsdumonde.ambiance;

import java.io.Serializable;

/**
 * One download of the ambiance queue: the page it belongs to, its image and page XML, its priority
 */
public class AmbQueueItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int page;
	private String image_name;
	private String xml_name;
	private int priority;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getXml_name() {
		return xml_name;
	}

	public void setXml_name(String xml_name) {
		this.xml_name = xml_name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
