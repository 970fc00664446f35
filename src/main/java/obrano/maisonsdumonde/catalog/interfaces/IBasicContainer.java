/*
 * Declares a positioned, sized display node that has an AbstractContainer parent and can hold
 * child containers of the same kind. Size and position are set as strings and read back as floats.
 * The parent's size is passed separately, and resize and resizeContent recompute the layout.
 */
package obrano.maisonsdumonde.catalog.interfaces;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public interface IBasicContainer extends IBasicObject {
   public float getObjectHeight();
   public float getObjectWidth();
   public float getXPos();
   public float getYPos();
   public void setParentSize(float parentWidth, float parentHeight);
   public void setParentObject(AbstractContainer pObject);
   public Object getParentObject();

   public void addDisplayObject(IBasicContainer tmpObj);
   public void removeDisplayObject(IBasicContainer tmpObj);
   public void setObjectSize(String width, String height);
   public void refreshObject();
   public void initChildren();
   public void setXPos(String xPos);
   public void setYPos(String yPos);

   public void resize();
   public void resizeContent();
}
