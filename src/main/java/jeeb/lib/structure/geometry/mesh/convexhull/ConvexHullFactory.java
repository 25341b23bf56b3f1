package jeeb.lib.structure.geometry.mesh.convexhull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * Builds the convex hull of points (incremental algorithm) as a mesh of outward triangles.
 */
public class ConvexHullFactory {

	/** The points of the items: the points of the placed mesh of a node, else the item's position. */
	public static List<Vector3d> buildVertexList(Collection<Item> items) {
		List<Vector3d> l = new ArrayList<Vector3d>();
		for (Item i : items) {
			Mesh m = i instanceof ArchiNode ? ((ArchiNode) i).getMesh() : null;
			if (m != null && m.getPoints() != null) {
				for (Point3f p : m.getPoints()) {
					l.add(new Vector3d(p.x, p.y, p.z));
				}
			} else {
				l.add(new Vector3d(i.getX(), i.getY(), i.getZ()));
			}
		}
		return l;
	}

	/** The convex hull of the points; an empty mesh when they are fewer than 4 or flat. */
	public static Mesh getMesh(List<Vector3d> v) {
		int n = v.size();
		double eps = 1e-9 * scale(v);
		// a first tetrahedron
		int a = 0, b = -1, c = -1, d = -1;
		for (int i = 1; i < n && b < 0; i++) {
			if (dist(v.get(a), v.get(i)) > eps) {
				b = i;
			}
		}
		for (int i = 1; b >= 0 && i < n && c < 0; i++) {
			if (cross(v.get(a), v.get(b), v.get(i)).length() > eps) {
				c = i;
			}
		}
		for (int i = 1; c >= 0 && i < n && d < 0; i++) {
			if (Math.abs(volume(v.get(a), v.get(b), v.get(c), v.get(i))) > eps) {
				d = i;
			}
		}
		if (d < 0) {
			return new Mesh();
		}
		List<int[]> faces = new ArrayList<int[]>();
		if (volume(v.get(a), v.get(b), v.get(c), v.get(d)) > 0) {
			faces.add(new int[] { a, b, c });
			faces.add(new int[] { a, c, d });
			faces.add(new int[] { a, d, b });
			faces.add(new int[] { b, d, c });
		} else {
			faces.add(new int[] { a, c, b });
			faces.add(new int[] { a, d, c });
			faces.add(new int[] { a, b, d });
			faces.add(new int[] { b, c, d });
		}
		for (int p = 0; p < n; p++) {
			if (p == a || p == b || p == c || p == d) {
				continue;
			}
			List<int[]> visible = new ArrayList<int[]>();
			for (int[] f : faces) {
				if (volume(v.get(f[0]), v.get(f[1]), v.get(f[2]), v.get(p)) < -eps) {
					visible.add(f);
				}
			}
			if (visible.isEmpty()) {
				continue;
			}
			// the horizon: the edges of the visible faces that no other visible face shares
			Map<Long, int[]> edges = new HashMap<Long, int[]>();
			for (int[] f : visible) {
				for (int k = 0; k < 3; k++) {
					int s = f[k], e = f[(k + 1) % 3];
					long reverse = (long) e * n + s;
					if (edges.remove(reverse) == null) {
						edges.put((long) s * n + e, new int[] { s, e });
					}
				}
			}
			faces.removeAll(visible);
			for (int[] e : edges.values()) {
				faces.add(new int[] { e[0], e[1], p });
			}
		}
		// keep the hull points only
		Map<Integer, Integer> index = new HashMap<Integer, Integer>();
		List<Point3f> pts = new ArrayList<Point3f>();
		int[][] paths = new int[faces.size()][];
		for (int f = 0; f < faces.size(); f++) {
			paths[f] = new int[3];
			for (int k = 0; k < 3; k++) {
				int i = faces.get(f)[k];
				Integer j = index.get(i);
				if (j == null) {
					j = pts.size();
					index.put(i, j);
					Vector3d q = v.get(i);
					pts.add(new Point3f((float) q.x, (float) q.y, (float) q.z));
				}
				paths[f][k] = j;
			}
		}
		Mesh m = new Mesh(pts.toArray(new Point3f[pts.size()]), paths);
		m.setVolumic(true);
		m.computeNormals();
		return m;
	}

	private static double scale(List<Vector3d> v) {
		double s = 1;
		for (Vector3d p : v) {
			s = Math.max(s, Math.max(Math.abs(p.x), Math.max(Math.abs(p.y), Math.abs(p.z))));
		}
		return s * s * s;
	}

	private static double dist(Vector3d p, Vector3d q) {
		Vector3d d = new Vector3d();
		d.sub(p, q);
		return d.length();
	}

	private static Vector3d cross(Vector3d a, Vector3d b, Vector3d c) {
		Vector3d u = new Vector3d(), w = new Vector3d(), r = new Vector3d();
		u.sub(b, a);
		w.sub(c, a);
		r.cross(u, w);
		return r;
	}

	/** Six times the signed volume of (a, b, c, d): negative when d is above the face a, b, c turning counter-clockwise. */
	private static double volume(Vector3d a, Vector3d b, Vector3d c, Vector3d d) {
		Vector3d n = cross(a, b, c);
		Vector3d ad = new Vector3d();
		ad.sub(d, a);
		return -n.dot(ad);
	}

}
