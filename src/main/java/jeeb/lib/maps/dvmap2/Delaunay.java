/*
 * Builds the Delaunay triangulation of a point list by incremental insertion (Bowyer-Watson) and
 * gives, for one site, the signed pieces whose sum is the area of its Voronoi cell. triangulate
 * copies the coordinates into arrays with three extra corner points. It then inserts each point in
 * turn: every triangle whose circumcircle holds the point is removed, and the border of the hole
 * is joined to the point. cellParts takes the circumcenter of each triangle around a site, orders
 * the triangles by the angle of their centroid seen from the site, and returns the shoelace term
 * of each pair of consecutive centres.
 */
package jeeb.lib.maps.dvmap2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.maps.geom.Point2;

/**
 * The Delaunay triangulation (Bowyer-Watson) and the parts of the Voronoi cells.
 */
public class Delaunay {

	/** The triangles (point indices, counter-clockwise) of the Delaunay triangulation. */
	public static List<int[]> triangulate(List<Point2> points) {
		int n = points.size();
		// Indices n, n+1 and n+2 hold the corners of the enclosing triangle, so triangles can
		// refer to them exactly like input points.
		double[] x = new double[n + 3], y = new double[n + 3];
		double xmin = Double.MAX_VALUE, ymin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			x[i] = points.get(i).getX();
			y[i] = points.get(i).getY();
			xmin = Math.min(xmin, x[i]);
			xmax = Math.max(xmax, x[i]);
			ymin = Math.min(ymin, y[i]);
			ymax = Math.max(ymax, y[i]);
		}
		// The corners sit 100 times the larger extent away, plus 1 so the triangle is not flat
		// when all points coincide; for x in 0..10 and y in 0..4, d = 1001, the centre is (5, 2)
		// and the corners are (-996, -999), (1006, -999) and (5, 1003).
		double d = Math.max(xmax - xmin, ymax - ymin) * 100 + 1;
		double cx = (xmin + xmax) / 2, cy = (ymin + ymax) / 2;
		x[n] = cx - d;
		y[n] = cy - d;
		x[n + 1] = cx + d;
		y[n + 1] = cy - d;
		x[n + 2] = cx;
		y[n + 2] = cy + d;
		List<int[]> tris = new ArrayList<int[]>();
		// The three corners are listed counter-clockwise: lower left, lower right, then top.
		tris.add(new int[] { n, n + 1, n + 2 });
		for (int p = 0; p < n; p++) {
			List<int[]> bad = new ArrayList<int[]>();
			for (int[] t : tris) {
				// A point exactly on a circumcircle gives a determinant of 0, so that triangle is
				// not removed.
				if (inCircle(x, y, t, x[p], y[p])) {
					bad.add(t);
				}
			}
			// the border of the hole: the edges of one bad triangle only
			Map<Long, int[]> edges = new HashMap<Long, int[]>();
			Map<Long, Integer> count = new HashMap<Long, Integer>();
			for (int[] t : bad) {
				for (int k = 0; k < 3; k++) {
					int a = t[k], b = t[(k + 1) % 3];
					// Both indices are below n+3, so each unordered edge gets one key; with n = 5,
					// the edges (2, 7) and (7, 2) both give 2 * 8 + 7 = 23. The long keeps the
					// product from overflowing int.
					long key = (long) Math.min(a, b) * (n + 3) + Math.max(a, b);
					// A border edge belongs to one bad triangle only, so its stored direction is
					// the one it has there. The new triangle (a, b, p) therefore turns the same
					// way as the removed triangle.
					edges.put(key, new int[] { a, b });
					count.put(key, count.containsKey(key) ? count.get(key) + 1 : 1);
				}
			}
			// The int[] triangles use identity equality, so this removes exactly the arrays that
			// were collected as bad.
			tris.removeAll(bad);
			for (Map.Entry<Long, int[]> e : edges.entrySet()) {
				// An edge counted twice is shared by two bad triangles, so it lies inside the hole
				// and is dropped.
				if (count.get(e.getKey()) == 1) {
					tris.add(new int[] { e.getValue()[0], e.getValue()[1], p });
				}
			}
		}
		List<int[]> l = new ArrayList<int[]>();
		for (int[] t : tris) {
			// Triangles that touch a corner of the enclosing triangle are left out, so only
			// triangles made of input points are returned.
			if (t[0] < n && t[1] < n && t[2] < n) {
				l.add(t);
			}
		}
		return l;
	}

	/**
	 * The 3x3 in-circle determinant of the vertices shifted by p is positive when p lies inside
	 * the circle of a counter-clockwise triangle. The orientation flips the test for clockwise
	 * triangles.
	 */
	private static boolean inCircle(double[] x, double[] y, int[] t, double px, double py) {
		double ax = x[t[0]] - px, ay = y[t[0]] - py;
		double bx = x[t[1]] - px, by = y[t[1]] - py;
		double cx = x[t[2]] - px, cy = y[t[2]] - py;
		double det = (ax * ax + ay * ay) * (bx * cy - cx * by) - (bx * bx + by * by) * (ax * cy - cx * ay)
				+ (cx * cx + cy * cy) * (ax * by - bx * ay);
		double orient = (x[t[1]] - x[t[0]]) * (y[t[2]] - y[t[0]]) - (y[t[1]] - y[t[0]]) * (x[t[2]] - x[t[0]]);
		return orient > 0 ? det > 0 : det < 0;
	}

	/** The centre of the circle through the three points of the triangle. */
	static double[] circumcenter(List<Point2> p, int[] t) {
		double ax = p.get(t[0]).getX(), ay = p.get(t[0]).getY();
		double bx = p.get(t[1]).getX(), by = p.get(t[1]).getY();
		double cx = p.get(t[2]).getX(), cy = p.get(t[2]).getY();
		// d is twice the cross product of the triangle's edges; it is 0 for collinear points, and
		// the division then gives infinite or NaN coordinates.
		double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
		double ux = ((ax * ax + ay * ay) * (by - cy) + (bx * bx + by * by) * (cy - ay) + (cx * cx + cy * cy) * (ay - by)) / d;
		double uy = ((ax * ax + ay * ay) * (cx - bx) + (bx * bx + by * by) * (ax - cx) + (cx * cx + cy * cy) * (bx - ax)) / d;
		return new double[] { ux, uy };
	}

	/**
	 * The signed areas of the triangles (site, centre i, centre i+1) over the triangles
	 * around the site, taken in turn around it: their sum is the area of the Voronoi cell of
	 * the site when it is inside the triangulation.
	 */
	public static List<Double> cellParts(final List<Point2> p, int site, List<int[]> around) {
		final double sx = p.get(site).getX(), sy = p.get(site).getY();
		List<double[]> centers = new ArrayList<double[]>();
		List<Double> angles = new ArrayList<Double>();
		for (int[] t : around) {
			// The centroid lies inside its triangle, so its angle from the site orders the
			// triangles around the site.
			double gx = 0, gy = 0;
			for (int k : t) {
				gx += p.get(k).getX() / 3;
				gy += p.get(k).getY() / 3;
			}
			centers.add(circumcenter(p, t));
			angles.add(Math.atan2(gy - sy, gx - sx));
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < centers.size(); i++) {
			order.add(i);
		}
		// Math.atan2 gives angles in [-pi, pi], so the triangles are sorted counter-clockwise
		// starting from the negative x direction.
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer i, Integer j) {
				return Double.compare(angles.get(i), angles.get(j));
			}
		});
		List<Double> parts = new ArrayList<Double>();
		int m = order.size();
		for (int i = 0; i < m; i++) {
			// The modulo joins the last centre back to the first, which closes the cell.
			double[] c1 = centers.get(order.get(i)), c2 = centers.get(order.get((i + 1) % m));
			// This is half the cross product, the signed area of the triangle (site, c1, c2); with
			// the site at (0, 0), c1 = (1, 0) and c2 = (0, 1), it gives 0.5.
			parts.add(((c1[0] - sx) * (c2[1] - sy) - (c2[0] - sx) * (c1[1] - sy)) / 2);
		}
		return parts;
	}

}
