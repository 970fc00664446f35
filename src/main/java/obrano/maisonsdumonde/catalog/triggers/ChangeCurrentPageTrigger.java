/*
 * Reacts to the "changeCurrentPage" event of its initiator container by registering the reflected
 * doAction with EventHandler in activate and removing it in deactivate; every dispatch then runs
 * the inherited executeAction on the received string map.
 */
package obrano.maisonsdumonde.catalog.triggers;

import java.lang.reflect.Method;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public class ChangeCurrentPageTrigger extends AbstractTrigger {

    public ChangeCurrentPageTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo, String jsonDefinition) {
        super(initiator, actionDescInfo, jsonDefinition);
    }

    @Override
    public void activate() {
        try {
            Class<?>[] tab = {Map.class};
            // getDeclaredMethod searches only this class's own methods, matched on the erased type
            // Map; a renamed or retyped doAction leads to NoSuchMethodException, caught and
            // printed with no handler created.
            Method method = ChangeCurrentPageTrigger.class.getDeclaredMethod("doAction", tab);
            // Passes 350 as the final argument, where ActionUpTrigger passes 0.
            new EventHandler("changeCurrentPage", method, this, this.initiatorObj, true, 0, 0, 350);
        }
        catch (SecurityException e){e.printStackTrace();}
        catch (NoSuchMethodException e){e.printStackTrace();}
    }

    @Override
    public void deactivate() {
        try {
            Class<?>[] tab = {Map.class};
            Method method = ChangeCurrentPageTrigger.class.getDeclaredMethod("doAction", tab);
            EventHandler.removeHandler("changeCurrentPage", method, this.initiatorObj, null);
        }
        catch (SecurityException e){e.printStackTrace();}
        catch (NoSuchMethodException e){e.printStackTrace();}
    }

    public void doAction(Map<String, String> jsonDefinition) {
        this.executeAction(jsonDefinition);
    }
}
