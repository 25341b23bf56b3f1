/*
 * Declares leaf inclination distributions as angle-density pairs, with their cumulative form, a
 * view-angle G value and random inclination draws.
 */
package jeeb.workspace.archimede.archimed1tests.canopy;

import java.util.ArrayList;

import javax.vecmath.Point2f;

/**
 * Leaf inclination density function.
 * 
 */
public interface Lidf {

	Point2f[] getLeafInclinationDistribution();

	Point2f[] getCumulativeLeafInclinationDistribution();

	public float gValue(float viewAngle);

	ArrayList<Float> randomInclinations(int nbValues);
}
