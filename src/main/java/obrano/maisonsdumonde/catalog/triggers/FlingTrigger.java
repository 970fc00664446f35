/*
 * Attaches to the "fling" event of its initiator container: activate gives EventHandler the
 * doAction Method found by reflection, deactivate removes it, and each dispatch forwards the
 * string map to executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class FlingTrigger extends AbstractTrigger {
	
	
    public FlingTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// A failed lookup is caught and only printed, so activate returns normally even when
			// nothing was registered.
			Method method = FlingTrigger.class.getDeclaredMethod("doAction", tab);
			// Final argument is 350, unlike the 550 passed by FlingToLeftTrigger,
			// FlingToRightTrigger and FlingIn3DModeTrigger.
			new EventHandler("fling", method, this, this.initiatorObj, true, 0, 0, 350);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = FlingTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("fling", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
