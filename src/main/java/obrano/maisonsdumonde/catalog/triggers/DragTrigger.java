/*
 * Connects the "drag" event of its initiator container to the inherited executeAction: activate
 * registers doAction with EventHandler through reflection, deactivate removes it, and each call
 * passes its string map along.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class DragTrigger extends AbstractTrigger {
	

	public DragTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = DragTrigger.class.getDeclaredMethod("doAction", tab);
			new EventHandler("drag", method, this, this.initiatorObj, true, 0, 0, 0);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			// Looked up again here so removeHandler receives the same Method that activate
			// registered; if doAction no longer takes a Map, the lookup fails and removeHandler is
			// not called.
			Method method = DragTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("drag", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
