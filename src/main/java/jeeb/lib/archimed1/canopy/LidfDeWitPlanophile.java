package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * De Wit's planophile leaf inclination distribution function <BR>
 * gValue is an analytic approximation. <BR>
 * 
 */
public class LidfDeWitPlanophile implements Lidf {

	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		// The angle is in radians. This gives about 0.845 at viewAngle 0 and about 0.258 at pi/2.
		return (float) (0.53779941 + 0.3079376 * Math.sin(1.770598546 * viewAngle + 1.5030852));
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
			// The first bin is (1 + cos 1°)/90, about 0.0222. Over the 90 midpoints cos 2θ sums to
			// zero, so the densities total 1.
			float d = (float) (1 + Math.cos(2.0 * Math.toRadians(leafAngle)));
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
		return "LidfDeWitPlanophile";
	}

}
