package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * This class represent a discrete leaf inclination distribution.<br/>
 * Leaf inclination distribution as data [0-90] of leaf density given<br/>
 * by LIDF as an array of points.<br/>
 *
 */
public class LidfDiscrete implements LeafInclinationDistribution {

    /**
     * Pairs of (angle in degrees, frequency). The array passed in is stored as given.
     */
    Point2f[] lidf = null;

    /**
     * Instantiates a new discrete LIDF from a data array.
     * 
     * @param lidf
     *            the lidf as an array of points
     */
    public LidfDiscrete(Point2f[] lidf) {

	this.lidf = lidf;
    }

    /**
     * viewAngle is in radians, while each entry's x is converted from degrees. The result is the
     * sum of frequency times projection ratio, which is a weighted mean when the frequencies sum
     * to 1.
     */
    public float gValue(float viewAngle) {

	float g = 0f;
	for (int i = 0; i < lidf.length; i++) {
	    float leafAngle = (float) Math.toRadians(lidf[i].x);
	    g = g + lidf[i].y * projectionRatio(viewAngle, leafAngle);
	}
	return g;

    }

    // private method used by gValue
    // which compute leaf projection ratio from its angle and observer one
    private float projectionRatio(float viewAngle, float leafInclination) {

	double leafAng = (double) leafInclination; // alpha
	// Holds PI/2 − viewAngle, rounded through float.
	double zenith = (float) (Math.PI / 2f - viewAngle); // theta
	double base = Math.cos(leafAng) * Math.sin(zenith);
	double projection = base;
	
	// The correction applies only when the leaf is steeper by more than the tolerance. This keeps
	// the acos argument tan(zenith)/tan(leafAng) strictly below 1.
	if (leafAng - zenith > 0.0001) { 

	    double ratio = Math.acos(Math.tan(zenith) / Math.tan(leafAng));
	    double correction = 1d + 2d * (Math.tan(ratio) - ratio) / Math.PI;
	    projection = Math.abs(base * correction);

	} 
	return (float) projection;
    }

    public Point2f[] getLeafInclinationDistribution() {
	
	return lidf;
    }

    /**
     * Running sum of frequencies. The last y equals the total and is 1 only if the input sums to
     * 1.
     */
    public Point2f[] getCumulativeLeafInclinationDistribution() {

	Point2f[] lidfCum = new Point2f[lidf.length];
	float cum = 0f;
	for (int i = 0; i < lidfCum.length; i++) {
	    cum = cum + lidf[i].y;
	    lidfCum[i] = new Point2f(lidf[i].x, cum);
	}
	return lidfCum;
    }

    public ArrayList<Float> randomInclinations(int nbValues) {

	// Here we randomly sample an angle with its LIDF probability
	Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
	// now, assuming LIDF in increasing order, build an ordered map
	TreeMap<Float, Float> map = new TreeMap<Float, Float>();
	for (int i = 0; i < lidfCum.length; i++) {
	    // Entries with zero frequency repeat a cumulative key, so the earlier angle is kept.
	    map.putIfAbsent(lidfCum[i].y, lidfCum[i].x);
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
	return "LidfDiscrete";
	
    }
}
