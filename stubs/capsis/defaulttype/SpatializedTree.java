// A small replacement of the platform's SpatializedTree class, written for this project.
package capsis.defaulttype;

import capsis.kernel.GScene;

/**
 * A tree with a location (x, y, z, m), kept in its Immutable part.
 */
public abstract class SpatializedTree extends Tree {

	private static final long serialVersionUID = 1L;

	/** The immutable part of a spatialized tree: its id and location. */
	public static class Immutable extends Tree.Immutable {
		private static final long serialVersionUID = 1L;
		public double x;
		public double y;
		public double z;
	}

	public SpatializedTree(int id, GScene scene, int age, double height, double dbh, boolean marked,
			double x, double y, double z) {
		super(id, scene, age, height, dbh, marked);
		Immutable i = (Immutable) immutable;
		i.x = x;
		i.y = y;
		i.z = z;
	}

	public SpatializedTree(SpatializedTree modelTree, GScene scene, int age, double height, double dbh,
			boolean marked) {
		super(modelTree, scene, age, height, dbh, marked);
	}

	@Override
	protected void createImmutable() {
		immutable = new Immutable();
	}

	public double getX() {
		return ((Immutable) immutable).x;
	}

	public double getY() {
		return ((Immutable) immutable).y;
	}

	public double getZ() {
		return ((Immutable) immutable).z;
	}

}
