/*
 * Stores registered skin descriptions and builds Skin objects from them by id. Its single instance
 * is created by the static field initializer, so getInstance does not return null, and any later
 * direct construction throws.
 */
package obrano.maisonsdumonde.catalog.managers;

import android.view.ViewGroup;

import java.util.ArrayList;

import obrano.maisonsdumonde.catalog.objects.Skin;
import obrano.maisonsdumonde.catalog.objects.SkinInfo;

public class SkinManager  {
  protected static boolean enforced = false;
  protected static SkinManager instance = new SkinManager();
  protected ViewGroup library;
  
  ArrayList<SkinInfo> skinsInfo = new ArrayList<SkinInfo>();
  public SkinManager() {
    if (enforced) {
      throw new Error(" Error - Incerci sa instantiezi un Singleton");
    } else {
      enforced = true;
    }
  }

  public static SkinManager getInstance() {
    return instance;
  }
 
  public Skin getSkin(String s, Object extraSkinObject) {
  	Skin tmp = null;

  	return tmp;
  }
  
  public SkinInfo getSkinInfo(String skinId) {
	for(SkinInfo skin : skinsInfo) {
		// Returns the first skin whose id equals skinId, or null if none does.
		if(skinId.equals(skin.getSkinId())){
			return skin;
		}
	}
	return null; 
  }

  public Skin getSkinById(String skinId) {
  	// The new skin takes its Context from the container registered as "mainframe", so that
  	// container must be registered in ScopingManager first, or this throws NullPointerException.
  	Skin tmpSkin = new Skin(ScopingManager.getInstance().getObjectById("mainframe").getContext());
  	tmpSkin.skinInfo = getSkinInfo(skinId);
  	tmpSkin.initChildren();
  	
  	return tmpSkin;
  }
  
  public void addSkinSource(SkinInfo skin) {
	  skinsInfo.add(skin);
  }

}
