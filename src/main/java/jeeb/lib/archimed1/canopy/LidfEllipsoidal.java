package jeeb.lib.archimed1.canopy;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * The ellipsoidal leaf inclination distribution function.
 * 
 */
public class LidfEllipsoidal implements Lidf {

	private Point2f[] lidf = null;

	private float x; // ratio between z and x,y axis of the ellipsoid

	/**
	 * The ellipsoidal LIDF or surface element distribution.
	 * 
	 * @param x
	 *            ratio between z and x,y axis of the ellipsoid
	 */
	public LidfEllipsoidal(float x) {
		this.x = x;
	}

	@Override
	public float gValue(float viewAngle) {
		// The spherical case returns exactly 0.5, whereas the formula below would give about
		// 0.4996 at x = 1.
		if (x == 1)
			return 0.5f;
		
		double cos = Math.cos(viewAngle);
		double sin = Math.sin(viewAngle);
		double G = Math.sqrt((x * x) * (cos * cos) + (sin * sin));
		G /= (x + 1.774 * Math.pow((x + 1.182), -0.733));
		
		return (float)G;
	}

	
	@Override
	public Point2f[] getLeafInclinationDistribution() {
		// This is recomputed on every call; nothing is cached in this class.
		return lidf();
	}

	private Point2f[] lidf() {
		
		Point2f[] lidf = new Point2f[90];
		// Densities are per radian. Multiplying by c turns each into the mass of a one-degree bin,
		// so the 90 values sum to about 1.
		double c = Math.PI / 180.0; // conv. degree to radian

		if (x == 1) {
			for (int i = 0; i < 90; i++) {
				float px = i + 0.5f;
				double leafAngle = Math.toRadians(px);
				// At x = 1 the density is sin θ, so the first bin is sin 0.5° * c, about 1.5e-4.
				float py = (float) (Math.sin(leafAngle) * c);
				lidf[i] = new Point2f(px, py);
			}
			return lidf;
		}

		double x2 = x * x;
		double x3 = x * x2;
		double l = 2;
		
		// As x approaches 1 from either side, l tends to 2, which matches the default kept for x =
		// 1.
		if (x < 1) {
			double e = Math.sqrt(1 - x2);
			l = x + Math.asin(e) / e;
		}
		else if (x > 1) {
			double e = Math.sqrt(1 - 1 / x2);
			l = x + Math.log((1 + e) / (1 - e)) / (2 * e * x);
		}
		
		for (int i = 0; i < 90; i++) {
			
			float px = i + 0.5f;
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
		// lidf() builds a fresh array, so overwriting y in place alters no other result.
		Point2f[] lidf = lidf();
		float cum = 0.0f;
		for (int i = 0; i < lidf.length; i++) {
			cum += lidf[i].y;
			lidf[i].setY(cum);
		}
		return lidf;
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
	
	
	// non-class utility function
	
	/**
	 * The ellipsoidal leaf inclination density function.
	 * The x axis coefficient x must be strictly positive, none meaning
	 * of the function elsewhere.
	 * 
	 * @param leafAngle
	 *            Input, a real value The leaf inclination angle, in radian in
	 *            the range [0.0, pi/2].
	 * @param x
	 *            Input, a real value The ratio between z and x,y axis of the
	 *            ellipsoid, must be positive.
	 * @return The value of lid for theta in the range [0.0, pi/2]
	 */
	public static double leafDensity(float leafAngle, float x) {
		// This returns density per radian, without the per-degree factor c that lidf() applies.
		// The doc above requires a positive x.
		double x2 = x * x;
		double x3 = x2 * x;
		double l = 2;
		
		if (x < 1) {
			double e = Math.sqrt(1 - x2);
			l = x + Math.asin(e) / e;
		}
		else if (x > 1) {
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
	 * Ellipsoidal leaf inclination density using an approximation
	 * of the normalisation term l.
	 */
	public static double leafDensityApproximate(float leafAngle, float x) {
		double x2 = x * x;
		double x3 = x2 * x;
		// At x = 1 this l is about 1.9998, against the exact 2.
		double l = x + 1.702*Math.pow(x + 1.12, -0.708);
		double sin = Math.sin(leafAngle);
		double cos = Math.cos(leafAngle);
		double d = cos * cos + x * x * sin * sin;
		double lid = 2 * x3 * sin / (l * d * d);
		return lid;
	}

	@Override
	public String toString() {
		return "LidfEllipsoidal ratio: " + x;
	}
	
}
