package jeeb.workspace.archimedes.scene.leafinclination;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Discrete distribution given by the caller as (inclination in degrees, weight) points. The array
 * is kept by reference, not copied.
 */
public class LidfDiscrete implements LeafInclinationDistribution {
	/** Leaf inclination distribution. */
	Point2f[] lidf = null;

	public LidfDiscrete(Point2f[] lidf) {
		this.lidf = lidf;
	}

	public float gValue(float viewAngle) {
		float g = 0;
		for (int i = 0; i < lidf.length; i++) {
			// Weights are used as given, so G is a ratio only if they sum to 1.
			float leafAngle = (float) Math.toRadians(lidf[i].x);
			g += lidf[i].y * projectionRatio(viewAngle, leafAngle);
		}
		return g;
	}

	/**
	 * Get projection ratio of an horizontal foliar element unit with given
	 * normal vector, onto a horizontal plane perpendicular to view direction.
	 * 
	 * @param viewAngle
	 *            Angle (radian) between view direction and vertical Z axis.
	 * @param leafInclination
	 *            Angle (radian) between leaf vertical normal direction (Z-axis) and
	 *            leaf normal.
	 * @return Projection ratio.
	 */
	private float projectionRatio(float viewAngle, float leafInclination) {
		// For example, a 30° view angle gives a 60° elevation.
		double viewElevation = (float) (Math.PI / 2 - viewAngle);
		double A = Math.cos(leafInclination)
				* Math.sin(viewElevation);
		double B;
		double SP = A;

		// Leaf steeper than the view elevation: apply the correction term
		if ((leafInclination - viewElevation) > 0.0001) {
			double m = Math.acos(Math.tan(viewElevation)
					/ Math.tan(leafInclination));
			B = 1 + ((2 * (Math.tan(m) - m)) / Math.PI);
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
			// Equal cumulative values, such as those from zero-weight bins, share one key, so the
			// earlier angle is kept.
			map.putIfAbsent(lidfCum[i].y, lidfCum[i].x);
		}

		ArrayList<Float> angles = new ArrayList<>(nbValues);
		float angle = 0;
		for (int n = 0; n < nbValues; n++) {
			try {
				// Takes the angle of the smallest cumulative value above the draw. Draws not below
				// the final total get the last angle.
				Map.Entry<Float, Float> entry = map.higherEntry((float) Math.random());
				angle = entry != null ? entry.getValue() : map.lastEntry().getValue();
			} catch (Exception e) {
				// empty distribution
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
