package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Erectophile leaf inclination distribution (as G function)<br/>
 * is defined in Ross politic book (83) according to De Wit's parametrization : cos(2theta) +1 <br/>
 * He gives the probability density leaf function to derive the inclination One.<br/>
 * <br/>
 * 
 *
 */
public class LidfErectophile implements LeafInclinationDistribution {

    /**
     * Built lazily on first use and then reused. getLeafInclinationDistribution returns the cached
     * array itself.
     */
    Point2f[] lidf = null;

    public float gValue(float viewAngle) {

	// G erectophile De Wit's function
	double g = Math.sin(6.2631602 + 0.98776641 * viewAngle);
	// The result stays within [0.4248, 0.5413] because the squared sine lies in [0, 1].
	g *= 0.11645543 * g;
	g += 0.4248345;
	// see Ross politic book appendixes for computation
	return (float) g;

    }

    public Point2f[] getLeafInclinationDistribution() {

	if (lidf == null) lidf();
	return lidf;
    }

    private void lidf() {

	// build LIDF from fi(Ă) expression by numerical derivation.
	// to do this, we expect a manageable decreasing or increasing fi(Ă)
	// function
	int nbIntervals = 90;
	float angleStep = 90f / nbIntervals;
	lidf = new Point2f[nbIntervals];
	for (int i = 0; i < nbIntervals; i++) {
	    float leafAngle = (i + 0.5f) * angleStep;
	    // 1 − cos(2α) averages 1 over 0–90°, so dividing by 90 makes the bins sum to about 1. The
	    // 45.5° bin gives 1.0175 / 90 ≈ 0.0113.
	    float d = (float) (1.0 - Math.cos(2 * Math.toRadians(leafAngle)));
	    lidf[i] = new Point2f(leafAngle, d / nbIntervals);
	}

    }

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

    public ArrayList<Float> randomInclinations(int nbValues) {

	// Here we randomly sample an angle with its LIDF probability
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
	return "LidfDeWitErectophile";
	
    }
}
