package obrano.maisonsdumonde.catalog.actions;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import obrano.maisonsdumonde.BaseActivity;
import obrano.maisonsdumonde.catalog.abstracts.AbstractContainer;
import obrano.maisonsdumonde.catalog.eventHandlerPack.EventHandler;
import obrano.maisonsdumonde.catalog.eventHandlerPack.IQueueable;
import obrano.maisonsdumonde.catalog.toolPack.AbstractEnforcer;

public class AbstractAction extends BaseActivity implements IQueueable {
    /*
    la classe abstract action permet de définir les éléments minimum de chaque Action.
     */

    // debugLogTag : Utilisé lors des phase de test afin de filtrer les Tag de debug
    private static final String TAG = AbstractAction.class.getSimpleName();

    protected static int count = 0;

    protected Array[] actions;

    // queueId : permet de definir le Id d'execution de la queue
    protected String queueId;

    // hasConfirmation : definir si l'élément doit attendre une confirmation pour être executé (ex : confirmer une suppression)
    protected Boolean hasConfirmation = false;

    // paramsObject : Reserver aux Actions necessitants des données exterieur  (ex : Chemin d'image)
    protected Map<String,String> paramsObject = new HashMap<>();

    // hasExtraParams : Indicateur permettant de lever un flag sur les actions necessitant differents type de reservé
    // ( effacement des données à la fin de l'action par exemple )
    protected Boolean hasExtraParams = false;

    // internalId : Id d'instance, attribué à partir du compteur de classe
    protected int internalId = AbstractAction.count++;
    protected Object targetObj;
    protected AbstractContainer callerObj;
    protected AbstractContainer initiatorObj;

    /**
     * A null params map leaves an empty map with hasExtraParams false. A non-null map is stored as
     * given.
     */
    public AbstractAction(AbstractContainer caller,AbstractContainer initiator,Object target,Boolean confirmation,Map<String,String> params) {
        this.targetObj =  target;
        this.callerObj = caller;
        this.initiatorObj = initiator;
        this.paramsObject = new HashMap<>();

        this.hasConfirmation = confirmation;

        if(params != null) {
            this.hasExtraParams = true;
            this.paramsObject = params;
        }
        // The action registers with ActionManager from this base constructor, before any subclass
        // constructor body runs.
        ActionManager.getInstance().registerAction(this);
    }

    public final int getInternalId(){
        return this.internalId;
    }

    // Assigne le Id de queue à l'action
    @Override
    public void setQueueId(String queId){
        this.queueId = queId;
    }

    protected final Object getTargetObject(){
        return this.targetObj;
    }

    protected final Object getInitiatorObject(){
        return this.initiatorObj;
    }

    // startAction : Methode executant une action sur la cible de l'action.
    // Doit être redefinis dans la classe d'action.
    public void startAction(){
        // Subclasses are expected to override this. The base version hands the check to
        // AbstractEnforcer.
        AbstractEnforcer.getInstance().enforceMethod("startAction",this);
    }

    // initObject : Methode censé etre appelé suite à la creation de l.objet ( aucune interdiction d'appelé plusieurs fois la méthode )
    @Override
    public final void initObject(){
        // Listeners are attached before the action starts, so events raised while it runs are
        // caught.
        this.addListeners();
        // Interdiction d'appeler la méthode StartAction directement
        this.demandConfirmation();
    }

    // demandConfirmation : lance l'action directement ou passe par la confirmation
    protected final void demandConfirmation(){
        if (!this.hasConfirmation) {
            this.startAction();
        } else {
            this.startConfirmation();
        }
    }

    // startConfirmation : Créer un popup ou autre methode de confirmation puis relance la classe startAction en cas d'accord de l'utilisateur (action tactile)
    protected void startConfirmation(){
    }


    protected void addListeners(){
    }



    // killAction : Necessaire pour stoper toutes les actions et enchainer sur la suite de la queue
    public final void killAction(){
        // Cleanup comes before callQueue, so the next queued action starts only after this one has
        // released its listeners.
        this.endAction();
        this.removeListeners();
        this.executeAutoTracking();
        this.callQueue();
    }

    protected final void endAndClearAction(){
        ActionManager.getInstance().removeAction(this,null,null);
    }

    // endAction : Fin de l'action ( reset des couleurs ... )
    protected void endAction(){

    }

    // removeListeners : suppression des listeners à la fin de l.action
    protected void removeListeners(){
    }

    protected final void executeAutoTracking(){
    }

    // callQueue : Appel de la prochaine action de la queue
    // Obligatoire !!
    @Override
    public final void callQueue(){
        Map<String,String> params = new HashMap();
        params.put("justForTest","justForTest");
        // Only actions placed in a queue have a queueId. A standalone action ends without
        // dispatching.
        if(this.queueId != null)
            EventHandler.dispatch(this.queueId,null,null);
    }

    public String getActionName(){
        // The name is taken from the default toString form "package.ClassName@hash", so
        // "a.b.FadeAction@1f" gives "FadeAction". Overriding toString changes this result.
        String tmpStr[] = this.toString().split("\\.");
        String actionName = tmpStr[tmpStr.length -1].split("\\@")[0];
        actionName.replace(actionName.charAt(0),actionName.toLowerCase().charAt(0));
        return actionName;
    }


    public AbstractContainer getTarget(){
        return this.callerObj;
    }




}
