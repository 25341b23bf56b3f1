package jeeb.workspace.archimede.old;

import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.sunrapp.util.Point3D;

/**
 * A planar polygon given by its points in order (Point3D version).
 */
public class Polygon3D {

	public Vector<Point3D> pointList;

	public Polygon3D() {
		pointList = new Vector<Point3D>();
	}

	public Polygon3D(Vector<Point3D> points) {
		pointList = points;
	}

	/** Newell's vector: along the normal, twice the area long. */
	private Vector3f newell() {
		Vector3f n = new Vector3f();
		int size = pointList.size();
		for (int i = 0; i < size; i++) {
			Point3D p = pointList.get(i);
			Point3D q = pointList.get((i + 1) % size);
			n.x += (p.y - q.y) * (p.z + q.z);
			n.y += (p.z - q.z) * (p.x + q.x);
			n.z += (p.x - q.x) * (p.y + q.y);
		}
		return n;
	}

	/** Unit normal, following the order of the points (null vector if degenerate). */
	public Vector3f getNormal() {
		Vector3f n = newell();
		if (n.length() > 0) n.normalize();
		return n;
	}

	public float getArea() {
		return newell().length() / 2f;
	}

	/**
	 * Intersection of the segment [start, end] with the polygon. When they meet, the point is
	 * written into ptInters and the cosine between the polygon normal and the segment direction
	 * is returned (its sign tells which face is hit); otherwise 0 is returned.
	 */
	public float intersSegmentNew(Point3f start, Point3f end, Point3f ptInters) {
		Vector3f normal = getNormal();
		Vector3f dir = new Vector3f(end);
		dir.sub(start);
		float length = dir.length();
		if (length == 0 || normal.length() == 0) return 0;
		dir.scale(1f / length);
		float cos = normal.dot(dir);
		if (cos == 0) return 0;
		Point3D p0 = pointList.get(0);
		Vector3f w = new Vector3f(p0.x - start.x, p0.y - start.y, p0.z - start.z);
		float t = normal.dot(w) / cos;
		if (t < 0 || t > length) return 0;
		Point3f hit = new Point3f(dir);
		hit.scale(t);
		hit.add(start);
		if (!contains(hit, normal)) return 0;
		ptInters.set(hit);
		return cos;
	}

	/** True when the point of the polygon plane lies inside the polygon (crossing test). */
	private boolean contains(Point3f pt, Vector3f normal) {
		// project on the plane of the two smallest normal components
		float ax = Math.abs(normal.x), ay = Math.abs(normal.y), az = Math.abs(normal.z);
		int drop = (ax > ay && ax > az) ? 0 : (ay > az ? 1 : 2);
		boolean inside = false;
		int size = pointList.size();
		float u = coord(pt.x, pt.y, pt.z, drop, 0), v = coord(pt.x, pt.y, pt.z, drop, 1);
		for (int i = 0, j = size - 1; i < size; j = i++) {
			Point3D a = pointList.get(i), b = pointList.get(j);
			float ua = coord(a.x, a.y, a.z, drop, 0), va = coord(a.x, a.y, a.z, drop, 1);
			float ub = coord(b.x, b.y, b.z, drop, 0), vb = coord(b.x, b.y, b.z, drop, 1);
			if ((va > v) != (vb > v) && u < (ub - ua) * (v - va) / (vb - va) + ua) inside = !inside;
		}
		return inside;
	}

	private static float coord(float x, float y, float z, int drop, int k) {
		if (drop == 0) return k == 0 ? y : z;
		if (drop == 1) return k == 0 ? z : x;
		return k == 0 ? x : y;
	}

}
