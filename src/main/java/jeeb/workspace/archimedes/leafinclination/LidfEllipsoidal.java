package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Ellipsoidal leaf inclination distribution.
 * 
 *
 */

public class LidfEllipsoidal implements LeafInclinationDistribution {

	// discretisation
	private Point2f[] lidf = null;
	// ratio between horizontal and vertical
	private float x; 

	
	/**
	 * 
	 * @param x
	 * 	horizontal/vertical ratio
	 */
	public LidfEllipsoidal(float x) {
		this.x = x;
	}


	@Override
	public float gValue (float viewAngle) {
			
		// Spherical case. The general formula gives about 0.4997 here, so the exact 0.5 is
		// returned instead.
		if (this.x == 1f) {
			return 0.5f;
		}
		
		double cos = Math.cos(viewAngle);
		double sin = Math.sin(viewAngle);
		double G = Math.sqrt(x*x*cos*cos + sin*sin);
		G /= x + 1.774* Math.pow(x + 1.182, -0.733);
		
		return (float) G; 
		
	}

	
	
	@Override
	public Point2f[] getLeafInclinationDistribution() {
		return lidf();
	}
	
	private Point2f[] lidf() {

			
		Point2f[] lidf = new Point2f[90];

		// Width of one bin in radians, which turns densities per radian into bin shares.
		double c = Math.PI / 180f * 1f;
		if (this.x == 1f) {
			// Density is sin(theta), so the 0.5 degree bin holds 0.00873 * 0.01745 = 0.000152.
			for (int i = 0; i < 90; i += 1) {
				float px = i + 0.5f;
				double leafAngle = Math.toRadians(px);
				float py = (float) (Math.sin(leafAngle) * c);
				lidf[i] = new Point2f(px, py);
			}
			return lidf;
		}

		double x2 = this.x * this.x;
		double x3 = this.x * x2;

		// At x == 1 neither branch runs, since e would be 0 and divide by zero, so l stays 2.
		double l = 2;

		if (this.x < 1f) {

			double e = Math.sqrt(1 - x2);
			l = this.x + Math.asin(e) / e;

		} else if (this.x > 1f) {

			double e = Math.sqrt(1 - 1 / x2);
			l = this.x + Math.log((1 + e) / (1 - e)) / (2 * e * this.x);
		}

		for (int i = 0; i < 90; i += 1) {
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
		// lidf() builds a new array on each call, so setting y in place alters no earlier result.
		Point2f[] lidf = lidf();
		float cum = 0;
		for (int i = 0; i < lidf.length; i++) {
			cum += lidf[i].y;
			lidf[i].setY(cum);
		}

		return lidf;
	}
	
	
	@Override
	public ArrayList<Float> randomInclinations(int nbValues) {		
		
		Point2f[] lidfCum = this.getCumulativeLeafInclinationDistribution();
		
		TreeMap<Float, Float> map = new TreeMap<Float, Float>();
		
		for (int i=0; i<lidfCum.length;i++){
			map.put(lidfCum[i].y, lidfCum[i].x);
		}
		
		ArrayList<Float> angles = new ArrayList<Float>(nbValues);
		float angle=0;
		for (int n=0; n< nbValues; n++){
			try {
				angle = (float) map.ceilingEntry((float) Math.random()).getValue();
			}catch  (Exception e){
				angle = map.lastEntry().getValue(); //draw above the last cumulative value
			}
			angles.add(angle);
		}
		return angles;
		
	}
	
	/**
	 * LAI density for leaf inclination
	 * 
	 * @param leafAngle the leaf inclination in radians 
	 * @param x the shape parameter
	 */
	public static double leafDensity(float leafAngle, float x) {

		double x2 = x * x;
		double x3 = x2 * x;

		// Same normalisation as lidf(), but the result is per radian, not per one-degree bin.
		double l = 2;

		if( x < 1f){
			// oblate type
			double e = Math.sqrt(1 - x2);
			l = x + Math.asin(e) / e;

		} else if( x > 1f) {
			// prolate type
			double e = Math.sqrt(1 - 1 / x2);
			l = x + Math.log((1 + e) / (1 - e)) / (2 * e * x);
		}

		double sin = Math.sin(leafAngle);
		double cos = Math.cos(leafAngle);
		double d = cos * cos + x * x * sin * sin;
		// LAI contribution in all directions
		double lid = (2 * x3 * sin) / (l * d * d);
		// LAI ellipsoidal
		return lid;
	}
	
	/**
	 * LAI density for leaf inclination, with an approximated normalisation term
	 * 
	 * @param leafAngle the leaf inclination in radians 
	 * @param x the shape parameter
	 */
	public static double leafDensityApproximate(float leafAngle, float x) {
		
		double x2 = x * x;
		double x3 = x2 * x;
	
		// Fitted normalisation with no division by e, so x == 1 needs no special case. At x == 1
		// it gives about 1.9998 against the exact 2.
		double l = x + 1.702 * Math.pow(x + 1.12, -0.708);
	
		double sin = Math.sin(leafAngle);
		double cos = Math.cos(leafAngle);
		double d = cos * cos + x2 * sin * sin;
		// LAI contribution in all directions
		double lid = (2 * x3 * sin) / (l * d * d);
		// LAI ellipsoidal
		return lid;
	}

	
	@Override
	public String toString() {
		return "LidfEllipsoidal ratio: " + x;
	}
	
}
