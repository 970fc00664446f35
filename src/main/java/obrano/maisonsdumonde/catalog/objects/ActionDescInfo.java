/*
 * Describes one action: its name, target, caller, trigger, confirmation, type, raw parameter
 * string and parameter maps, plus a queue of further actions. getParamsObject merges the fixed
 * parameters with those supplied by the source event, and the event values win on shared keys.
 */
package obrano.maisonsdumonde.catalog.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obrano.maisonsdumonde.catalog.interfaces.IHaveActionDesc;

public class ActionDescInfo implements IHaveActionDesc {

    String caller;
    String name;
    String params;
    Map<String, String> sourceEventParams = new HashMap<String, String>();
    Map<String, String> paramsObject = new HashMap<String, String>();
    String target;
    String trigger;
    String confirmation;
    String type;

    private ArrayList<ActionDescInfo> actionQueueInfo = new ArrayList<ActionDescInfo>();

    public ActionDescInfo() {
        actionQueueInfo = new ArrayList<ActionDescInfo>();
    }

    public void setName(String n) {
        this.name = n;
    }

    /**
     * The stored name may hold several names separated by '|'; for "open|close" this returns
     * {"open","close"}. It throws NullPointerException if no name was set.
     */
    public String[] getName() {
        String[] nameArr = name.split("\\|");
        return nameArr;
    }

    public void setParams(String p) {
        this.params = p;
    }

    public String getParams() {
        return this.params;
    }

    public void setSourceEventParams(Map<String, String> p) {
        this.sourceEventParams = p;
    }

    public void setParamsObject(Map<String, String> p) {
        this.paramsObject = p;
    }

    public Map<String, String> getParamsObject() {
        Map<String, String> m;

        // With event parameters present, a new map is built so that neither stored map changes;
        // for paramsObject {a=1,b=2} and sourceEventParams {b=3}, the result is {a=1,b=3}.
        if(sourceEventParams != null) {
            m = new HashMap<String, String>();

            m.putAll(paramsObject);
            m.putAll(sourceEventParams);
        } else {
            // Without event parameters, the stored map itself is returned, so changes the caller
            // makes to it affect this object.
            m = paramsObject;
        }
        return m;
    }

    public void setTarget(String n) {
        this.target = n;
    }

    public String getTarget() {
        return this.target;
    }

    public void setCaller(String n) {
        this.caller = n;
    }

    public String getCaller() {
        return this.caller;
    }

    public void setTrigger(String n) {
        this.trigger = n;
    }

    public String getTrigger() {
        return this.trigger;
    }

    public void setConfirmation(String n) {
        this.confirmation = n;
    }

    public String getConfirmation() {
        return this.confirmation;
    }

    public void setType(String n) {
        this.type = n;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Appends to the existing queue instead of replacing it; passing the same list twice doubles
     * its entries.
     */
    public void setActions(ArrayList<ActionDescInfo> a) {this.actionQueueInfo.addAll(a);}
    public ArrayList<ActionDescInfo> getActions() {return this.actionQueueInfo;}

}
