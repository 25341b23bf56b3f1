package jeeb.workspace.sunrapp.util.radiativemodel;

/**
 * Virtual plane that allow measure of virtual PAR and DIR at given position of the scene
 * 
 *
 */
public class VirtualSensorModel implements SurfacicInterceptionModel {


	public VirtualSensorModel() {
	}

	@Override
	public String getName() {
		return "VirtualSensorModel";
	}

	
	/**
	 * Reports all the light as intercepted yet passes all of it on. The two parts sum to twice
	 * light_MJ, and the sensor casts no shade.
	 */
	@Override
	public float[] interception(float light_MJ) {
		float passingThrough = light_MJ ;
		float intercepted =  light_MJ;
		return new float[] {intercepted, passingThrough};
	}

	@Override
	public float getTransparency() {
		return 1;
	}


	@Override
	public String toString() {
		return "VirtualSensorModel";
	}

	
}
