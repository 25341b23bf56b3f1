/*
 * Fans each index path into triangles and meets lines with them one triangle at a time by the
 * Moller-Trumbore test. isIntersectedBy stops at the first hit, getNearestIntersection keeps the
 * smallest distance, and getIntersections collects every hit sorted by distance. A hit's normal is
 * the cross product of the triangle's two edges from its first point. EPSILON also sets the hit
 * window of Plane, Polygon and Sphere.
 */
package jeeb.lib.archimed2.geometry.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.LineElement;
import jeeb.lib.archimed2.geometry.Transformations;

/**
 * A mesh of triangles (longer paths are split in fans). A line meets it where it crosses a
 * triangle; the normal is the triangle's, oriented by the order of its points.
 */
public class TriangulatedMesh extends Shape {

	/** hits nearer than this to the line origin are ignored (a ray leaving a surface) */
	public static final float EPSILON = 1e-4f;

	private Point3f[] points;
	private int[][] triangles;

	/**
	 * Points are copied, so the caller's array can change afterwards.
	 */
	public TriangulatedMesh(Point3f[] points, int[][] paths) {
		this.points = new Point3f[points.length];
		for (int i = 0; i < points.length; i++) {
			this.points[i] = new Point3f(points[i]);
		}
		ArrayList<int[]> t = new ArrayList<int[]>();
		for (int[] path : paths) {
			// Fans from the first index: path {0,1,2,3} gives {0,1,2} and {0,2,3}; a path of fewer
			// than three indices adds no triangle.
			for (int k = 1; k < path.length - 1; k++) {
				t.add(new int[] {path[0], path[k], path[k + 1]});
			}
		}
		triangles = t.toArray(new int[t.size()][]);
	}

	public Point3f[] getPoints() {
		return points;
	}

	public int[][] getTriangles() {
		return triangles;
	}

	/**
	 * Distance along the line to the triangle (Moller-Trumbore), or -1.
	 */
	public static float intersect(Point3f a, Point3f b, Point3f c, LineElement line) {
		Vector3f e1 = new Vector3f(b);
		e1.sub(a);
		Vector3f e2 = new Vector3f(c);
		e2.sub(a);
		Vector3f d = line.getDirection();
		Vector3f p = new Vector3f();
		p.cross(d, e2);
		// det = e1·(d × e2) is near zero when the line is parallel to the triangle's plane or the
		// triangle is degenerate.
		float det = e1.dot(p);
		if (Math.abs(det) < 1e-12f) {
			return -1;
		}
		float inv = 1 / det;
		Vector3f s = new Vector3f(line.getOrigin());
		s.sub(a);
		// u and v are the weights of b and c; the hit lies in the triangle only when u ≥ 0, v ≥ 0
		// and u + v ≤ 1.
		float u = s.dot(p) * inv;
		if (u < 0 || u > 1) {
			return -1;
		}
		Vector3f q = new Vector3f();
		q.cross(s, e1);
		float v = d.dot(q) * inv;
		if (v < 0 || u + v > 1) {
			return -1;
		}
		// t is a distance because the direction is unit; it must then fall in the same window as
		// the other shapes.
		float t = e2.dot(q) * inv;
		if (t <= EPSILON || t > line.getLength() + EPSILON) {
			return -1;
		}
		return t;
	}

	private Vector3f normal(int[] tri) {
		Vector3f e1 = new Vector3f(points[tri[1]]);
		e1.sub(points[tri[0]]);
		Vector3f e2 = new Vector3f(points[tri[2]]);
		e2.sub(points[tri[0]]);
		Vector3f n = new Vector3f();
		// Only hit triangles reach here, and a degenerate one was already rejected by det, so the
		// cross product is never zero; its side follows the order of the points.
		n.cross(e1, e2);
		n.normalize();
		return n;
	}

	@Override
	public boolean isIntersectedBy(LineElement line) {
		for (int[] tri : triangles) {
			if (intersect(points[tri[0]], points[tri[1]], points[tri[2]], line) >= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ArrayList<Intersection> getIntersections(LineElement line) {
		ArrayList<Intersection> list = new ArrayList<Intersection>();
		for (int[] tri : triangles) {
			float t = intersect(points[tri[0]], points[tri[1]], points[tri[2]], line);
			if (t >= 0) {
				list.add(new Intersection(t, normal(tri)));
			}
		}
		// The sort is stable, so hits at equal distance keep their triangle order.
		Collections.sort(list, new Comparator<Intersection>() {
			public int compare(Intersection i1, Intersection i2) {
				return Float.compare(i1.distance, i2.distance);
			}
		});
		return list;
	}

	@Override
	public Intersection getNearestIntersection(LineElement line) {
		float best = Float.MAX_VALUE;
		int[] bestTri = null;
		for (int[] tri : triangles) {
			float t = intersect(points[tri[0]], points[tri[1]], points[tri[2]], line);
			// Strict < keeps the first of several triangles at the same distance.
			if (t >= 0 && t < best) {
				best = t;
				bestTri = tri;
			}
		}
		return bestTri == null ? null : new Intersection(best, normal(bestTri));
	}

	public void transform(Transformations t) {
		for (Point3f p : points) {
			t.apply(p);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Each triangle is passed as a three-index path, which fans into itself, so the clone gets
		// the same triangles.
		return new TriangulatedMesh(points, triangles);
	}
}
