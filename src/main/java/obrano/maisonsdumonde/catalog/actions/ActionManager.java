/*
 * Turns configuration strings into triggers and actions for the catalog's containers, and hands
 * built actions to a queue. resolveAction reads a description id and params from a
 * semicolon-separated string and fetches the description from ModulesManager. getNewTriggers and
 * getTrigger then build one trigger per trigger name and install them on the caller. doAction and
 * doQueue split a comma-separated list of action names, getAction resolves the target container
 * and builds one action per name, and the whole list goes to QueueHandler.addQueue. Registration
 * and removal of live actions go to one static ActionManagerCore.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.abstracts.AbstractTrigger;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.managers.FileManager;
import obrano.maisonsdumonde.catalog.managers.ModulesManager;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfo;
import obrano.maisonsdumonde.catalog.objects.ActionDescInfos;
import obrano.maisonsdumonde.catalog.triggers.ActionUpIn3DModeTrigger;
import obrano.maisonsdumonde.catalog.triggers.ActionUpTrigger;
import obrano.maisonsdumonde.catalog.triggers.ChangeCurrentPageTrigger;
import obrano.maisonsdumonde.catalog.triggers.DoubleTapTrigger;
import obrano.maisonsdumonde.catalog.triggers.DragTrigger;
import obrano.maisonsdumonde.catalog.triggers.FlingIn3DModeTrigger;
import obrano.maisonsdumonde.catalog.triggers.FlingToLeftTrigger;
import obrano.maisonsdumonde.catalog.triggers.FlingToRightTrigger;
import obrano.maisonsdumonde.catalog.triggers.FlingTrigger;
import obrano.maisonsdumonde.catalog.triggers.PinchEndTrigger;
import obrano.maisonsdumonde.catalog.triggers.PinchTrigger;
import obrano.maisonsdumonde.catalog.triggers.SingleTapTrigger;
import obrano.maisonsdumonde.catalog.triggers.TapOnEditTxtTrigger;

/**
 * Singleton: only the static instance built during class initialization can exist; see the
 * constructor.
 */
public class ActionManager {
	
	/**
	 * Must stay declared before instance, because static initializers run in text order. enforced
	 * is false when instance is built, and the constructor then sets it true. If the two lines
	 * were swapped, the false initializer would run after the constructor and reset the guard,
	 * letting a second new ActionManager() succeed.
	 */
	protected static boolean enforced  = false;
	protected static ActionManager instance = new ActionManager();
	
	/**
	 * Starts at 0 and goes up by one on each buildQueue call.
	 */
	protected int queueId = 0;
	
	/**
	 * Static, so every registerAction and removeAction call reaches the same name and target maps.
	 */
	private static ActionManagerCore actionManagerCore =  new ActionManagerCore();
	
	/**
	 * Trigger strings from action descriptions must spell one of these names exactly, because
	 * getTrigger parses them with valueOf. getTrigger has a case for every constant.
	 */
	public static enum TriggerTypes{singleTap, drag, actionUp, flingToRight, flingToLeft, pinch, doubleTap, fling, pinchEnd, tapOnEditTxt, changeCurrentPage, flingIn3DMode, actionUpIn3DMode};

	/**
	 * Names accepted by getAction, which has one case for each constant here. valueOf is
	 * case-sensitive, so each entry in an action list must match a constant exactly.
	 */
	public static enum ActionName{nextPage, prevPage, dragPage, dragInZoomPage, dragPageEnd, zoomPage, flingInZoomPage, zoomPageEnd, doNothing, diapoPage, goBackFromDiapoPage, goToPage, changePageNumber, flip3D, dragIn3DDiapo, flingIn3DDiapo, dragEndIn3DDiapo, goToNextPage, goToPrevPage, goBackFrom3DDiapoAction, goToSummary, goBackFromSummary, dragInSummary, flingInSummary, dragEndInSummary, nextPager, prevPager, dragPager, dragPagerEnd, downloadOneFile, fileManager, manageMapsAndHotspots, sharePage, setFavoritePage, goToFavoritesList, search, dragInSearch, dragEndInSearch, flingInSearch, showSearchResult, goBackFromSearch, home, tendances, help};

	/**
	 * Class initialization builds instance through this constructor, which sets enforced. Any
	 * later call therefore throws Error instead of creating a second manager.
	 */
	public ActionManager() {
		if (enforced) {
		throw new Error (" Error - Incerci sa instantiezi un Singleton"); }
		enforced = true;
	}

	/**
	 * Returns the object created at class initialization; there is no lazy creation.
	 */
	public static ActionManager getInstance() {
		return instance;
	}	
	
	/**
	 * Replaces the caller's triggers with those built from the named description, e.g.
	 * "id:menu;params:p1" gives id "menu" and params "p1". When ModulesManager has no description
	 * for the id, setNewTriggers is not called and the caller keeps its current triggers.
	 */
	public void resolveAction(AbstractContainer caller, String actionsString){
		// Only checks that a colon exists somewhere: "foo" throws Error, while "foo:bar" passes
		// even though no part supplies an id.
		if (actionsString.indexOf(":") < 0) throw new Error ("\n\n Cod erroare: 1000; \n Se incearca setare de actiune cu un string gresit; String de actiune trebuie sa fie de forma TRIGGER:NUME_TRIGGER;ACTIUNE:NUME_ACTIUNE;TARGET:targetObjId \n");
		// "\\;" is a literal semicolon; String.split drops trailing empty parts, so a closing ';'
		// adds nothing.
		String[] actions = actionsString.split("\\;");

		// Pick the action description id and its params out of the "key:value" parts
		String id = null;
		String params = null;
		String actionPart;
		for (int j = 0; j < actions.length; j++) {
			actionPart = actions[j];
			
			// Matching is by substring, so any part whose key contains "id" or any part containing
			// "params" counts, and a later match overwrites an earlier one. split(":")[1] keeps
			// only the text between the first and second colon, e.g. "params:a:b" gives "a". A
			// matching part with nothing after its colon throws ArrayIndexOutOfBoundsException.
			if (actionPart.split(":")[0].indexOf("id") >= 0) id = actionPart.split(":")[1];
			if (actionPart.indexOf("params") >= 0) params = actionPart.split(":")[1];
		}
		
		// id is still null here if no part matched, and it is passed to the lookup as it is.
		ActionDescInfos actionDesc = ModulesManager.getInstance().getActionDescInfos(id);
		if (actionDesc != null){
			
			caller.setNewTriggers(getNewTriggers(caller, actionDesc, params));
		}							
	}
	
	/**
	 * Builds triggers in description order: for each ActionDescInfo, one trigger per name in its
	 * pipe-separated trigger field, all sharing that info and the same params. Example: two infos
	 * with trigger fields "singleTap|doubleTap" and "drag" give three triggers, singleTap,
	 * doubleTap and drag, in that order.
	 */
	public ArrayList<AbstractTrigger> getNewTriggers(AbstractContainer initiator, ActionDescInfos actionDescInfos, String params) {
		
		ArrayList<AbstractTrigger> triggers = new ArrayList<AbstractTrigger>() ;
		
		for (ActionDescInfo actionDescInfo : actionDescInfos.getActions()) {
			
			// Names are not trimmed, so "singleTap| drag" passes " drag" to valueOf, which throws
			// IllegalArgumentException.
			String[] triggerNames = actionDescInfo.getTrigger().split("\\|");
			
			for (int i = 0; i < triggerNames.length; i++) {
				AbstractTrigger trigger = getTrigger(initiator, triggerNames[i], actionDescInfo, params);
			
				// The type comes from the info, so every trigger split from one trigger field
				// carries the same action type.
				trigger.setActionType(actionDescInfo.getType());			
				triggers.add(trigger);
			}
		}
		
		
		return triggers;
	}

	/**
	 * Maps one trigger name to its trigger class and gives each constructor the same initiator,
	 * info and params. An unknown name throws IllegalArgumentException from valueOf, and a null
	 * name throws NullPointerException.
	 */
	public AbstractTrigger getTrigger(AbstractContainer initiator, String triggerName, ActionDescInfo actionDescInfo, String params) {
		
		AbstractTrigger newTrigger = null;		
		
		switch (TriggerTypes.valueOf(triggerName)) {
		case singleTap:			

			newTrigger = new SingleTapTrigger(initiator, actionDescInfo, params);
			break;
			
		case flingToRight:
			 
			newTrigger = new FlingToRightTrigger(initiator, actionDescInfo, params);
			break;
			
		case flingToLeft:
			
			newTrigger = new FlingToLeftTrigger(initiator, actionDescInfo, params);
			break;	
			
		case pinch:
			
			newTrigger = new PinchTrigger(initiator, actionDescInfo, params);
			break;
			
		case drag:
			
			newTrigger = new DragTrigger(initiator, actionDescInfo, params);
			break;
			
		case actionUp:
			newTrigger = new ActionUpTrigger(initiator, actionDescInfo, params);
			break;
			
		case doubleTap:
			newTrigger = new DoubleTapTrigger(initiator, actionDescInfo, params);
			break;
			
		case fling:
			newTrigger = new FlingTrigger(initiator, actionDescInfo, params);
			break;
			
		case pinchEnd:
			newTrigger = new PinchEndTrigger(initiator, actionDescInfo, params);
			break;
			
		case tapOnEditTxt:
			newTrigger = new TapOnEditTxtTrigger(initiator, actionDescInfo, params);
			break;
			
		case changeCurrentPage:
			newTrigger = new ChangeCurrentPageTrigger(initiator, actionDescInfo, params);
			break;
		case flingIn3DMode:
			newTrigger = new FlingIn3DModeTrigger(initiator, actionDescInfo, params);
			break;
		case actionUpIn3DMode:
			newTrigger = new ActionUpIn3DModeTrigger(initiator, actionDescInfo, params);
			break;					
		default:
			break;
		}
		return newTrigger;
	}
	
	public void buildQueue() {
			
		queueId++;		
	}
	
	/**
	 * The shared core files the action under its name and its target, and also keeps it in a flat
	 * list.
	 */
	public void registerAction(AbstractAction action) {
		
		actionManagerCore.registerAction(action);
	}
	
	/**
	 * With a non-null action only that action is removed; with null, the core removes every action
	 * matched by actionName, targetObject or both.
	 */
	public void removeAction(AbstractAction action, String actionName, Object targetObject) {
		
		actionManagerCore.removeAction(action, actionName, targetObject);
	}
	
	/**
	 * Has the same effect as doAction: it builds the list from the comma-separated names in action
	 * and passes it to addQueue with the same fixed arguments.
	 */
	public void doQueue(AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params) {
		
		ArrayList actionArr = new ArrayList();
		// action is passed twice, once as the string to split and once as the per-action name
		// argument.
		actionArr = this.getActions(action, callerObj, initiatorObj, targetObjId, action, confirmation, params);
		
		QueueHandler.addQueue(actionArr, true, null, null, false);	
	}
		
	/**
	 * Resolves every comma-separated name against the same targetObjId and hands all resulting
	 * actions, in list order, to a single addQueue call.
	 */
	public void doAction(AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params){
		
		ArrayList actionArr = this.getActions(action, callerObj, initiatorObj, targetObjId, action, confirmation, params);		
		QueueHandler.addQueue(actionArr, true, null, null, false);	
		
	}
	
	/**
	 * Flattens the per-name results in order. "nextPage,doNothing" gives [NextPageAction,
	 * DoNothingAction], both with the same caller, initiator and params. The target is resolved
	 * again for each name. Names are not trimmed, so "nextPage, doNothing" throws
	 * IllegalArgumentException on " doNothing".
	 */
	private ArrayList getActions(String actionsString, AbstractContainer callerObj, AbstractContainer initiatorObj, String targetObjId, String action, Boolean confirmation, Map<String, String> params) {
		
		ArrayList actionsArray = new ArrayList();
		
		String[] actionArray = actionsString.split(",");

		for (String actionArrayElem : actionArray) {
			
			List<AbstractAction> actionsGot = this.getAction(actionArrayElem, callerObj, initiatorObj, targetObjId, action, confirmation, params);
			for (AbstractAction abstractAction : actionsGot) {
				
				actionsArray.add(abstractAction);
			}
		}
		return actionsArray;
	}

	/**
	 * Every ActionName constant has a case below, so a valid name always yields a list holding
	 * exactly one action. An invalid name throws IllegalArgumentException from valueOf.
	 */
	public List<AbstractAction> getAction(
			String actionString, 
			AbstractContainer callerObj, 
			AbstractContainer initiatorObj, 
			String targetObjId, 
			String action, 
			Boolean confirmation, 
			Map<String, String> params) {
		AbstractContainer targetObject;
		// targetObjId must be non-null because equals is called on it. "self" targets the caller,
		// "parent" targets the initiator's parent (not the caller's), and any other value is
		// looked up by id. The target is resolved before the name is parsed, so the lookup runs
		// even for an invalid name.
		if (targetObjId.equals("self")) {
			targetObject = callerObj;
		} else if (targetObjId.equals("parent")) {
			targetObject = initiatorObj.getParentObject();
		} else {
			targetObject = ScopingManager.getInstance().getObjectById(targetObjId);
		}

		// A Vector, though the switch adds at most one element.
		List<AbstractAction> actionsArray = new Vector<AbstractAction>();
		
		switch (ActionName.valueOf(actionString)) {
		
		case nextPage:		        			
	        AbstractAction actionObj = new NextPageAction(callerObj, initiatorObj, targetObject,  confirmation, params);          
			actionsArray.add(actionObj);
			break;  
			
		case prevPage:		        			
	        actionObj = new PrevPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;   			

		case goToPage:		        			
	        actionObj = new GoToPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
		case changePageNumber:		        			
	        actionObj = new ChangePageNumberAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
		case dragPage:		        			
	        actionObj = new DragPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
		case dragPageEnd:		        			
	        actionObj = new DragPageEndAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
		case zoomPage:		        			
	        actionObj = new ZoomPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
		case dragInZoomPage:		        			
	        actionObj = new DragInZoomPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
			
		case flingInZoomPage:
			actionObj = new FlingInZoomPageAction(callerObj, initiatorObj, targetObject,  confirmation, params);
			actionsArray.add(actionObj);
			break;
			
		case zoomPageEnd:		        			
	        actionObj = new ZoomPageEndAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
			
		case diapoPage:		        			
	        actionObj = new DiapoPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
		case goBackFromDiapoPage:		        			
	        actionObj = new GoBackFromDiapoPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;			
						
		case doNothing:
			actionObj = new DoNothingAction(callerObj, initiatorObj, targetObject, confirmation, params);
			actionsArray.add(actionObj);
			break;
			
		case flip3D:
			actionObj = new Flip3DAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case dragIn3DDiapo:		        			
			actionObj = new DragIn3DDiapoAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	   
			
	    case dragEndIn3DDiapo:		        			
			actionObj = new DragEndIn3DDiapoAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case flingIn3DDiapo:		        			
			actionObj = new FlingIn3DDiapoAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case goToNextPage:		        			
			actionObj = new GoToNextPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case goToPrevPage:		        			
			actionObj = new GoToPrevPageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;			
			
	    case goBackFrom3DDiapoAction:		        			
			actionObj = new GoBackFrom3DDiapoAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;				
				
	    case goToSummary:		        			
			actionObj = new GoToSummaryAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;				
								
		case goBackFromSummary:		        			
			actionObj = new GoBackFromSummaryAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
	
	    case dragInSummary:		        			
			actionObj = new DragInSummaryAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
	
	    case flingInSummary:		        			
			actionObj = new FlingInSummaryAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
	
	    case dragEndInSummary:		        			
			actionObj = new DragEndInSummaryAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
			
	    case nextPager:		        			
			actionObj = new NextPagerAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
			
	    case prevPager:		        			
			actionObj = new PrevPagerAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;				

	    case dragPager:		        			
			actionObj = new DragPagerAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
			
	    case dragPagerEnd:		        			
			actionObj = new DragPagerEndAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
			
	    case downloadOneFile:		        			
			actionObj = new DownloadOneFileAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
				
	    case fileManager:		        			
			// This name builds FileManager from the managers package, which is used here as an
			// AbstractAction like the other cases.
			actionObj = new FileManager(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;			
				
	    case manageMapsAndHotspots:		        			
			actionObj = new ManageMapsAndHotspotsAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
				
	    case sharePage:		        			
			actionObj = new SharePageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;				
				
	    case setFavoritePage:		        			
			actionObj = new SetFavoritePageAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	
				
	    case goToFavoritesList:		        			
			actionObj = new GoToFavoritesListAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;						
				
	    case search:		        			
			actionObj = new SearchAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;

	    case dragInSearch:		        			
			actionObj = new DragInSearchAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case flingInSearch:		        			
			actionObj = new FlingInSearchAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;

	    case dragEndInSearch:		        			
			actionObj = new DragEndInSearchAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case showSearchResult:		        			
			actionObj = new ShowSearchResultAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;	

	    case goBackFromSearch:		        			
			actionObj = new GoBackFromSearchAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case home:		        			
			actionObj = new HomeAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;
			
	    case tendances:		        			
			actionObj = new TendancesAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;			
			
	    case help:		        			
			actionObj = new HelpAction(callerObj, initiatorObj, targetObject,  confirmation, params); 
			actionsArray.add(actionObj);
			break;						
		}	
	    
	    return actionsArray;

	}
	
	
}
