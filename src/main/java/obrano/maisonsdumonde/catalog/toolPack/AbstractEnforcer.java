package obrano.maisonsdumonde.catalog.toolPack;

/**
 * Singleton guard: the static initializer creates the only instance, and any later constructor
 * call throws Error.
 */
public class AbstractEnforcer {

	/**
	 * Must stay declared before instance; otherwise this initializer would reset the flag to false
	 * after the constructor set it.
	 */
	protected static boolean enforced = false;
	protected static AbstractEnforcer instance = new AbstractEnforcer();


	public AbstractEnforcer() {
		if(enforced){
			throw new Error(" Error - Incerci sa instantiezi un Singleton");
		}
		enforced = true;
	}

	public static AbstractEnforcer getInstance(){
		return instance;
	}


	/**
	 * Enforces the abstract constructor. Throws an error fail fast.
	 * @param self The mandatory this parameter.
	 * @param classObject The abstract class that may only be instantiated through a subclass.
	 */
	public void enforceConstructor (Object self, Object classObject)
	{
		if(self.getClass() == classObject  ){
			throw new Error(" Error - incerci sa instantiezi o Clasa Abstracta");
		}
	}
	/**
	 * Enforces an abstract method. Throws an error fail fast.
	 * @param methodName The method to enforce.
	 * @param self The mandatory this parameter.
	 */
	public void enforceMethod (String methodName, Object self )
	{
		throw new Error( " Error - incerci sa folosesti metoda " + methodName + " care este abstracta; (Obiectul este : " + self + ")");
	}

}
