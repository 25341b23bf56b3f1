package jeeb.workspace.xpalm;

/**
 * The Class XPMathFunction.
 */
public class XPMathFunction {

	/** 
	 * Compute x to the sigmoid function.
	 *
	 * @param x the x
	 * @param max the max
	 * @param inflexion the inflexion
	 * @param curvature the curvature
	 * 
	 * @return the y value
	 */
	public static double sigmoid(double x, double max, double inflexion, double curvature)
	{
		// A logistic curve that equals max/2 at x = inflexion and tends to max. A curvature of 0
		// divides by zero.
		return max / (1 + Math.exp(-((x-inflexion) / curvature)));
	}
	
	/**
	 * Compute the derivative at x of the sigmoid function.
	 *
	 * @param x the x
	 * @param max the max
	 * @param inflexion the inflexion
	 * @param curvature the curvature
	 * 
	 * @return the y value
	 */
	public static double derivatedSigmoid(double x, double max, double inflexion, double curvature)
	{
		// The derivative is max·e/(curvature·(1+e)²) with e = exp(-(x-inflexion)/curvature). It
		// peaks at max/(4·curvature) at the inflexion.
		return - max * (-(Math.exp(-((x-inflexion) / curvature))/curvature)) /
				Math.pow(1 + (Math.exp(-((x-inflexion) / curvature))),2);
	}
	
	/** 
	 * Compute q10.
	 *
	 * @param tMean the t mean
	 * @param paramQ10 the q 10
	 * 
	 * @return the double
	 */
	public static double q10(double tMean, double paramQ10)
	{
		// The result is 1 at 25 °C and paramQ10 at 35 °C.
		return Math.pow(paramQ10,((tMean-25) / 10));

	}
	
	/** 
	 * Compute linear probability.
	 * 
	 * @param ic the inputs
	 * @param slope the slope
	 * @param intercept the intercept
	 * @param max the max
	 * 
	 * @return the double
	 */
	public static double computeLinearProbability(double ic, double slope, double intercept, double max)
	{
		// Above max the result is 1, not max. Below 0 it is 0. Otherwise the linear value itself
		// is returned.
		if (ic * slope + intercept > max) {
			return 1;
		}
		else if (ic * slope + intercept < 0) {
			return 0;
		}
		else {
			return ic * slope + intercept;
		}
		
	}
}
