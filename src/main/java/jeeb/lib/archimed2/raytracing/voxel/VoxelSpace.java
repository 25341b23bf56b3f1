package jeeb.lib.archimed2.raytracing.voxel;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * A box split into splitting.x * splitting.y * splitting.z voxels of equal size.
 */
public class VoxelSpace {

	private BoundingBox3f boundingBox;
	private Point3i splitting;
	private int toricity;
	private Point3f voxelSize;

	public VoxelSpace(BoundingBox3f boundingBox, Point3i splitting, int toricity) {
		this.boundingBox = boundingBox;
		this.splitting = splitting;
		this.toricity = toricity;
		Point3f size = new Point3f(boundingBox.getMax());
		size.sub(boundingBox.getMin());
		voxelSize = new Point3f(size.x / splitting.x, size.y / splitting.y, size.z / splitting.z);
	}

	public BoundingBox3f getBoundingBox() {
		return boundingBox;
	}

	public Point3i getSplitting() {
		return splitting;
	}

	public int getToricity() {
		return toricity;
	}

	public Point3f getVoxelSize() {
		return voxelSize;
	}

	/**
	 * Indices of the voxel holding the point, clamped into the grid (a point on the box border
	 * belongs to the border voxel).
	 */
	public Point3i getVoxelIndices(Point3f point) {
		Point3f min = boundingBox.getMin();
		return new Point3i(index(point.x - min.x, voxelSize.x, splitting.x), index(point.y - min.y, voxelSize.y,
				splitting.y), index(point.z - min.z, voxelSize.z, splitting.z));
	}

	private static int index(float d, float size, int n) {
		int i = (int) Math.floor(d / size);
		return Math.max(0, Math.min(n - 1, i));
	}
}
