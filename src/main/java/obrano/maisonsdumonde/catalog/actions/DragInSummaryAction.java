/*
 * Scrolls the rows of a summary scroll vertically by the "move_distance_y" parameter, clamping the
 * distance so the first row's top never goes below half the scroll's height and the last row's
 * bottom never rises above it. The scroll comes from the initiator object, not the target.
 * startAction clamps the distance first, then writes each row's new y position and lays the row
 * out. endAction does nothing.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;

public class DragInSummaryAction extends AbstractAction {

	private static final String TAG = "DragInSummaryAction"; 
	
	/**
	 * The summary scroll whose rows are moved.
	 */
	SummaryScroll summaryScroll;
	
	/**
	 * The action's vertical move distance.
	 */
	int move_distance_y;
	
	
	/**
	 * The class constructor
	 */	
	public DragInSummaryAction(AbstractContainer caller, AbstractContainer initiator, Object summaryScroll, Boolean confirmation, Map<String, String> params) {
		super(caller, initiator, summaryScroll, confirmation, params);
	}
	
	
	/**
	 * Starts the action immediately.<br>
	 * Moves the summary rows vertically, keeping the first and last rows within half of the scroll's height.
	 */
	@Override
	public void startAction() {
		summaryScroll = (SummaryScroll)getInitiatorObject();
		// parseInt throws NumberFormatException if the parameter is missing or not an integer.
		move_distance_y = Integer.parseInt(paramsObject.get("move_distance_y"));
		
		// Clamps a downward drag. With height 800 the limit is 400, so a first row at 350 moved by
		// 100 would reach 450; the distance becomes 50 and the row stops at 400. get(0) needs at
		// least one row.
		if((int)summaryScroll.getSummaryRows().get(0).getYPos() + move_distance_y > (int)summaryScroll.getObjectHeight()/2){
			move_distance_y = (int)summaryScroll.getObjectHeight()/2 - (int)summaryScroll.getSummaryRows().get(0).getYPos();
		}
		
		int i = (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size()-1).getYPos();
		// Clamps an upward drag. A last row at 900 with height 100 has its bottom at 1000; moving
		// it by -700 gives 300, below the limit of 400, so the distance becomes 400 - 1000 = -600.
		// This check runs after the first, so if both fire the second one wins.
		if(i + (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size()-1).getObjectHeight() + move_distance_y < (int)summaryScroll.getObjectHeight()/2){
			move_distance_y = (int)summaryScroll.getObjectHeight()/2 - ((int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size()-1).getYPos() + (int)summaryScroll.getSummaryRows().get(summaryScroll.getSummaryRows().size()-1).getObjectHeight());
		}
		
		for (int i1 = 0; i1 < summaryScroll.getSummaryRows().size(); i1++) {
			int auxY = (int)summaryScroll.getSummaryRows().get(i1).getYPos() + move_distance_y;
			
			// The stored y is updated as well as the layout, so the next drag clamps against the
			// new positions.
			summaryScroll.getSummaryRows().get(i1).setYPos(""+auxY);
								
			SummaryRow currentRow = summaryScroll.getSummaryRows().get(i1);
			// Only the vertical bounds change; x and width are kept.
			currentRow.layout((int)currentRow.getXPos(), auxY, (int)currentRow.getXPos() + (int)currentRow.getObjectWidth(), auxY + (int)currentRow.getObjectHeight());
		}
	}
	

	@Override
	protected void endAction() {	    
	}

}
