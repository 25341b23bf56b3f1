package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;

import javax.vecmath.Point2f;

/**
 * In the implementations shown, each point holds an inclination in degrees as x and the share of
 * leaf area in that bin as y.
 */
public interface LeafInclinationDistribution {

	/**
	 * 
	 * @return the leaf inclination distribution sampled at regular intervals
	 */
	public Point2f[] getLeafInclinationDistribution();
	

	/**
	 * Return leaf inclination distribution sampled at regular intervals, cumulative
	 */
	public Point2f[] getCumulativeLeafInclinationDistribution();
	
	/**
	 * Returns the radiation extinction (G) caused by a leaf layer rotation around the Z axis
	 * in the local ref (leaf inclination free). This corresponds to the projection ratio between radiation beam 
	 * and the leaf surface.
	 * @param viewAngle the view angle of the radiation beam, in radians
	 * @return the projection ratio
	 */
	public float gValue(float viewAngle);
	
	public ArrayList<Float> randomInclinations(int nbValues);
}
