/*
 * Extends the container contract with choosing a skin by id and drawing or refreshing it.
 */
package obrano.maisonsdumonde.catalog.interfaces;

public interface ISkin extends IBasicContainer {
   public void setSkinId(String skinId, Object extraSkinObject);

   public void drawSkin();
   public void refreshSkin();
}
