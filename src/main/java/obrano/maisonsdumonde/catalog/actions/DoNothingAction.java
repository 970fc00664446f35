/*
 * Does no work of its own: startAction starts a Tween with start(250) and an empty tick handler,
 * and calls endAndClearAction only when the tween finishes. The action therefore completes after
 * that delay rather than at once.
 */
package obrano.maisonsdumonde.catalog.actions;

import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.utils.Tween;

public class DoNothingAction extends AbstractAction
{
	private static final String TAG = "DoNothingAction";
	
	public DoNothingAction(AbstractContainer _caller, AbstractContainer _initiator, Object _targetObject, Boolean _isOnObject, Map<String, String> _paramsObject)
	{
		super(_caller, _initiator, _targetObject, _isOnObject, _paramsObject);
	}
	
	@Override
	public void startAction()
	{
		Tween tween = new Tween(new Tween.TweenCallback() {
			@Override
			public void onTick(float _value, long _duration)
			{
			}
			
			@Override
			public void onFinished()
			{
				endAndClearAction();
			}
		});
		tween.start(250);
	}
	
	@Override
	protected void endAction()
	{
		
	}
}
