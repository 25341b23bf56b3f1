package jeeb.xplo.extension.sketcher.grid_xyz_sketcher.item;

import jeeb.lib.sketch.scene.item.SceneItem;
import jeeb.lib.sketch.scene.kernel.ItemType;
import jeeb.lib.util.Vertex3d;
import jeeb.xplo.extension.sketcher.grid_xyz_sketcher.GridXYZSketcher;

/**
 * A scene item holding three grids, in the planes XY, XZ and YZ, all placed on the same base
 * position, which is the position of the item. Its bounding box holds the three grids.
 */
public class GridXYZ extends SceneItem implements InterfaceGridXYZ {

	private static final long serialVersionUID = 1L;

	public static final ItemType TYPE = new ItemType("GridXYZ", GridXYZSketcher.class);

	private Grid xy = new Grid();
	private Grid xz = new Grid();
	private Grid yz = new Grid();
	private CENTERING_MODE centringMode = CENTERING_MODE.ORIGIN;

	private Vertex3d min = new Vertex3d(0d, 0d, 0d);
	private Vertex3d max = new Vertex3d(0d, 0d, 0d);

	public GridXYZ() {
		setType(TYPE);
		generateBoundingBox();
	}

	public Grid getXY() {
		return xy;
	}

	public Grid getXZ() {
		return xz;
	}

	public Grid getYZ() {
		return yz;
	}

	public CENTERING_MODE getCentringMODE() {
		return centringMode;
	}

	/**
	 * Sets the mode of the item and of its three grids.
	 */
	public void setCentringMode(CENTERING_MODE mode) throws NullPointerException {
		if (mode == null)
			throw new NullPointerException("Null centering mode");
		centringMode = mode;
		for (Grid g : getGrids())
			g.setCentringMode(mode);
	}

	/**
	 * Moves the three grids on the given position, with the given mode.
	 */
	public void centerOn(double x, double y, double z, CENTERING_MODE mode) {
		setCentringMode(mode);
		for (Grid g : getGrids())
			g.setBasePosition(new Vertex3d(x, y, z));
		setXYZ(x, y, z);
		generateBoundingBox();
	}

	/**
	 * @return true if the three grids are on the given position.
	 */
	public boolean isCenterOn(double x, double y, double z) {
		for (Grid g : getGrids()) {
			Vertex3d b = g.getBasePosition();
			if (b.x != x || b.y != y || b.z != z)
				return false;
		}
		return true;
	}

	public void centerOnOrigin() {
		centerOn(0d, 0d, 0d, CENTERING_MODE.ORIGIN);
	}

	public boolean isCenterOnOrigin() {
		return isCenterOn(0d, 0d, 0d);
	}

	/**
	 * Computes the box holding the three grids: each grid spreads at most its side around its
	 * base position.
	 */
	public void generateBoundingBox() {
		min = new Vertex3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		max = new Vertex3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		for (Grid g : getGrids()) {
			double side = g.getCellCount() * g.getCellSize();
			Vertex3d b = g.getBasePosition();
			min = new Vertex3d(Math.min(min.x, b.x - side), Math.min(min.y, b.y - side),
					Math.min(min.z, b.z - side));
			max = new Vertex3d(Math.max(max.x, b.x + side), Math.max(max.y, b.y + side),
					Math.max(max.z, b.z + side));
		}
	}

	@Override
	public Vertex3d getMin() {
		return min;
	}

	@Override
	public Vertex3d getMax() {
		return max;
	}

	private Grid[] getGrids() {
		return new Grid[] { xy, xz, yz };
	}

}
