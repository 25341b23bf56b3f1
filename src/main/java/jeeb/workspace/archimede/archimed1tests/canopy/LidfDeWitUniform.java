package jeeb.workspace.archimede.archimed1tests.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * LIDF for a Uniform leaf distribution.
 * 
 */
public class LidfDeWitUniform implements Lidf {

	Point2f[] lidf = null;

	@Override
	public float gValue(float viewangle) {
		// Even polynomial up to the sixth power, with the powers taken in float. At a view angle
		// of 0, G = 0.636.
		float theta2 = viewangle * viewangle;
		float theta4 = theta2 * theta2;
		float theta6 = theta4 * theta2;
		double G = 0.63644111 + -0.15683019 * theta2 + 0.018824448 * theta4
				+ 0.00266523 * theta6;
		return (float) G;
	}

	/*
	 * LEAF INCLINATION DISTRIBUTION
	 */

	/**
	 * Get leaf inclination distribution for the leaves in the canopy.<br/>
	 * 
	 * @return leaf inclination distribution as a Point2f for each class, x is
	 *         the inclination angle in degree and y the normalized density
	 *         value.
	 */
	@Override
	public Point2f[] getLeafInclinationDistribution() {
		// Built on first use and cached. The cached array itself is returned, so a caller's
		// changes reach later results.
		if (lidf == null)
			lidf();
		return lidf;
	}

	private void lidf() {
		// Every class has density 1, so each holds 1/90 ≈ 0.0111. After i+1 classes the running
		// sum is about (i+1)/90.
		int nbIntervals = 90;
		float angleStep = 90f / nbIntervals;
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			float d = 1f;
			lidf[i] = new Point2f(leafAngle, d / nbIntervals);
		}
	}

	/**
	 * Get cumulative leaf inclination distribution for the leaves in the
	 * Canopy.<br/>
	 * 
	 * @return leaf inclination distribution as a Point2f for each class, x is
	 *         the inclination angle in degree and y a cumulative normalized
	 *         density value.<br/>
	 *         Last float value should be 1.0.
	 */
	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null)
			lidf();
		Point2f[] lidfCum = new Point2f[lidf.length];
		float cum = 0;
		for (int i = 0; i < lidfCum.length; i++) {
			// Float rounding leaves the final sum near 1, not exactly 1.
			cum += lidf[i].y;
			lidfCum[i] = new Point2f(lidf[i].x, cum);
		}
		return lidfCum;
	}

	/**
	 * Get an ArrayList of random leaf inclination values in degree. <br/>
	 * These values are distributed according to the LIDF.<br/>
	 * 
	 * @param nbValues
	 *            number of values in the ArrayList
	 * @return the ArrayList
	 */
	@Override
	public ArrayList<Float> randomInclinations(int nbValues) {
		Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
		TreeMap<Float, Float> map = new TreeMap<Float, Float>();
		for (int i = 0; i < lidfCum.length; i++) {
			map.put(lidfCum[i].y, lidfCum[i].x);
		}
		ArrayList<Float> angles = new ArrayList<Float>(nbValues);
		float angle = 0;
		for (int n = 0; n < nbValues; n++) {
			try {
				// The first key (cumulative value up to and including a bin) above the draw gives
				// its bin; a draw at or above the last key (float rounding) takes the last bin.
				Float key = map.higherKey((float) Math.random());
				angle = map.get(key != null ? key : map.lastKey());
			} catch (Exception e) {
				angle = 0;
			}
			angles.add(angle);
		}
		return angles;
	}

	@Override
	public String toString() {
		return "LidfDeWitUniform";
	}
}
