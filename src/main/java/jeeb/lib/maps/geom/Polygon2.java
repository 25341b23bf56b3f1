/*
 * Holds an ordered list of points as a closed polygon and gives its bounds, its shoelace signed
 * area and an ear-clipping triangulation. triangulate takes the turning direction from the sign of
 * getArea. It uses cross and inside against that sign to find convex ears that hold no other
 * vertex, and cuts them off one at a time until three points remain.
 */
package jeeb.lib.maps.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple polygon of the plane given by its points in order.
 */
public class Polygon2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Point2> points;

	public Polygon2(List<Point2> points) {
		// Copies the list, so later changes to the caller's list leave the polygon as it is.
		this.points = new ArrayList<Point2>(points);
	}

	public int size() {
		return points.size();
	}

	public Point2 getPoint(int i) {
		return points.get(i);
	}

	public double getX(int i) {
		return points.get(i).getX();
	}

	public double getY(int i) {
		return points.get(i).getY();
	}

	/** The signed area: positive when the points turn counter-clockwise. */
	public double getArea() {
		double a = 0;
		int n = points.size();
		for (int i = 0; i < n; i++) {
			Point2 p = points.get(i), q = points.get((i + 1) % n);
			// Shoelace term: for (0,0), (1,0), (1,1), (0,1) the terms are 0, 1, 1 and 0, which
			// gives an area of 1.
			a += p.getX() * q.getY() - q.getX() * p.getY();
		}
		return a / 2;
	}

	public double getPositiveArea() {
		return Math.abs(getArea());
	}

	public double getXmin() {
		// With no points, the minimum stays Double.MAX_VALUE and the maximum stays
		// -Double.MAX_VALUE.
		double m = Double.MAX_VALUE;
		for (Point2 p : points) {
			m = Math.min(m, p.getX());
		}
		return m;
	}

	public double getXmax() {
		double m = -Double.MAX_VALUE;
		for (Point2 p : points) {
			m = Math.max(m, p.getX());
		}
		return m;
	}

	public double getYmin() {
		double m = Double.MAX_VALUE;
		for (Point2 p : points) {
			m = Math.min(m, p.getY());
		}
		return m;
	}

	public double getYmax() {
		double m = -Double.MAX_VALUE;
		for (Point2 p : points) {
			m = Math.max(m, p.getY());
		}
		return m;
	}

	/** Splits the polygon into triangles (ear clipping), each turning as the polygon does. */
	public List<Polygon2> triangulate() {
		List<Polygon2> l = new ArrayList<Polygon2>();
		List<Point2> rest = new ArrayList<Point2>(points);
		// A zero area, such as fewer than three points or all points collinear, gives no turning
		// direction, so an empty list is returned.
		double sign = Math.signum(getArea());
		if (sign == 0) {
			return l;
		}
		int guard = 0;
		// Each pass cuts off at most one vertex; guard caps the number of passes at 10000.
		while (rest.size() > 3 && guard < 10000) {
			guard++;
			int n = rest.size();
			boolean cut = false;
			for (int i = 0; i < n; i++) {
				Point2 a = rest.get((i + n - 1) % n), b = rest.get(i), c = rest.get((i + 1) % n);
				// A vertex whose turn has the wrong sign or is straight (a reflex or collinear
				// vertex) cannot be the tip of an ear.
				if (cross(a, b, c) * sign <= 0) {
					continue;
				}
				boolean empty = true;
				for (Point2 p : rest) {
					// Points are compared by identity. Because inside accepts points on the edges,
					// an ear with another vertex on its border is rejected.
					if (p != a && p != b && p != c && inside(p, a, b, c, sign)) {
						empty = false;
						break;
					}
				}
				if (empty) {
					List<Point2> t = new ArrayList<Point2>();
					t.add(a);
					t.add(b);
					t.add(c);
					l.add(new Polygon2(t));
					rest.remove(i);
					cut = true;
					break;
				}
			}
			// When no ear is found in a pass, the loop stops and the points left over produce no
			// triangles.
			if (!cut) {
				break;
			}
		}
		// The last three points make the final triangle; if the loop stopped with more points
		// left, nothing more is added.
		if (rest.size() == 3) {
			l.add(new Polygon2(rest));
		}
		return l;
	}

	/**
	 * Twice the signed area of a, b, c: positive when they turn counter-clockwise.
	 */
	private static double cross(Point2 a, Point2 b, Point2 c) {
		return (b.getX() - a.getX()) * (c.getY() - a.getY()) - (b.getY() - a.getY()) * (c.getX() - a.getX());
	}

	private static boolean inside(Point2 p, Point2 a, Point2 b, Point2 c, double sign) {
		return cross(a, b, p) * sign >= 0 && cross(b, c, p) * sign >= 0 && cross(c, a, p) * sign >= 0;
	}

}
