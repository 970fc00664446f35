package obrano.maisonsdumonde.storelocator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders stores by name in French alphabetical order (case and accents aside); stores without a name last
 */
public class StoreSorterByName implements Comparator<Store> {

	private final Collator collator = Collator.getInstance(Locale.FRENCH);

	public StoreSorterByName() {
		collator.setStrength(Collator.PRIMARY);
	}

	@Override
	public int compare(Store first, Store second) {
		if (first.title2 == null || second.title2 == null) {
			return first.title2 == null ? (second.title2 == null ? 0 : 1) : -1;
		}
		return collator.compare(first.title2, second.title2);
	}
}
