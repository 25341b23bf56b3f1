package jeeb.lib.maps.dvmap2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import jeeb.lib.maps.geom.Point2;

/**
 * The Delaunay triangulation of points of the plane and their Voronoi cells. The cell of a
 * point on the convex hull is unbounded: its area is given as -1.
 */
public class MapDV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<Point2> points;
	/** The Delaunay triangles, as indices in points, counter-clockwise. */
	protected List<int[]> triangles;

	public MapDV2(List<Point2> points) throws Exception {
		if (points.size() < 3) {
			throw new Exception("MapDV2: at least 3 points are needed, found " + points.size());
		}
		this.points = new ArrayList<Point2>(points);
		this.triangles = Delaunay.triangulate(this.points);
	}

	public List<int[]> getTriangles() {
		return triangles;
	}

	/** For each point identifiant, the area of its Voronoi cell (-1 when unbounded). */
	public Map<Integer, Double> getVoronoiAreas() {
		Map<Integer, Double> m = new LinkedHashMap<Integer, Double>();
		Map<Integer, List<int[]>> around = trianglesAround();
		boolean[] hull = hullPoints();
		for (int i = 0; i < points.size(); i++) {
			if (hull[i]) {
				m.put(points.get(i).getIdentifiant(), -1d);
				continue;
			}
			double a = 0;
			for (double part : Delaunay.cellParts(points, i, around.get(i))) {
				a += part;
			}
			m.put(points.get(i).getIdentifiant(), a);
		}
		return m;
	}

	/** For each point identifiant, the identifiants of its Delaunay neighbours, sorted. */
	public Map<Integer, List<Integer>> getDelaunayNeighbourhoods() {
		Map<Integer, TreeSet<Integer>> s = new HashMap<Integer, TreeSet<Integer>>();
		for (Point2 p : points) {
			s.put(p.getIdentifiant(), new TreeSet<Integer>());
		}
		for (int[] t : triangles) {
			for (int k = 0; k < 3; k++) {
				int a = points.get(t[k]).getIdentifiant();
				s.get(a).add(points.get(t[(k + 1) % 3]).getIdentifiant());
				s.get(a).add(points.get(t[(k + 2) % 3]).getIdentifiant());
			}
		}
		Map<Integer, List<Integer>> m = new LinkedHashMap<Integer, List<Integer>>();
		for (Point2 p : points) {
			m.put(p.getIdentifiant(), new ArrayList<Integer>(s.get(p.getIdentifiant())));
		}
		return m;
	}

	protected Map<Integer, List<int[]>> trianglesAround() {
		Map<Integer, List<int[]>> m = new HashMap<Integer, List<int[]>>();
		for (int i = 0; i < points.size(); i++) {
			m.put(i, new ArrayList<int[]>());
		}
		for (int[] t : triangles) {
			for (int k : t) {
				m.get(k).add(t);
			}
		}
		return m;
	}

	/** The points on the convex hull: those on an edge of one triangle only. */
	protected boolean[] hullPoints() {
		Map<Long, Integer> edges = new HashMap<Long, Integer>();
		for (int[] t : triangles) {
			for (int k = 0; k < 3; k++) {
				int a = Math.min(t[k], t[(k + 1) % 3]), b = Math.max(t[k], t[(k + 1) % 3]);
				Long key = (long) a * points.size() + b;
				edges.put(key, edges.containsKey(key) ? edges.get(key) + 1 : 1);
			}
		}
		boolean[] hull = new boolean[points.size()];
		for (Map.Entry<Long, Integer> e : edges.entrySet()) {
			if (e.getValue() == 1) {
				hull[(int) (e.getKey() / points.size())] = true;
				hull[(int) (e.getKey() % points.size())] = true;
			}
		}
		return hull;
	}

}
