package jeeb.lib.structure.geometry.mesh;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * A mesh made by sweeping a section along a path: at each path point the section is placed
 * across the path (the local tangent), turned so that its second coordinate follows the
 * given up direction, and scaled by a width and a height.
 */
public class ExtrudedMesh extends Mesh {

	private static final long serialVersionUID = 1L;

	/**
	 * A tube of round section with the given number of sides along the path; the section at
	 * each point has the width and height given (its diameters) and is turned by the normal.
	 */
	public ExtrudedMesh(int sides, Point3f[] path, Vector3f[] normals, double[] widths, double[] heights) {
		float[][] section = new float[sides][];
		for (int i = 0; i < sides; i++) {
			double a = 2 * Math.PI * i / sides;
			section[i] = new float[] { (float) (0.5 * Math.cos(a)), (float) (0.5 * Math.sin(a)) };
		}
		build(section, true, path, normals, toFloats(widths), toFloats(heights), false);
	}

	/**
	 * The outline (one line a point: x, y, z, nx, ny, nz; x and y across the path) swept
	 * along the path (one line a point: x, y, z), scaled by the horizontal and vertical scales;
	 * with closed, the ends are closed by faces.
	 */
	public ExtrudedMesh(double[][] outline, double[][] path, double[] horizontalScales, double[] verticalScales,
			boolean closed) {
		float[][] section = new float[outline.length][];
		for (int i = 0; i < outline.length; i++) {
			section[i] = new float[] { (float) outline[i][0], (float) outline[i][1] };
		}
		Point3f[] p = new Point3f[path.length];
		for (int i = 0; i < path.length; i++) {
			p[i] = new Point3f((float) path[i][0], (float) path[i][1], (float) path[i][2]);
		}
		build(section, false, p, null, toFloats(horizontalScales), toFloats(verticalScales), closed);
	}

	/** A mesh already made (used by the builders). */
	ExtrudedMesh(Point3f[] points, int[][] paths) {
		super(points, paths);
	}

	private static float[] toFloats(double[] d) {
		float[] f = new float[d.length];
		for (int i = 0; i < d.length; i++) {
			f[i] = (float) d[i];
		}
		return f;
	}

	/**
	 * Sweeps the section (2D points) along the path. ups gives the up direction at each path
	 * point; when null, the up direction is carried along the path from a first one
	 * orthogonal to the path. loop joins the last section point to the first; caps closes the
	 * ends.
	 */
	private void build(float[][] section, boolean loop, Point3f[] path, Vector3f[] ups, float[] widths,
			float[] heights, boolean caps) {
		int n = path.length;
		int m = section.length;
		Point3f[] pts = new Point3f[n * m];
		Vector3f prevUp = null;
		for (int i = 0; i < n; i++) {
			Vector3f t = new Vector3f();
			t.sub(path[Math.min(i + 1, n - 1)], path[Math.max(i - 1, 0)]);
			if (t.length() == 0) {
				t.set(1, 0, 0);
			}
			t.normalize();
			Vector3f up = ups != null ? new Vector3f(ups[i]) : prevUp != null ? new Vector3f(prevUp) : null;
			if (up == null || Math.abs(up.dot(t)) > 0.999f * up.length()) {
				up = Math.abs(t.z) < 0.9f ? new Vector3f(0, 0, 1) : new Vector3f(1, 0, 0);
			}
			// keep the part of up across the path
			Vector3f tt = new Vector3f(t);
			tt.scale(up.dot(t));
			up.sub(tt);
			up.normalize();
			prevUp = up;
			Vector3f side = new Vector3f();
			side.cross(up, t);
			float w = widths[Math.min(i, widths.length - 1)];
			float h = heights[Math.min(i, heights.length - 1)];
			for (int j = 0; j < m; j++) {
				Point3f p = new Point3f(path[i]);
				p.scaleAdd(section[j][0] * w, side, p);
				p.scaleAdd(section[j][1] * h, up, p);
				pts[i * m + j] = p;
			}
		}
		List<int[]> faces = new ArrayList<int[]>();
		int sides = loop ? m : m - 1;
		for (int i = 0; i < n - 1; i++) {
			for (int j = 0; j < sides; j++) {
				int k = (j + 1) % m;
				faces.add(new int[] { i * m + j, (i + 1) * m + j, (i + 1) * m + k, i * m + k });
			}
		}
		if (caps && n > 1) {
			int[] first = new int[m];
			int[] last = new int[m];
			for (int j = 0; j < m; j++) {
				first[j] = m - 1 - j;
				last[j] = (n - 1) * m + j;
			}
			faces.add(first);
			faces.add(last);
		}
		points = pts;
		paths = faces.toArray(new int[faces.size()][]);
	}

	/**
	 * The section (2D points; a closed one repeats its first point) swept along the path,
	 * turned by the up directions (carried along the path when null) and scaled by the widths
	 * and heights; with closed, the ends are closed by faces.
	 */
	public static ExtrudedMesh sweep(float[][] section, Point3f[] path, Vector3f[] ups, float[] widths,
			float[] heights, boolean closed) {
		ExtrudedMesh e = new ExtrudedMesh(new Point3f[0], new int[0][]);
		e.build(section, false, path, ups, widths, heights, closed);
		return e;
	}

}
