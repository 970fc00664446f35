/*
 * Groups a list of ActionDescInfo entries under the id that ModulesManager matches when looking
 * groups up.
 */
package obrano.maisonsdumonde.catalog.objects;

import java.util.ArrayList;

import obrano.maisonsdumonde.catalog.interfaces.IHaveActionDesc;

public class ActionDescInfos implements IHaveActionDesc {
    public String actionDescId;
    private ArrayList<ActionDescInfo> actions = new ArrayList<ActionDescInfo>();

    public void setActionDescId(String n) {
        this.actionDescId = n;
    }

    public String getActionDescId() {
        return this.actionDescId;
    }

    /**
     * Appends instead of replacing, so repeated calls add up their entries.
     */
    public void setActions(ArrayList<ActionDescInfo> a) {this.actions.addAll(a);}
    public ArrayList<ActionDescInfo> getActions() {return this.actions;}
}
