package jeeb.workspace.xpalm;

/**
 * The function implementing the default XPalm expansion function.
 * See XPExpansionFunction javadoc for details.
 * 
 */
public class XPDefaultExpansionFunction extends XPExpansionFunction {
	/**
	 * Set once in the constructor and shared by both the expansion and its derivative.
	 */
	private double inflexion;
	private double curvature;
	private double max;
	
	/** Constructor */
	public XPDefaultExpansionFunction(double inflexion, double curvature, double max) {
		this.inflexion = inflexion;
		this.curvature = curvature;
		this.max = max;
	}
	
	/* (non-Javadoc)
	 * @see jeeb.workspace.xpalm.XPExpansionFunction#computeExpansion(double)
	 */
	@Override
	public double computeExpansion(double thermalTimeStage) {
		// The argument order is max, inflexion, curvature, which differs from the constructor's
		// order.
		return XPMathFunction.sigmoid(thermalTimeStage,max,inflexion,curvature);
	}

	/* (non-Javadoc)
	 * @see jeeb.workspace.xpalm.XPExpansionFunction#computeDerivatedExpansion(double)
	 */
	@Override
	public double computeDerivatedExpansion(double thermalTimeStage) {
		// Same parameters as computeExpansion, so the derivative matches the curve.
		return XPMathFunction.derivatedSigmoid(thermalTimeStage, max,inflexion,curvature);
	}

}
