package jeeb.workspace.archimede.archimed1tests.radiativemodel;

/**
 * Surfacic model with translucency (all rays are attenuated proportionally to the transparency)
 */
public class TranslucentModel implements SurfacicInterceptionModel {

	private float transparency;		//Lower than 1: transmittance; can be 0 (opaque)
	
	/**
	 * Constructor
	 * @param transparency transmittance
	 */
	public TranslucentModel (float transparency) {
		this.transparency = transparency;
	}

	public String getName() {
		return "TranslucentModel";
	}
	
	@Override
	public float[] interception(float light_MJ) {
		// Deterministic split: with transparency 0.25 and 4 MJ, 1 MJ passes and 3 MJ are
		// intercepted. Both parts sum to the input, up to float rounding.
		float passingThrough = light_MJ*transparency;
		float intercepted = light_MJ - passingThrough;
		return new float[] {intercepted,passingThrough};
	}

	@Override
	public float getTransparency() {
		return transparency;
	}
	
	public String toString() {
		return "TranslucentModel, transparency: "+transparency;
	}
}
