/*
 * Drags the diaporama pagers of a catalog horizontally, shifting the layout of the current pager
 * and of its next and previous pagers by the "move_distance" parameter. Pagers are catalog
 * children placed after all pages, so pager i is child pages.size() + i. Only the layout changes;
 * stored positions are not written.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;

public class DragPagerAction extends AbstractAction {

	private static final String TAG = "DragPagerAction"; 
	
	/**
	 * The action's move_distance.
	 */
	int move_distance;
	
		
	/**
	 * The class constructor
	 */	
	public DragPagerAction(AbstractContainer caller, AbstractContainer initiator, Object target, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, target, confirmation, params);
	}
	
	
	/**
	 * Starts the action immediately.<br>
	 * Moves the current, next and previous pagers by move_distance.
	 */
	@Override
	public void startAction() {		
		// parseInt throws NumberFormatException if the parameter is missing or not an integer.
		move_distance = Integer.parseInt(paramsObject.get("move_distance"));
		
		//prev, next, current
		int auxPos;
		
		final Catalog target = (Catalog)getTargetObject();
		final int current_pager = target.getCurrentPager();
		// With 12 pages and current pager 2, the child index is 14.
		DiaporamaPager currentPager = (DiaporamaPager)target.getChildAt(target.getPages().size() + current_pager);
		
		auxPos = (int)currentPager.getXPos() + move_distance;
    	currentPager.layout(auxPos, (int)currentPager.getYPos(), (int)currentPager.getObjectWidth() + auxPos, (int)(currentPager.getYPos() + currentPager.getObjectHeight()));
		
    	// A next pager exists only when the current pager is not the last in getPagers().
    	if(current_pager < target.getPagers().size()-1){
    		DiaporamaPager nextPager = (DiaporamaPager)target.getChildAt(target.getPages().size() + current_pager + 1); 
    		
    		auxPos =  (int)nextPager.getXPos() + move_distance; 
			nextPager.layout(auxPos, (int)nextPager.getYPos(), (int)(auxPos + nextPager.getObjectWidth()), (int)(nextPager.getYPos() + nextPager.getObjectHeight()));
    	}
		
    	// Pager 0 has no previous pager; this one sits at child pages.size() + current_pager - 1.
    	if(current_pager != 0){
    		DiaporamaPager prevPager = (DiaporamaPager)target.getChildAt(target.getPages().size() + current_pager - 1);
			
	    	auxPos = (int)prevPager.getXPos() + move_distance;
	    	prevPager.layout(auxPos, (int)prevPager.getYPos(), (int)(auxPos + prevPager.getObjectWidth()), (int)(prevPager.getYPos() + prevPager.getObjectHeight()));
    	}
	}
}
