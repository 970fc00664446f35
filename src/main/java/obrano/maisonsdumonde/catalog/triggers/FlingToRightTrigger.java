/*
 * Handles the "flingToRight" event of its initiator container: activate registers the reflected
 * doAction with EventHandler, deactivate removes it, and doAction hands each received string map
 * to the inherited executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class FlingToRightTrigger extends AbstractTrigger {
	
	
    public FlingToRightTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// Because the lookup is by name and by Map, a renamed doAction or a changed parameter
			// type throws NoSuchMethodException, which is printed and leaves the trigger
			// unregistered.
			Method method = FlingToRightTrigger.class.getDeclaredMethod("doAction", tab);
			new EventHandler("flingToRight", method, this, this.initiatorObj, true, 0, 0, 550);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = FlingToRightTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("flingToRight", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	/**
	 * Its name and Map parameter are exactly what the lookups in activate and deactivate search
	 * for.
	 */
	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
