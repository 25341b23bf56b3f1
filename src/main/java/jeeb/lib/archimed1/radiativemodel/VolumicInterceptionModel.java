package jeeb.lib.archimed1.radiativemodel;

/**
 * Interface for the physical model of the interceptor
 */
public interface VolumicInterceptionModel extends InterceptionModel {
	
	/**
	 * Return linearized extinction coefficient in m-1
	 * @param angle_rad
	 */
	public float getKExtLinear(float angle_rad);
	
	/**
	 * Leaf area per unit volume, which TurbidMedium multiplies by G to get the extinction
	 * coefficient.
	 */
	public float getLeafAreaDensity();
	
}
