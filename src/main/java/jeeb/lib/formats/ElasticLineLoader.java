package jeeb.lib.formats;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

/**
 * Reads an elastic line file (.lig) with its material file (.dta) and the symbol meshes (.smb)
 * that the .dta file names.
 * <p>
 * The .lig file is big-endian binary: an 80-byte header, then one record per element: ident,
 * entry number, range number and distance (ints), a 3x4 matrix row by row, varMin and varMax
 * (floats) and the vertex nature (int). An element is its symbol mesh, widened across by a factor
 * going from varMin at x = 0 to varMax at x = 1, then transformed by the matrix.
 * <p>
 * The .dta file gives the count n of materials, then n lines "name ident symbol", then n blocks:
 * a line "symbol k", lines "emission r g b", "ambient r g b", "diffuse r g b", "specular r g b"
 * and "shininess s". Each element takes the material of its ident.
 * <p>
 * The tree is a plant whose components are the elements, of the type of their material.
 */
public class ElasticLineLoader {

	static final int HEADER_SIZE = 80;
	static final short ELEMENT_SCALE = 2;

	private String ligFileName;
	private String dtaFileName;
	private String smbPath;
	private boolean loadMaterial = true;

	/** A material of the .dta file. */
	private static class DtaMaterial {
		ArchiType type;
		Mesh mesh;
	}

	/**
	 * Without a .dta file name, the one beside the .lig file is used: same name, or same name less
	 * its last digits (tree12.lig gives tree12.dta, else tree.dta).
	 */
	public ElasticLineLoader(String ligFileName, String dtaFileName) {
		this.ligFileName = ligFileName;
		this.dtaFileName = dtaFileName != null ? dtaFileName : findDta(ligFileName);
	}

	/** The directory of the .smb files; by default the one of the .dta file. */
	public void setSmbPath(String smbPath) {
		this.smbPath = smbPath;
	}

	/** If false, the meshes get no material. */
	public void setLoadMaterial(boolean loadMaterial) {
		this.loadMaterial = loadMaterial;
	}

	public ArchiTree load() throws Exception {
		Map<Integer, DtaMaterial> materials = new HashMap<Integer, DtaMaterial>();
		if (dtaFileName != null) {
			materials = readDta();
		}

		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(ligFileName)));
		try {
			in.skipBytes(HEADER_SIZE);
			int id = 1;
			while (true) {
				int ident;
				try {
					ident = in.readInt();
				} catch (EOFException e) {
					break;
				}
				in.readInt(); // entry number
				in.readInt(); // range number
				in.readInt(); // distance
				float[][] m = new float[3][4];
				for (int i = 0; i < 3; i++) {
					for (int j = 0; j < 4; j++) {
						m[i][j] = in.readFloat();
					}
				}
				float varMin = in.readFloat();
				float varMax = in.readFloat();
				in.readInt(); // vertex nature

				DtaMaterial material = materials.get(ident);
				ArchiType type = material != null ? material.type : new ArchiType("Symbol" + ident, ELEMENT_SCALE);
				ArchiNode node = new ArchiNode(id++, type);
				node.setName(type.getName());
				node.setGeometry(geometry(m, varMin, varMax, material != null ? material.mesh : null));
				plant.addComponent(node, false);
			}
		} finally {
			in.close();
		}
		return tree;
	}

	/**
	 * The matrix is the placement times the scaling by the lengths of its first three columns: the
	 * length along x and the width and height across, which varMin and varMax multiply at the
	 * bottom and at the top.
	 */
	private static MeshGeometry geometry(float[][] m, float varMin, float varMax, Mesh mesh) {
		float[] norms = new float[3];
		Matrix4f t = new Matrix4f();
		t.setIdentity();
		for (int j = 0; j < 3; j++) {
			Vector3f c = new Vector3f(m[0][j], m[1][j], m[2][j]);
			norms[j] = c.length();
			if (norms[j] > 0) {
				c.scale(1 / norms[j]);
			}
			t.setColumn(j, c.x, c.y, c.z, 0);
		}
		t.setColumn(3, m[0][3], m[1][3], m[2][3], 1);

		MeshGeometry g = new MeshGeometry();
		g.setTransformation(t);
		g.setLength(norms[0]);
		g.setBottomWidth(norms[1] * varMin);
		g.setTopWidth(norms[1] * varMax);
		g.setBottomHeight(norms[2] * varMin);
		g.setTopHeight(norms[2] * varMax);
		g.setMesh(mesh);
		return g;
	}

	private Map<Integer, DtaMaterial> readDta() throws IOException {
		Map<Integer, DtaMaterial> materials = new HashMap<Integer, DtaMaterial>();
		String symbolDirectory = smbPath != null ? smbPath : new File(dtaFileName).getAbsoluteFile().getParent();
		BufferedReader in = new BufferedReader(new FileReader(dtaFileName));
		try {
			int n = Integer.parseInt(new StringTokenizer(in.readLine()).nextToken());
			DtaMaterial[] list = new DtaMaterial[n];
			for (int i = 0; i < n; i++) {
				StringTokenizer st = new StringTokenizer(in.readLine());
				DtaMaterial d = new DtaMaterial();
				d.type = new ArchiType(st.nextToken(), ELEMENT_SCALE);
				int ident = Integer.parseInt(st.nextToken());
				String symbol = st.nextToken();
				if (!symbol.contains(".smb")) {
					symbol = symbol + ".smb";
				}
				d.mesh = new AmapPatternsMeshLoader(new File(symbolDirectory, symbol)).load();
				list[i] = d;
				materials.put(ident, d);
			}
			// the i-th symbol block is the material of the i-th line
			for (int i = 0; i < n; i++) {
				String line = in.readLine();
				while (line != null && !line.trim().toLowerCase().startsWith("symbol")) {
					line = in.readLine();
				}
				if (line == null) {
					break;
				}
				MeshMaterial material = new MeshMaterial();
				material.setEmission(color(in.readLine()));
				material.setAmbiant(color(in.readLine()));
				material.setDiffuse(color(in.readLine()));
				material.setSpecular(color(in.readLine()));
				StringTokenizer st = new StringTokenizer(in.readLine());
				st.nextToken();
				material.setShininess(Float.parseFloat(st.nextToken()));
				if (loadMaterial && list[i].mesh != null) {
					list[i].mesh.setMaterial(material);
				}
			}
		} finally {
			in.close();
		}
		return materials;
	}

	/** The three values after the label of the line. */
	private static float[] color(String line) {
		StringTokenizer st = new StringTokenizer(line);
		st.nextToken();
		return new float[] { Float.parseFloat(st.nextToken()), Float.parseFloat(st.nextToken()),
				Float.parseFloat(st.nextToken()) };
	}

	private static String findDta(String ligFileName) {
		int dot = ligFileName.lastIndexOf('.');
		String base = dot >= 0 ? ligFileName.substring(0, dot) : ligFileName;
		if (new File(base + ".dta").exists()) {
			return base + ".dta";
		}
		int j = base.length() - 1;
		while (j >= 0 && Character.isDigit(base.charAt(j))) {
			j--;
		}
		String stripped = base.substring(0, j + 1) + ".dta";
		return new File(stripped).exists() ? stripped : null;
	}

}
