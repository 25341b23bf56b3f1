package jeeb.workspace.archimedes.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Uniform leaf inclination distribution.
 */
public class LidfUniform implements LeafInclinationDistribution {
	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		// polynomial approximation of the G function
		float x2 = viewAngle * viewAngle;
		float x4 = x2 * x2;
		float x6 = x4 * x2;
		// Even polynomial in the view angle, giving about 0.636 at a zero view angle.
		double g = 0.63644111 - 0.15683019 * x2 + 0.018824448 * x4 + 0.00266523
				* x6;
		return (float) g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		// Returns the cached array itself, so changes made by a caller show up in later results.
		if (lidf == null)
			lidf();

		return lidf;
	}

	/**
	 * Built once and cached as 90 one-degree bins centred at 0.5° to 89.5°. Every weight is 1/90,
	 * so the cumulative total reaches 1 up to float rounding.
	 */
	private void lidf() {
		int nbIntervals = 90;
		float angleStep = 90f / nbIntervals;

		// Create discrete leaf distribution
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5F) * angleStep; // ° leaf inclination
			float d = 1;
			lidf[i] = new Point2f(leafAngle, (d / nbIntervals));
		}
	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null)
			lidf();
		Point2f[] lidfCum = new Point2f[lidf.length];
		float cum = 0;
		for (int i = 0; i < lidfCum.length; i++) {
			cum += lidf[i].y;
			lidfCum[i] = new Point2f(lidf[i].x, cum);
		}
		return lidfCum;
	}

	/**
	 * Returns a list of random leaf inclination in degrees.
	 * 
	 * @param nbValues
	 *            number of values
	 * @return a list of inclination values.
	 */
	@Override
	public ArrayList<Float> randomInclinations(int nbValues) {
		Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
		TreeMap<Float, Float> map = new TreeMap<Float, Float>();
		for (int i = 0; i < lidfCum.length; i++) {
			map.put(lidfCum[i].y, lidfCum[i].x);
		}

		ArrayList<Float> angles = new ArrayList<>(nbValues);
		float angle = 0;
		for (int n = 0; n < nbValues; n++) {
			try {
				angle = map.higherEntry((float) Math.random()).getValue();
			} catch (Exception e) {
				// random value at or above the last cumulative value (float rounding)
				angle = map.lastEntry().getValue();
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
