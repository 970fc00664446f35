package obrano.maisonsdumonde.start;

/**
 * One image of a slideshow: base name of the image file and link opened on a tap
 */
public class ImageItem {

	private String image_name;
	private String image_action;

	public String getImage_name() {
		return image_name;
	}

	public void setImage_name(String image_name) {
		this.image_name = image_name;
	}

	public String getImage_action() {
		return image_action;
	}

	public void setImage_action(String image_action) {
		this.image_action = image_action;
	}
}
