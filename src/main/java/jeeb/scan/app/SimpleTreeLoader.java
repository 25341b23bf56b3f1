package jeeb.scan.app;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

import jeeb.scan.labellizer.EdgeLabellizer;

/**
 * Loads the cylinders of a SimpleTree file (csv export) as a Topology. The first line names the
 * columns, values are separated by commas, semicolons or tabs. The columns are found by name
 * (case, blanks and '_' ignored): ID, parentID, startX, startY, startZ, endX, endY, endZ, radius.
 * A cylinder starts at the end of its parent (parentID -1 or unknown: a new vertex at its start);
 * the first child of a cylinder in the file continues its axis, the next ones are ramifications.
 * Every other numeric column becomes an edge label.
 */
public class SimpleTreeLoader {

	protected String fileName;

	/** column names, as found in the file */
	protected String[] header;
	/** the values of each line */
	protected List<double[]> rows;
	/** edge labels: column index -> labellizer */
	protected Map<Integer, EdgeLabellizer> labellizers;

	public SimpleTreeLoader(String fileName) {
		this.fileName = fileName;
	}

	public Topology load() throws Exception {
		read("id", "parentid", "startx", "starty", "startz", "endx", "endy", "endz", "radius");
		int id = column("id"), parentId = column("parentid"), radius = column("radius");

		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Edge> edges = new ArrayList<Edge>();
		Map<Integer, Vertex> ends = new HashMap<Integer, Vertex>();
		Map<Integer, double[]> byId = new HashMap<Integer, double[]>();
		for (double[] r : rows) byId.put((int) r[id], r);
		Vertex root = null;
		int left = rows.size();
		while (left > 0) {
			int before = left;
			for (double[] r : rows) {
				int cid = (int) r[id];
				if (ends.containsKey(cid)) continue;
				double[] parent = byId.get((int) r[parentId]);
				if (parent != null && parent != r && !ends.containsKey((int) parent[id])) continue;
				Vertex begin = parent != null && parent != r ? ends.get((int) parent[id]) : null;
				if (begin == null) {
					begin = newVertex(r, true, r[radius]);
					vertices.add(begin);
					if (root == null) root = begin;
				}
				Vertex end = newVertex(r, false, r[radius]);
				vertices.add(end);
				ends.put(cid, end);
				Edge e = new Edge(ItemId.DISPENSER.getNext());
				e.connect(begin, end, false, true);
				label(e, r);
				edges.add(e);
				left--;
			}
			if (left == before) throw new Exception("SimpleTreeLoader: the parents of " + left + " cylinders form a cycle in " + fileName);
		}
		return topology(vertices, edges, root);
	}

	/**
	 * Reads the header and the rows of the file, checks the required columns and prepares a
	 * label for each other column.
	 */
	protected void read(String... required) throws Exception {
		rows = new ArrayList<double[]>();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line = in.readLine();
			if (line == null) throw new Exception("SimpleTreeLoader: empty file " + fileName);
			header = line.split("[,;\t]");
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty()) continue;
				String[] t = line.split("[,;\t]");
				double[] r = new double[header.length];
				for (int i = 0; i < header.length; i++) {
					try {
						r[i] = Double.parseDouble(t[i].trim());
					} catch (Exception e) {
						r[i] = Double.NaN;
					}
				}
				rows.add(r);
			}
		} finally {
			in.close();
		}
		List<String> req = new ArrayList<String>();
		for (String name : required) {
			column(name);
			req.add(name);
		}
		labellizers = new HashMap<Integer, EdgeLabellizer>();
		for (int i = 0; i < header.length; i++) {
			if (req.contains(key(header[i]))) continue;
			boolean numeric = !rows.isEmpty(), integer = true;
			for (double[] r : rows) {
				if (Double.isNaN(r[i])) numeric = false;
				else if (r[i] != Math.rint(r[i])) integer = false;
			}
			if (numeric) labellizers.put(i, new EdgeLabellizer(header[i].trim(), integer));
		}
	}

	/** The index of the named column. */
	protected int column(String name) throws Exception {
		for (int i = 0; i < header.length; i++) {
			if (key(header[i]).equals(name)) return i;
		}
		throw new Exception("SimpleTreeLoader: missing column " + name + " in " + fileName);
	}

	private static String key(String columnName) {
		return columnName.replaceAll("[\\s_\"]", "").toLowerCase();
	}

	/** A vertex at the start or at the end of the cylinder of the given row. */
	protected Vertex newVertex(double[] r, boolean start, double radius) throws Exception {
		int sx = column("startx"), sy = column("starty"), sz = column("startz");
		int ex = column("endx"), ey = column("endy"), ez = column("endz");
		Vector3d axis = new Vector3d(r[ex] - r[sx], r[ey] - r[sy], r[ez] - r[sz]);
		return start ? QSMLoader.newVertex(r[sx], r[sy], r[sz], radius, axis)
				: QSMLoader.newVertex(r[ex], r[ey], r[ez], radius, axis);
	}

	/** Sets the labels of the row on the edge. */
	protected void label(Edge e, double[] r) {
		for (Map.Entry<Integer, EdgeLabellizer> l : labellizers.entrySet()) {
			l.getValue().label(e, (float) r[l.getKey()]);
		}
	}

	protected Topology topology(List<Vertex> vertices, List<Edge> edges, Vertex root) {
		Topology t = new Topology(vertices, edges, root);
		for (EdgeLabellizer l : labellizers.values()) t.addLabellizer(l);
		return t;
	}

}
