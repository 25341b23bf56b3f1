package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfDiscrete implements LeafInclinationDistribution {

	Point2f[] lidf = null;

	/**
	 * Keeps the caller's array: x is the inclination in degrees, y its weight.
	 */
	public LidfDiscrete(Point2f[] lidf) {
		this.lidf = lidf;
	}

	@Override
	public float gValue(float viewAngle) {
		// sum over all leaf inclinations, inclination angles converted from degrees to radians
		float g = 0;
		for (int i = 0; i < lidf.length; i++) {
			float leafAngle = (float) Math.toRadians(lidf[i].x);
			// add projection over the leaf inclination
			g += lidf[i].y * projectionRatio(viewAngle, leafAngle);
		}
		return g;
	}

	/**
	 * 
	 * @param viewAngle
	 *            zenith view angle, in radians
	 * @param leafInclination
	 *            leaf inclination, in radians
	 */
	private float projectionRatio(float viewAngle, float leafInclination) {

		double a = leafInclination;

		// b is the beam elevation above the horizontal, the complement of the zenith view angle.
		double b = (float) (Math.PI / 2f - viewAngle);  // convert angle between Z- and Z axis.


		// default case: a <= b
		double A = Math.cos(a) * Math.sin(b);
		double SP = A;


		// Leaves steeper than the beam elevation. At a == b, q is 0 and B is 1, so both branches
		// agree. Example: leaf 60 and view 60 degrees give A 0.25, B 2.017 and SP 0.504.
		if ((a - b) > 0.0001) {
			double q = Math.acos(Math.tan(b) / Math.tan(a));
			double B = 1 + (2 * (Math.tan(q) - q)) / Math.PI;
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
	
	
	@Override
	public ArrayList<Float> randomInclinations (int nbValues) {
		Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
		TreeMap<Float, Float> map = new TreeMap<Float, Float>();
		for (int i=0; i<lidfCum.length;i++){
			// Zero-weight bins repeat a cumulative key, so the earlier angle is kept for that
			// key.
			map.putIfAbsent(lidfCum[i].y, lidfCum[i].x);
		}
		
		ArrayList<Float> angles = new ArrayList<Float>(nbValues);
		float angle=0;
		for (int n=0; n< nbValues; n++){
			try {
				Float key = map.higherKey((float) Math.random());
				angle = map.get(key != null ? key : map.lastKey()); //draw above the last key -> last bin
			}catch  (Exception e){
				angle =0; //empty distribution -> 0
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
