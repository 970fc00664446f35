/*
 * Builds a skin view from a SkinInfo description. load takes size and position from "width|height"
 * and "x|y" strings and adds an image from a drawable resource. initChildren runs load and then
 * attaches the skin of each child description, so skinInfo must be assigned first.
 */
package obrano.maisonsdumonde.catalog.objects;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import obrano.maisonsdumonde.catalog.abstracts.AbstractSkin;
import obrano.maisonsdumonde.catalog.managers.SkinManager;

public class Skin extends AbstractSkin {

	/**
	 * Its size and pos must both contain "|", or load throws ArrayIndexOutOfBoundsException.
	 */
	public SkinInfo skinInfo;
	Context context;

	
	public Skin(Context context) {
		super(context);
		this.context=context;		
	}

	
	public void load(){

		
	    String newWidth = skinInfo.getSize().split("\\|")[0];
	    String newHeight = skinInfo.getSize().split("\\|")[1];
		if (newWidth != null && newHeight != null){
			setObjectSize(newWidth, newHeight);
		}		

		String xPos=skinInfo.getPos().split("\\|")[0];
		String yPos=skinInfo.getPos().split("\\|")[1];
		
		if (xPos != null && yPos != null){
			setXPos(xPos);
			setYPos(yPos);
		}
		
		if (skinInfo.getSrc() != null){
						
			ImageView i = new ImageView(context);
			// The resource name is src up to the first dot, so "chair.png" looks up drawable
			// "chair"; an unknown name gives identifier 0.
			i.setImageResource(context.getResources().getIdentifier(skinInfo.getSrc().split("\\.")[0], "drawable", context.getPackageName()));
			i.layout(0, 0, (int) getObjectWidth(), (int) getObjectHeight());
			addView(i);
			
		}
		
		
		
		
	}

	@Override
	public void initChildren() {
		this.load();
		// Each child skin is looked up by id twice, once for addChild and once for items.
		for (SkinInfo childrenElem : skinInfo.getChildren()){
			addChild(SkinManager.getInstance().getSkinById(childrenElem.getSkinId()));
			items.add(SkinManager.getInstance().getSkinById(childrenElem.getSkinId()));
		}		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public String getType() {
		return "SKIN";
	}

}
