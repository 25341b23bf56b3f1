package jeeb.workspace.sunrapp.util.radiativemodel;

import jeeb.lib.archimed2.scene.leafinclination.LeafInclinationDistribution;
import jeeb.lib.archimed2.scene.leafinclination.LidfEllipsoidal;

/**
 * A turbid medium
 * 
 */
public class TurbidMedium implements VolumicInterceptionModel {

    /**
     * The leaf inclination distribution function
     */
    private LeafInclinationDistribution lidf;
    /**
     * The leaf area density of this voxel in m^2/m^3
     */
    private float leafAreaDensity;

    
    /**
     * One-entry cache of the last angle and its coefficient. It stays valid because lidf and
     * leafAreaDensity are only set in the constructors.
     */
    private boolean memo = false;
    private float memo_angle_rad;
    private float memo_kExtLinear;
    
    /**
     * Make a TurbidMedium from the leaf density distribution
     * 
     * @param lidf
     *            The leaf inclination distribution function
     * @param leafAreaDensity
     *            The leaf area density of this voxel in m^2/m^3
     */
    public TurbidMedium(LeafInclinationDistribution lidf, float leafAreaDensity) {
        this.lidf = lidf;
        this.leafAreaDensity = leafAreaDensity;
    }

    /**
     * Density is set to twice kExtLinear, so getKExtLinear gives back kExtLinear only when gValue
     * is 0.5.
     */
    public TurbidMedium(float kExtLinear) {
        this.lidf = new LidfEllipsoidal(1);
        this.leafAreaDensity = 2.f * kExtLinear ;
    }

    /**
     * Get the linear extinction coefficient for a given angle theta
     * @param angle_rad
     *            the angle of incident light wrt the vertical
     * @return the linear extinction coefficient
     */
    @Override
    public float getKExtLinear(float angle_rad) {
    	// The cache hits only on exactly the same float angle; any other angle recomputes and
    	// replaces the cached entry.
    	if (memo && angle_rad == memo_angle_rad)
    		return memo_kExtLinear;
        float gValue = lidf.gValue(angle_rad);
        float kExtLinear = gValue * leafAreaDensity;
		memo_angle_rad = angle_rad ;
        memo_kExtLinear = kExtLinear ;
		memo = true;
        return kExtLinear;
    }

    /**
     * Method to calculate the attenuation of light in a totally absorbing medium (Beer-Lambert Law).
     * @param light_MJ the light, in MegaJoules, entering the medium
     * @param kExtLinear the extinction coefficient of the medium
     * @param pathlength the distance light is traveling in the medium
     * @return an array of two values, where the first is the light intercepted, and the second is the light passing through
     */
    public static float[] interception(float light_MJ, float kExtLinear, float pathlength) {
        // Beer-Lambert law, e.g. k=0.5 and path 2 give exp(-1) of about 0.368. So 10 MJ yields
        // about 3.68 passing through and 6.32 intercepted.
        float passingThrough = (float) (light_MJ * Math.exp(-kExtLinear * pathlength));
        float intercepted = light_MJ - passingThrough;

        return new float[] { intercepted, passingThrough };
    }

    
    @Override
    public String getName() {
        return "TurbidMedium";
    }

    @Override
    public float getLeafAreaDensity() {
        return leafAreaDensity;
    }


	@Override
	public String toString() {
		return "TurbidMedium, lidf: " + lidf
				+ ", leafAreaDensity: " + leafAreaDensity
				;
	}



}
