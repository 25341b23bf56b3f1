package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

    /**
     * Plagiophile leaf inclination is given by De Wit (83) after Ross (75).<br/>
     * This leaf inclination distribution is between plagiophiles and<br/>
     * extremophiles classes.<br/>
     * It represent leaf asymetric distribution as they got preference for<br/>
     * intermediary orientation. <br/>
     * Leaves are mainly found within 30 to 60 degree to the horizontal segment.<br/>
     * 
     * 
     * See Campbell's thesis and De Wit and Ross, Russian politic books.<br/>
     * <br/>
     * 
     *
     */ 
    public class LidfPlagiophile implements LeafInclinationDistribution {
	
	/**
	 * Built lazily on first use and then reused. The getter returns the cached array itself.
	 */
	Point2f[] lidf = null;

	public float gValue(float viewAngle) {

	    // approximation from De Wit (83) ->see Ross Book.
	    float x2 = viewAngle * viewAngle;
	    float x4 = x2 * x2;
	    float x6 = x2 * x4;
	    float x8 = x4 * x4;

	    // An even polynomial in viewAngle, so g(−θ) = g(θ). At θ = 0 it gives 0.679.
	    double g = (0.67899601 - 0.33804834 * x2 + 0.18203401 * x4 -0.047004378 * x6 +0.005004562  * x8 );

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
	        // 1 − cos(4α) is near zero at 0° and 90° and peaks at 45°, with a mean of 1 over the
	        // range, so the bins sum to about 1. The 45.5° bin gives ≈ 1.9994 / 90 ≈ 0.0222.
	        float d = (float) (1.0 - Math.cos(4 * Math.toRadians(leafAngle)));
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

	// Here we randomly sample an angle with its LIDF probability
	public ArrayList<Float> randomInclinations(int nbValues) {
	
	    Point2f[] lidfCum = getCumulativeLeafInclinationDistribution();
	    // now, assuming LIDF in increasing order, build an ordered map
	    TreeMap<Float, Float> map = new TreeMap<Float, Float>();
	    for (int i = 0; i < lidfCum.length; i++) {
	        // Cumulative values act as keys, so a zero-width bin would let the later angle replace
	        // the earlier one.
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
	    return "LidfDeWitPlagiophile";
	    
	}
    }
