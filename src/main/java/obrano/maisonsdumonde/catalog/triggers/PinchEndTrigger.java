/*
 * Links the "pinchEnd" event of its initiator container to the inherited executeAction by
 * registering the reflected doAction with EventHandler in activate and removing it in deactivate;
 * doAction just forwards the event's string map.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class PinchEndTrigger extends AbstractTrigger {
	

	public PinchEndTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = PinchEndTrigger.class.getDeclaredMethod("doAction", tab);
			new EventHandler("pinchEnd", method, this, this.initiatorObj, true, 0, 0, 0);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			// Resolves the same Method as activate so removeHandler gets a matching one; if
			// doAction no longer takes a Map, the exception is printed and removeHandler is
			// skipped.
			Method method = PinchEndTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("pinchEnd", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
