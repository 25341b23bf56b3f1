package jeeb.lib.formats;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.Log;

/**
 * Writes the nodes of a tree that hold a mesh as an elastic line file (.lig), in the layout read
 * by ElasticLineLoader. With a .dta file name, it also writes the .dta file, one material per
 * node type, and the mesh of each type as a .smb file beside it.
 */
public class ElasticLineWriter {

	private String ligFileName;
	private String dtaFileName;

	public ElasticLineWriter(String ligFileName, String dtaFileName) {
		this.ligFileName = ligFileName;
		this.dtaFileName = dtaFileName;
	}

	public boolean save(ArchiTree tree) {
		// the types in the order met, numbered from 1, and the first mesh of each
		Map<ArchiType, Integer> idents = new LinkedHashMap<ArchiType, Integer>();
		Map<ArchiType, Mesh> meshes = new LinkedHashMap<ArchiType, Mesh>();
		List<ArchiNode> nodes = new ArrayList<ArchiNode>();
		for (ArchiNode node : tree.getNodes()) {
			if (node.getGeometry() instanceof MeshGeometry && ((MeshGeometry) node.getGeometry()).getMesh() != null) {
				nodes.add(node);
				if (!idents.containsKey(node.getType())) {
					idents.put(node.getType(), idents.size() + 1);
					meshes.put(node.getType(), ((MeshGeometry) node.getGeometry()).getMesh());
				}
			}
		}
		try {
			writeLig(nodes, idents);
			if (dtaFileName != null) {
				writeDta(idents, meshes);
			}
			return true;
		} catch (IOException e) {
			Log.println(Log.ERROR, "ElasticLineWriter.save ()", "Could not write " + ligFileName, e);
			return false;
		}
	}

	/**
	 * The matrix is the placement of the node times the scaling by its length along x, 1 along y
	 * and the height to width ratio along z; varMin and varMax are the bottom and top widths.
	 */
	private void writeLig(List<ArchiNode> nodes, Map<ArchiType, Integer> idents) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(ligFileName)));
		try {
			out.write(new byte[ElasticLineLoader.HEADER_SIZE]);
			int entry = 1;
			for (ArchiNode node : nodes) {
				MeshGeometry g = (MeshGeometry) node.getGeometry();
				float ratio = g.getBottomWidth() != 0 ? g.getBottomHeight() / g.getBottomWidth()
						: g.getTopWidth() != 0 ? g.getTopHeight() / g.getTopWidth() : 1;
				Matrix4f m = new Matrix4f();
				m.setIdentity();
				m.m00 = g.getLength();
				m.m22 = ratio;
				m.mul(g.getTransformation(), m);

				out.writeInt(idents.get(node.getType()));
				out.writeInt(entry++);
				out.writeInt(0);
				out.writeInt(0);
				float[] row = new float[4];
				for (int i = 0; i < 3; i++) {
					m.getRow(i, row);
					for (float v : row) {
						out.writeFloat(v);
					}
				}
				out.writeFloat(g.getBottomWidth());
				out.writeFloat(g.getTopWidth());
				out.writeInt(0);
			}
		} finally {
			out.close();
		}
	}

	private void writeDta(Map<ArchiType, Integer> idents, Map<ArchiType, Mesh> meshes) throws IOException {
		File directory = new File(dtaFileName).getAbsoluteFile().getParentFile();
		PrintWriter out = new PrintWriter(dtaFileName);
		try {
			out.println(idents.size());
			for (Map.Entry<ArchiType, Integer> e : idents.entrySet()) {
				String name = e.getKey().getName().replaceAll("\\s", "_");
				out.println(name + " " + e.getValue() + " " + name + ".smb");
				new AmapPatternsMeshWriter(new File(directory, name + ".smb").getPath()).save(meshes.get(e.getKey()));
			}
			for (Map.Entry<ArchiType, Integer> e : idents.entrySet()) {
				MeshMaterial m = meshes.get(e.getKey()).getMaterial();
				out.println("symbol " + e.getValue());
				out.println("emission " + color(m == null ? null : m.getEmission()));
				out.println("ambient " + color(m == null ? null : m.getAmbiant()));
				out.println("diffuse " + color(m == null ? null : m.getDiffuse()));
				out.println("specular " + color(m == null ? null : m.getSpecular()));
				out.println("shininess " + (m == null ? 0 : m.getShininess()));
			}
		} finally {
			out.close();
		}
	}

	private static String color(float[] c) {
		if (c == null || c.length < 3) {
			return "0 0 0";
		}
		return c[0] + " " + c[1] + " " + c[2];
	}

}
