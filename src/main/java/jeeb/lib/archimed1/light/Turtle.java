package jeeb.lib.archimed1.light;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.util.HullMesh;

/**
 * Sky directions of a turtle: the 12 vertices of an icosahedron (one at the zenith, five at 26.57
 * degrees elevation), refined scale times by adding the normalized centre of each face of their
 * hull. The upward directions number 6, 16, 46, 136 and 406 for scales 0 to 4.
 */
public class Turtle {

	public Vector3f[] directions;

	/**
	 * The standard 46 upward directions.
	 */
	public Turtle() {
		this(2, true);
	}

	/**
	 * @param scale 0 to 4
	 * @param upward true keeps only the directions above the horizon
	 */
	public Turtle(int scale, boolean upward) {
		List<Point3f> points = buildPoints(scale);
		List<Vector3f> dirs = new ArrayList<Vector3f>();
		for (Point3f p : points) {
			if (!upward || p.z > 1e-4f) {
				Vector3f d = new Vector3f(p);
				d.normalize();
				dirs.add(d);
			}
		}
		directions = dirs.toArray(new Vector3f[dirs.size()]);
	}

	/**
	 * The points of the refined turtle on the unit sphere, upward and downward.
	 */
	public static List<Point3f> buildPoints(int scale) {
		float[] elev6 = {90, 26.57f, 26.57f, 26.57f, 26.57f, 26.57f};
		float[] azimut6 = {0, 180, 252, 324, 36, 108};
		List<Point3f> points = new ArrayList<Point3f>();
		for (int d = 0; d < 6; d++) {
			double e = Math.toRadians(elev6[d]);
			double a = Math.toRadians(azimut6[d] + 180);
			float x = (float) (Math.cos(e) * Math.sin(a));
			float y = (float) (Math.cos(e) * Math.cos(a));
			float z = (float) Math.sin(e);
			points.add(new Point3f(x, y, z));
			points.add(new Point3f(-x, -y, -z));
		}
		for (int s = 0; s < scale; s++) {
			int[][] faces = HullMesh.hullFaces(points);
			List<Point3f> added = new ArrayList<Point3f>();
			for (int[] f : faces) {
				Vector3f c = new Vector3f();
				for (int i : f) {
					c.add(points.get(i));
				}
				c.normalize();
				added.add(new Point3f(c));
			}
			points.addAll(added);
		}
		return points;
	}
}
