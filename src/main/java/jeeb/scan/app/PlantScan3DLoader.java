package jeeb.scan.app;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

/**
 * Loads a skeleton saved by PlantScan3D as an MTG text file into a Topology. Only the MTG
 * section is read: its first line ("ENTITY-CODE" then the feature names, tab separated) gives the
 * tab columns of the features XX, YY, ZZ and radius; on the next lines the entity code stands in
 * the column of its indentation. An entity with coordinates is a vertex. Its parent is the last
 * entity of the same column when its code starts with '^', of the column on the left otherwise; a
 * code holding '+' starts a ramification, '<' continues the axis, '/' starts a new component
 * (a root when the parent has no coordinates). The coordinates are relative to the barycentre of
 * the point cloud, as PlantScan3D centres it.
 */
public class PlantScan3DLoader {

	private String fileName;

	public PlantScan3DLoader(String fileName) {
		this.fileName = fileName;
	}

	public Topology load() throws Exception {
		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Edge> edges = new ArrayList<Edge>();
		Vertex root = null;

		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().equals("MTG:")) break;
			}
			String head = in.readLine();
			if (line == null || head == null) throw new Exception("PlantScan3DLoader: no MTG section in " + fileName);
			String[] h = head.split("\t", -1);
			int ix = -1, iy = -1, iz = -1, ir = -1;
			for (int i = 0; i < h.length; i++) {
				String f = h[i].trim();
				if (f.equals("XX")) ix = i;
				else if (f.equals("YY")) iy = i;
				else if (f.equals("ZZ")) iz = i;
				else if (f.equalsIgnoreCase("radius")) ir = i;
			}
			if (ix < 0 || iy < 0 || iz < 0) throw new Exception("PlantScan3DLoader: no XX, YY, ZZ features in " + fileName);

			// last entity of each column: its vertex (null if it has no coordinates)
			List<Vertex> last = new ArrayList<Vertex>();
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) continue;
				String[] t = line.split("\t", -1);
				int col = 0;
				while (col < t.length && t[col].trim().isEmpty()) col++;
				if (col >= t.length) continue;
				String code = t[col].trim();

				Vertex parent = null;
				int parentCol = code.startsWith("^") ? col : col - 1;
				if (parentCol >= 0 && parentCol < last.size()) parent = last.get(parentCol);

				Vertex v = null;
				if (t.length > Math.max(ix, Math.max(iy, iz)) && !t[ix].trim().isEmpty()) {
					double x = Double.parseDouble(t[ix].trim());
					double y = Double.parseDouble(t[iy].trim());
					double z = Double.parseDouble(t[iz].trim());
					double r = ir >= 0 && ir < t.length && !t[ir].trim().isEmpty() ? Double.parseDouble(t[ir].trim()) : 0;
					Vector3d axis = parent == null ? new Vector3d(0, 0, 1) : new Vector3d(x - parent.x, y - parent.y, z - parent.z);
					v = QSMLoader.newVertex(x, y, z, r, axis);
					vertices.add(v);
					if (parent == null) {
						if (root == null) root = v;
					} else {
						Edge e = new Edge(ItemId.DISPENSER.getNext());
						e.connect(parent, v, false, false);
						e.setRamification(code.contains("+"));
						edges.add(e);
					}
				} else if (parent != null) {
					// an entity with no coordinates (e.g. a decomposition) stands for its parent
					v = parent;
				}
				while (last.size() <= col) last.add(null);
				last.set(col, v);
				while (last.size() > col + 1) last.remove(last.size() - 1);
			}
		} finally {
			in.close();
		}
		return new Topology(vertices, edges, root);
	}

}
