/*
 * Models a leaf inclination distribution that peaks at 45 degrees. It gives an extinction value
 * from a polynomial in the view angle, builds a 90-bin sampled distribution lazily on first use
 * and caches it in a field, and draws random inclinations by inverting cumulative shares through a
 * sorted map.
 */
package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfPlagiophile implements LeafInclinationDistribution {

	/**
	 * Filled lazily and shared: getLeafInclinationDistribution returns this same array, so edits
	 * by callers change later cumulative sums and draws.
	 */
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
		float x6 = x2 * x4;
		float x8 = x4 * x4;
		double g = 0.67899601 - 0.33804834 * x2 + 0.18203401 * x4 +
				-0.047004378 * x6 + 0.005004562 * x8;
		return (float) g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}
		return lidf;
	}

	/**
	 * Samples the plagiophile leaf inclination distribution on 90 one-degree
	 * intervals between 0 and 90 degrees.
	 */
	private void lidf() {
		int nbIntervals = 90;

		float angleStep = 90 / (float) nbIntervals;
		lidf = new Point2f[nbIntervals];

		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			// At 45 degrees cos(180°) is -1, so the weight is 2/90; the cosine terms cancel over
			// the 90 bins, so the weights sum to about 1.
			float d = (float) (1f - Math.cos(4f * Math.toRadians(leafAngle)));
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
				// higherEntry needs a key strictly above the draw; with none it returns null, and
				// the NullPointerException is caught below.
				angle = (float) map.higherEntry((float) Math.random()).getValue();
			}catch  (Exception e){
				angle = map.lastEntry().getValue(); //draw above last cumulative share -> last bin
			}
			angles.add(angle);
		}
		return angles;
		
	}
	
	@Override
	public String toString() {
		return "LidfDeWitPlagiophile";
	}

}
