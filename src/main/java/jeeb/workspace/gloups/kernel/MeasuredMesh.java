package jeeb.workspace.gloups.kernel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.Log;

/**
 * A blade mesh from a measured outline: a text file of "x halfWidth" lines along the midrib,
 * x growing from the base to the tip ('#' lines are skipped). The outline is sampled every
 * precision along x and the mesh is the flat strip between -halfWidth and +halfWidth.
 */
public class MeasuredMesh {

	/** The folder of the measured outline files */
	public static String txtPath = ".";

	private String filename;
	private float precision;

	public MeasuredMesh(String filename, float precision) {
		this.filename = filename;
		this.precision = precision;
	}

	/** @return the mesh, or null if the file cannot be read or holds less than two points */
	public Mesh computeMesh() {
		List<float[]> outline = new ArrayList<float[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filename));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] xy = line.split("\\s+");
				outline.add(new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) });
			}
			reader.close();
		} catch (IOException e) {
			Log.println(Log.ERROR, "MeasuredMesh.computeMesh ()", "Could not read " + filename, e);
			return null;
		} catch (NumberFormatException e) {
			Log.println(Log.ERROR, "MeasuredMesh.computeMesh ()", "Could not read " + filename, e);
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.println(Log.ERROR, "MeasuredMesh.computeMesh ()", "Could not read " + filename, e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		if (outline.size() < 2) return null;

		float x0 = outline.get(0)[0];
		float x1 = outline.get(outline.size() - 1)[0];
		float step = precision > 0 ? precision : (x1 - x0);
		int n = Math.max(1, (int) Math.ceil((x1 - x0) / step));
		Point3f[] points = new Point3f[2 * (n + 1)];
		for (int i = 0; i <= n; i++) {
			float x = Math.min(x1, x0 + i * step);
			float w = halfWidthAt(outline, x);
			points[2 * i] = new Point3f(x, -w, 0);
			points[2 * i + 1] = new Point3f(x, w, 0);
		}
		int[][] faces = new int[2 * n][];
		for (int i = 0; i < n; i++) {
			faces[2 * i] = new int[] { 2 * i, 2 * i + 2, 2 * i + 1 };
			faces[2 * i + 1] = new int[] { 2 * i + 1, 2 * i + 2, 2 * i + 3 };
		}
		Mesh mesh = new Mesh(points, faces);
		mesh.setFilename(filename);
		return mesh;
	}

	private static float halfWidthAt(List<float[]> outline, float x) {
		for (int i = 1; i < outline.size(); i++) {
			float[] a = outline.get(i - 1);
			float[] b = outline.get(i);
			if (x <= b[0]) {
				if (b[0] == a[0]) return b[1];
				return a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
			}
		}
		return outline.get(outline.size() - 1)[1];
	}
}
