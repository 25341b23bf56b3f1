package jeeb.lib.archimed2.geometry.shapes;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;

/**
 * Helpers on shapes and boxes.
 */
public class ShapeUtils {

	/**
	 * Horizontal area of a box, e.g. 100 x 200 gives 20000.
	 */
	public static float computeBoundingBoxFloorArea(BoundingBox3f box) {
		return (box.getMax().x - box.getMin().x) * (box.getMax().y - box.getMin().y);
	}

	/**
	 * The box of a finite shape, null for an infinite one (a plane).
	 */
	public static BoundingBox3f getBoundingBox(Shape shape) {
		Point3f[] pts = null;
		if (shape instanceof TriangulatedMesh) {
			pts = ((TriangulatedMesh) shape).getPoints();
		} else if (shape instanceof Polygon) {
			pts = ((Polygon) shape).getPoints();
		} else if (shape instanceof Sphere) {
			Sphere s = (Sphere) shape;
			Point3f c = s.getCenter();
			float r = s.getRadius();
			pts = new Point3f[] {new Point3f(c.x - r, c.y - r, c.z - r), new Point3f(c.x + r, c.y + r, c.z + r)};
		}
		if (pts == null || pts.length == 0) {
			return null;
		}
		BoundingBox3f box = new BoundingBox3f(new Point3f(pts[0]), new Point3f(pts[0]));
		for (Point3f p : pts) {
			box.update(p);
		}
		return box;
	}

	/**
	 * True when the plane cuts the mesh, which then has points on both sides.
	 */
	public static boolean collision(Plane plane, TriangulatedMesh mesh) {
		boolean above = false, below = false;
		for (Point3f p : mesh.getPoints()) {
			float d = plane.distance(p);
			above |= d > 0;
			below |= d < 0;
		}
		return above && below;
	}
}
