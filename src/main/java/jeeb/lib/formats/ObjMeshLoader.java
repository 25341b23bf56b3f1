package jeeb.lib.formats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.Log;

/**
 * Reads the vertices ("v") and faces ("f") of a Wavefront .obj file into one mesh. The points are
 * turned by rotX degrees around the x axis, then scaled by scaleFactor.
 */
public class ObjMeshLoader implements MeshFileLoader {

	private String fileName;

	public float scaleFactor = 1;
	/** Rotation around the x axis, in degrees. */
	public float rotX = 0;

	public ObjMeshLoader(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public Mesh load() {
		ArrayList<Point3f> points = new ArrayList<Point3f>();
		ArrayList<int[]> faces = new ArrayList<int[]>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					String[] t = line.trim().split("\\s+");
					if (t[0].equals("v")) {
						points.add(new Point3f(Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])));
					} else if (t[0].equals("f")) {
						int[] face = new int[t.length - 1];
						for (int i = 1; i < t.length; i++) {
							// "v", "v/vt", "v//vn" or "v/vt/vn"; indices start at 1, negative ones count
							// from the last vertex
							int index = Integer.parseInt(t[i].split("/")[0]);
							face[i - 1] = index > 0 ? index - 1 : points.size() + index;
						}
						faces.add(face);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			Log.println(Log.ERROR, "ObjMeshLoader.load ()", "Could not read obj file " + fileName, e);
			return null;
		}

		Matrix3f rotation = new Matrix3f();
		rotation.rotX((float) Math.toRadians(rotX));
		for (Point3f p : points) {
			rotation.transform(p);
			p.scale(scaleFactor);
		}
		return new Mesh(points.toArray(new Point3f[points.size()]), faces.toArray(new int[faces.size()][]));
	}

}
