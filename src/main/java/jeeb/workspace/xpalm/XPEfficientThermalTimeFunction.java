package jeeb.workspace.xpalm;

/**
 * The class implementing the efficient thermal time function.
 * This is an abstract class because many different types of functions exist. 
 * One of them is implemented in XPDefaultEfficientThermalTimeFunction .
 * 
 */
public abstract class XPEfficientThermalTimeFunction {
	/**
	 * Takes the day's minimum first, then maximum temperature.
	 */
	public abstract double computeEfficientThermalTime(double tMin, double tMax);
}
