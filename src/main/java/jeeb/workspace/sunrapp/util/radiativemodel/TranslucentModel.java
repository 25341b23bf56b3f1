package jeeb.workspace.sunrapp.util.radiativemodel;

/**
 * A surface that lets a fraction of the light equal to its transparency pass through and intercepts the rest
 */
public class TranslucentModel implements SurfacicInterceptionModel {

	private float transparency;

	public TranslucentModel(float transparency) {
		this.transparency = transparency;
	}

	@Override
	public String getName() {
		return "TranslucentModel";
	}

	
	@Override
	public float[] interception(float light_MJ) {
		// Deterministic split, e.g. 10 MJ at transparency 0.25 gives {7.5, 2.5}. The two parts
		// always sum to light_MJ.
		float passingThrough = light_MJ * transparency;
		float intercepted = light_MJ - passingThrough;
		
		return new float[] {intercepted, passingThrough};
	}

	@Override
	public float getTransparency() {
		return transparency;
	}


	@Override
	public String toString() {
		return "TranslucentModel, transparency: " + transparency;
	}
	
}
