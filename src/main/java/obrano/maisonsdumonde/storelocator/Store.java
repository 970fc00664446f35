package obrano.maisonsdumonde.storelocator;

/**
 * A store: name, address, phone, opening hours, position and its distance in km from the user's place
 */
public class Store {

	String title2;
	String address1;
	String address2;
	String tel;
	String program;
	double gpslat;
	double gpslong;
	float distance;

	public String getTitle2() {
		return title2;
	}
}
