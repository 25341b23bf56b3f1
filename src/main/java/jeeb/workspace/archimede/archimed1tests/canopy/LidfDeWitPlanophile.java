package jeeb.workspace.archimede.archimed1tests.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * LIDF for a Planophile leaf distribution.
 * 
 */
public class LidfDeWitPlanophile implements Lidf {

	Point2f[] lidf = null;

	@Override
	public float gValue(float viewangle) {
		// Fitted sine form. At a view angle of 0, G = 0.5378 + 0.3079 · sin(1.5031) ≈ 0.845.
		return (float) (0.53779941 + 0.30793760 * Math.sin(1.770598546
				* viewangle + 1.503085200));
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
		// Built on first use and cached. The array returned is the field itself, so a caller's
		// edits change later cumulative and random results.
		if (lidf == null)
			lidf();
		return lidf;
	}

	private void lidf() {
		// 90 one-degree classes centred at 0.5 … 89.5°. 1 + cos(2θ) averages 1 over 0–90°, so
		// dividing by 90 sums to about 1. 0.5° gives about 0.0222 and 89.5° about 0.0000017.
		int nbIntervals = 90;
		float angleStep = 90f / nbIntervals;
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			float d = (float) (1.0 + Math.cos(2.0 * Math.toRadians(leafAngle)));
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
			// Float sum, so the last value approaches 1 without exactly reaching it.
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
		return "LidfDeWitPlanophile";
	}
}
