/*
 * Hooks the "flingToLeft" event of its initiator container: activate registers the doAction Method
 * with EventHandler, deactivate removes it with the same event name and initiator, and doAction
 * forwards the event map to executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class FlingToLeftTrigger extends AbstractTrigger {
	
	
    public FlingToLeftTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// The Map parameter type is what selects doAction here; a lookup failure is caught,
			// printed and ignored, so callers of activate cannot tell it did nothing.
			Method method = FlingToLeftTrigger.class.getDeclaredMethod("doAction", tab);
			new EventHandler("flingToLeft", method, this, this.initiatorObj, true, 0, 0, 550);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = FlingToLeftTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("flingToLeft", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	public void doAction( Map<String, String> jsonDefinition) {
		// Any exception thrown by executeAction is not caught here and passes to whoever invoked
		// doAction.
		this.executeAction(jsonDefinition);	
	}
}
