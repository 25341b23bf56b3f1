package jeeb.lib.formats;

/**
 * The terrain line of an OPS file: the origin and the size of the plot.
 */
public class OPSTerrainRecord {

	public double xOrigin;
	public double yOrigin;
	public double zOrigin;
	public double xSize;
	public double ySize;

}
