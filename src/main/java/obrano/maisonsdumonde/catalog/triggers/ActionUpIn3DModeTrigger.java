/*
 * Binds this trigger to the "actionUpIn3DMode" event of its initiator container: activate
 * registers the reflected doAction with EventHandler, deactivate removes it, and each dispatch
 * passes a string map on to the inherited executeAction.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class ActionUpIn3DModeTrigger extends AbstractTrigger {

	public ActionUpIn3DModeTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
		super(initiator, actionDescInfo, jsonDefinition);
	}

	@Override
	public void activate() {
		try {
			Class<?>[] tab = {Map.class};
			// Found by name and by the erased type Map, so renaming doAction or changing its
			// parameter makes this throw NoSuchMethodException, which is only printed, leaving
			// nothing registered.
			Method method = ActionUpIn3DModeTrigger.class.getDeclaredMethod("doAction", tab);
			new EventHandler("actionUpIn3DMode", method, this, this.initiatorObj, true, 0, 0, 0);
		} 
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}
	}

	@Override
	public void deactivate() {
		try {
			Class<?>[] tab = {Map.class};
			Method method = ActionUpIn3DModeTrigger.class.getDeclaredMethod("doAction", tab);
			// Matches the event name, Method and initiator used in activate, with null as the last
			// argument.
			EventHandler.removeHandler( "actionUpIn3DMode", method, this.initiatorObj, null );
		}
		catch (SecurityException e){e.printStackTrace();} 
		catch (NoSuchMethodException e){e.printStackTrace();}	
	}

	public void doAction( Map<String, String> jsonDefinition) {
		this.executeAction(jsonDefinition);	
	}
}
