/*
 * A container reporting type "NORMALPAGE" that keeps its Context in a package-visible field as
 * well as passing it to the superclass.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class NormalPage extends AbstractContainer {

	Context context;
	public NormalPage (Context c) {
		super(c);
		this.context = c;
	}

	@Override
	public String getType() {
		return "NORMALPAGE";
	}
}
