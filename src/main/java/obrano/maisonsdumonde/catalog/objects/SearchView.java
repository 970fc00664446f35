package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

/**
 * The background panel of the catalogue's search, laid out in raw pixels, identified by type "SEARCHVIEW".
 */
public class SearchView extends AbstractContainer {

	public SearchView(Context c) {
		super(c);
	}

	@Override
	public String getType() {
		return "SEARCHVIEW";
	}
}
