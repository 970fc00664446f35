/*
 * Orders Integers ascending when used to sort page lists.
 */
package obrano.maisonsdumonde.catalog.objects;

import java.util.Comparator;

class IntegerComparator implements Comparator<Integer> {
	@Override
	public int compare(Integer o1, Integer o2) {
		// Returns 1 when o1 is greater than or equal to o2 and -1 otherwise, so it never returns
		// 0.
		return o1.intValue() >= o2.intValue() ? 1 : -1;
	}
}
