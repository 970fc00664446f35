/*
 * Handles a touch that leaves the 3D slideshow view of a catalog. It builds one action queue
 * holding the flip3D and doNothing actions. It then picks the slideshow page whose vertical span
 * contains the touch start point and appends goToPage actions for that page. The shared
 * paramsObject carries the touch data in and carries the chosen page number out to goToPage under
 * "new_position".
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.QueueHandler;
import obrano.maisonsdumonde.catalog.objects.Catalog;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;

@SuppressWarnings("rawtypes")
public class GoBackFrom3DDiapoAction extends AbstractAction {
	private static final String TAG = "GoBackFrom3DDiapoAction";
	/**
	 * Page number of the slideshow page under the touch; -1 means no page matched, and the queue
	 * is never started.
	 */
	int new_position = -1;

	public GoBackFrom3DDiapoAction(AbstractContainer caller,
			AbstractContainer caller2, Object target2, Boolean conf,
			Map<String, String> params) {
		super(caller, caller2, target2, conf, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void startAction() {

		Catalog target = (Catalog) getTargetObject();
		
		//Create queue
		QueueHandler mainQue = QueueHandler.addQueue(null, false, null, null,
				false);

		// Actions are added to the queue in this order: flip3D, then doNothing, then goToPage.
		List<AbstractAction> actions = ActionManager.getInstance().getAction("flip3D", null, null,
				target.getInternalId(), "flip3D", false,
				paramsObject);
		for (AbstractAction abstractAction : actions) {
			mainQue.addItemToQueue(abstractAction);
		}	
		
		actions = ActionManager.getInstance().getAction("doNothing", null, null,
				target.getInternalId(), "doNothing", false,
				paramsObject);
		for (AbstractAction abstractAction : actions) {
			mainQue.addItemToQueue(abstractAction);
		}	

		// Find the diapo page under the touch point
		DiaporamaScroll diapoScroll = ((DiaporamaScroll) getInitiatorObject());
		DiaporamaPage diapoPage3D;
		for (Iterator iterator = diapoScroll.getDiapoPages()
				.iterator(); iterator.hasNext();) {
			diapoPage3D = (DiaporamaPage) iterator.next();
			// Strict bounds on the truncated page position: a page at yPos 200 with height 150
			// matches startPointY from just above 200 to just below 350, but not 200 or 350
			// themselves. startPointY must be present and numeric, or parseFloat throws.
			if (Float.parseFloat(paramsObject.get("startPointY")) > (int) diapoPage3D
					.getYPos()
					&& Float.parseFloat(paramsObject.get("startPointY")) < (int) diapoPage3D
							.getYPos() + (int) diapoPage3D.getObjectHeight()) {
				new_position = diapoPage3D.getPageNr();
				// Written before the goToPage actions are fetched below, so they receive the
				// chosen page through paramsObject.
				paramsObject.put("new_position", new_position + "");
				break;
			}
		}
		actions = ActionManager.getInstance().getAction("goToPage", null, null,
				target.getInternalId(), "goToPage", false,
				paramsObject);
		for (AbstractAction abstractAction : actions) {
			mainQue.addItemToQueue(abstractAction);
		}
		
		// Start the queue with the given actions
		if (new_position != -1)
			mainQue.startQueue();
	}

	@Override
	protected void endAction() {

	}

}
