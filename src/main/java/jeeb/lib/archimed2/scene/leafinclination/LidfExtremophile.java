package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * The Class LidfExtremophile.<br/>
 * Extremophile : with no more among leaf with inclination more<br/>
 * than 60 degree or less. Leaves are distributed within more<br/>
 * or less horizontal and more or less vertical directions.<br/>
 * <br/>
 * 
 *
 */
public class LidfExtremophile implements LeafInclinationDistribution {

    /**
     * Built lazily on first use and then reused. The getter returns the cached array itself.
     */
    Point2f[] lidf = null;

    public float gValue(float viewAngle) {

	// approximation from De Wit, see Ross Book.
	float x = viewAngle;
	float x2 = x * x;
	double g = 0.77019973 - 0.88665227 * x + 0.31817502 * x2;
	// The denominator has a negative discriminant (1.3556 − 1.7738), so it never reaches zero.
	g /= 1.0 - 1.1642953 * x + 0.44344098 * x2;
	// Squaring keeps g non-negative.
	g *= g;
	return (float) g;
    }

    public Point2f[] getLeafInclinationDistribution() {

	if (lidf == null) lidf();
	return lidf;
    }

    // build LIDF from fi(Ă) expression by numerical derivation.
    // to do this, we expect a manageable decreasing or increasing fi(Ă)
    // function
    private void lidf() {

	int nbIntervals = 90;
	float angleStep = 90f / nbIntervals;
	lidf = new Point2f[nbIntervals];
	for (int i = 0; i < nbIntervals; i++) {
	    float leafAngle = (i + 0.5f) * angleStep;
	    // 1 + cos(4α) peaks near 0° and 90° and is near zero at 45°, with a mean of 1, so the bins
	    // sum to about 1. The 0.5° bin gives ≈ 1.9994 / 90 ≈ 0.0222, and the 44.5° bin ≈ 0.0006 /
	    // 90.
	    float d = (float) (1.0 + Math.cos(4 * Math.toRadians(leafAngle)));
	    lidf[i] = new Point2f(leafAngle, d / nbIntervals);
	}
    }

    // build cumulative LIDF
    public Point2f[] getCumulativeLeafInclinationDistribution() {
	if (lidf == null) lidf();

	Point2f[] lidfCum = new Point2f[lidf.length];
	float cum = 0f;
	for (int i = 0; i < lidfCum.length; i++) {
	    cum = cum + lidf[i].y;
	    lidfCum[i] = new Point2f(lidf[i].x, cum);
	}
	return lidfCum;
    }

    // Here we randomly sample an angle with its LIDF probability
    public ArrayList<Float> randomInclinations(int nbValues) {

	Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
	// now, assuming LIDF in increasing order, build an ordered map
	TreeMap<Float, Float> map = new TreeMap<Float, Float>();
	for (int i = 0; i < lidfCum.length; i++) {
	    map.put(lidfCum[i].y, lidfCum[i].x);
	}

	// Looking into the table to find the nearest cumulative probability
	// and its associated leaf angle
	ArrayList<Float> angles = new ArrayList<Float>(nbValues);
	float angle = 0f;
	for (int n = 0; n < nbValues; n++) {
	    try {
		// The first key (cumulative value up to and including a bin) above the draw gives
		// its bin; a draw at or above the last key (float rounding) takes the last bin.
		Float key = map.higherKey((float) Math.random());
		angle = map.get(key != null ? key : map.lastKey());
	    } catch (Exception e) {
		angle = 0f;
	    }
	    angles.add(angle);
	}
	return angles;
    }
    @Override
    public String toString(){
	return "LidfDeWitExtremophile";
	
    }

}
