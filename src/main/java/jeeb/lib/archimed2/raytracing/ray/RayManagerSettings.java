package jeeb.lib.archimed2.raytracing.ray;

/**
 * Limits of a ray propagation: the longest optical path, the most voxels crossed in one step,
 * and whether shot locations are absolute or relative to the voxel space origin.
 */
public class RayManagerSettings {

	private float maximumLength = Float.MAX_VALUE;
	private int maximumIterationNumber = 1000000;
	private boolean absoluteCoordinates = true;

	public RayManagerSettings() {
	}

	public RayManagerSettings(float maximumLength) {
		this.maximumLength = maximumLength;
	}

	public RayManagerSettings(float maximumLength, boolean absoluteCoordinates) {
		this.maximumLength = maximumLength;
		this.absoluteCoordinates = absoluteCoordinates;
	}

	public float getMaximumLength() {
		return maximumLength;
	}

	public int getMaximumIterationNumber() {
		return maximumIterationNumber;
	}

	public boolean absoluteCoordinates() {
		return absoluteCoordinates;
	}
}
