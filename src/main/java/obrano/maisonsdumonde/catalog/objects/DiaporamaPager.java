/*
 * A container reporting type "diaporamaPager", written in lower case unlike the other containers'
 * type strings, that holds the counts of diaporama pages, rows and nrMaxPgAxaX, all set
 * independently.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class DiaporamaPager extends AbstractContainer {
	
	private static final String TAG = "DiaporamaPager";

	/**
	 * Stays 0 until setNrDiapoPages is called.
	 */
	private int nrDiapoPages = 0;
	private int nrRows;
	private int nrMaxPgAxaX;

	public DiaporamaPager(Context c) {
		super(c);
	}

	@Override
	public String getType() {
		return "diaporamaPager";
	}

	public void setNrDiapoPages(int aint) {
		this.nrDiapoPages = aint;
	}

	public int getNrDiapoPages() {
		return nrDiapoPages;
	}

	public void setNrRows(int aint) {
		this.nrRows = aint;
	}

	public int getNrRows() {
		return nrRows;
	}
	
	public void setNrMaxPgAxaX(int aint) {
		this.nrMaxPgAxaX = aint;
	}

	public int getNrMaxPgAxaX() {
		return nrMaxPgAxaX;
	}
}
