/*
 * Subscribes to the "flingIn3DMode" event of its initiator container: activate registers the
 * reflected doAction with EventHandler, deactivate removes that registration, and doAction passes
 * each incoming string map to executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class FlingIn3DModeTrigger extends AbstractTrigger {
	
	
    public FlingIn3DModeTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// Depends on doAction keeping both its name and its single Map parameter; otherwise
			// NoSuchMethodException is printed and no handler is added.
			Method method = FlingIn3DModeTrigger.class.getDeclaredMethod("doAction", tab);
			// Passes true and then 0, 0, 550 as the trailing arguments, the same as
			// FlingToLeftTrigger.
			new EventHandler("flingIn3DMode", method, this, this.initiatorObj, true, 0, 0, 550);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = FlingIn3DModeTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("flingIn3DMode", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
