package obrano.maisonsdumonde.storelocator;

import java.util.Comparator;

/**
 * Orders stores by distance, nearest first
 */
public class StoreSorterByDistance implements Comparator<Store> {

	@Override
	public int compare(Store first, Store second) {
		return Float.compare(first.distance, second.distance);
	}
}
