package jeeb.workspace.archimede.archimed1tests.radiativemodel;

/**
 * Surfacic interception interface, used for polygons
 */
public interface SurfacicInterceptionModel extends InterceptionModel {
	
	/**
	 * Compute the light intercepted and transmitted through the polygon
	 * @param light_MJ light impacting the polygon
	 * @return an array of float, the first value representing the light intercepted, the second value the light transmitted 
	 */
	public float[] interception(float light_MJ);

	/**
	 * Return managed transparency
	 * @return transparency
	 */
	public float getTransparency();
	
}
