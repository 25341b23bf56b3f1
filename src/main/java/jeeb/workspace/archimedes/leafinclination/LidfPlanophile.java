package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfPlanophile implements LeafInclinationDistribution {

	Point2f[] lidf = null;

	/**
	 * 
	 * De Wit, C.T., 1965. Photosynthesis of leaf canopies. Agric. Res. Rep. no.
	 * 663. PUDOC, Wageningen. 57 pp. table2
	 */
	@Override
	public float gValue (float viewAngle) {
		// Fitted sine in the zenith angle in radians. It gives about 0.845 at view 0.
		return (float) (0.53779941 + 0.3079376 *
				   Math.sin(1.770598546 * viewAngle + 1.5030852));
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}
		return lidf;
	}

	/**
	 * Samples the planophile leaf inclination distribution on 90 one-degree
	 * intervals between 0 and 90 degrees.
	 */
	private void lidf() {
		int nbIntervals = 90;

		float angleStep = 90 / (float) nbIntervals;
		lidf = new Point2f[nbIntervals];

		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5f) * angleStep;
			// Most leaves lie near horizontal. The 0.5 degree bin gets 1.9998 / 90 = 0.0222, the
			// 89.5 degree bin almost nothing.
			float d = (float) (1f + Math.cos(2f * Math.toRadians(leafAngle)));
			lidf[i] = new Point2f(leafAngle, d / nbIntervals);
		}

	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null) {
			lidf();
		}
		// Builds a new array each time, so the cached shares stay untouched.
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
				// Each draw maps to the angle of the first bin whose cumulative share is not
				// below it.
				angle = (float) map.ceilingEntry((float) Math.random()).getValue();
			}catch  (Exception e){
				angle = map.lastEntry().getValue(); //draw above the last cumulative share
			}
			angles.add(angle);
		}
		return angles;
		
	}
	
	@Override
	public String toString() {
		return "LidfDeWitPlanophile";
	}

}
