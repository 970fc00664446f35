/*
 * Base for skin containers: it inherits AbstractContainer's string-based sizing and positioning,
 * and by default hands the drawSkin, refreshSkin and loadSkin hooks to AbstractEnforcer with their
 * names.
 */
package obrano.maisonsdumonde.catalog.abstracts;

import android.content.Context;

import obrano.maisonsdumonde.catalog.interfaces.ISkin;
import obrano.maisonsdumonde.catalog.toolPack.AbstractEnforcer;

public abstract class AbstractSkin extends AbstractContainer implements ISkin{

	/**
	 * Both start at 0; nothing shown here changes them.
	 */
	protected int initialWidth = 0;
	protected int initialHeight = 0;
	
	public AbstractSkin(Context context) {
		super(context);
	}
	
	@Override
	public void drawSkin() {
		AbstractEnforcer.getInstance().enforceMethod("drawSkin", this);
	}

	@Override
	public void refreshSkin() {
		AbstractEnforcer.getInstance().enforceMethod("refreshSkin", this);
	}
	
	public void loadSkin(Object extraObj)
	{
		AbstractEnforcer.getInstance().enforceMethod("loadSkin", this);
	}
	
	@Override
	public void refreshObject() {
		this.setXPos(objXPos);
		this.setYPos(objYPos);
	}

}
