/*
 * Responds to the "pinch" event of its initiator container: activate registers doAction with
 * EventHandler through reflection, deactivate removes it, and every dispatch passes a string map
 * to executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class PinchTrigger extends AbstractTrigger {
	

	public PinchTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// The lookup matches the name "doAction" and the erased type Map; changing either
			// turns activation into a printed NoSuchMethodException with nothing registered.
			Method method = PinchTrigger.class.getDeclaredMethod("doAction", tab);
			// Trailing arguments are true and then 0, 0, 0, the same as PinchEndTrigger.
			new EventHandler("pinch", method, this, this.initiatorObj, true, 0, 0, 0);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = PinchTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("pinch", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
