package jeeb.workspace.sunrapp.util.radiativemodel;

/**
 * A surface that lets the whole light pass through with a probability equal to its transparency, and intercepts it otherwise
 */
public class PorousModel implements SurfacicInterceptionModel {

	private float transparency;

	public PorousModel(float transparency) {
		this.transparency = transparency;
	}

	@Override
	public String getName() {
		return "PorousModel";
	}

	
	/**
	 * All or nothing: with probability transparency all the light passes, otherwise all of it is
	 * intercepted. The returned {intercepted, passingThrough} always sums to light_MJ.
	 */
	@Override
	public float[] interception(float light_MJ) {
		//TODO to change
		float transmitted = Math.random() < transparency ? 1 : 0 ;
		float passingThrough = light_MJ * transmitted;
		float intercepted = light_MJ - passingThrough;
		
		return new float[] {intercepted, passingThrough};
	}

	@Override
	public float getTransparency() {
		return transparency;
	}


	@Override
	public String toString() {
		return "PorousModel, transparency: " + transparency;
	}
	
}
