/*
 * Builds a trigger that collects action descriptions when it is created and runs them whenever a
 * subclass fires it. The constructor parses a comma-separated "name=value" string, fills the
 * action list according to the description's type, and then calls the subclass's activate(), so
 * subclasses are armed during construction. executeAction either runs each named action at once
 * through ActionManager or gathers every resulting action into one queue for QueueHandler. The
 * caller of each action is resolved from the description: the initiator, the initiator's parent,
 * or an object looked up by id in ScopingManager.
 */
package obrano.maisonsdumonde.catalog.abstracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.actions.AbstractAction;
import obrano.maisonsdumonde.catalog.actions.ActionManager;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;

public abstract class AbstractTrigger {

    public AbstractContainer initiatorObj;
    public AbstractContainer callerObj;
    protected String actionType;
    public Boolean confirmation = false;
    String callerObjId = null;
    protected String actionDescId = null;
    public String actionId = null;
    public String targetObjId = null;
    protected String queueId = null;
    /**
     * Trigger-level values parsed from params; setParams uses them to substitute values in the
     * description's own parameters.
     */
    protected Map<String, String> actionParamsObject = new HashMap<>();
    /**
     * Filled only by initTrigger; executeAction iterates over this list each time it runs.
     */
    private ArrayList<ActionDescInfo> actions = new ArrayList<ActionDescInfo>();
    int repeat = 0;
    int delay = 0;
    int coolDown = 0;

    protected ActionDescInfo actionDescInfo;

    protected String params;

    public enum EnumActionTypeParams{
        action,actionQueue,actionPack,actionLib
    }

    public enum EnumTmpParams{
        caller,actionDescId,action,target,confirmation,queue,trigger
    }


    public abstract void activate();
    public abstract void deactivate();


    public AbstractTrigger(AbstractContainer initiator, ActionDescInfo actionDescInfo,String params){
        this.initiatorObj = initiator;
        this.actionDescInfo = actionDescInfo;
        this.params = params;
        // Parsing must come first because initTrigger calls setParams, which reads
        // actionParamsObject; activate comes last, once the action list is ready.
        parseActionParams();
        initTrigger();
        activate();
    }

    public void setActionType(String val){
        this.actionType=val;
    }

    private void parseActionParams(){
        if(params!=null) {
            // Example: "img=a.png,x=3" gives {img=a.png, x=3}. Each entry needs an '=', a repeated
            // name keeps its last value, and only the text between the first and second '=' is
            // kept as the value.
            String[] actionParamsArr = params.split("\\,");
            for (int i = 0; i < actionParamsArr.length; i++) {
                String paramName = actionParamsArr[i].split("\\=")[0];
                String paramValue = actionParamsArr[i].split("\\=")[1];
                actionParamsObject.put(paramName, paramValue);
            }
        }
    }

    public void executeAction(Map<String,String> params){
        // actionType must first be set through setActionType to one of the enum constant names,
        // otherwise valueOf throws.
        switch(EnumActionTypeParams.valueOf(actionType)) {
            case actionPack:
            case action:
                for(ActionDescInfo actionDescription : actions){
                    actionDescription.setSourceEventParams(params);
                    // One description may list several names; each is run in order with the same
                    // caller, target and parameters.
                    for(int i=0;i<actionDescription.getName().length;i++){
                        ActionManager.getInstance().doAction(getCallerObjectById(actionDescription), initiatorObj, actionDescription.getTarget(), actionDescription.getName()[i],confirmation,actionDescription.getParamsObject());
                    }

                }

                break;
            case actionQueue:
                // Actions from all descriptions and names are collected first, so they go to
                // QueueHandler as a single queue.
                ArrayList actionsToQueue = new ArrayList();
                for(ActionDescInfo actionDescription : actions) {
                    actionDescription.setSourceEventParams(params);
                    for(int i=0;i<actionDescription.getName().length;i++){
                        List<AbstractAction> actionsReturned = ActionManager.getInstance().getAction(actionDescription.getName()[i], getCallerObjectById(actionDescription), initiatorObj, actionDescription.getTarget(), actionDescription.getName()[i], confirmation,actionDescription.getParamsObject());
                        for (AbstractAction actionToQueue : actionsReturned) {
                            actionsToQueue.add(actionToQueue);
                        }
                    }

                }

                QueueHandler.addQueue(actionsToQueue,true,null,null,false);

                break;
        }
    }

    private void setParams(ActionDescInfo actionDescInfo){
        Map<String, String> tmpParamObject = new HashMap<>();
        if(actionDescInfo.getParams()!=null){
            String[] descriptionParamsArr  = actionDescInfo.getParams().split("\\,");
            for(int i=0;i<descriptionParamsArr.length;i++){
                String descriptionParamName = descriptionParamsArr[i].split("\\=")[0];
                String descriptionParamValue = descriptionParamsArr[i].split("\\=")[1];
                // A description value that matches a trigger parameter name is replaced. Example:
                // "src=img" with trigger params "img=a.png" gives src=a.png, while an unmatched
                // value is kept as written.
                if(actionParamsObject.get(descriptionParamValue)!=null){
                    descriptionParamValue = actionParamsObject.get(descriptionParamValue);
                }
                tmpParamObject.put(descriptionParamName,descriptionParamValue);
                actionDescInfo.setParamsObject(tmpParamObject);
            }
        }
    }

    private AbstractContainer getCallerObjectById(ActionDescInfo actionDescInfo){
        String callerId = actionDescInfo.getCaller();
        AbstractContainer caller;
        if(callerId!=null) {
            // "parent" is a reserved caller id meaning the initiator's parent instead of a scoped
            // lookup.
            if ("parent".equals(callerId)) {
                caller = initiatorObj.getParentObject();
            } else {
                caller = ScopingManager.getInstance().getObjectById(callerId);
            }
            return caller;
        } else {
            return initiatorObj;
        }

    }

    protected void initTrigger(){
        // actionPack and actionQueue copy the child descriptions without substitution; a single
        // action is substituted and added itself. actionLib reaches default and leaves the list
        // empty.
        switch(EnumActionTypeParams.valueOf(actionDescInfo.getType())) {
            case actionPack:
            case actionQueue:

                for(int i=0;i<actionDescInfo.getActions().size();i++){
                    this.actions.add(actionDescInfo.getActions().get(i));
                }
                break;
            case action:
                this.setParams(actionDescInfo);
                this.actions.add(actionDescInfo);
                break;

            default:

                break;
        }


    }

}
