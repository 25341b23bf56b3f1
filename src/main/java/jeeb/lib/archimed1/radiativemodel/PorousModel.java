package jeeb.lib.archimed1.radiativemodel;

/**
 * Surfacic model with porosity (each ray is independently tested for transparency)
 */
public class PorousModel implements SurfacicInterceptionModel {

	private float transparency;		//Lower than 1: transmittance; can be 0 (opaque)
	
	/**
	 * Constructor
	 * @param transparency transmittance
	 */
	public PorousModel (float transparency) {
		this.transparency = transparency;
	}

	public String getName() {
		return "PorousModel";
	}
	
	@Override
	public float[] interception(float light_MJ) {
		// One draw per call: the whole flux passes with probability transparency, otherwise all of
		// it is intercepted. At 0 nothing passes; at 1 or above everything passes, since
		// Math.random() is below 1.
		float transmission = (float) ((Math.random() < transparency)?1:0);
		float passingThrough = light_MJ*transmission;
		float intercepted = light_MJ - passingThrough;
		return new float[]{intercepted,passingThrough};
	}

	@Override
	public float getTransparency() {
		return transparency;
	}
	
	
	public String toString() {
		return "PorousModel, transparency: "+transparency;
	}
	
}
