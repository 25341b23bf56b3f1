/*
 * Meets a line with a planar polygon in two stages: where the line crosses the polygon's plane,
 * then whether that point lies inside the outline, tested in a 2D projection. The normal is
 * recomputed by Newell's method on each query, so it follows the points after a transform with
 * nothing cached. isIntersectedBy and getIntersections reuse the single nearest hit.
 */
package jeeb.lib.archimed2.geometry.shapes;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.Transformations;

/**
 * A planar polygon. A line meets it where it crosses its plane inside its outline.
 */
public class Polygon extends Shape {

	private Point3f[] points;

	public Polygon(Point3f[] points) {
		// Each point is copied, so later changes to the caller's points do not reshape the
		// polygon.
		this.points = new Point3f[points.length];
		for (int i = 0; i < points.length; i++) {
			this.points[i] = new Point3f(points[i]);
		}
	}

	public Point3f[] getPoints() {
		return points;
	}

	/**
	 * Unit normal of a polygon by Newell's method, counter clockwise points giving +z.
	 */
	public static Vector3f computeNormal(List<Point3f> points) {
		Vector3f n = new Vector3f();
		int size = points.size();
		for (int i = 0; i < size; i++) {
			Point3f a = points.get(i);
			Point3f b = points.get((i + 1) % size);
			// Each edge adds twice its projected area on the three axis planes; e.g. the unit
			// square (0,0,0),(1,0,0),(1,1,0),(0,1,0) sums to n = (0,0,2), normalized to (0,0,1).
			n.x += (a.y - b.y) * (a.z + b.z);
			n.y += (a.z - b.z) * (a.x + b.x);
			n.z += (a.x - b.x) * (a.y + b.y);
		}
		// Collinear points, a single point or an empty list leave n zero, and the zero vector is
		// returned without normalizing.
		if (n.length() > 0) {
			n.normalize();
		}
		return n;
	}

	public Vector3f getNormal() {
		List<Point3f> l = new ArrayList<Point3f>();
		for (Point3f p : points) {
			l.add(p);
		}
		return computeNormal(l);
	}

	@Override
	public Intersection getNearestIntersection(LineElement line) {
		Vector3f n = getNormal();
		float dn = n.dot(line.getDirection());
		// A parallel line or a zero normal ends here; unlike a one-sided Plane, both faces are
		// hit.
		if (dn == 0) {
			return null;
		}
		Vector3f w = new Vector3f(points[0]);
		w.sub(line.getOrigin());
		// t puts the hit on the plane through points[0]: n·(points[0] − origin) / dn.
		float t = n.dot(w) / dn;
		if (t <= TriangulatedMesh.EPSILON || t > line.getLength() + TriangulatedMesh.EPSILON) {
			return null;
		}
		Point3f p = new Point3f(line.getDirection());
		p.scale(t);
		p.add(line.getOrigin());
		return contains(p, n) ? new Intersection(t, n) : null;
	}

	/**
	 * Even-odd test of a point of the plane, in the projection that drops the normal's largest
	 * component.
	 */
	private boolean contains(Point3f p, Vector3f n) {
		float ax = Math.abs(n.x), ay = Math.abs(n.y), az = Math.abs(n.z);
		// Drops the axis of the normal's largest component, ties going to x then y, so the
		// projected outline keeps a nonzero area.
		int drop = ax >= ay && ax >= az ? 0 : ay >= az ? 1 : 2;
		boolean inside = false;
		// j trails i, so the first pass tests the closing edge from the last point to the first.
		for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
			float ui = u(points[i], drop), vi = v(points[i], drop);
			float uj = u(points[j], drop), vj = v(points[j], drop);
			float up = u(p, drop), vp = v(p, drop);
			// The edge counts only when its ends lie strictly on opposite sides of v = vp, which
			// also keeps vj − vi nonzero in the division; each crossing to the right of the point
			// toggles inside.
			if ((vi > vp) != (vj > vp) && up < (uj - ui) * (vp - vi) / (vj - vi) + ui) {
				inside = !inside;
			}
		}
		return inside;
	}

	private static float u(Point3f p, int drop) {
		// Dropping x keeps (y, z), dropping y keeps (x, z), dropping z keeps (x, y).
		return drop == 0 ? p.y : p.x;
	}

	private static float v(Point3f p, int drop) {
		return drop == 2 ? p.y : p.z;
	}

	@Override
	public boolean isIntersectedBy(LineElement line) {
		return getNearestIntersection(line) != null;
	}

	@Override
	public ArrayList<Intersection> getIntersections(LineElement line) {
		ArrayList<Intersection> list = new ArrayList<Intersection>();
		Intersection i = getNearestIntersection(line);
		if (i != null) {
			list.add(i);
		}
		return list;
	}

	public void transform(Transformations t) {
		for (Point3f p : points) {
			t.apply(p);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Polygon(points);
	}
}
