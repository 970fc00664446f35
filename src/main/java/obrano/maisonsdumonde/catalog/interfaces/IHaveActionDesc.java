/*
 * Declares get and set access to a list of ActionDescInfo entries, used by ActionDescInfo and
 * ActionDescInfos.
 */
package obrano.maisonsdumonde.catalog.interfaces;

import java.util.ArrayList;

import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public interface IHaveActionDesc {
    public ArrayList<ActionDescInfo> getActions();
    public void setActions(ArrayList<ActionDescInfo> a);
}
