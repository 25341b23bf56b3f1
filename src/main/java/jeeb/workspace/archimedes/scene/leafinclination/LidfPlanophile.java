package jeeb.workspace.archimedes.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Planophile leaf inclination distribution, density proportional to
 * 1 + cos(2theta).
 */
public class LidfPlanophile implements LeafInclinationDistribution {
	Point2f[] lidf = null;

	@Override
	public float gValue(float viewAngle) {
		// fitted approximation of the G function
		float g = (float) (0.53779941 + 0.3079376 * Math.sin(1.770598546
				* viewAngle + 1.5030852));

		// At a zero view angle this gives 0.538 + 0.308 * sin(1.503), about 0.845.
		return g;
	}

	@Override
	public Point2f[] getLeafInclinationDistribution() {
		// Returns the cached array itself, so changes made by a caller show up in later results.
		if (lidf == null)
			lidf();
		return lidf;
	}

	/**
	 * Built once and cached as 90 one-degree bins centred at 0.5° to 89.5°. The mean of 1 +
	 * cos(2θ) over 0° to 90° is 1, so dividing by 90 makes the weights sum to about 1.
	 */
	private void lidf() {
		int nbIntervals = 90;
		float angleStep = 90f / nbIntervals;

		// Create discrete leaf distribution
		lidf = new Point2f[nbIntervals];
		for (int i = 0; i < nbIntervals; i++) {
			float leafAngle = (i + 0.5F) * angleStep; // ° leaf inclination
			float d = (float) (1 + Math.cos(2 * Math.toRadians(leafAngle)));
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
				angle = map.lastEntry().getValue();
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
