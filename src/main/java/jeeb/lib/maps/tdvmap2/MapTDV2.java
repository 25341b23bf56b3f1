package jeeb.lib.maps.tdvmap2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.maps.dvmap2.Delaunay;
import jeeb.lib.maps.geom.Point2;

/**
 * The Voronoi cells of points on a torus: the rectangle (origin, width, height) whose
 * opposite sides meet, so that every cell is bounded (a plot with no border effect). The
 * points are repeated in the eight rectangles around it before triangulating.
 */
public class MapTDV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Point2> points;
	private List<Point2> all;
	private List<int[]> triangles;

	public MapTDV2(List<Point2> points, double xOrigin, double yOrigin, double width, double height)
			throws Exception {
		if (points.isEmpty() || width <= 0 || height <= 0) {
			throw new Exception("MapTDV2: no point, or an empty rectangle");
		}
		this.points = new ArrayList<Point2>(points);
		all = new ArrayList<Point2>(this.points);
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx == 0 && dy == 0) {
					continue;
				}
				for (Point2 p : points) {
					double x = xOrigin + mod(p.getX() - xOrigin, width) + dx * width;
					double y = yOrigin + mod(p.getY() - yOrigin, height) + dy * height;
					all.add(new Point2(x, y, p.getIdentifiant()));
				}
			}
		}
		for (int i = 0; i < this.points.size(); i++) {
			Point2 p = this.points.get(i);
			this.points.set(i, new Point2(xOrigin + mod(p.getX() - xOrigin, width), yOrigin + mod(p.getY() - yOrigin,
					height), p.getIdentifiant()));
			all.set(i, this.points.get(i));
		}
		triangles = Delaunay.triangulate(all);
	}

	private static double mod(double a, double b) {
		double r = a % b;
		return r < 0 ? r + b : r;
	}

	/**
	 * For each point identifiant, the signed parts of its Voronoi cell (one per Delaunay
	 * triangle around it): their sum is the area of the cell.
	 */
	public Map<Integer, List<Double>> getVoronoiAreas() {
		Map<Integer, List<int[]>> around = new HashMap<Integer, List<int[]>>();
		for (int i = 0; i < points.size(); i++) {
			around.put(i, new ArrayList<int[]>());
		}
		for (int[] t : triangles) {
			for (int k : t) {
				if (k < points.size()) {
					around.get(k).add(t);
				}
			}
		}
		Map<Integer, List<Double>> m = new LinkedHashMap<Integer, List<Double>>();
		for (int i = 0; i < points.size(); i++) {
			m.put(points.get(i).getIdentifiant(), Delaunay.cellParts(all, i, around.get(i)));
		}
		return m;
	}

}
