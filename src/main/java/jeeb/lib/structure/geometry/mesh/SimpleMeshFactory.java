package jeeb.lib.structure.geometry.mesh;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

/**
 * Makes simple meshes: boxes, planes, grids, ellipsoids, cylinders, polygons.
 */
public class SimpleMeshFactory {

	/** A box of unit size: x from 0 to 1, y and z from -0.5 to 0.5. */
	public static Mesh makeCube() {
		return Mesh.makeCube();
	}

	/** The regular tetrahedron with every other corner of the unit cube centred on the origin. */
	public static Mesh makeTetrahedron() {
		Point3f[] pts = { new Point3f(0.5f, 0.5f, 0.5f), new Point3f(-0.5f, -0.5f, 0.5f), new Point3f(-0.5f, 0.5f, -0.5f),
				new Point3f(0.5f, -0.5f, -0.5f) };
		int[][] faces = { { 0, 1, 3 }, { 0, 2, 1 }, { 0, 3, 2 }, { 1, 2, 3 } };
		Mesh m = new Mesh(pts, faces);
		m.setVolumic(true);
		m.computeNormals();
		return m;
	}

	/** A rectangle of the given sizes in the plane z = 0, from the origin, facing up. */
	public static Mesh makePlane(float sx, float sy) {
		return makeGrid(1, 1, sx, sy);
	}

	/** A grid of nx by ny rectangles of size dx by dy in the plane z = 0, from the origin, facing up. */
	public static Mesh makeGrid(int nx, int ny, float dx, float dy) {
		Point3f[] pts = new Point3f[(nx + 1) * (ny + 1)];
		for (int j = 0; j <= ny; j++) {
			for (int i = 0; i <= nx; i++) {
				pts[j * (nx + 1) + i] = new Point3f(i * dx, j * dy, 0);
			}
		}
		int[][] faces = new int[nx * ny][];
		for (int j = 0; j < ny; j++) {
			for (int i = 0; i < nx; i++) {
				int a = j * (nx + 1) + i;
				faces[j * nx + i] = new int[] { a, a + 1, a + nx + 2, a + nx + 1 };
			}
		}
		Mesh m = new Mesh(pts, faces);
		m.computeNormals();
		return m;
	}

	/** A box of the given sizes along x, y and z, from the origin. */
	public static Mesh makeRichParallelepiped(float sx, float sy, float sz) {
		Mesh m = Mesh.makeCube();
		m.translate(0, 0.5f, 0.5f);
		m.scale(sx, sy, sz);
		m.computeNormals();
		return m;
	}

	public static Mesh makeRichParallelepiped(double sx, double sy, double sz) {
		return makeRichParallelepiped((float) sx, (float) sy, (float) sz);
	}

	/**
	 * An ellipsoid centred on (x, y, z) with the semi-axes a, b, c along x, y, z, made of
	 * sectors around z and slices along z.
	 */
	public static Mesh createEllipsoid(double x, double y, double z, double a, double b, double c, int sectors,
			int slices) {
		Mesh m = new Mesh();
		m.globe(sectors, slices);
		m.scale((float) a, (float) b, (float) c);
		m.translate((float) x, (float) y, (float) z);
		m.computeNormals();
		return m;
	}

	/**
	 * A cylinder of the given radius and length standing on (x, y, z) along z, made of
	 * sectors around z and slices along z; open at its ends.
	 */
	public static Mesh createCylinder(double x, double y, double z, double radius, double length, int sectors,
			int slices) {
		return createCylinder(x, y, z, radius, length, sectors, slices, false);
	}

	/** The same, closed at its ends when closed. */
	public static Mesh createCylinder(double x, double y, double z, double radius, double length, int sectors,
			int slices, boolean closed) {
		int n = Math.max(sectors, 3);
		int s = Math.max(slices, 1);
		Point3f[] pts = new Point3f[n * (s + 1)];
		for (int k = 0; k <= s; k++) {
			for (int i = 0; i < n; i++) {
				double t = 2 * Math.PI * i / n;
				pts[k * n + i] = new Point3f((float) (x + radius * Math.cos(t)), (float) (y + radius * Math.sin(t)),
						(float) (z + length * k / s));
			}
		}
		List<int[]> faces = new ArrayList<int[]>();
		for (int k = 0; k < s; k++) {
			for (int i = 0; i < n; i++) {
				int j = (i + 1) % n;
				faces.add(new int[] { k * n + i, k * n + j, (k + 1) * n + j, (k + 1) * n + i });
			}
		}
		if (closed) {
			int[] bottom = new int[n];
			int[] top = new int[n];
			for (int i = 0; i < n; i++) {
				bottom[i] = n - 1 - i;
				top[i] = s * n + i;
			}
			faces.add(bottom);
			faces.add(top);
		}
		Mesh m = new Mesh(pts, faces.toArray(new int[faces.size()][]));
		m.setVolumic(closed);
		m.computeNormals();
		return m;
	}

	/** The polygon of the given points in the plane z = 0, as one face. */
	public static Mesh polygon(Point2f[] pts) {
		Point3f[] p = new Point3f[pts.length];
		int[] path = new int[pts.length];
		for (int i = 0; i < pts.length; i++) {
			p[i] = new Point3f(pts[i].x, pts[i].y, 0);
			path[i] = i;
		}
		Mesh m = new Mesh(p, new int[][] { path });
		m.computeNormals();
		return m;
	}

}
