package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * De Wit's uniform leaf inclination distribution function <BR>
 * gValue is a polynomial approximation of degree 6 <BR>
 * 
 */
public class LidfDeWitUniform implements Lidf {

	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		float x2 = viewAngle * viewAngle;
		float x4 = x2 * x2;
		float x6 = x4 * x2;
		// The angle is in radians. This gives 0.636 at viewAngle 0 and about 0.404 at pi/2.
		double g = 0.63644111 - 0.15683019 * x2 + 0.018824448 * x4 + 0.00266523 * x6;
		return (float) g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		if (lidf == null)
			lidf();
		return lidf;
	}

	private void lidf() {
		int nbIntervals = 90;
		float angleStep = 90.0f / nbIntervals;
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			// Every bin gets 1/90, so the cumulative value after bin i is (i+1)/90 and reaches 1
			// at 89.5 degrees.
			float d = 1;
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
		return "LidfDeWitUniform";
	}
	
}
