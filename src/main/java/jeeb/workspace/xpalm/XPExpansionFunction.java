package jeeb.workspace.xpalm;

/**
 * The class implementing the expansion functions.
 * This is an abstract class because many different types of functions exist. 
 * One of them is implemented in XPDefaultExpansionFunction . 
 * 
 */
public abstract class XPExpansionFunction implements java.io.Serializable {
	/**
	 * Implementations take the same thermal time stage in both methods.
	 */
	public abstract double computeExpansion(double thermalTimeStage);
	public abstract double computeDerivatedExpansion(double thermalTimeStage);
}
