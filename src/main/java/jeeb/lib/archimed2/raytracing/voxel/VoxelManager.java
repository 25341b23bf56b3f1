package jeeb.lib.archimed2.raytracing.voxel;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.ShapeUtils;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * Splits the scene box into voxels, lists the shapes in each voxel and walks a line from voxel to
 * voxel. With toricity, a line leaving the box through a side comes back through the opposite
 * side.
 */
public class VoxelManager {

	/**
	 * A shape of the scene: index of its node in the scene and of the shape in the node.
	 */
	public static class ArtNodeVoxelID implements Cloneable {
		public int nodeID;
		public int shapeID;

		public ArtNodeVoxelID(int nodeID, int shapeID) {
			this.nodeID = nodeID;
			this.shapeID = shapeID;
		}

		@Override
		public Object clone() {
			return new ArtNodeVoxelID(nodeID, shapeID);
		}

		@Override
		public String toString() {
			return "node " + nodeID + " shape " + shapeID;
		}
	}

	/**
	 * A step of the walk: the voxel reached (null out of the box), the translation to apply to the
	 * line origin besides the move along the line (a wrap of a toric box), and the length along
	 * the line.
	 */
	public static class VoxelCrossingContext {
		public Point3i indices;
		public Vector3f translation;
		public float length;

		public VoxelCrossingContext(Point3i indices, Vector3f translation, float length) {
			this.indices = indices;
			this.translation = translation;
			this.length = length;
		}
	}

	private VoxelSpace voxelSpace;
	private ArrayList<ArtNodeVoxelID>[][][] voxels;
	private int shapeCount;

	@SuppressWarnings("unchecked")
	public VoxelManager(Scene scene, VoxelManagerSettings settings) {
		voxelSpace = new VoxelSpace(scene.getBoundingBox(), settings.getSplitting(), settings.getToricity());
		Point3i n = settings.getSplitting();
		voxels = new ArrayList[n.x][n.y][n.z];
		for (int i = 0; i < n.x; i++)
			for (int j = 0; j < n.y; j++)
				for (int k = 0; k < n.z; k++)
					voxels[i][j][k] = new ArrayList<ArtNodeVoxelID>();
		List<ArtNode> nodes = scene.getArtNodes();
		for (int a = 0; a < nodes.size(); a++) {
			Shape[] shapes = nodes.get(a).getShape();
			for (int s = 0; s < shapes.length; s++) {
				BoundingBox3f box = ShapeUtils.getBoundingBox(shapes[s]);
				Point3i lo = new Point3i(0, 0, 0);
				Point3i hi = new Point3i(n.x - 1, n.y - 1, n.z - 1);
				if (box != null) {
					lo = voxelSpace.getVoxelIndices(box.getMin());
					hi = voxelSpace.getVoxelIndices(box.getMax());
				}
				for (int i = lo.x; i <= hi.x; i++)
					for (int j = lo.y; j <= hi.y; j++)
						for (int k = lo.z; k <= hi.z; k++)
							voxels[i][j][k].add(new ArtNodeVoxelID(a, s));
				shapeCount++;
			}
		}
	}

	public VoxelSpace getVoxelSpace() {
		return voxelSpace;
	}

	public ArrayList<ArtNodeVoxelID> getArtNodeIndexList(Point3i voxel) {
		return voxels[voxel.x][voxel.y][voxel.z];
	}

	/** the point relative to the box origin */
	public Point3f getRelativePoint(Point3f point) {
		Point3f p = new Point3f(point);
		p.sub(voxelSpace.getBoundingBox().getMin());
		return p;
	}

	/**
	 * The first voxel met by the line: its indices, the translation bringing the line origin to
	 * the entry point (and back into the box if it is toric) and the distance to the entry. Null
	 * when the line misses the box.
	 */
	public VoxelCrossingContext getFirstVoxel(LineElement line) {
		BoundingBox3f box = voxelSpace.getBoundingBox();
		Point3f min = box.getMin(), max = box.getMax();
		Point3f o = new Point3f(line.getOrigin());
		Vector3f wrap = new Vector3f();
		int toricity = voxelSpace.getToricity();
		if (toricity >= 1) wrap.x = wrapShift(o.x, min.x, max.x);
		if (toricity >= 2) wrap.y = wrapShift(o.y, min.y, max.y);
		o.add(wrap);
		Vector3f d = line.getDirection();
		float tEnter = 0, tExit = Float.MAX_VALUE;
		float[] oc = {o.x, o.y, o.z}, dc = {d.x, d.y, d.z};
		float[] mi = {min.x, min.y, min.z}, ma = {max.x, max.y, max.z};
		for (int a = 0; a < 3; a++) {
			if (dc[a] == 0) {
				if (oc[a] < mi[a] || oc[a] > ma[a]) return null;
			} else {
				float t1 = (mi[a] - oc[a]) / dc[a], t2 = (ma[a] - oc[a]) / dc[a];
				tEnter = Math.max(tEnter, Math.min(t1, t2));
				tExit = Math.min(tExit, Math.max(t1, t2));
			}
		}
		if (tEnter > tExit || tEnter > line.getLength()) {
			return null;
		}
		Point3f entry = new Point3f(d);
		entry.scale(tEnter);
		entry.add(o);
		// the line is brought just before the box, so that a shape lying on the box side is met
		float t = Math.max(0, tEnter - 2 * TriangulatedMesh.EPSILON);
		Vector3f move = new Vector3f(d);
		move.scale(t);
		move.add(wrap);
		return new VoxelCrossingContext(voxelSpace.getVoxelIndices(entry), move, t);
	}

	/** shift bringing c into [min, max) by whole box widths */
	private static float wrapShift(float c, float min, float max) {
		float w = max - min;
		if (w <= 0 || (c >= min && c <= max)) return 0;
		return (float) (-Math.floor((c - min) / w) * w);
	}

	/**
	 * Crossing of the given voxel from the line origin: the length to its exit and the next
	 * voxel, null when the line leaves the box (unless the box is toric on that side, then the
	 * translation brings the line back on the opposite side).
	 */
	public VoxelCrossingContext CrossVoxel(LineElement line, Point3i voxel) {
		Point3f min = voxelSpace.getBoundingBox().getMin();
		Point3f size = voxelSpace.getVoxelSize();
		Point3i n = voxelSpace.getSplitting();
		Point3f o = line.getOrigin();
		Vector3f d = line.getDirection();
		float[] oc = {o.x, o.y, o.z}, dc = {d.x, d.y, d.z};
		float[] lo = {min.x + voxel.x * size.x, min.y + voxel.y * size.y, min.z + voxel.z * size.z};
		float[] sz = {size.x, size.y, size.z};
		float tExit = Float.MAX_VALUE;
		int axis = -1;
		for (int a = 0; a < 3; a++) {
			if (dc[a] == 0) continue;
			float bound = dc[a] > 0 ? lo[a] + sz[a] : lo[a];
			float t = Math.max(0, (bound - oc[a]) / dc[a]);
			if (t < tExit) {
				tExit = t;
				axis = a;
			}
		}
		if (axis < 0) {
			return new VoxelCrossingContext(null, new Vector3f(), Float.MAX_VALUE);
		}
		int[] next = {voxel.x, voxel.y, voxel.z};
		int[] count = {n.x, n.y, n.z};
		next[axis] += dc[axis] > 0 ? 1 : -1;
		Vector3f translation = new Vector3f();
		if (next[axis] < 0 || next[axis] >= count[axis]) {
			if (axis < voxelSpace.getToricity() && axis < 2) {
				float width = sz[axis] * count[axis];
				next[axis] = next[axis] < 0 ? count[axis] - 1 : 0;
				float shift = dc[axis] > 0 ? width : -width;
				if (axis == 0) translation.x = shift;
				else translation.y = shift;
			} else {
				return new VoxelCrossingContext(null, translation, tExit);
			}
		}
		return new VoxelCrossingContext(new Point3i(next[0], next[1], next[2]), translation, tExit);
	}

	public void showInformations() {
		System.out.println("VoxelManager: " + voxelSpace.getSplitting() + " voxels of " + voxelSpace.getVoxelSize()
				+ " over " + voxelSpace.getBoundingBox().getMin() + " - " + voxelSpace.getBoundingBox().getMax() + ", "
				+ shapeCount + " shapes, toricity " + voxelSpace.getToricity());
	}
}
