/*
 * A container reporting type "ITEM", with no state beyond what AbstractContainer holds.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class Item extends AbstractContainer {

	public Item(Context c) {
		super(c);
	}

	@Override
	public String getType() {
		return "ITEM";
	}
}
