/*
 * Keeps every registered action in three views: a flat list in registration order, a map from
 * action name, and a map from target object. registerAction adds to all three, creating a bucket
 * on first use. removeAction picks either one given action or those matched by name and/or target.
 * deleteAction calls killAction on each, strips it from all three views and drops any bucket left
 * empty.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ActionManagerCore {
	
	/**
	 * Registration order, with duplicates kept.
	 */
	public  final List<AbstractAction> actions;
	
	private Map<String, List<AbstractAction>> byName;
	private Map<Object, List<AbstractAction>> byTarget;
	
	public ActionManagerCore() {
		super();
		
		byName = new HashMap<String, List<AbstractAction>>();
		byTarget = new HashMap<Object, List<AbstractAction>>();
		
		actions = new Vector<AbstractAction>(0);
	}
	
	public void registerAction(AbstractAction action) {
		
		
		
		// Registering the same action twice adds it twice to each view; deleteAction later removes
		// every copy. Target keys are matched with the map's equals and hashCode.
		if(byTarget.get(action.getTarget())==null){
			byTarget.put(action.getTarget(), new Vector<AbstractAction>());
		}
		byTarget.get(action.getTarget()).add(action);
		
		if(byName.get(action.getActionName())==null){
			byName.put(action.getActionName(), new Vector<AbstractAction>());
		}
		
		byName.get(action.getActionName()).add(action);
		
		actions.add(action);
		
	}
	
	
	/**
	 * A non-null action takes precedence, and actionName and targetObject are then ignored. With
	 * both filters null, nothing is removed. filterActions returns a new list, so deleteAction can
	 * shrink map buckets while this loop runs.
	 */
	public void removeAction(AbstractAction action, String actionName, Object targetObject) {
				
		List<AbstractAction> toClear = new Vector<AbstractAction>(0);
		
		if(action!=null){
			
			toClear.add(action);		
		
		} else {
			
			toClear = filterActions(actionName, targetObject);
		}
		
		for (AbstractAction abstractAction : toClear) {
			deleteAction(abstractAction);		
		}
	}
	
	/**
	 * killAction runs first, then the action is dropped from the flat list and both maps by identity.
	 */
	private void deleteAction(AbstractAction action) {		
		
		action.killAction();
		// i-- rechecks the slot that shifted down, so adjacent duplicates are all removed.
		for (int i = 0; i < actions.size(); i++) {
			if(actions.get(i)==action){
				actions.remove(i);
				i--;
			}
		}
		removeFrom(byName, action.getActionName(), action);
		removeFrom(byTarget, action.getTarget(), action);
	}
	
	private <K> void removeFrom(Map<K, List<AbstractAction>> map, K key, AbstractAction action) {
		List<AbstractAction> list = map.get(key);
		if (list == null) {
			return;
		}
		// Walking backwards lets remove(i) run without skipping the next element.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == action) {
				list.remove(i);
			}
		}
		if (list.isEmpty()) {
			map.remove(key);
		}
	}
	
	/**
	 * Filters by name first, then by target identity. For example, name "zoomPage" with target T
	 * keeps only zoomPage actions whose getTarget() is T itself, not just an equal object.
	 */
	private List<AbstractAction> filterActions(String actionName, Object targetObject){
		
		List<AbstractAction> foundActions = new Vector<AbstractAction>(0);
		
		if(actionName!=null){			
			
			List<AbstractAction> named = byName.get(actionName);
			if (named == null) {
				return foundActions;
			}
			Iterator<AbstractAction> iterator = named.iterator();
			AbstractAction abstractAction;
			
			while (iterator.hasNext()) {
				abstractAction = iterator.next();
				if (actionName.equals(abstractAction.getActionName())){
					foundActions.add(abstractAction);
				
				}
			}
			
			if(targetObject!=null){
				
				List<AbstractAction> tmpFoundActions = new Vector<AbstractAction>(0);
				iterator = foundActions.iterator();
				
				while (iterator.hasNext()) {
					abstractAction = iterator.next();
					if (abstractAction.getTarget() == targetObject) {
						tmpFoundActions.add(abstractAction);
					
					}
				}
				
				foundActions = tmpFoundActions;
			
			}				
			
		} else if(targetObject!=null){
			
			// The bucket is found by hash equality; only entries whose target is the same instance
			// are kept.
			List<AbstractAction> targeted = byTarget.get(targetObject);
			if (targeted == null) {
				return foundActions;
			}
			for (AbstractAction action : targeted) {
				if(action.getTarget()==targetObject){
					foundActions.add(action);
				}
			}			
			
		} else {
			
			foundActions = new Vector<AbstractAction>(0);
		}
		
		return foundActions;
	}
}
