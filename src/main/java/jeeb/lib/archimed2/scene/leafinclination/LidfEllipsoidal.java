package jeeb.lib.archimed2.scene.leafinclination;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point2f;

/**
 * Leaf inclination distribution is given by an ellipsoidal<br/>
 * distribution of leaves mentioned by N.J. Campbell in :<br/>
 * "The interpretation of image parameters when surfaces are <br/>
 * anisotropically reflecting" Ph.D. thesis, Imperial College, UK<br/>
 *
 * <br/>
 * 
 */
public class LidfEllipsoidal implements LeafInclinationDistribution {

    private Point2f[] lidf = null;

    /**
     * Vertical/horizontal ratio. Exactly 1 selects the spherical branches.
     */
    private float x;

    /**
     * Build an instance of LIDF ellipsoidal.<br/>
     * 
     * @param projectionRatio
     *            vertical/horizontal ratio (ie 0 for erectophile, 1 for spheric, infinite for
     *            planophile, etc)
     */
    public LidfEllipsoidal(float projectionRatio) {

	x = projectionRatio;
    }

    public float gValue(float viewAngle) {

        // Exact float equality with 1 returns the spherical G of 0.5.
        if (x == 1) return 0.5f;
        
	double cos = Math.cos(viewAngle);
	double sin = Math.sin(viewAngle);
	double g = Math.sqrt(x*x*cos*cos + sin*sin); 
	
	// The divisor depends only on x.
	g /= (x + 1.774*Math.pow(x + 1.182, -0.733)); 
	return (float) g;

    }

    public Point2f[] getLeafInclinationDistribution() {
	return lidf();
    }

    private Point2f[] lidf() {

	// Builds a new table on each call: 90 one-degree bins centred on i + 0.5. Each y is density
	// times bin width in radians, so the y values sum to about 1.
	Point2f[] lidf = new Point2f[90];
	double degToRad = Math.PI/180.0;
	
        // case spheric (x=1), analytic solution is easy
	if (x == 1) {
	    for (int i = 0; i < 90; i++) {
		float px = i + 0.5f;
		double leafAngle = Math.toRadians(px);
		// Spherical case: bin 0 gives sin(0.5°)·PI/180 ≈ 0.000152, and bin 89 gives ≈ 0.01745.
		float py = (float) (Math.sin(leafAngle) * degToRad);
		lidf[i] = new Point2f(px, py);
	    }
	    return lidf; 
	    // end for spheric case
	}; 
	
	double x2 = x*x;
	double x3 = x*x2;
	double l=2.0;
	// l normalises the density. The x < 1 and x > 1 branches use different closed forms, and x ==
	// 1 keeps l = 2.
	if ( x < 1){ double e=Math.sqrt(1-x2); l=x+Math.asin(e)/e; }
	else if(x>1){ double e=Math.sqrt(1-1/x2); l=x+Math.log((1+e)/(1-e))/(2*e*x); };

	for (int i = 0; i < 90; i++) {
	    float px = i + 0.5f;
	    double leafAngle = Math.toRadians(px);
	    double sin = Math.sin(leafAngle);
	    double cos = Math.cos(leafAngle);
	    double d = (cos*cos + x2*sin*sin);
	    float py = (float) (2*x3*sin/(l*d*d)*degToRad);
	    lidf[i] = new Point2f(px, py);
	}
	return lidf;
    }

    public Point2f[] getCumulativeLeafInclinationDistribution() {

	// lidf() returns a fresh array, so overwriting y here does not change later results of
	// getLeafInclinationDistribution.
	Point2f[] lidf = lidf();
	float cum = 0f; 
	for (int i =0; i< lidf.length; i++){
	    cum += lidf[i].y;
	    lidf[i].setY(cum);
	}
	return lidf;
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

    /** 
     * Analytical function to compute LID in (single) ellipsoidal case (x's form).
     * See Campbell thesis or Verhoef these to derive this function.
     * @param leafAngle in Radian -> injected into LIDF
     * @param x -> LIDF param
     * @return value of LIDF's x form (as a double) 
     */
    public static double leafDensity(float leafAngle, float x){
	
	double x2 = x*x;
	double x3 = x*x2;

	double l=2.0;
	if ( x < 1){ double e=Math.sqrt(1-x2); l=x+Math.asin(e)/e; }
	else if(x > 1){ double e=Math.sqrt(1-1/x2); l=x+Math.log((1+e)/(1-e))/(2*e*x); };

	double sin = Math.sin(leafAngle);
	double cos = Math.cos(leafAngle);
	double d = (cos*cos + x*x*sin*sin);
	double lid = 2*x3*sin/(l*d*d);
	return lid;
    }
    
    /** 
     * Approximative function to compute LID in (single) ellipsoidal case (x's form).
     * @param leafAngle in Radian -> injected into LIDF
     * @param x -> LIDF param
     * @return value of LIDF's x form (as a double) 
     */
    public static double leafDensityApproximate(float leafAngle, float x){

	double x2 = x*x;
	double x3 = x2*x;
	// A power fit replaces the exact l, so no branch on x is needed.
	double l = x + 1.702 * Math.pow(x + 1.12, -0.708);
	
	double sin = Math.sin(leafAngle);
	double cos = Math.cos(leafAngle);
	double d =  cos*cos + x2*sin*sin;
	double lid = 2*x3*sin/(l*d*d);

	return lid;
    }

    @Override
    public String toString(){
	return "LidfEllipsoidal ratio: "+x;
    	
    }
    
}
