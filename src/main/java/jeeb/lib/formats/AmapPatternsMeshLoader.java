package jeeb.lib.formats;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.Log;

/**
 * Reads an AMAP symbol mesh (.smb), a big-endian binary file: the face count and the point count
 * (ints); per face its point count (int), two shorts, then per face point an int, the point index
 * (int) and an unsigned short; then per point its normal, its position and three more floats. A
 * face whose winding disagrees with the normals of its points is reversed.
 */
public class AmapPatternsMeshLoader implements MeshFileLoader {

	private File file;

	public AmapPatternsMeshLoader(String fileName) {
		this(new File(fileName));
	}

	public AmapPatternsMeshLoader(File file) {
		this.file = file;
	}

	@Override
	public Mesh load() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				int nbFaces = in.readInt();
				int nbPoints = in.readInt();
				int[][] paths = new int[nbFaces][];
				for (int f = 0; f < nbFaces; f++) {
					int n = in.readInt();
					in.readShort();
					in.readShort();
					paths[f] = new int[n];
					for (int p = 0; p < n; p++) {
						in.readInt();
						paths[f][p] = in.readInt();
						in.readUnsignedShort();
					}
				}
				Point3f[] points = new Point3f[nbPoints];
				Vector3f[] normals = new Vector3f[nbPoints];
				for (int i = 0; i < nbPoints; i++) {
					normals[i] = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
					points[i] = new Point3f(in.readFloat(), in.readFloat(), in.readFloat());
					in.readFloat();
					in.readFloat();
					in.readFloat();
				}
				reorderFaces(points, normals, paths);
				return new Mesh(points, paths, normals);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.println(Log.ERROR, "AmapPatternsMeshLoader.load ()", "Could not read symbol file " + file, e);
			return null;
		}
	}

	/** Reverses the faces whose geometric normal points away from the sum of their point normals. */
	private static void reorderFaces(Point3f[] points, Vector3f[] normals, int[][] paths) {
		for (int[] face : paths) {
			if (face.length < 3) {
				continue;
			}
			Vector3f u = new Vector3f();
			Vector3f v = new Vector3f();
			u.sub(points[face[1]], points[face[0]]);
			v.sub(points[face[2]], points[face[0]]);
			Vector3f faceNormal = new Vector3f();
			faceNormal.cross(v, u);
			Vector3f sum = new Vector3f();
			for (int index : face) {
				sum.add(normals[index]);
			}
			if (faceNormal.dot(sum) < 0) {
				for (int i = 0, j = face.length - 1; i < j; i++, j--) {
					int tmp = face[i];
					face[i] = face[j];
					face[j] = tmp;
				}
			}
		}
	}

}
