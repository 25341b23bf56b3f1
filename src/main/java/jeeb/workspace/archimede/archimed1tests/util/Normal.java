package jeeb.workspace.archimede.archimed1tests.util;

import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Normal of a polygon given by its outline.
 */
public class Normal {

	/**
	 * Unit normal of the polygon (Newell's method: it follows the winding of the outline, also
	 * for a concave one). A degenerate outline gives the null vector.
	 */
	public static Vector3f getNormal(List<Point3f> points) {
		Vector3f normal = new Vector3f();
		int n = points.size();
		for (int i = 0; i < n; i++) {
			Point3f p = points.get(i);
			Point3f q = points.get((i + 1) % n);
			normal.x += (p.y - q.y) * (p.z + q.z);
			normal.y += (p.z - q.z) * (p.x + q.x);
			normal.z += (p.x - q.x) * (p.y + q.y);
		}
		if (normal.length() > 0) normal.normalize();
		return normal;
	}

}
