package jeeb.lib.archimed2.raytracing.voxel;

import javax.vecmath.Point3i;

/**
 * How the scene box is split into voxels, and its toricity: the number of horizontal axes (x,
 * then y) along which a ray leaving the box comes back on the opposite side, 0 for none and 2
 * for a plot repeated in x and y.
 */
public class VoxelManagerSettings {

	private Point3i splitting;
	private int toricity;

	public VoxelManagerSettings(Point3i splitting) {
		this(splitting, 0);
	}

	public VoxelManagerSettings(Point3i splitting, int toricity) {
		this.splitting = splitting;
		this.toricity = toricity;
	}

	public Point3i getSplitting() {
		return splitting;
	}

	public int getToricity() {
		return toricity;
	}
}
