package obrano.maisonsdumonde.ambiance;

import java.util.Comparator;

/**
 * Orders the download queue by priority, highest first; equal priorities keep their order
 */
public class AmbPriorityComparator implements Comparator<AmbQueueItem> {

	@Override
	public int compare(AmbQueueItem first, AmbQueueItem second) {
		return second.getPriority() - first.getPriority();
	}
}
