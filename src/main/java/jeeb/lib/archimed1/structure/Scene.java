package jeeb.lib.archimed1.structure;

import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimedes.util.BoundingBox;

/**
 * Holds the nodes and an axis-aligned box around all their mesh points.
 */
public class Scene {
	private List<Node> nodes;
	private BoundingBox boundingBox;

	public Scene(List<Node> nodes) throws Exception {
		this.nodes = nodes;
		updateBoundingBox();
	}

	/**
	 * Throws on a null mesh, a mesh with no points, a null point or any NaN coordinate; infinite
	 * coordinates pass.
	 */
	private void updateBoundingBox() throws Exception {
		boundingBox = new BoundingBox();

		for (Node n : nodes) {
			SimpleMesh m = n.getMesh();

			if (m == null) {
				throw new Exception("Scene: error while updating bounding box, node " + n + " has a null mesh");
			}

			Point3f[] points = m.getPoints();

			if (points.length == 0) {
				throw new Exception("Scene: error while updating bounding box, node " + n + " has an empty mesh (without any points)");
			}

			for (int i = 0; i < points.length; i++) {
				if (points[i] == null) {
					throw new Exception("Scene: error while updating bounding box, node " + n + " has a null point in its mesh)");
				}
				if(Float.isNaN(points[i].x)) {
					throw new Exception("Scene: error while updating bounding box, node " + n + "'s mesh contains a point with a NaN x)");
				}
				if(Float.isNaN(points[i].y)) {
					throw new Exception("Scene: error while updating bounding box, node " + n + "'s mesh contains a point with a NaN y)");
				}
				if(Float.isNaN(points[i].z)) {
					throw new Exception("Scene: error while updating bounding box, node " + n + "'s mesh contains a point with a NaN z)");
				}
				
				boundingBox.update(points[i]);
			}
		}
	}

	/**
	 * The first point sets min x and y, the second max x and y; z extents stay as taken from the
	 * meshes. Order is not checked.
	 */
	public void setPlotXYSizes(Point2f xMin, Point2f xMax) {
		boundingBox.getMin().x = xMin.x;
		boundingBox.getMin().y = xMin.y;
		boundingBox.getMax().x = xMax.x;
		boundingBox.getMax().y = xMax.y;
	}

	/**
	 * XY area only; negative if a max lies below its min.
	 */
	public float getArea() {
		return (boundingBox.getMax().x - boundingBox.getMin().x)
				* (boundingBox.getMax().y - boundingBox.getMin().y);
	}

	public List<Node> getNodes() {
		return nodes;
	}

	/**
	 * Returns the live box, so changes to it change getArea.
	 */
	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

}
