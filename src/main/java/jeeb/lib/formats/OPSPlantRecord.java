package jeeb.lib.formats;

/**
 * One plant line of an OPS file: the plant file and its placement in the scene.
 */
public class OPSPlantRecord {

	public int plantId;
	/** The plant file name as written in the OPS file, usually relative to it. */
	public String plantFileName;
	public double x;
	public double y;
	public double z;
	/** The size factor of the plant. */
	public double scale = 1;
	/** Angles in degrees. */
	public double inclinationAzimut;
	public double inclinationAngle;
	public double stemTwist;

}
