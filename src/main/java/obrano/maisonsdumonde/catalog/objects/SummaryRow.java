/*
 * Container for one row of the search result list, carrying a page number and a position that Skin
 * and SearchScroll do not set themselves.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class SummaryRow extends AbstractContainer {

	int position;
	/**
	 * Page number stays 0 until setPageNr is called.
	 */
	int pageNr=0;

	
	public SummaryRow(Context c) {
		super(c);
		
	}
	
	public void setPageNr(int pageNr) {
		this.pageNr = pageNr;
	}

	public int getPageNr() {
		return pageNr;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
	
	@Override
	public String getType() {
		
		return "SUMMARYROW";
	}

}
