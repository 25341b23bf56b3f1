package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item;

/**
 * Bounds and defaults of the grids.
 */
public class GridXYZUtils {

	/** The largest cell count of a grid. */
	public static final int MAXIMUM_CELL_COUNT = 999;

	/** The largest cell size of a grid. */
	public static final float MAXIMUM_CELL_SIZE = 1000f;

	public static final Integer DEFAULT_CELL_COUNT = new Integer(10);

	public static final float DEFAULT_CELL_SIZE = 1f;

}
