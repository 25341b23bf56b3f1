package jeeb.lib.formats;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.Log;

/**
 * Writes a mesh as an AMAP symbol mesh (.smb), in the layout read by AmapPatternsMeshLoader. The
 * fields that the loader skips are written as zeros. The point normals are the mesh normals when
 * it has one per point, else
 * the mean of the normals of the faces around each point.
 */
public class AmapPatternsMeshWriter {

	private String fileName;

	public AmapPatternsMeshWriter(String fileName) {
		this.fileName = fileName;
	}

	public boolean save(Mesh mesh) {
		Point3f[] points = mesh.getPoints();
		int[][] paths = mesh.getPaths();
		Vector3f[] normals = mesh.getNormals();
		if (normals == null || normals.length != points.length) {
			Mesh copy = new Mesh(mesh);
			copy.computeNormals();
			normals = copy.getNormals();
		}
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			try {
				out.writeInt(paths.length);
				out.writeInt(points.length);
				for (int[] face : paths) {
					out.writeInt(face.length);
					out.writeShort(0);
					out.writeShort(0);
					for (int index : face) {
						out.writeInt(0);
						out.writeInt(index);
						out.writeShort(0);
					}
				}
				for (int i = 0; i < points.length; i++) {
					out.writeFloat(normals[i].x);
					out.writeFloat(normals[i].y);
					out.writeFloat(normals[i].z);
					out.writeFloat(points[i].x);
					out.writeFloat(points[i].y);
					out.writeFloat(points[i].z);
					out.writeFloat(0);
					out.writeFloat(0);
					out.writeFloat(0);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.println(Log.ERROR, "AmapPatternsMeshWriter.save ()", "Could not write symbol file " + fileName, e);
			return false;
		}
	}

}
