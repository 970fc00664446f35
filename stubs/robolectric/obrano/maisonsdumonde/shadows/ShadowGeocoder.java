/*
 * Host piece for Robolectric, standing in for Google's geocoding service (Robolectric's Geocoder has no fake
 * for a name lookup on SDK 35): a small list of French places, found by name or postcode, and the nearest one
 * for a position.
 */
package obrano.maisonsdumonde.shadows;

import android.location.Address;
import android.location.Geocoder;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	/** locality, postcode, region, latitude, longitude */
	private static final Object[][] PLACES = {
		{ "Paris", "75001", "Île-de-France", 48.8566, 2.3522 },
		{ "Lyon", "69001", "Auvergne-Rhône-Alpes", 45.7640, 4.8357 },
		{ "Marseille", "13001", "Provence-Alpes-Côte d'Azur", 43.2965, 5.3698 },
		{ "Bordeaux", "33000", "Nouvelle-Aquitaine", 44.8378, -0.5792 },
		{ "Lille", "59000", "Hauts-de-France", 50.6292, 3.0573 },
		{ "Nantes", "44000", "Pays de la Loire", 47.2184, -1.5536 },
		{ "Toulouse", "31000", "Occitanie", 43.6047, 1.4442 },
		{ "Strasbourg", "67000", "Grand Est", 48.5734, 7.7521 },
		{ "Saint-Étienne", "42000", "Auvergne-Rhône-Alpes", 45.4397, 4.3872 },
	};

	@Implementation
	protected static boolean isPresent() {
		// Always true in this stub, unlike Android, where it reports whether the device has a
		// geocoding service.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		// A null name throws NullPointerException here, unlike Android, which throws
		// IllegalArgumentException.
		String wanted = plain(locationName);
		for (Object[] place : PLACES) {
			if (found.size() < maxResults && !wanted.isEmpty()
					&& (plain((String) place[0]).contains(wanted) || ((String) place[1]).startsWith(wanted))) {
				found.add(address(place));
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		Object[] nearest = null;
		double best = Double.MAX_VALUE;
		// Unlike Android, a latitude or longitude out of range is not rejected here, and the
		// nearest listed place comes back however far it lies.
		for (Object[] place : PLACES) {
			double dLat = (Double) place[3] - latitude;
			double dLon = ((Double) place[4] - longitude) * Math.cos(Math.toRadians(latitude));
			double d = dLat * dLat + dLon * dLon;
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		if (maxResults > 0) {
			found.add(address(nearest));
		}
		return found;
	}

	private static Address address(Object[] place) {
		Address address = new Address(Locale.FRANCE);
		address.setLocality((String) place[0]);
		address.setPostalCode((String) place[1]);
		address.setAdminArea((String) place[2]);
		address.setCountryName("France");
		address.setCountryCode("FR");
		address.setLatitude((Double) place[3]);
		address.setLongitude((Double) place[4]);
		return address;
	}

	/** lower case, without accents or surrounding blanks */
	private static String plain(String text) {
		return Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH);
	}
}
