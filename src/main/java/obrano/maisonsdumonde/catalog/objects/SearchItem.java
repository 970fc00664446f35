/*
 * A search word with its plural form and the comma-separated page list where it occurs.
 * getPagesSeparated turns that list into sorted Integers the first time it is called, keeping only
 * pages in the range (firstPage, firstPage + pagesNr], and reuses the list on later calls.
 */
package obrano.maisonsdumonde.catalog.objects;

import java.util.ArrayList;
import java.util.Collections;

public class SearchItem {

	private String word;
	private String pages;
	private ArrayList<Integer> pagesSeparated;
	private String word_pl;
	private int firstPage;
	private int pagesNr;
	
	public SearchItem(String aWord, String someWords, String aWord_pl, int firstPage, int pagesNr) {
		super();
		this.word = aWord;
		this.pages = someWords;
		this.word_pl = aWord_pl;
		pagesSeparated = new ArrayList<Integer>();	
		this.firstPage = firstPage;
		this.pagesNr = pagesNr;
	}
	
	/**
	 * Leaves pages null and firstPage and pagesNr at 0, so setPages and setPagesNr must be called
	 * before getPagesSeparated.
	 */
	public SearchItem() {
		pagesSeparated = new ArrayList<Integer>();
	}
	
	public String getWord() {
		return word;
	}
	
	public int getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(int firstPage) {
		this.firstPage = firstPage;
	}

	public int getPagesNr() {
		return pagesNr;
	}

	public void setPagesNr(int pagesNr) {
		this.pagesNr = pagesNr;
	}

	public void setWord(String word) {
		this.word = word;
	}
	
	public String getWordPl() {
		return word_pl;
	}
	
	public void setWordPl(String word_pl) {
		this.word_pl = word_pl;
	}
	
	public String getPages() {
		return pages;
	}
	
	public void setPages(String pages) {
		this.pages = pages;
	}
	
	public ArrayList<Integer> getPagesSeparated() {
		
		// The condition reduces to "the list is empty", so parsing runs on each call until at
		// least one page has been kept.
		if (pagesSeparated != null && (pagesSeparated == null || pagesSeparated.size() == 0)) {
			// Spaces are removed before splitting, so "3, 7,12" gives "3", "7" and "12". A null
			// pages value throws NullPointerException, and a non-numeric token makes parseInt
			// throw.
			String[] aux = pages.replace(" ", "").split("\\,");
			for (int i = 0; i < aux.length; i++) {
				// With firstPage 4 and pagesNr 10, pages 5 to 14 are kept, so "4" is dropped and
				// "14" stays.
				if (Integer.parseInt(aux[i]) > firstPage && Integer.parseInt(aux[i]) <= firstPage + pagesNr) // keep only pages inside the catalog's range
					this.pagesSeparated.add(Integer.parseInt(aux[i]));
			}
			// sort the list
			Collections.sort(this.pagesSeparated, new IntegerComparator());
		}

		// Returns the internal list itself, so a caller that changes it also changes what later
		// calls return.
		return pagesSeparated;
	}
}
