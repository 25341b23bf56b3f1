package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * De Wit's extremophile leaf inclination distribution function <BR>
 * gValue is an analytic approximation <BR>
 * 
 */
public class LidfDeWitExtremophile implements Lidf {

	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		float x = viewAngle; // eta
		float x2 = x * x; // eta^2

		double g = 0.77019973 - 0.88665227 * x + 0.31817502 * x2; // numerator
		g /= 1 - 1.1642953 * x + 0.44344098 * x2; // denominator
		// Squaring keeps g non-negative. At viewAngle 0, g is 0.77019973^2, about 0.593.
		g *= g; // squared

		return (float) g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		if (lidf == null)
			lidf();
		// Callers receive the cached array itself, so changing it changes every later result,
		// including the cumulative one.
		return lidf;
	}

	private void lidf() {
		int nbIntervals = 90;
		float angleStep = 90.0f / nbIntervals;
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			// The weight is near 2 at 0.5 and 89.5 degrees and 0 at 45. Over the 90 midpoints cos
			// 4θ sums to zero, so the densities total 1.
			float d = (float) (1 + Math.cos(4.0 * Math.toRadians(leafAngle)));
			lidf[i] = new Point2f(leafAngle, d / nbIntervals);
		}
	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null)
			lidf();
		Point2f[] lidfCum = new Point2f[lidf.length];
		float cum = 0.0f;
		for (int i = 0; i < lidfCum.length; i++) {
			cum += lidf[i].y;
			lidfCum[i] = new Point2f(lidf[i].x, cum);
		}
		return lidfCum;
	}

	@Override
	public ArrayList<Float> randomInclinations(int nbValues) {
		Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();

		TreeMap<Float, Float> map = new TreeMap<Float, Float>();

		for (int i = 0; i < lidfCum.length; i++) {
			map.put(lidfCum[i].y, lidfCum[i].x);
		}

		ArrayList<Float> angles = new ArrayList<Float>(nbValues);
		float angle = 0.0f;

		for (int n = 0; n < nbValues; n++) {
			try {
				// The first key (cumulative value up to and including a bin) above the draw gives
				// its bin; a draw at or above the last key (float rounding) takes the last bin.
				Float key = map.higherKey((float) Math.random());
				angle = map.get(key != null ? key : map.lastKey());
			} catch (Exception e) {
				angle = 0.0f;
			}
			angles.add(angle);
		}

		return angles;
	}

	@Override
	public String toString() {
		return "LidfDeWitExtremophile";
	}

}
