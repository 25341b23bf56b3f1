package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Uniform canopy (LIDF uniform)
 *
 */
public class LidfUniform implements LeafInclinationDistribution {

	/**
	 * LIDF using plot :
	 * 
	 * f(a)=1/N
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
		// De Wit polynomial fit in viewAngle. viewAngle 0 gives g = 0.63644.
		double g;
		float viewAngle2 = viewAngle * viewAngle;
		float viewAngle4 = viewAngle2 * viewAngle2;
		float viewAngle6 = viewAngle4 * viewAngle2;
		g = (0.63644111 - 0.15683019 * viewAngle2 + 0.018824448 * viewAngle4 + 0.00266523 * viewAngle6);
		return (float) g;
	}

	/**
	 * Returns the Leaf Inclination Distribution function f(a)=1/N <br>
	 * 
	 * @return leaf inclination (in degrees) - probability
	 */
	public Point2f[] getLeafInclinationDistribution() {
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
			float leafAngle = ((float) i + 0.5f) * angleStep;
			// The density is constant, so every bin gets 1/90 ≈ 0.0111.
			float d = 1f;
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
			// After bin i the sum is about (i + 1)/90, so bin 89 reaches about 1.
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

	public String toString() {
		return "LidfDeWitUniform";
	}
}
