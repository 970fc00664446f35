/*
 * Listens for the "actionUp" event on its initiator container: activate hands EventHandler the
 * doAction Method found by reflection, deactivate removes it again, and doAction forwards each
 * received map to executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class ActionUpTrigger extends AbstractTrigger {

	public ActionUpTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// If doAction is renamed or its parameter type is no longer Map, this lookup fails and
			// the catch only prints the trace, so the trigger stays inactive without any error
			// reaching the caller.
			Method method = ActionUpTrigger.class.getDeclaredMethod("doAction", tab);
			// The new EventHandler is not kept in a variable; it is built only for what its
			// constructor does.
			new EventHandler("actionUp", method, this, this.initiatorObj, true, 0, 0, 0);
		} 
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = ActionUpTrigger.class.getDeclaredMethod("doAction", tab);
			EventHandler.removeHandler("actionUp", method, this.initiatorObj, null);
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
