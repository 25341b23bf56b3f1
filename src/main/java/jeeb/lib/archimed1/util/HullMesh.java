package jeeb.lib.archimed1.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * The 3D convex hull of a set of points, as a triangle mesh whose faces turn outward (counter
 * clockwise seen from outside). Built incrementally: each point outside the current hull replaces
 * the faces it sees by a fan on their horizon.
 */
public class HullMesh {

	/**
	 * Hull of the points of the transformed meshes of the nodes (a crown envelope).
	 */
	public static Mesh getMesh(Collection<ArchiNode> nodes) {
		List<Point3f> points = new ArrayList<Point3f>();
		for (ArchiNode node : nodes) {
			SimpleGeometry sg = node.getGeometry();
			if (sg instanceof MeshGeometry) {
				SimpleMesh m = ((MeshGeometry) sg).getTransformedMesh();
				if (m != null && m.getPoints() != null) {
					for (Point3f p : m.getPoints()) {
						points.add(p);
					}
				}
			}
		}
		return getMesh(points);
	}

	/**
	 * The mesh keeps all the given points in their order (those inside the hull are used by no
	 * face), so point i of the mesh is points.get(i).
	 */
	public static Mesh getMesh(List<Point3f> points) {
		int[][] faces = hullFaces(points);
		Point3f[] pts = new Point3f[points.size()];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = new Point3f(points.get(i));
		}
		return new Mesh(pts, faces);
	}

	/**
	 * The hull triangles as indices in points. Throws when all points lie in one plane.
	 */
	public static int[][] hullFaces(List<Point3f> points) {
		int n = points.size();
		Point3d[] p = new Point3d[n];
		for (int i = 0; i < n; i++) {
			p[i] = new Point3d(points.get(i));
		}
		if (n < 4) {
			throw new IllegalArgumentException("HullMesh: at least 4 points are needed, found " + n);
		}
		// initial tetrahedron: two far points, the farthest from their line, the farthest from
		// their plane
		int i0 = 0, i1 = 0;
		for (int i = 1; i < n; i++) {
			if (p[i].x < p[i0].x) i0 = i;
			if (p[i].x > p[i1].x) i1 = i;
		}
		if (p[i0].distance(p[i1]) == 0) {
			for (int i = 0; i < n; i++) {
				if (p[i].distance(p[i0]) > p[i1].distance(p[i0])) i1 = i;
			}
		}
		double scale = p[i0].distance(p[i1]);
		double eps = 1e-9 * Math.max(scale, 1e-30);
		Vector3d d01 = sub(p[i1], p[i0]);
		int i2 = -1;
		double best = eps;
		for (int i = 0; i < n; i++) {
			Vector3d c = new Vector3d();
			c.cross(d01, sub(p[i], p[i0]));
			if (c.length() / scale > best) {
				best = c.length() / scale;
				i2 = i;
			}
		}
		if (i2 < 0) {
			throw new IllegalArgumentException("HullMesh: all points are on one line");
		}
		Vector3d nrm = new Vector3d();
		nrm.cross(d01, sub(p[i2], p[i0]));
		nrm.normalize();
		int i3 = -1;
		best = eps;
		for (int i = 0; i < n; i++) {
			double d = Math.abs(nrm.dot(sub(p[i], p[i0])));
			if (d > best) {
				best = d;
				i3 = i;
			}
		}
		if (i3 < 0) {
			throw new IllegalArgumentException("HullMesh: all points are in one plane");
		}

		List<int[]> faces = new ArrayList<int[]>();
		int[] t = {i0, i1, i2, i3};
		Point3d centre = new Point3d();
		for (int i : t) centre.add(p[i]);
		centre.scale(0.25);
		int[][] tetra = {{i0, i1, i2}, {i0, i1, i3}, {i0, i2, i3}, {i1, i2, i3}};
		for (int[] f : tetra) {
			faces.add(orient(f, p, centre));
		}

		for (int i = 0; i < n; i++) {
			if (i == i0 || i == i1 || i == i2 || i == i3) continue;
			List<int[]> visible = new ArrayList<int[]>();
			for (int[] f : faces) {
				if (distanceAbove(f, p, p[i]) > eps) visible.add(f);
			}
			if (visible.isEmpty()) continue; // inside or on the hull
			Set<Long> visibleEdges = new HashSet<Long>();
			for (int[] f : visible) {
				for (int e = 0; e < 3; e++) visibleEdges.add(key(f[e], f[(e + 1) % 3], n));
			}
			faces.removeAll(visible);
			for (int[] f : visible) {
				for (int e = 0; e < 3; e++) {
					int a = f[e], b = f[(e + 1) % 3];
					// a horizon edge is shared with a face that stays
					if (!visibleEdges.contains(key(b, a, n))) {
						faces.add(new int[] {a, b, i});
					}
				}
			}
		}
		return faces.toArray(new int[faces.size()][]);
	}

	private static long key(int a, int b, int n) {
		return (long) a * n + b;
	}

	private static Vector3d sub(Point3d a, Point3d b) {
		Vector3d v = new Vector3d(a);
		v.sub(b);
		return v;
	}

	private static Vector3d normal(int[] f, Point3d[] p) {
		Vector3d v = new Vector3d();
		v.cross(sub(p[f[1]], p[f[0]]), sub(p[f[2]], p[f[0]]));
		return v;
	}

	/** signed distance of q above the plane of face f, positive on the outer side */
	private static double distanceAbove(int[] f, Point3d[] p, Point3d q) {
		Vector3d nrm = normal(f, p);
		double l = nrm.length();
		if (l == 0) return 0;
		return nrm.dot(sub(q, p[f[0]])) / l;
	}

	/** turns the face so that its normal points away from the inner point */
	private static int[] orient(int[] f, Point3d[] p, Point3d inner) {
		if (normal(f, p).dot(sub(inner, p[f[0]])) > 0) {
			return new int[] {f[0], f[2], f[1]};
		}
		return f;
	}
}
