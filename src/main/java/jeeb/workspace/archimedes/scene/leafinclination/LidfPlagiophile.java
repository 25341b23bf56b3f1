package jeeb.workspace.archimedes.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Plagiophile leaf inclination distribution, density proportional to
 * 1 - cos(4theta).
 */
public class LidfPlagiophile implements LeafInclinationDistribution {
	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		// polynomial approximation of the G function
		float x2 = viewAngle * viewAngle;
		float x4 = x2 * x2;
		float x6 = x2 * x4;
		float x8 = x4 * x4;
		// Even polynomial in the view angle, giving about 0.679 at a zero view angle.
		double g = 0.67899601 - 0.33804834 * x2 + 0.18203401 * x4 - 0.047004378
				* x6 + 0.005004562 * x8;
		return (float) g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		// Returns the cached array itself, so changes made by a caller show up in later results.
		if (lidf == null)
			lidf();
		return lidf;
	}

	/**
	 * Built once and cached as 90 one-degree bins centred at 0.5° to 89.5°. The mean of 1 -
	 * cos(4θ) over 0° to 90° is 1, so dividing by 90 makes the weights sum to about 1.
	 */
	private void lidf() {
		int nbIntervals = 90;
		float angleStep = 90f / nbIntervals;

		// Create discrete leaf distribution
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5F) * angleStep; // ° leaf inclination
			float d = (float) (1 - Math.cos(4 * Math.toRadians(leafAngle)));
			lidf[i] = new Point2f(leafAngle, (d / nbIntervals));
		}
	}

	@Override
	public Point2f[] getCumulativeLeafInclinationDistribution() {
		if (lidf == null)
			lidf();
		Point2f[] lidfCum = new Point2f[lidf.length];
		float cum = 0;
		for (int i = 0; i < lidfCum.length; i++) {
			cum += lidf[i].y;
			lidfCum[i] = new Point2f(lidf[i].x, cum);
		}
		return lidfCum;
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
				angle = lidfCum[lidfCum.length - 1].x;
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
