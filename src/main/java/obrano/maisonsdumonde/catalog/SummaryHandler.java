/*
 * Flattens a nested outline of "grp" and "goto" XML elements, read through SAX callbacks, into a
 * static list of SpecialObject rows. A row is added for each "goto" and for each "grp" nested
 * inside the outermost one. Each row stores which levels were open when it was added, the labels
 * of those levels, and for a "goto" its label and page. The static getListeGrp methods then filter
 * those rows by ancestor labels to list the children at one depth. Because the state is static,
 * every query reads the most recent parse.
 */
package obrano.maisonsdumonde.catalog;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SummaryHandler extends DefaultHandler {

		private StringBuilder content ;
		/**
		 * The five flags hold the current depth: levels are opened in order 1 to 5 and closed
		 * deepest first, so only a prefix of them is ever true.
		 */
		private boolean grp1 = false;
		private boolean grp2 = false;
		private boolean grp3 = false;
		private boolean grp4 = false;
		private boolean grp5 = false;
		private boolean linegoto = false;

		SpecialObject obj;
		/**
		 * Static so the static getListeGrp methods can read it; refilled on each parse.
		 */
		static List<SpecialObject> tree = new ArrayList<SpecialObject>();
		
		/**
		 * listGrp2 is filled during parsing; listGrp3 to listGrp6 are rebuilt on each query call.
		 */
		static ArrayList<String> listGrp2 = new ArrayList<String>();
		static ArrayList<String> listGrp3 = new ArrayList<String>();
		static ArrayList<String> listGrp4 = new ArrayList<String>();
		static ArrayList<String> listGrp5 = new ArrayList<String>();
		static ArrayList<String> listGrp6 = new ArrayList<String>();
		private String libgrp2 = "";
		private String libgrp3 = "";
		private String libgrp4 = "";
		private String libgrp5 = "";
		private String libgrp6 = "";
		private String page = "";

		
	    @Override
	    public void startDocument() throws SAXException {
	    	// tree and listGrp2 are reset here so a new parse does not add to the previous
	    	// results.
	    	content = new StringBuilder();
	        	listGrp2.clear();	    
	        	tree.clear();
	    }

	    @Override
	    public void endDocument() throws SAXException {
	    	
	    }
	    
	    @Override
	    public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {

	    	// each nested "grp" opens the next free level, up to five
	    	if (localName.equals("grp")){
	    		// The outermost "grp" only sets its flag and adds no row, so libGrp1 of every row
	    		// is "". For example, <grp><grp lib="A"><goto lib="B" page="3"/></grp></grp>
	    		// yields a row labelled A and a goto row B with page 3 under A, and listGrp2
	    		// becomes ["A"]. A sixth nested "grp" changes nothing.
	    		if (grp1 == false) grp1 = true;
	    			else if (grp2 == false) {
						{ grp2 = true; libgrp2 = atts.getValue("lib"); createTreeObject(); listGrp2.add(libgrp2); }
				}	        						
				else if (grp3 == false) {
						{ grp3 = true; libgrp3 = atts.getValue("lib");createTreeObject(); }
				}
				else if (grp4 == false) {
						{ grp4 = true; libgrp4 = atts.getValue("lib"); createTreeObject();}
				}
				else if (grp5 == false) {
						{ grp5 = true; libgrp5 = atts.getValue("lib");createTreeObject(); }
				}
	    	}
	    	else if (localName.equals("goto")) 	{
	    		linegoto = true;
	    		libgrp6 = atts.getValue("lib");
	    		page = atts.getValue("page");
	    		createTreeObject();
	    		// A "goto" directly under the outermost "grp" is listed at the second level as
	    		// "lib//page".
	    		if (grp1 == true && grp2 == false) listGrp2.add(libgrp6+"//"+page);
	    	}
	    }

	    @Override
	    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	    	// a closing "grp" closes the deepest open level
	    	if (localName.equals("grp")){
		    	// Clearing the label keeps rows added later from inheriting a closed level.
		    	if (grp5 == true) { grp5 = false; libgrp5= ""; }
				else if (grp4 == true) { grp4 = false; libgrp4= ""; }        						
				else if (grp3 == true) { grp3 = false; libgrp3= "";}
				else if (grp2 == true) { grp2 = false; libgrp2= ""; }
				else if (grp1 == true) { grp1 = false ; }
	    	}	    		
	    	else if (localName.equals("goto") && linegoto == true) { linegoto = false; libgrp6 = ""; page = "";  }
	    }

	    @Override
	    public void characters(char[] ch, int start, int length) {
	        // Text is buffered only while inside a "goto".
	        if (linegoto == true)
	        	content.append(ch, start, length);
	    }
	    
		public static List<SpecialObject> getListe() {
			return tree;
		}
		

		/**
		 * Called after the new level's flag and label are set, so the row counts its own level as
		 * open and labelled.
		 */
		public void createTreeObject() {
			obj = new SpecialObject();
			obj.inGrp1 = grp1;
			obj.inGrp2 = grp2;
			obj.inGrp3 = grp3;
			obj.inGrp4 = grp4;
			obj.inGrp5 = grp5;
			obj.libGrp1 = "";
			obj.libGrp2 = libgrp2;
			obj.libGrp3 = libgrp3;
			obj.libGrp4 = libgrp4;
			obj.libGrp5 = libgrp5;
			obj.lib = libgrp6;
			obj.page = page;
			obj.ingoto = linegoto;
			tree.add(obj);
		
		}
		
		public static ArrayList<String> getListeGrp2() {
			return listGrp2;
		}

		public static ArrayList<String> getListeGrp3(String categ2) {	
			listGrp3.clear();
			// sant holds the entry last added, so consecutive rows from the same third-level group
			// add its label once.
			String sant = "a";
			for (int i = 0; i < tree.size(); i++) {
			
				SpecialObject x = tree.get(i);
				String s = x.libGrp3;
				if ((tree.get(i).libGrp2 == categ2) && (s != sant)) {

					// A row with a third-level label adds that label; otherwise a "goto" row under
					// categ2 adds "lib//page".
					if ((s != "")) { 
						listGrp3.add(s); 
						sant = s;
						} 
					else if ((tree.get(i).lib != "")) {
						 listGrp3.add(tree.get(i).lib+"//"+tree.get(i).page); 
						 sant = tree.get(i).lib+"//"+tree.get(i).page;
					}
				}
			}
			return listGrp3;
		}
		
		/**
		 * Same scan as getListeGrp3, one level deeper, with both ancestor labels required to
		 * match.
		 */
		public static ArrayList<String> getListeGrp4(String categ2, String categ3) {	
			listGrp4.clear();
			String sant = "a";
			for (int i = 0; i < tree.size(); i++) {
				String s = tree.get(i).libGrp4;
				if ((tree.get(i).libGrp2 == categ2) && (tree.get(i).libGrp3 == categ3) &&(s!=sant)) {
					if (s != "") {listGrp4.add(s);sant=s;}
					else if (tree.get(i).lib != "") {listGrp4.add(tree.get(i).lib+"//"+tree.get(i).page);sant=tree.get(i).lib+"//"+tree.get(i).page;}
				}
			}
			return listGrp4;
		}

		public static ArrayList<String> getListeGrp5(String categ2, String categ3, String categ4) {	
			listGrp5.clear();
			String sant = "a";
			for (int i = 0; i < tree.size(); i++) {
				String s = tree.get(i).libGrp5;
				if ((tree.get(i).libGrp2 == categ2) && (tree.get(i).libGrp3 == categ3) && (tree.get(i).libGrp4 == categ4) && (s!=sant)) {
					if (s != "") {listGrp5.add(s);sant = s;}
					else if (tree.get(i).lib != "") {listGrp5.add(tree.get(i).lib+"//"+tree.get(i).page);sant = tree.get(i).lib+"//"+tree.get(i).page;}
				}
			}
			return listGrp5;
		}

		/**
		 * Lists only "goto" rows under the four given labels, without skipping repeats.
		 */
		public static ArrayList<String> getListeGrp6(String categ2, String categ3, String categ4, String categ5) {	
			listGrp6.clear();
			for (int i = 0; i < tree.size(); i++) {
				String s = tree.get(i).lib;
				if ((tree.get(i).libGrp2 == categ2) && (tree.get(i).libGrp3 == categ3) && (tree.get(i).libGrp4 == categ4) && (tree.get(i).libGrp5 == categ5) && (s != "")) {listGrp6.add(s+"//"+tree.get(i).page);}
				}
			return listGrp6;
		}
		
		
}
