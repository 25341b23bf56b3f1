/*
 * Writes every tree node whose geometry is a MeshGeometry holding a mesh into a Wavefront obj
 * file, with one group per node named name_id. Materials are collected while the obj file is
 * written, and the distinct ones are then written to the mtl file that the obj references. The obj
 * file must be finished first, because the mtl file needs every material met across all nodes. A
 * write failure in either file is logged and makes save return false.
 */
package jeeb.lib.formats;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.Log;

/**
 * Writes the meshes of a tree, placed by their geometry, as a Wavefront .obj file with one group
 * per node, and their materials in a .mtl file.
 */
public class ObjTreeWriter implements ArchiTreeFileWriter {

	private String objFileName;
	private String mtlFileName;

	public ObjTreeWriter(String objFileName, String mtlFileName) {
		this.objFileName = objFileName;
		this.mtlFileName = mtlFileName;
	}

	@Override
	public boolean save(ArchiTree tree) {
		// Materials that are equal share one name, given as material0, material1 and so on in the
		// order they are first met. The insertion order also fixes their order in the mtl file.
		Map<MeshMaterial, String> materials = new LinkedHashMap<MeshMaterial, String>();
		try {
			new File(objFileName).getAbsoluteFile().getParentFile().mkdirs();
			PrintWriter obj = new PrintWriter(new FileWriter(objFileName));
			try {
				// Only the file name is written, so a reader looks for the mtl file beside the obj
				// file.
				obj.println("mtllib " + new File(mtlFileName).getName());
				// Obj vertex indices start at 1 and count across the whole file. Each mesh's
				// 0-based path indices are therefore shifted by offset. For example, if the first
				// mesh has 4 points, its index 0 becomes 1, and the next mesh's index 0 becomes 5.
				int offset = 1;
				for (ArchiNode node : tree.getNodes()) {
					SimpleGeometry g = node.getGeometry();
					if (!(g instanceof MeshGeometry) || ((MeshGeometry) g).getMesh() == null) {
						continue;
					}
					Mesh mesh = ((MeshGeometry) g).getTransformedMesh();
					obj.println("g " + node.getName() + "_" + node.getId());
					MeshMaterial material = mesh.getMaterial();
					if (material != null) {
						if (!materials.containsKey(material)) {
							materials.put(material, "material" + materials.size());
						}
						obj.println("usemtl " + materials.get(material));
					}
					for (Point3f p : mesh.getPoints()) {
						obj.println("v " + p.x + " " + p.y + " " + p.z);
					}
					for (int[] face : mesh.getPaths()) {
						StringBuilder b = new StringBuilder("f");
						for (int index : face) {
							b.append(' ').append(index + offset);
						}
						obj.println(b);
					}
					offset += mesh.getPoints().length;
				}
				// PrintWriter does not throw on write failures, so checkError is the only way to
				// detect one. Throwing here sends the failure to the catch block.
				if (obj.checkError()) {
					throw new IOException("Could not write " + objFileName);
				}
			} finally {
				obj.close();
			}

			PrintWriter mtl = new PrintWriter(new FileWriter(mtlFileName));
			try {
				for (Map.Entry<MeshMaterial, String> e : materials.entrySet()) {
					MeshMaterial m = e.getKey();
					mtl.println("newmtl " + e.getValue());
					writeColor(mtl, "Ka", m.getAmbiant());
					writeColor(mtl, "Kd", m.getDiffuse());
					writeColor(mtl, "Ks", m.getSpecular());
					mtl.println("Ns " + m.getShininess());
					if (m.getTextureFileName() != null) {
						mtl.println("map_Kd " + m.getTextureFileName());
					}
				}
				if (mtl.checkError()) {
					throw new IOException("Could not write " + mtlFileName);
				}
			} finally {
				mtl.close();
			}
			return true;
		} catch (IOException e) {
			Log.println(Log.ERROR, "ObjTreeWriter.save ()", "Could not write " + objFileName, e);
			return false;
		}
	}

	/**
	 * The color is skipped when it is null or has fewer than three components. Any fourth
	 * component is not written.
	 */
	private static void writeColor(PrintWriter out, String key, float[] c) {
		if (c != null && c.length >= 3) {
			out.println(key + " " + c[0] + " " + c[1] + " " + c[2]);
		}
	}

}
