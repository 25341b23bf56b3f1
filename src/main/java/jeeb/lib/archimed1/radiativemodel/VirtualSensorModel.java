package jeeb.lib.archimed1.radiativemodel;

/**
 * A surface used as a virtual sensor, placed in the scene
 * The interception return the input values
 */
public class VirtualSensorModel implements SurfacicInterceptionModel {

	@Override
	public String getName() {
		return "VirtualSensorModel";
	}

	public float[] interception(float light_MJ) {
		// The full flux is reported both as intercepted and as transmitted, so the sensor records
		// light without removing any from the ray.
		return new float[] {light_MJ,light_MJ};
	}

	@Override
	public String toString() {
		return "VirtualSensorModel";
	}
	
	@Override
	public float getTransparency() {
		return 1;
	}	
	
	
	
}
