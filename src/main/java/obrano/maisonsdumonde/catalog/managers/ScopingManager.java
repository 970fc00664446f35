/*
 * Keeps a process-wide registry that maps each container's internal id to the container, so other
 * code can find a container by string id, such as the one SkinManager looks up as "mainframe". It
 * uses the same lazy singleton guard as ModulesManager.
 */
package obrano.maisonsdumonde.catalog.managers;

import java.util.HashMap;
import java.util.Map;

import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;

public class ScopingManager{
    private final static String TAG = "ScopingManager";

    public static ScopingManager instance;
    protected static boolean enforced = false;

    private Map<String, AbstractContainer> mp = new HashMap<String, AbstractContainer>();

    public ScopingManager() {
        if (enforced) {
            throw new Error(" Error - Incerci sa instantiezi un Singleton");
        } else {
            enforced = true;
        }
    }

    public static ScopingManager getInstance() {
        if (instance == null) {
            instance = new ScopingManager();
        }
        return instance;
    }

    public void setInstance(ScopingManager context) {
        this.instance = context;
    }

    public void setEnforced(boolean enforcer) {
        this.enforced = enforcer;
    }

    public void registerObject(AbstractContainer cNewObject) {
        // The key is getInternalId, so registering a second object with the same id replaces the
        // first.
        mp.put(cNewObject.getInternalId(), cNewObject);
    }

    public AbstractContainer getObjectById(String id) {
        // Returns null for an id that was never registered.
        return mp.get(id);
    }

    public Map<String, AbstractContainer> getMp() {
        return mp;
    }

    public void setMp(Map<String, AbstractContainer> m) {
        this.mp = m;
    }
}
