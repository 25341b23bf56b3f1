package jeeb.workspace.archimedes.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

public class LidfErectophile implements LeafInclinationDistribution {

	Point2f[] lidf = null;

	/**
	 * 
	 * De Wit, C.T., 1965. Photosynthesis of leaf canopies. Agric. Res. Rep. no. 663. PUDOC,
	 * Wageningen. 57 pp.
	 * table2
	 */
	@Override
	public float gValue (float viewAngle){
		double g = Math.sin(6.2631602 + 0.98776641 * viewAngle);
		// g becomes 0.11645543 * sin^2 before the offset is added. The result is about 0.4249 at
		// view 0 and 0.5411 at pi/2.
		g *= 0.11645543 * g;
		g += 0.4248345;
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
	 * Samples the erectophile leaf inclination distribution on 90 one-degree
	 * intervals between 0 and 90 degrees.
	 */
	private void lidf() {

		int nbIntervals = 90;

		float angleStep = 90 / (float) nbIntervals;
		lidf = new Point2f[nbIntervals];

		for (int i = 0; i < nbIntervals; i++) {
			// Bin centres lie at 0.5, 1.5 ... 89.5 degrees.
			float leafAngle = (i + 0.5f) * angleStep;
			// converting degrees to radians
			float d = (float) (1f - Math.cos(2f * Math.toRadians(leafAngle)));
			// Dividing by the 90 bins makes the shares sum to about 1, since cos(2 theta) averages
			// 0 over the range. The 45.5 degree bin gets 0.0113.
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
				// ceilingEntry picks the first bin whose cumulative share reaches the draw.
				angle = (float) map.ceilingEntry((float) (Math.random() * map.lastKey())).getValue();
			}catch  (Exception e){
				angle =0; //empty distribution -> 0
			}
			angles.add(angle);
		}
		return angles;
		
	}

	@Override
	public String toString() {
		return "LidfDeWitErectophile";
	}
}
