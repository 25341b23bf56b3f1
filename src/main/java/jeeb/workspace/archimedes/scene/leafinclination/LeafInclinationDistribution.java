package jeeb.workspace.archimedes.scene.leafinclination;

import java.util.ArrayList;

import javax.vecmath.Point2f;

/**
 * Leaf Inclination Distribution Function.
 */
public interface LeafInclinationDistribution {

	/**
	 * Get the expected projection ratio on a plane with respect to view
	 * direction.
	 * 
	 * @param viewAngle
	 *            View angle (radians)
	 * @return Projection ratio
	 */
	public float gValue(float viewAngle);

	/**
	 * Get discrete leaf inclination distribution.
	 * 
	 * @return Leaf orientation distribution.
	 */
	public Point2f[] getLeafInclinationDistribution();

	/**
	 * Get cumulative inclination distribution.
	 * 
	 * @return Cumulative leaf orientation distribution.
	 */
	public Point2f[] getCumulativeLeafInclinationDistribution();

	/**
	 * Returns a list of random leaf inclination in degrees.
	 * 
	 * @param nbValues
	 *            number of values
	 * @return a list of inclination values.
	 */
	public ArrayList<Float> randomInclinations(int nbValues);

}
