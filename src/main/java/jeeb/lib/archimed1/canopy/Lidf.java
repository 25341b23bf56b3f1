package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;

import javax.vecmath.Point2f;

import jeeb.workspace.archimedes.leafinclination.LeafInclinationDistribution;

/**
 * Distributions here come as 90 one-degree bins, except LidfDiscrete, which holds whatever points
 * it was given, so callers should size loops by the array length. Sampling draws a uniform number
 * and returns the angle of the first bin whose cumulative value exceeds it.
 */
public interface Lidf extends LeafInclinationDistribution {

	/**
	 * Leaf inclination distribution: density value for each leaf inclination.
	 * 
	 * @return An array of 90 elements. Each element is a couple (x,y) where x is
	 *         the inclination angle (in degree) and y the density (a probability
	 *         value integrating to 1.0). x is between 0.5 and 89.5 with an
	 *         increment of 1.
	 */
	public Point2f[] getLeafInclinationDistribution();

	/**
	 * Leaf inclination distribution expressed as a cumulative density function.
	 * 
	 * @return An array of 90 elements. Each element is a couple (x,y) where x is
	 *         the inclination angle (in degree) and y the cumulative density
	 *         (probability where 0 <= p <= 1.0 ). x is between 0.5 and 89.5 with
	 *         an increment of 1. 0 <= y <= 1.
	 */
	public Point2f[] getCumulativeLeafInclinationDistribution();

	/**
	 * Relative projected area of vegetation elements (leaves, branches, stems)
	 * in the direction of a given view (zenith) angle.
	 * 
	 * @param viewAngle
	 *            the view angle in radians (0 - pi/2). 0 correspond to nadir
	 *            position.
	 * @return Projection ratio onto the direction of the view angle.
	 */
	public float gValue(float viewAngle);

	/**
	 * Generate random leaf inclinations according to the leaf inclination
	 * distribution function.
	 * 
	 * @param nbValues
	 *            the number of variates (observations)
	 * @return the vector of nbValues observations
	 */
	public ArrayList<Float> randomInclinations(int nbValues);

}
