package jeeb.workspace.archimedes.raytracing.terrestriallidar;

/**
 * The beam of a terrestrial lidar: its diameter at the exit (mm), its divergence (mrad, the
 * diameter gained in mm per m of distance) and the angular step between two shots.
 */
public class ScannerSpecifications {

	private float diameter;
	private float divergence;
	private float stepAngle;

	public ScannerSpecifications(float diameter, float divergence, float stepAngle) {
		this.diameter = diameter;
		this.divergence = divergence;
		this.stepAngle = stepAngle;
	}

	/** The beam diameter (m) at the given distance (m) from the scanner. */
	public float getDiameter(float distance) {
		return (diameter + divergence * distance) / 1000f;
	}

	public float getStepAngle() {
		return stepAngle;
	}

}
