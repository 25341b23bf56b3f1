package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * A discrete leaf inclination distribution function given by the leaf
 * inclination frequencies (probability densities).
 * 
 */
public class LidfDiscrete implements Lidf {

	Point2f[] lidf = null;

	/**
	 * Set the discrete leaf inclination distribution.
	 * 
	 * @param lidf
	 *            An array of 1 or more elements. Each element is a couple (x,y)
	 *            where x is the inclination angle (in degree) and y the density
	 *            (a probability value).
	 */
	public LidfDiscrete(Point2f[] lidf) {
		// The array is kept as given, so later changes by the caller show in every method. The x
		// values are degrees, and nothing here normalises the densities.
		this.lidf = lidf;
	}

	@Override
	public float gValue(float viewAngle) {
		float g = 0.0f;
		for (int i = 0; i < lidf.length; i++) {
			float leafAngle = (float) Math.toRadians(lidf[i].x);
			// This is a density-weighted sum of projection ratios. An empty array yields 0, and
			// the single point (0°, 1) yields cos(viewAngle).
			g += lidf[i].y * projectionRatio(viewAngle, leafAngle);
		}
		return g;
	}

	private float projectionRatio(float viewAngle, float leafInclination) {
		// A leaf projects to the observer
		// only if it is oriented toward the observer.
		// This condition requires that the leaf be in between the zenith and the line of sight
		// that is between the leaf angle and the viewing angle
		double a = leafInclination;
		double b = (float) (Math.PI / 2 - viewAngle);
		double A = Math.cos(a) * Math.sin(b);
		double SP = A;
		// If leaf inclination a does not exceed elevation b, the leaf faces the viewer fully and A
		// is used. At a = b, q is 0 and B is 1, so both branches agree.
		if (a - b > 0.0001) {
			double q = Math.acos(Math.tan(b) / Math.tan(a));
			double B = 1 + 2 * (Math.tan(q) - q) / Math.PI;
			SP = Math.abs(A * B);
		}
		return (float) SP;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		return lidf;
	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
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
			// A zero-density bin repeats the previous cumulative key, and putIfAbsent keeps the
			// earlier angle, the one whose bin holds the density.
			map.putIfAbsent(lidfCum[i].y, lidfCum[i].x);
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
		return "LidfDiscrete";
	}
	
}
