package jeeb.lib.structure.geometry.mesh;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A planar polygon in space.
 */
public class Polygon3D extends Mesh {

	private static final long serialVersionUID = 1L;

	/** The polygon of the points, in order: a mesh of one face. */
	public Polygon3D(Point3f[] points) {
		super(points, new int[][] { indices(points.length) });
	}

	private static int[] indices(int n) {
		int[] p = new int[n];
		for (int i = 0; i < n; i++) {
			p[i] = i;
		}
		return p;
	}

	/** The area of the polygon (half the norm of the sum of its edge cross products). */
	@Override
	public float getArea() {
		Vector3f n = new Vector3f();
		for (int i = 0; i < points.length; i++) {
			Point3f a = points[i];
			Point3f b = points[(i + 1) % points.length];
			n.x += a.y * b.z - a.z * b.y;
			n.y += a.z * b.x - a.x * b.z;
			n.z += a.x * b.y - a.y * b.x;
		}
		return n.length() / 2;
	}

}
