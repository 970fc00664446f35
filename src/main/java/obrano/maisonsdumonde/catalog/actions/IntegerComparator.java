/*
 * Orders Integers ascending but never returns 0: equal values give 1, e.g. compare(3,3).
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Comparator;

class IntegerComparator implements Comparator<Integer> {

	@Override
	public int compare(Integer object1, Integer object2) {

		if(object1 >= object2) return 1;
		else
			return -1;
		
	}

}
