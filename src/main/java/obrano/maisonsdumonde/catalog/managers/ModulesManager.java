/*
 * Holds, as one process-wide instance, the registered catalog descriptions and action description
 * groups, and finds them by id with a linear scan. Callers reach it through getInstance, which
 * creates it on first use. After that, the constructor throws unless setEnforced(false) is called
 * first. Both lists start empty and grow only through the add methods, or are replaced whole
 * through the setters.
 */
package obrano.maisonsdumonde.catalog.managers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import obrano.maisonsdumonde.catalog.objects.ActionDescInfos;
import obrano.maisonsdumonde.catalog.objects.CatalogInfo;

public class ModulesManager{
    private static final String TAG = "ModulesManager";

  protected static boolean enforced = false;
  protected static ModulesManager instance;

  ArrayList<CatalogInfo> cataloguesInfo = new ArrayList<CatalogInfo>();
  ArrayList<ActionDescInfos> actionsDescInfos = new ArrayList<ActionDescInfos>();

  public ModulesManager() {
    cataloguesInfo = new ArrayList<CatalogInfo>();
    actionsDescInfos = new ArrayList<ActionDescInfos>();
    // The static flag makes a second direct construction throw an Error; getInstance avoids this
    // by reusing the cached instance.
    if (enforced) {
      throw new Error(" Error - Incerci sa instantiezi un Singleton");
    } else {
      enforced = true;
    }
  }

  public ArrayList<CatalogInfo> getCataloguesInfo() {return cataloguesInfo;}
  public void setCataloguesInfo(ArrayList<CatalogInfo> c) {this.cataloguesInfo = c;}

  public ArrayList<ActionDescInfos> getActionsDescInfos() {return actionsDescInfos;}
  public void setActionsDescInfos(ArrayList<ActionDescInfos> a) {this.actionsDescInfos = a;}

  public static ModulesManager getInstance() {
    if (instance == null) {
        instance = new ModulesManager();
    }
    return instance;
  }

  /**
   * Writes the static field through an instance; together with setEnforced(false), this lets a
   * replacement instance be built and installed.
   */
  public void setInstance(ModulesManager context) {
    this.instance = context;
  }

  public void setEnforced(boolean enforcer) {
    this.enforced = enforcer;
  }

  /**
   * Returns the first entry whose id equals catalogId, or null if none does; a null catalogId
   * throws NullPointerException.
   */
  public CatalogInfo getCatalogInfo(String catalogId) {
    for(CatalogInfo catalog : cataloguesInfo) {
        if(catalogId.equals(catalog.getCatalogId())) {
            return catalog;
        }
    }
    return null;
  }

  public CatalogInfo getCatalogById(String catalogId, Context context) {
      CatalogInfo catalog = new CatalogInfo(context);

      // The result comes from getCatalogInfo, so this returns null when no catalog matches.
      catalog = getCatalogInfo(catalogId);

      return catalog;
  }

  public void addCatalogSource(CatalogInfo catalog) {
      cataloguesInfo.add(catalog);
  }

  /**
   * Compares against the public actionDescId field and returns the first match, or null if none
   * matches; a null argument throws NullPointerException.
   */
  public ActionDescInfos getActionDescInfos(String actionDescId) {
    for(ActionDescInfos actionDesc : actionsDescInfos) {
        if(actionDescId.equals(actionDesc.actionDescId)) {
            return actionDesc;
        }
    }
    return null;
  }

  public ActionDescInfos getActionDescById(String actionDescId) {
      ActionDescInfos actionDesc = new ActionDescInfos();

      // The result comes from getActionDescInfos, so this returns null when no group matches.
      actionDesc = getActionDescInfos(actionDescId);

      return actionDesc;
  }

    public void addActionDescSource(ActionDescInfos actionDescInfos) {
        actionsDescInfos.add(actionDescInfos);
    }

}
