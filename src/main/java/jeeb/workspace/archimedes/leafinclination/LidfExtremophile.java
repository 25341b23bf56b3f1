package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfExtremophile implements LeafInclinationDistribution {
	Point2f[] lidf = null;

	/**
	 * 
	 * De Wit, C.T., 1965. Photosynthesis of leaf canopies. Agric. Res. Rep. no.
	 * 663. PUDOC, Wageningen. 57 pp. table2
	 */
	@Override
	public  float gValue (float viewAngle) {
		float x = viewAngle;
		float x2 = x * x;
		double g =
				(0.77019973 -0.88665227 * x + 0.31817502 * x2)/
				(1 - 1.1642953 * x + 0.44344098 * x2);
		// Rational fit in the zenith angle in radians, squared so G is never negative. It gives
		// about 0.593 at view 0.
		return (float) (g * g);
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}
		return lidf;
	}

	/**
	 * Samples the extremophile leaf inclination distribution on 90 one-degree
	 * intervals between 0 and 90 degrees.
	 */
	private void lidf() {
		int nbIntervals = 90;

		float angleStep = 90 / (float) nbIntervals;
		lidf = new Point2f[nbIntervals];

		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			// converting degrees to radians
			float d = (float) (1f + Math.cos(4f * Math.toRadians(leafAngle)));
			// cos(4 theta) averages 0 over 0 to 90 degrees, so the 90 shares sum to about 1.
			lidf[i] = new Point2f(leafAngle, d / nbIntervals);
		}

	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}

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
		
		Point2f[] lidfCum = this.getCumulativeLeafInclinationDistribution();
		
		TreeMap<Float, Float> map = new TreeMap<Float, Float>();
		
		for (int i=0; i<lidfCum.length;i++){
			map.put(lidfCum[i].y, lidfCum[i].x);
		}
		
		ArrayList<Float> angles = new ArrayList<Float>(nbValues);
		float angle=0;
		for (int n=0; n< nbValues; n++){
			try {
				// Math.random draws lie in [0, 1). A draw above the last cumulative share has no
				// ceiling key and takes the last bin.
				angle = (float) map.ceilingEntry((float) Math.random()).getValue();
			}catch  (Exception e){
				angle = map.lastEntry().getValue(); //no ceiling key -> last bin
			}
			angles.add(angle);
		}
		return angles;
		
	}

	@Override
	public String toString() {
		return "LidfDeWitExtremophile";
	}

}
