package obrano.maisonsdumonde.ambiance;

/**
 * A product of an ambiance: reference, title and price text
 */
public class Product {

	String ref;
	String title;
	String price;

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
