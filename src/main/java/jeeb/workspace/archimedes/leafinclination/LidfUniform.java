package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfUniform implements LeafInclinationDistribution{

	Point2f[] lidf = null;

	/**
	 * 
	 * De Wit, C.T., 1965. Photosynthesis of leaf canopies. Agric. Res. Rep. no.
	 * 663. PUDOC, Wageningen. 57 pp. table2
	 */
	@Override
	public float gValue(float viewAngle) {
		float x2 = viewAngle * viewAngle;
		float x4 = x2 * x2;
		float x6 = x4 * x2;
		// Even polynomial in the zenith angle in radians. It gives about 0.636 at view 0 and 0.404
		// at pi/2.
		double g = 0.63644111 - 0.15683019 * x2 + 0.018824448 * x4 + 0.00266523 * x6;
		return (float) g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}
		// Returns the cached array itself, so edits by a caller change later cumulative sums and
		// draws.
		return lidf;
	}

	/**
	 * Samples the uniform leaf inclination distribution on 90 one-degree
	 * intervals between 0 and 90 degrees.
	 */
	private void lidf() {
		int nbIntervals = 90;

		float angleStep = 90 / (float) nbIntervals;
		lidf = new Point2f[nbIntervals];

		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			// Every bin gets 1 / 90, about 0.0111, so the cumulative share rises evenly to about
			// 1.
			float d = 1f;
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
				// Each draw maps to the first bin whose cumulative share reaches it.
				float r = (float) Math.random();
				angle = (float) (r > map.lastKey() ? map.lastEntry() : map.ceilingEntry(r)).getValue();
			}catch  (Exception e){
				angle =0; //empty distribution -> 0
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
