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
 * node type, and the mesh of each type as a .smb file beside it; a mesh that is not stretched
 * (made for its node) is a symbol of its own.
 */
public class ElasticLineWriter {

	private String ligFileName;
	private String dtaFileName;

	public ElasticLineWriter(String ligFileName, String dtaFileName) {
		this.ligFileName = ligFileName;
		this.dtaFileName = dtaFileName;
	}

	public boolean save(ArchiTree tree) {
		// the symbols in the order met, numbered from 1, and the type of each: the first mesh of
		// each type, and each mesh that is not stretched (e.g. a tube, made for its node)
		Map<Mesh, Integer> idents = new LinkedHashMap<Mesh, Integer>();
		Map<Mesh, ArchiType> types = new LinkedHashMap<Mesh, ArchiType>();
		Map<ArchiType, Mesh> meshes = new LinkedHashMap<ArchiType, Mesh>();
		List<ArchiNode> nodes = new ArrayList<ArchiNode>();
		List<Mesh> symbols = new ArrayList<Mesh>();
		for (ArchiNode node : tree.getNodes()) {
			if (node.getGeometry() instanceof MeshGeometry && ((MeshGeometry) node.getGeometry()).getMesh() != null) {
				nodes.add(node);
				Mesh mesh = ((MeshGeometry) node.getGeometry()).getMesh();
				if (mesh.isEnableScaling()) {
					if (!meshes.containsKey(node.getType())) {
						meshes.put(node.getType(), mesh);
					}
					mesh = meshes.get(node.getType());
				}
				symbols.add(mesh);
				if (!idents.containsKey(mesh)) {
					idents.put(mesh, idents.size() + 1);
					types.put(mesh, node.getType());
				}
			}
		}
		try {
			new File(ligFileName).getAbsoluteFile().getParentFile().mkdirs();
			writeLig(nodes, symbols, idents);
			if (dtaFileName != null) {
				writeDta(idents, types);
			}
			return true;
		} catch (IOException e) {
			Log.println(Log.ERROR, "ElasticLineWriter.save ()", "Could not write " + ligFileName, e);
			return false;
		}
	}

	/**
	 * The matrix is the placement of the node times the scaling by its length along x, 1 along y
	 * and the height to width ratio along z; varMin and varMax are the bottom and top widths. A
	 * mesh that is not stretched is only placed.
	 */
	private void writeLig(List<ArchiNode> nodes, List<Mesh> symbols, Map<Mesh, Integer> idents) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(ligFileName)));
		try {
			out.write(new byte[ElasticLineLoader.HEADER_SIZE]);
			int entry = 1;
			for (ArchiNode node : nodes) {
				MeshGeometry g = (MeshGeometry) node.getGeometry();
				boolean stretch = g.getMesh().isEnableScaling();
				float ratio = g.getBottomWidth() != 0 ? g.getBottomHeight() / g.getBottomWidth()
						: g.getTopWidth() != 0 ? g.getTopHeight() / g.getTopWidth() : 1;
				Matrix4f m = new Matrix4f();
				m.setIdentity();
				if (stretch) {
					m.m00 = g.getLength();
					m.m22 = ratio;
				}
				m.mul(g.getTransformation(), m);

				out.writeInt(idents.get(symbols.get(entry - 1)));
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
				out.writeFloat(stretch ? g.getBottomWidth() : 1);
				out.writeFloat(stretch ? g.getTopWidth() : 1);
				out.writeInt(0);
			}
		} finally {
			out.close();
		}
	}

	private void writeDta(Map<Mesh, Integer> idents, Map<Mesh, ArchiType> types) throws IOException {
		File directory = new File(dtaFileName).getAbsoluteFile().getParentFile();
		PrintWriter out = new PrintWriter(dtaFileName);
		try {
			out.println(idents.size());
			for (Map.Entry<Mesh, Integer> e : idents.entrySet()) {
				String name = types.get(e.getKey()).getName().replaceAll("\\s", "_");
				String symbol = e.getKey().isEnableScaling() ? name : name + "_" + e.getValue();
				out.println(name + " " + e.getValue() + " " + symbol + ".smb");
				new AmapPatternsMeshWriter(new File(directory, symbol + ".smb").getPath()).save(e.getKey());
			}
			for (Map.Entry<Mesh, Integer> e : idents.entrySet()) {
				MeshMaterial m = e.getKey().getMaterial();
				out.println("symbol " + e.getValue());
				out.println("emission " + color(m == null ? null : m.getEmission()));
				out.println("ambient " + color(m == null ? null : m.getAmbiant()));
				out.println("diffuse " + color(m == null ? null : m.getDiffuse()));
				out.println("specular " + color(m == null ? null : m.getSpecular()));
				out.println("shininess " + (m == null ? 0 : m.getShininess()));
			}
			if (out.checkError()) {
				throw new IOException("Could not write " + dtaFileName);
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
