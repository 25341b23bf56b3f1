package jeeb.workspace.archimede.archimed1tests.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfEllipsoidal implements Lidf {

	private Point2f[] lidf = null;
	private float x;

	public LidfEllipsoidal(float x) {
		this.x = x;
	}

	@Override
	public float gValue(float viewAngle) {
		// Spherical case, where the exact projection is 0.5 for every view angle.
		if (x == 1f)
			return 0.5f;

		double cos = Math.cos(viewAngle);
		double sin = Math.sin(viewAngle);

		double G = Math.sqrt(x * x * cos * cos + sin * sin);
		G /= x + 1.774 * Math.pow((x + 1.182), -0.733);
		return (float) G;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		return lidf();
	}

	private Point2f[] lidf() {
		Point2f[] lidf = new Point2f[90];
		// One degree in radians: each density value is scaled to the probability mass of a 1° bin
		// centred on i + 0.5, so the 90 bins sum close to 1.
		double c = 0.017453292519943295;

		if (x == 1f) {
			for (int i = 0; i < 90; i++) {
				float px = (float) i + 0.5f;
				double leafAngle = Math.toRadians(px);
				float py = (float) (Math.sin(leafAngle) * c);
				lidf[i] = new Point2f(px, py);
			}
			return lidf;
		} else {
			double x2 = x * x;
			double x3 = x * x2;
			// Stays 2 only for x exactly 1, where both branch formulas would divide by zero.
			double l = 2d;
			if (x < 1) {
				double e = Math.sqrt(1 - x2);
				l = x + Math.asin(e) / e;
			} else if (x > 1) {
				double e = Math.sqrt(1 - 1.0 / x2);
				l = x + Math.log((1 + e) / (1 - e)) / (2 * e * x);
			}

			for (int i = 0; i < 90; i++) {
				float px = (float) i + 0.5f;
				double leafAngle = Math.toRadians(px);
				double sin = Math.sin(leafAngle);
				double cos = Math.cos(leafAngle);
				double d = cos * cos + x2 * sin * sin;

				float py = (float) (2 * x3 * sin / (l * d * d) * c);
				lidf[i] = new Point2f(px, py);
			}
			return lidf;
		}

	}

	/**
	 * Return LID, cumulated from 0 to 90 degrees.
	 * 
	 * @return a list of Point2f of cumulative LIDF values.
	 */
	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		Point2f[] lidf = lidf();
		float cum = 0f;
		// The array is freshly built by lidf(), so overwriting y in place leaves no other caller
		// affected.
		for (int i = 0; i < lidf.length; i++) {
			cum += lidf[i].y;
			lidf[i].setY(cum);
		}
		return lidf;
	}

	/**
	 * Find randomly leaf inclination according to the leaf inclination
	 * distribution function.
	 * 
	 * @param nbValues
	 *            number of values to return
	 * @return an array of leaf inclination [0,90°].
	 */
	@Override
	public ArrayList<Float> randomInclinations(int nbValues) {
		Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
		// to sort values
		TreeMap<Float, Float> map = new TreeMap<Float, Float>();

		for (int i = 0; i < lidfCum.length; i++) {
			// Keyed by cumulative value so higherKey can invert the distribution; equal
			// cumulative values keep only the later angle.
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

	/**
	 * 
	 * LeafDensity function give a relative amount of foliage elements in a leaf
	 * angle, depending on the leaf angle and the ellipsoidal variable x It is
	 * not really a probability function.
	 * 
	 * @param x
	 *            - a variable categorizing leaf angle
	 * @param leafAngle
	 *            - leaf angle in radians
	 */
	public static double leafDensity(float leafAngle, float x) {
		
		double x2 = x * x;
		double x3 = x2 * x;
		double l = 2d;
		if (x < 1) {
			double e = Math.sqrt(1d - x2);
			l = x + Math.asin(e) / e;
		} else if (x > 1) {
			double e = Math.sqrt(1d - 1d / x2);
			l = x + Math.log((1d + e) / (1d - e)) / (2d * e * x);
		}
		double sin = Math.sin(leafAngle);
		double cos = Math.cos(leafAngle);
		double d = cos * cos + x * x * sin * sin;
		double lid = 2 * x3 * sin / (l * d * d);
		return lid;
	}
	
	
	/**
	 * Approximation of the leaf inclination density function.
	 * 
	 * @param leafAngle
	 *            - leaf angle in radians
	 * @param x
	 *            - a variable categorizing leaf angle
	 * @return the approximate leaf density
	 */
	public static double leafDensityApproximate(float leafAngle, float x) {
		double x2 = x * x;
		double x3 = x2 * x;
		// Closed-form fit replacing the exact piecewise normalization in leafDensity.
		double l = x + 1.702 * Math.pow((x + 1.12), -0.708);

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
