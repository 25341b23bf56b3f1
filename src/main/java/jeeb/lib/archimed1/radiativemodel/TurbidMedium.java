package jeeb.lib.archimed1.radiativemodel;

import jeeb.lib.archimed1.canopy.Lidf;
import jeeb.lib.archimed1.canopy.LidfEllipsoidal;

/**
 * Radiative model using a leaf inclination distribution and a leaf area density to compute the linearized extinction coefficient
 * This model use an exponential law to compute the attenuation through one segment crossing the model 
 */
public class TurbidMedium implements VolumicInterceptionModel {

	private Lidf lidf;
	private float leafAreaDensity;
	
	/**
	 * Single-entry cache. It stays false until the first computation, so the default angle of 0 is
	 * never mistaken for a cached value.
	 */
	private boolean memo = false;
	private float memo_angle_rad;
	private float memo_kExtLinear; 
	
	/**
	 * Constructor, with LeafInclinationFunction as input
	 * @param lidf
	 * @param leafAreaDensity
	 */
	public TurbidMedium(Lidf lidf, float leafAreaDensity) {
		this.lidf = lidf;
		this.leafAreaDensity = leafAreaDensity;
	}
	
	/**
	 * Secondary constructor, builds a spherical LeafInclinationFunction with leafAreaDensity = 2 * kExtLinear
	 * @param kExtLinear
	 */
	public TurbidMedium(float kExtLinear) {
		// Ellipsoidal parameter 1 is the spherical case, whose G is 0.5 at every angle. A density
		// of 2*kExtLinear therefore makes getKExtLinear return kExtLinear again.
		this.lidf = new LidfEllipsoidal(1);
		this.leafAreaDensity = 2*kExtLinear;
	}

	public String getName() {
		return "TurbidMedium";
	}

	
	/**
	 * Return linearized extinction coefficient in m-1
	 * Asks lidf for value, which is slow, hence the memorization of the last result
	 * @param angle_rad
	 */
	@Override
	public float getKExtLinear(float angle_rad) {
		// Exact float equality: only a repeat of the very same angle reuses the cached value.
		if (memo && angle_rad == memo_angle_rad) return memo_kExtLinear;
		
		float gValue = lidf.gValue(angle_rad);
		float kExtLinear = gValue * leafAreaDensity;			//UNIT: (g/PAI) * (PAI/m) = 1/m
		
		memo_angle_rad = angle_rad;
		memo_kExtLinear = kExtLinear;
		memo = true;
		
		return kExtLinear;
	}
		
	
	/**
	 * Compute interception and transmission of a flux
	 * @param light_MJ incident light in MJ
	 * @param kExtLinear linearized extinction coefficient in m-1
	 * @param pathlength length of the crossing
	 */
	public static float[] interception(float light_MJ, float kExtLinear, float pathlength) {
		
		// Exponential attenuation: k = 0.5 m-1 over 2 m lets exp(-1) ≈ 0.368 of the flux pass. A
		// zero k or a zero path lets all of it through.
		float passingThrough = (float) (light_MJ * Math.exp(-kExtLinear*pathlength));
		float intercepted = light_MJ - passingThrough;
		return  new float[]{intercepted,passingThrough};
	}

	@Override
	public float getLeafAreaDensity() {
		return leafAreaDensity;
	}
	
	
	@Override
	public String toString() {
		return "TurbidMedium, lidf: "+lidf+", leafAreaDensity: "+leafAreaDensity;
	}
	
}
