package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * De Wit's plagiophile leaf inclination distribution function <BR>
 * gValue is a polynomial approximation of degree 8 <BR>
 * 
 */
public class LidfDeWitPlagiophile implements Lidf {

	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		float x2 = viewAngle * viewAngle;
		float x4 = x2 * x2;
		float x6 = x2 * x4;
		float x8 = x4 * x4;
		// This is an even polynomial in the view angle in radians, giving 0.679 at 0.
		double g = 0.67899601 - 0.33804834 * x2 + 0.18203401 * x4 + -0.047004378 * x6 + 0.005004562 * x8;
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
			// The weight is near zero at 0 and 90 degrees and peaks at 45. Over the 90 midpoints
			// cos 4θ sums to zero, so the densities total 1.
			float d = (float) (1 - Math.cos(4.0 * Math.toRadians(leafAngle)));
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
		return "LidfDeWitPlagiophile";
	}

}
