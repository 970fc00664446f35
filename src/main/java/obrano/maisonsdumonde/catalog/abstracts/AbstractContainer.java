/*
 * Lays out a tree of Android views from string expressions instead of the framework's layout pass.
 * A container's resize() places itself, pushes its resolved size to each child as
 * parentWidth/parentHeight, then resizes each child. Children sized "max" share the percentage
 * that the parent's other non-skin children leave free. arrangeHolders computes that share again
 * on every size read. Ids, actions and skins are handed to the ScopingManager, ActionManager and
 * SkinManager singletons, and triggers are kept in a per-container list that can be activated or
 * deactivated as a group.
 */
package obrano.maisonsdumonde.catalog.abstracts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import obrano.maisonsdumonde.catalog.actions.ActionManager;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.HotspotObject;
import obrano.maisonsdumonde.catalog.hotspotsAndMaps.MapObject;
import obrano.maisonsdumonde.catalog.interfaces.IBasicContainer;
import obrano.maisonsdumonde.catalog.managers.ScopingManager;
import obrano.maisonsdumonde.catalog.managers.SkinManager;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPage;
import obrano.maisonsdumonde.catalog.objects.DiaporamaPager;
import obrano.maisonsdumonde.catalog.objects.DiaporamaScroll;
import obrano.maisonsdumonde.catalog.objects.Page;
import obrano.maisonsdumonde.catalog.objects.Page0;
import obrano.maisonsdumonde.catalog.objects.SearchScroll;
import obrano.maisonsdumonde.catalog.objects.SearchView;
import obrano.maisonsdumonde.catalog.objects.Skin;
import obrano.maisonsdumonde.catalog.objects.SummaryRow;
import obrano.maisonsdumonde.catalog.objects.SummaryScroll;
import obrano.maisonsdumonde.catalog.toolPack.AbstractEnforcer;

/**
 * Abstract base class for the library's display containers.
 * Sizes and positions are kept as strings (pixels, percentages, "max", width/height references)
 * and resolved against the parent's size on resize.
 * AbstractSkin extends AbstractContainer, but does not extend the display object 'Skin'.
 */
public abstract class AbstractContainer extends ViewGroup {
	/**
	 * Width expression: a plain pixel integer such as "120", a percentage of parentWidth with an
	 * optional pixel offset such as "50%-10", or "max", which arrangeHolders rewrites to
	 * "max|<share>%".
	 */
	protected String objWidth;
	protected String objHeight;
	/**
	 * X expression; besides the size forms it may refer to this object's own width "w" or height
	 * "h", optionally divided, as in "50%-w/2".
	 */
	protected String objXPos;
	protected String objYPos;
	protected AbstractContainer parentObject;
	/**
	 * Size last pushed by the parent through setParentSize; every percentage in the four
	 * expressions resolves against these, so they must be set before such an expression is read.
	 */
	protected float parentWidth;
	protected float parentHeight;
	/**
	 * All child containers, including any skin; arrangeHolders stacks "max" children in the order
	 * of this list.
	 */
	public final List<AbstractContainer> items;
	private static final String TAG = "AbstractContainer";
	protected String id;
	protected String skinId;
	protected Skin containerSkin;
	protected Object extraSkinObject;
	public List<AbstractTrigger> triggers;
	private boolean actionIsSet;
	/**
	 * Display density; when multiplyByScale is true, pixel numbers and pixel offsets are
	 * multiplied by it, but percentages of the parent size are not.
	 */
	float scale;
	boolean multiplyByScale;

	public AbstractContainer(Context context) {
		super(context);
		// ViewGroup skips onDraw by default; turning that off lets subclasses draw.
		this.setWillNotDraw(false);
		this.actionIsSet = false;
		
		this.items = new Vector<AbstractContainer>(0);
		this.triggers = new Vector<AbstractTrigger>(0);
		
        scale = context.getResources().getDisplayMetrics().density;
        
	    // these containers work in raw pixels and are not multiplied by the display density
	    boolean scalable = !(this instanceof MapObject||this instanceof HotspotObject||this instanceof Page||this instanceof SummaryRow||this instanceof SearchScroll||this instanceof DiaporamaPager||this instanceof DiaporamaScroll||this instanceof Page0||this instanceof SummaryScroll||this instanceof DiaporamaPage||this instanceof SearchView);			
		this.multiplyByScale = scalable;
	}
	
	public abstract String getType();
	
	/**
	 * Reads this container's own resolved size at call time, so objWidth and objHeight must
	 * already be set; resizeDisplayObjects later overwrites the child's parent size with the size
	 * current at that time.
	 */
	public void addChild(AbstractContainer child) {
		child.setParentObject(this);
		child.setParentSize(this.getObjectWidth(), this.getObjectHeight());
		this.items.add(child);
		this.addView(child);
	}
	
	/**
	 * Same as addChild, but takes the parent size as given without resolving this container's own
	 * expressions.
	 */
	public void addChildWithParentDim(AbstractContainer child,float width,float height) {
		child.setParentObject(this);
		child.setParentSize(width, height);
		this.items.add(child);
		this.addView(child);
	}
	
	/**
	 * Only the first id is kept and registered with ScopingManager; later calls, even with another
	 * id, do nothing.
	 */
	public final void setInternalId(String id)
	{
		if(this.id == null)
		{
			this.id = id;
			ScopingManager.getInstance().registerObject(this);
		}
	}
	
	/**
	 * Only the first non-null action string is resolved; later ones are ignored, so an action
	 * cannot be replaced through this method.
	 */
	public void setActionString(String actionString) {
		if (actionString != null && !this.actionIsSet) {
			this.actionIsSet = true;
			ActionManager.getInstance().resolveAction(this, actionString);
		}
	}
	
	public void setTrigger(AbstractTrigger triggerObj) {
		this.triggers.add(triggerObj);
	}
	
	/**
	 * Recreates the list when it was nulled, then appends; existing triggers are kept and
	 * duplicates are not filtered.
	 */
	public void setNewTriggers(ArrayList<AbstractTrigger> newTriggers) {
		if (this.triggers == null) {
			this.triggers = new ArrayList<AbstractTrigger>();
		}
		
		for (AbstractTrigger newTrigger : newTriggers) {
			this.triggers.add(newTrigger);
		}
	}
	
	public void disableTriggers() {
		if (this.triggers != null && this.triggers.size() > 0) {
			for (AbstractTrigger triggerObj : this.triggers) {
				triggerObj.deactivate();
			}
		}
	}
	
	public void enableTriggers(){
		if (this.triggers != null && this.triggers.size() > 0) {
			for (AbstractTrigger triggerObj : this.triggers) {
				triggerObj.activate();
			}
		}
	}
	
	public final String getInternalId()
	{
		return this.id;
	}
	
	/**
	 * A null argument keeps the earlier value, so the two values can be set in separate calls.
	 */
	public void setSkinId(String skinId,Object extraObject)
	{
		if(skinId != null)
			this.skinId = skinId;
        
		if(extraObject != null)
			this.extraSkinObject = extraObject;
	}
	
	/**
	 * The skin is added through addChild, so it gets this container's current size as its parent
	 * size and joins items, where arrangeHolders skips it.
	 */
	public final void activateSkin()
	{
		if(this.skinId != null)
		{
			this.containerSkin = SkinManager.getInstance().getSkinById(this.skinId);
			this.addChild(this.containerSkin);	
		}
	}
	
	public final void addDisplayObject(IBasicContainer child)
	{
	}
	
	public final void removeDisplayObject(IBasicContainer child)
	{
	}
	
	/**
	 * The default body only passes the method name and this object to AbstractEnforcer; overriding
	 * replaces that call.
	 */
	protected void initSkin() {
		AbstractEnforcer.getInstance().enforceMethod("initSkin", this);
	}
	
	protected void createSkin() {
		AbstractEnforcer.getInstance().enforceMethod("createSkin", this);
	}
	
	public void resizeContent()
	{
		// do nothing upon resize by default
	}
	
	public void getDataParserType() {
		AbstractEnforcer.getInstance().enforceMethod("getDataParserType", this);
	}
	
	public void refreshObject() {
		AbstractEnforcer.getInstance().enforceMethod("refreshObject", this);
	}
	
	/**
	 * Resolves objWidth to pixels. Example with parentWidth 800 and scale 2: "120" gives 240, and
	 * "50%-10" gives 400 - 20 = 380, or 390 without scaling.
	 */
	public final float getObjectWidth() {
		float result = 0;
		
		// A bare "max" first has the parent recompute all shares, which rewrites this.objWidth to
		// "max|<share>%" before the percentage branch below reads it.
		if (this.objWidth.equals("max")) {
			((AbstractContainer) this.getParentObject()).arrangeHolders();
		}
		
		if (this.objWidth.indexOf("%") >= 0) {			
			String tempWidth = this.objWidth;
			
			// Takes the share after the bar and puts "max" back, so the next read asks the parent
			// to recompute the share.
			if (this.objWidth.indexOf("max") >= 0) {
				tempWidth = this.objWidth.split("\\|")[1];
				this.objWidth = "max";
			}
			
			float supp = 0;
			
			// If both signs appear, the '+' check runs last and its offset wins.
			if (tempWidth.indexOf("-") >= 0) {
				supp = -Float.parseFloat(tempWidth.split("\\-")[1]);
			}

			if (tempWidth.indexOf("+") >= 0) {
				supp = Float.parseFloat(tempWidth.split("\\+")[1]);
			}
			
			result = ((Float.parseFloat(tempWidth.split("\\%")[0]))*parentWidth/100) + supp;
			if (this.multiplyByScale) result = ((Float.parseFloat(tempWidth.split("\\%")[0]))*parentWidth/100) + this.scale*supp;
		} else {
			// Without '%', the whole string must be an integer number of pixels.
			result = this.multiplyByScale ? Integer.parseInt(this.objWidth)*this.scale : Integer.parseInt(this.objWidth);
		}
		
		return result;
	}
	
	/**
	 * Mirrors getObjectWidth, resolving against parentHeight.
	 */
	public final float getObjectHeight() {
		
		if (this.objHeight.equals("max")) {
			((AbstractContainer) this.getParentObject()).arrangeHolders();
		}
		
		
		float result = 0;
		
		if (this.objHeight.indexOf("%") >= 0) {
			String tempHeight = this.objHeight;
			if (this.objHeight.indexOf("max") >= 0) {
				tempHeight = this.objHeight.split("\\|")[1];
				this.objHeight = "max";
			}
			
			float supp = 0;
			
			if (tempHeight.indexOf("-") >= 0) {
				supp = -Float.parseFloat(tempHeight.split("\\-")[1]);
			}
			if (tempHeight.indexOf("+") >= 0) {
				supp = Float.parseFloat(tempHeight.split("\\+")[1]);
			}
			result = ((Float.parseFloat(tempHeight.split("\\%")[0]))*parentHeight/100) + supp;
			if (this.multiplyByScale) result = ((Float.parseFloat(tempHeight.split("\\%")[0]))*parentHeight/100) + this.scale*supp;
		} else {
			result  = this.multiplyByScale ? Integer.parseInt(this.objHeight)*this.scale : Integer.parseInt(this.objHeight);
		}
		
		return result;
	}
	
	/**
	 * Works in percentages of this container's own resolved size. Example: width 400 with one
	 * fixed child of 100 px leaves freeW 75; two "max" children then get 37.5% each, placed at x
	 * "25.0%" and "62.5%" when the fixed child comes first in items.
	 */
	public void arrangeHolders() {
		float freeW = 100;
		float freeH = 100;
		int nbMax_w = 0;
		int nbMax_h = 0;
		
		// count the children sized "max" in each dimension and subtract the others from the free space
		for (AbstractContainer kid : this.items) {
			// Skins are left out, so they neither use up space nor get a share.
			if (! (kid instanceof Skin)) {
				if (kid.getObjWidth().indexOf("max") >= 0) {
					nbMax_w ++;
				} else {
					freeW = freeW-(100*kid.getObjectWidth()/this.getObjectWidth());
				}
				if (kid.getObjHeight().indexOf("max") >= 0) {
					nbMax_h++;
				} else {
					freeH = freeH-(100*kid.getObjectHeight()/this.getObjectHeight());
				}
			}
		}
		
		float currentW = 0;
		float currentH = 0;
		
		for (AbstractContainer kid : this.items) {
			if (! (kid instanceof Skin)) {
				String kidWidth;
				String kidHeight;
				// Only "max" children are moved; fixed children keep their position but still
				// advance currentW by their share.
				if (kid.getObjWidth().indexOf("max") >= 0) {
					kid.setXPos(currentW+"%");
					// nbMax_w is at least 1 here, because this branch only runs for a child the
					// first loop counted.
					kidWidth = "max|"+freeW/nbMax_w+"%";
					currentW = currentW + (freeW/nbMax_w);
					
				} else {
					kidWidth = kid.getObjWidth();
					currentW = currentW + 100*kid.getObjectWidth()/this.getObjectWidth();
				}
				
				if (kid.getObjHeight().indexOf("max") >= 0) {
					kid.setYPos(currentH+"%");
					kidHeight = "max|"+freeH/nbMax_h+"%";
					currentH = currentH + (freeH/nbMax_h);
					
				} else {
					kidHeight = kid.getObjHeight();
					currentH = currentH + 100*kid.getObjectHeight()/this.getObjectHeight();
				}
				// The "max|..%" form is what getObjectWidth and getObjectHeight parse on the next
				// read.
				kid.setObjectSize(kidWidth, kidHeight);
			}
		}
		
	}
	
	public final void setObjectSize(String width,String height) {
		this.objWidth = width;
		this.objHeight = height;
	}
	
	public String getObjWidth() {
		return this.objWidth;
	}
	
	public String getObjHeight() {
		return this.objHeight;
	}
	
	/**
	 * Resolves objXPos to pixels. "50%" is half of parentWidth and "50%+10" adds 10 scaled pixels.
	 * "50%-w/2" subtracts half this object's width, so with parentWidth 800 and width 200 it gives
	 * 400 - 100 = 300 and centres the object.
	 */
	public final float getXPos() {
		float result = 0;
		if (this.objXPos.indexOf("%") >= 0) {
			float supp = 0;
			// Own size is read up front because the w and h forms need it; this also runs the
			// "max" recompute on every position read.
			float suppW = this.getObjectWidth();
			float suppH = this.getObjectHeight();
			
			if (this.objXPos.indexOf("-") >= 0) {
				// A minus makes the width or height offset negative before any division by the
				// number after '/'.
				suppW = -suppW;
				suppH = -suppH;
				
				if (objXPos.indexOf("w") >= 0 && this.objXPos.split("\\-")[1].indexOf("/") >= 0) {	
					suppW = suppW/Integer.parseInt(this.objXPos.split("\\-")[1].split("/")[1]);
				}
				
				if (objXPos.indexOf("h") >= 0 && this.objXPos.split("\\-")[1].indexOf("/") >= 0) {	
					suppH = suppH/Integer.parseInt(this.objXPos.split("\\-")[1].split("/")[1]);
				}
				
				// Only a plain pixel offset, with neither w nor h, goes through supp and the scale
				// factor; w and h offsets are already in scaled pixels.
				if (objXPos.indexOf("w") == -1 && objXPos.indexOf("h") == -1) {
					supp = -Float.parseFloat(this.objXPos.split("\\-")[1]);
				}
			}

			if (this.objXPos.indexOf("+") >= 0) {
				if (objXPos.indexOf("w") >= 0 && this.objXPos.split("\\+")[1].indexOf("/") >= 0) {	
					suppW = suppW/Integer.parseInt(this.objXPos.split("\\+")[1].split("/")[1]);
				}
				
				if (objXPos.indexOf("h") >= 0 && this.objXPos.split("\\+")[1].indexOf("/") >= 0) {	
					suppH = suppH/Integer.parseInt(this.objXPos.split("\\+")[1].split("/")[1]);
				}
				
				if (objXPos.indexOf("w") == -1 && objXPos.indexOf("h") == -1) {
					supp = Float.parseFloat(this.objXPos.split("\\+")[1]);
				}
			}

			
			if (this.objXPos.indexOf("w") >= 0) {
				result = ((Float.parseFloat(this.objXPos.split("\\%")[0]))*parentWidth/100) + suppW;
			} else if (this.objXPos.indexOf("h") >= 0) {
				// The 'h' form still takes its percentage of parentWidth; only the offset comes
				// from the height.
				result = ((Float.parseFloat(this.objXPos.split("\\%")[0]))*parentWidth/100) + suppH;
			} else {
				result = this.multiplyByScale ?((Float.parseFloat(this.objXPos.split("\\%")[0]))*parentWidth/100) + this.scale*supp : ((Float.parseFloat(this.objXPos.split("\\%")[0]))*parentWidth/100) + supp;
			}
		} else {
			
			// Pixel forms: "10+w/2" gives 10 times scale plus half the width, and "10-h" gives 10
			// times scale minus the height.
			if (this.objXPos.indexOf("+") >= 0 || this.objXPos.indexOf("-") >= 0) {
				float suppW = this.getObjectWidth();
				float suppH = this.getObjectHeight();
				
				if (this.objXPos.indexOf("-") >= 0) {
					suppW = -suppW;
					suppH = -suppH;
				}
				
				if (this.objXPos.indexOf("w") >= 0) {
					if (this.objXPos.indexOf("+") >= 0) {
						if (this.objXPos.split("\\+")[1].indexOf("/") >= 0) {
							suppW = suppW/Integer.parseInt(this.objXPos.split("\\+")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objXPos.split("\\+")[0])*this.scale + suppW : Float.parseFloat(this.objXPos.split("\\+")[0]) + suppW;
					} else {
						if (this.objXPos.split("\\-")[1].indexOf("/") >= 0) {
							suppW = suppW/Integer.parseInt(this.objXPos.split("\\-")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objXPos.split("\\-")[0])*this.scale + suppW : Float.parseFloat(this.objXPos.split("\\-")[0]) + suppW;
					}
				}
				
				if (this.objXPos.indexOf("h") >= 0) {
					if (this.objXPos.indexOf("+") >= 0) {
						if (this.objXPos.split("\\+")[1].indexOf("/") >= 0) {
							suppH = suppH/Integer.parseInt(this.objXPos.split("\\+")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objXPos.split("\\+")[0])*this.scale + suppH : Float.parseFloat(this.objXPos.split("\\+")[0]) + suppH;
					} else {
						if (this.objXPos.split("\\-")[1].indexOf("/") >= 0) {
							suppH = suppH/Integer.parseInt(this.objXPos.split("\\-")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objXPos.split("\\-")[0])*this.scale + suppH : Float.parseFloat(this.objXPos.split("\\-")[0]) + suppH;
					}
				}
				
				// With a sign but neither w nor h, the whole string is parsed as one number, such
				// as "-20" for a negative pixel position.
				if (this.objXPos.indexOf("w") < 0 && this.objXPos.indexOf("h") < 0) {
					result = this.multiplyByScale ? Float.parseFloat(this.objXPos)*this.scale : Float.parseFloat(this.objXPos);
				}
			} else {
				// Without a sign, "w" is the object's width and "w/3" a third of it; these are
				// already scaled, so scale is not applied again.
				if (this.objXPos.indexOf("w") >= 0) {
					if (this.objXPos.indexOf("/") >= 0) {
						result = this.getObjectWidth()/Integer.parseInt(this.objXPos.split("/")[1]);	
					} else {
						result = this.getObjectWidth();
					}
					
				} else if (this.objXPos.indexOf("h") >= 0) {
					if (this.objXPos.indexOf("/") >= 0) {
						result = this.getObjectHeight()/Integer.parseInt(this.objXPos.split("/")[1]);	
					} else {
						result = this.getObjectHeight();
					}
				} else {
					result = this.multiplyByScale ? Integer.parseInt(this.objXPos)*this.scale : Integer.parseInt(this.objXPos);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Mirrors getXPos, with percentages taken of parentHeight for every form, including w and h.
	 */
	public final float getYPos() {
		float result = 0;
		
		if (objYPos.indexOf("%") >= 0) {
			float supp = 0;
			
			float suppW = this.getObjectWidth();
			float suppH = this.getObjectHeight();
			
			if (objYPos.indexOf("-") >= 0) {
				suppW = -suppW;
				suppH = -suppH;
				
				if (objYPos.indexOf("w") >= 0 && this.objYPos.split("\\-")[1].indexOf("/") >= 0) {	
					suppW = suppW/Integer.parseInt(this.objYPos.split("\\-")[1].split("/")[1]);
				}
				
				if (objYPos.indexOf("h") >= 0 && this.objYPos.split("\\-")[1].indexOf("/") >= 0) {	
					suppH = suppH/Integer.parseInt(this.objYPos.split("\\-")[1].split("/")[1]);
				}
				
				if (objYPos.indexOf("w") == -1 && objYPos.indexOf("h") == -1) {
					supp = -Float.parseFloat(this.objYPos.split("\\-")[1]);
				}
			}
			if (objYPos.indexOf("+") >= 0) {
				
				if (objYPos.indexOf("w") >= 0 && this.objYPos.split("\\+")[1].indexOf("/") >= 0) {
					suppW = suppW/Integer.parseInt(this.objYPos.split("\\+")[1].split("/")[1]);
				}
				
				
				if (objYPos.indexOf("h") >= 0 && this.objYPos.split("\\+")[1].indexOf("/") >= 0) {	
					suppH = suppH/Integer.parseInt(this.objYPos.split("\\+")[1].split("/")[1]);
				}
				
				if (objYPos.indexOf("w") == -1 && objYPos.indexOf("h") == -1) {
					supp = Float.parseFloat(this.objYPos.split("\\+")[1]);
				}
			}

			if (objYPos.indexOf("w") >= 0) {
				result = ((Float.parseFloat(objYPos.split("\\%")[0]))*parentHeight/100) + suppW;		
			} else if (objYPos.indexOf("h") >= 0) {
				result = ((Float.parseFloat(objYPos.split("\\%")[0]))*parentHeight/100) + suppH;
			} else {
				result = this.multiplyByScale ? ((Float.parseFloat(objYPos.split("\\%")[0]))*parentHeight/100) + this.scale*supp : ((Float.parseFloat(objYPos.split("\\%")[0]))*parentHeight/100) + supp;
			}
		} else {
			if (this.objYPos.indexOf("+") >= 0 || this.objYPos.indexOf("-") >= 0) {
				float suppW = this.getObjectWidth();
				float suppH = this.getObjectHeight();

				if (this.objYPos.indexOf("-") >= 0) {
					suppW = -suppW;
					suppH = -suppH;
				}
				
				if (this.objYPos.indexOf("w") >= 0) {
					if (this.objYPos.indexOf("+") >= 0) {
						if (this.objYPos.split("\\+")[1].indexOf("/") >= 0) {
							suppW = suppW/Integer.parseInt(this.objYPos.split("\\+")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objYPos.split("\\+")[0])*this.scale + suppW : Float.parseFloat(this.objYPos.split("\\+")[0]) + suppW;
					} else {
						if (this.objYPos.split("\\-")[1].indexOf("/") >= 0) {
							suppW = suppW/Integer.parseInt(this.objYPos.split("\\-")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objYPos.split("\\-")[0])*this.scale + suppW : Float.parseFloat(this.objYPos.split("\\-")[0]) + suppW;
					}
				} 
				
				if (this.objYPos.indexOf("h") >= 0) {
					if (this.objYPos.indexOf("+") >= 0) {
						if (this.objYPos.split("\\+")[1].indexOf("/") >= 0) {
							suppH = suppH/Integer.parseInt(this.objYPos.split("\\+")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objYPos.split("\\+")[0])*this.scale + suppH : Float.parseFloat(this.objYPos.split("\\+")[0]) + suppH;
					} else {
						if (this.objYPos.split("\\-")[1].indexOf("/") >= 0) {
							suppH = suppH/Integer.parseInt(this.objYPos.split("\\-")[1].split("/")[1]);
						}
						result = this.multiplyByScale ? Float.parseFloat(this.objYPos.split("\\-")[0])*this.scale + suppH : Float.parseFloat(this.objYPos.split("\\-")[0]) + suppH;
					}
				}
				
				if (this.objYPos.indexOf("w") < 0 && this.objYPos.indexOf("h") < 0) {
					result = this.multiplyByScale ? Float.parseFloat(this.objYPos)*this.scale : Float.parseFloat(this.objYPos);
				}
			} else {
				if (this.objYPos.indexOf("w") >= 0) {
					if (this.objYPos.indexOf("/") >= 0) {
						result = this.getObjectWidth()/Integer.parseInt(this.objYPos.split("/")[1]);
					} else {
						result = this.getObjectWidth();
					}
				} else if (this.objYPos.indexOf("h") >= 0) {
					if (this.objYPos.indexOf("/") >= 0) {
						result = this.getObjectHeight()/Integer.parseInt(this.objYPos.split("/")[1]);
					} else {
						result = this.getObjectHeight();
					}
				} else {
					result = this.multiplyByScale ? Integer.parseInt(this.objYPos)*this.scale : Integer.parseInt(this.objYPos);
				}
			}
			
		
		}
		
		return result;
	}
	
	public final void setXPos(String xPos) {
		this.objXPos = xPos;
	}
	
	public final void setYPos(String yPos) {
		this.objYPos = yPos;
	}
	
	public final void setParentObject(AbstractContainer parent) {
		this.parentObject = parent;
	}
	
	public final AbstractContainer getParentObject() {
		return this.parentObject;
	}
	
	public final void setParentSize(float width,float height) {
		this.parentWidth = width;
		this.parentHeight = height;
	}

	public final float getParentWidth() {
		return this.parentWidth;
	}
	
	public final float getParentHeight() {
		return this.parentHeight;
	}
	
	/**
	 * Two passes: every child gets the new size before any child resizes. A "max" child's resize
	 * calls arrangeHolders, which reads the sizes of all its siblings.
	 */
	public void resizeDisplayObjects() {
		float parentW = this.getObjectWidth();
		float parentH = this.getObjectHeight();
		
		for(AbstractContainer child:this.items) {
			child.setParentSize(parentW, parentH);
		}
		
		for(AbstractContainer child:this.items) {
			child.resize();
		}
	}
	
	public void afterResize() {
		// to override
	}
	
	/**
	 * Lays out this container and then its subtree. resizeContent runs first so a subclass can
	 * update its expressions before they are read.
	 */
	public final void resize() {
		this.resizeContent();
		float objW = this.getObjectWidth();
		float objH = this.getObjectHeight();
		
		// Positions are in the parent's coordinates; getXPos and getYPos are each resolved twice
		// here.
		this.layout((int)this.getXPos(),(int)this.getYPos(),(int)(this.getXPos()+objW),(int)(this.getYPos()+objH));
		
		// getChildAt returns null when there are no children; otherwise the first child is
		// measured exactly and made to fill this container.
		if (this.getChildAt(0) != null) {
			View child = this.getChildAt(0);
			int widthSpec = View.MeasureSpec.makeMeasureSpec((int)objW, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec((int)objH, View.MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);
			child.layout(0, 0,(int)objW,(int)objH);	
		}
		// Children are resized after this container's own layout, so they resolve against the size
		// just computed.
		this.resizeDisplayObjects();
		this.afterResize();
	}
	
    /**
     * Left empty, so the framework's layout pass moves no children; placement comes from resize().
     */
    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
   
    
}
