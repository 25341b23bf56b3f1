package jeeb.workspace.archimedes.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Ellipsoidal leaf inclination distribution.
 */
public class LidfEllipsoidal implements LeafInclinationDistribution {
	/** Leaf inclination distribution. */
	private Point2f[] lidf = null;

	/** Ellipsoid ratio. */
	private float x;

	public LidfEllipsoidal(float x) {
		this.x = x;
	}

	/**
	 * Get the projection correction factor (G) to apply on a vegetation
	 * element, its projection on an horizontal plane being proportional to OG,
	 * with regards to zenith view angle θV.
	 * 
	 * @param viewAngle
	 *            Zenith view angle (radian)
	 * @return Projection ratio
	 */
	public float gValue(float viewAngle) {
		// spherical case
		if (x == 1)
			return 0.5F;

		double cos = Math.cos(viewAngle);
		double sin = Math.sin(viewAngle);

		double G = Math.sqrt(x * x * cos * cos + sin * sin);
		// For x = 1 the root is 1 and the denominator 1 + 1.774 * 2.182^-0.733 is about 2.0, so G
		// is about 0.5, matching the spherical shortcut.
		G /= x + 1.774 * Math.pow(x + 1.182, -0.733);

		return (float) G;
	}

	/**
	 * Get discrete leaf inclination distribution.
	 * 
	 * @return Leaf inclination distribution.
	 */
	@Override
	public Point2f[] getLeafInclinationDistribution() {
		return lidf();
	}

	/**
	 * Builds 90 one-degree bins centred at 0.5° to 89.5°. Each y is the density times the bin
	 * width in radians (c), so the values sum to about 1.
	 */
	private Point2f[] lidf() {
		Point2f[] lidf = new Point2f[90];

		double c = Math.PI / 180;

		// spherical case
		if (this.x == 1) {
			for (int i = 0; i < 90; i++) {
				float px = i + 0.5F;
				double leafAngle = Math.toRadians(px);
				float py = (float) (Math.sin(leafAngle) * c);
				lidf[i] = new Point2f(px, py);
			}
			return lidf;
		}

		double x2 = x * x;
		double x3 = x * x2;

		// l normalises the density. It stays 2 for x == 1, since both branches would divide by e =
		// 0 there.
		double l = 2;
		if (x < 1) {
			double e = Math.sqrt(1 - x2);
			l = x + Math.asin(e) / e;
		} else if (x > 1) {
			double e = Math.sqrt(1 - 1 / x2);
			l = x + Math.log((1 + e) / (1 - e)) / (2 * e * x);
		}

		for (int i = 0; i < 90; i++) {
			float px = i + 0.5F;
			double leafAngle = Math.toRadians(px);

			double sin = Math.sin(leafAngle);
			double cos = Math.cos(leafAngle);

			double d = cos * cos + x2 * sin * sin;
			float py = (float) (2 * x3 * sin / (l * d * d) * c);

			lidf[i] = new Point2f(px, py);
		}

		return lidf;
	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		Point2f[] lidf = lidf();
		float cum = 0;
		for (int i = 0; i < lidf.length; i++) {
			cum += lidf[i].y;
			// Overwrites the points in place. This only works because lidf() builds a new array on
			// every call.
			lidf[i].setY(cum);
		}
		return lidf;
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
				angle = map.ceilingEntry((float) Math.random()).getValue();
			} catch (Exception e) {
				// random value above the last cumulative value
				angle = map.lastEntry().getValue();
			}
			angles.add(angle);
		}
		return angles;
	}

	/**
	 * Computes ellipsoidal leaf angle density function.
	 * 
	 * @param leafAngle
	 *            Leaf inclination (in radians).
	 * @return Leaf angle density.
	 */
	public static double leafDensity(float leafAngle, float x) {
		// Continuous density per radian, not multiplied by a bin width as in lidf().
		double x2 = x * x;
		double x3 = x2 * x;

		double l = 2;
		if (x < 1) {
			double e = Math.sqrt(1 - x2);
			l = x + Math.asin(e) / e;
		} else if (x > 1) {
			double e = Math.sqrt(1 - 1 / x2);
			l = x + Math.log((1 + e) / (1 - e)) / (2 * e * x);
		}

		double sin = Math.sin(leafAngle);
		double cos = Math.cos(leafAngle);

		double d = cos * cos + x * x * sin * sin;
		double lid = 2 * x3 * sin / (l * d * d);
		return lid;
	}

	/**
	 * Computes ellipsoidal leaf angle density function.
	 * 
	 * @param leafAngle
	 *            Leaf inclination (in radians).
	 * @return Leaf angle density.
	 */
	public static double leafDensityApproximate(float leafAngle, float x) {
		double x2 = x * x;
		double x3 = x2 * x;

		// Closed-form estimate of l. For x = 1 it gives 1 + 1.702 * 2.12^-0.708, about 2.0, the
		// exact value.
		double l = x + 1.702 * Math.pow(x + 1.12, -0.708);

		double sin = Math.sin(leafAngle);
		double cos = Math.cos(leafAngle);

		double d = cos * cos + x2 * sin * sin;
		double lid = 2 * x3 * sin / (l * d * d);
		return lid;
	}

	@Override
	public String toString() {
		return "LidfEllipsoidal ratio: " + x;
	}
}
