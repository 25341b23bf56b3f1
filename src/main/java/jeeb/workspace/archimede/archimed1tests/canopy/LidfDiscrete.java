package jeeb.workspace.archimede.archimed1tests.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Discrete LIDF.
 * 
 */
public class LidfDiscrete implements jeeb.lib.archimed1.canopy.Lidf {

	Point2f[] lidf = null;

	/**
	 * Keeps the caller's array; x is read as degrees and y as a weight. A null array fails on
	 * first use.
	 */
	public LidfDiscrete(Point2f[] lidf) {
		this.lidf = lidf;
	}

	@Override
	public float gValue(float viewangle) {
		// Weighted sum of per-class projection ratios. It is a weighted mean only when the y
		// values sum to 1.
		float g = 0.0f;
		for (int i = 0; i < lidf.length; i++) {
			float leafAngle = (float) Math.toRadians(lidf[i].x);
			g += lidf[i].y * projectionRatio(viewangle, leafAngle);
		}
		return g;
	}

	private float projectionRatio(float viewangle, float alpha) {
		// beta is the complement of the view angle, taken in radians.
		float beta = (float) (Math.PI / 2 - viewangle);
		double SP = Math.cos(alpha) * Math.sin(beta);
		// The correction applies only when the leaf is steeper than beta by more than 1e-4. That
		// keeps tan(beta)/tan(alpha) below 1, where acos is defined. Example: view 60° and leaf
		// 60° give beta 30°, ratio 1/3, q ≈ 1.231, g0 ≈ 2.017 and SP ≈ 0.504.
		if (((double) alpha - beta) > 1e-4) {
			double q = Math.acos(Math.tan(beta) / Math.tan(alpha));
			double g0 = 1 + 2 * (Math.tan(q) - q) / Math.PI;
			SP = Math.abs(SP * g0);
		}
		return (float) SP;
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
		return lidf;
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
		// Recomputed on every call from the caller-supplied weights.
		Point2f[] lidfCum = new Point2f[lidf.length];
		float cum = 0;
		for (int i = 0; i < lidfCum.length; i++) {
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
			// A zero-weight class repeats the previous cumulative key, and putIfAbsent keeps the
			// earlier angle, the one whose class holds the weight.
			map.putIfAbsent(lidfCum[i].y, lidfCum[i].x);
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
		return "LidfDiscrete";
	}
}
