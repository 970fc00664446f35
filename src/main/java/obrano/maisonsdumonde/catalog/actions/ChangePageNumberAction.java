/*
 * Builds the page label shown in a Txt's edit text from integer parameters in paramsObject, then
 * ends the action at once. In portrait the label is one page number. In any other orientation each
 * step of current_page covers a two-page spread and the label is "a-b". The first spread and the
 * last spread show a single page, and pages at or before firstPage leave the label blank.
 */
package obrano.maisonsdumonde.catalog.actions;

import android.content.res.Configuration;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.Txt;

public class ChangePageNumberAction extends AbstractAction
{
	private static final String TAG = "ChangePageNumberAction";
	String catalogType, actual_page_string, text;
	int catalogSize, new_position, current_page, actual_page, next_page, offset, orientation, pagesNr, firstPage;
	Catalog target;
	
	public ChangePageNumberAction(AbstractContainer _caller, AbstractContainer _initiator, Object _targetObject, Boolean _isOnObject, Map<String, String> _paramsObject)
	{
		super(_caller, _initiator, _targetObject, _isOnObject, _paramsObject);
	}
	
	@Override
	public void startAction()
	{
		// Each absent key leaves its field unchanged, which is 0 or null on a new instance; a
		// present value that is not an integer makes parseInt throw NumberFormatException.
		Txt target = (Txt)getTargetObject();
		if (paramsObject.get("orientation") != null)
		{
			orientation = Integer.parseInt(paramsObject.get("orientation"));
		}
		
		if (paramsObject.get("current_page") != null)
		{
			current_page = Integer.parseInt(paramsObject.get("current_page"));
		}
		
		if (paramsObject.get("pagesNr") != null)
		{
			pagesNr = Integer.parseInt(paramsObject.get("pagesNr"));
		}
		
		if (paramsObject.get("offset") != null)
		{
			offset = Integer.parseInt(paramsObject.get("offset"));
		}
		
		if (paramsObject.get("firstPage") != null)
		{
			firstPage = Integer.parseInt(paramsObject.get("firstPage"));
		}
		
		if (paramsObject.get("catalogType") != null)
		{
			catalogType = paramsObject.get("catalogType");
		}
		
		if (paramsObject.get("catalogSize") != null)
		{
			catalogSize = Integer.parseInt(paramsObject.get("catalogSize"));
		}

		// Moves pagesNr onto the same scale as current_page + firstPage for the last-spread test
		// below; for example, pagesNr 10 and firstPage 1 give 11, so the last spread is
		// current_page 9.
		pagesNr += firstPage;
		
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			
			// With current_page 0, firstPage 1 and offset 0 the label is "2"; with offset 1 it is
			// 1, which is not above firstPage, so the label is blank.
			actual_page = current_page + firstPage + 1 - offset;
			if (actual_page > firstPage + 0)
			{
				actual_page_string = "" + actual_page;
			}
			else 
			{
				actual_page_string = "";
			}
		}
		else
		{

			// Two pages per step: current_page 3, firstPage 0 and offset 0 give 6, next_page 7 and
			// the label "6-7". doublePageWithDoublePageStart shifts both pages up by one.
			actual_page = current_page * 2 + firstPage - offset;
			// catalogType must be set in this branch because equals is called on it.
			if (catalogType.equals("doublePageWithDoublePageStart"))
			{
				actual_page = current_page * 2 + firstPage + 1- offset;
			}
			next_page = actual_page + 1;
			// Current_page 0 is the opening spread, which shows only its right page for every type
			// except doublePageWithDoublePageStart.
			if ((current_page + firstPage == firstPage + 0) && !catalogType.equals("doublePageWithDoublePageStart"))
			{
				// first spread: only the right-hand page is shown
				if (next_page > firstPage + 0)
				{
					actual_page_string = "" + next_page;
				}
				else 
				{
					actual_page_string = "";
				}
			}
			else if (((current_page + firstPage == pagesNr - 1) && !catalogType.equals("doublePageWithDoublePageStart")) || ((current_page + firstPage == pagesNr - 1) && catalogType.equals("doublePageWithDoublePageStart") && (catalogSize % 2 == 1)))
			{
				// Last spread shows only its left page. For doublePageWithDoublePageStart this
				// happens only when catalogSize is odd.
				if (actual_page > firstPage + 0)
				{
					actual_page_string = "" + actual_page;
				}
				else 
				{
					actual_page_string = "";
				}
			}
			else if (actual_page <= firstPage + 0 && next_page <= firstPage + 0)
			{
				// Both pages fall at or before firstPage, so there is nothing to show.
				actual_page_string = "";
			}
			else if (actual_page <= firstPage + 0)
			{
				// Only the right page is past firstPage, so it is shown alone.
				actual_page_string = "" + next_page;
			}
			else 
			{
				actual_page_string = "" + actual_page + "-" + next_page;
			}
		}
		// The label always goes to the Txt target, and the action finishes in the same call.
		target.getEditText().setText("" + actual_page_string);
		endAndClearAction();
	}

	@Override
	protected void endAction()
	{
		
	}
}
