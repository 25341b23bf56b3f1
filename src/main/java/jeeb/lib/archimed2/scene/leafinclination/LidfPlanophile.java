package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Planophile canopy (LIDF quasi planophile)
 *
 */
public class LidfPlanophile implements LeafInclinationDistribution {

	/**
	 * LIDF using plot :
	 * 
	 * f(a)=(1+cos(2*a))/N with a in radians
	 * 
	 */
	Point2f[] lidf = null;

	/**
	 * From De Wit
	 * 
	 * @param viewAngle
	 * @return
	 */
	public float gValue(float viewAngle) {
		// De Wit fit of the G function for this distribution. For example, viewAngle 0 gives
		// sin(1.503) ≈ 0.998, so g ≈ 0.538 + 0.307 ≈ 0.845.
		float g = (float) (0.53779941 + 0.3079376 * Math
				.sin(1.770598546 * viewAngle + 1.5030852));

		return g;
	}

	/**
	 * Returns the Leaf Inclination Distribution function f(a)=(1+cos(2*a))/N
	 * with a in degrees (on [0;90])<br>
	 * 
	 * @return leaf inclination (in degrees) - probability
	 */
	public Point2f[] getLeafInclinationDistribution() {
		// The table is built on the first call and cached. Callers get the cached array itself, so
		// a change made by one caller is seen by every later caller.
		if (lidf == null) {
			lidf();
		}
		return this.lidf;
	}

	/**
	 * Calculates interval midpoints and increments from the leaf angle
	 * distribution
	 */
	private void lidf() {

		final int nbIntervals = 90;
		final float angleStep = 90f / (float) nbIntervals;

		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			// This is the midpoint of each 1-degree bin: i = 0 gives 0.5, i = 89 gives 89.5.
			float leafAngle = ((float) i + 0.5f) * angleStep;
			// 1 + cos(2a) falls from about 2 at 0.5 degrees, through 1 at 45 degrees, to about
			// 0.0002 at 89.5 degrees.
			float d = (float) (1.0 + (Math.cos(2.0 * Math.toRadians(leafAngle))));
			// The cos(2a) terms cancel around 45 degrees, so the 90 values sum to about 90.
			// Dividing by 90 makes the table sum to about 1.
			lidf[i] = new Point2f(leafAngle, d / (float) nbIntervals);
		}
	}

	/**
	 * Returns the cumulative Leaf Inclination Distribution function (running
	 * sum of the LIDF values)<br>
	 * 
	 * @return leaf inclination (in degrees) - cumulative probability
	 */
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}
		Point2f[] lidfCum = new Point2f[lidf.length];
		float cum = 0;
		for (int i = 0; i < lidfCum.length; i++) {
			// The running sum reaches about 1 at the last bin, give or take float rounding.
			cum += lidf[i].y;
			lidfCum[i] = new Point2f(lidf[i].x, cum);
		}
		return lidfCum;
	}

	/**
	 * Returns a random bank of angles following the Leaf Inclination
	 * Distribution function
	 * 
	 * @return leaf inclinations (in degrees)
	 */
	public ArrayList<Float> randomInclinations(int nbValues) {
		Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();

		TreeMap<Float, Float> map = new TreeMap<Float, Float>();
		for (int i = 0; i < lidfCum.length; i++) {
			// Keys are cumulative probabilities and values are bin midpoints. Every bin has a
			// positive weight, so no key repeats.
			map.put(lidfCum[i].y, lidfCum[i].x);
		}

		// If nbValues is 0, the list comes back empty. A negative nbValues makes the ArrayList
		// constructor throw.
		ArrayList<Float> angles = new ArrayList<Float>(nbValues);
		float angle = 0;
		for (int n = 0; n < nbValues; n++) {
			try {
				// The first key (cumulative value up to and including a bin) above the draw gives
				// its bin; a draw at or above the last key (float rounding) takes the last bin.
				Float key = map.higherKey((float) Math.random());
				angle = map.get(key != null ? key : map.lastKey());
			} catch (Exception e) {
				// Should the lookup fail, the draw becomes 0 degrees.
				angle = 0;
			}
			angles.add(angle);
		}

		return angles;
	}

	public String toString() {
		return "LidfDeWitPlanophile";
	}
}
