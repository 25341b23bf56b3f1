package jeeb.scan.app;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Loads the cylinders of a QSM (quantitative structure model) text file as a Topology. One
 * cylinder a line, values separated by blanks, tabs, commas or semicolons:
 * radius, length, start x, start y, start z, axis x, axis y, axis z, parent, extension (further
 * columns are ignored). parent and extension are cylinder numbers (the first cylinder is 1), 0 for
 * none; the extension of a cylinder is the one continuing its axis, its other children start
 * ramifications. Lines not starting with a number (headers) are skipped.
 */
public class QSMLoader {

	private String fileName;

	public QSMLoader(String fileName) {
		this.fileName = fileName;
	}

	public Topology load() throws Exception {
		List<double[]> cylinders = new ArrayList<double[]>();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || !(Character.isDigit(line.charAt(0)) || line.charAt(0) == '-' || line.charAt(0) == '.')) continue;
				String[] t = line.split("[\\s,;]+");
				if (t.length < 10) throw new Exception("QSMLoader: expected 10 values or more in line: " + line);
				double[] c = new double[10];
				for (int i = 0; i < 10; i++) c[i] = Double.parseDouble(t[i]);
				cylinders.add(c);
			}
		} finally {
			in.close();
		}

		List<Vertex> vertices = new ArrayList<Vertex>();
		List<Edge> edges = new ArrayList<Edge>();
		Vertex[] ends = new Vertex[cylinders.size()];
		Vertex root = null;
		// parents first: a cylinder is connected once its parent is
		boolean[] done = new boolean[cylinders.size()];
		int left = cylinders.size();
		while (left > 0) {
			int before = left;
			for (int i = 0; i < cylinders.size(); i++) {
				if (done[i]) continue;
				double[] c = cylinders.get(i);
				int parent = (int) c[8] - 1;
				if (parent >= 0 && parent < ends.length && !done[parent]) continue;
				Vector3d axis = new Vector3d(c[5], c[6], c[7]);
				Vertex begin;
				if (parent >= 0 && parent < ends.length) {
					begin = ends[parent];
				} else {
					begin = newVertex(c[2], c[3], c[4], c[0], axis);
					vertices.add(begin);
					if (root == null) root = begin;
				}
				Vector3d unit = new Vector3d(axis);
				if (unit.lengthSquared() > 0) unit.normalize();
				Vertex end = newVertex(begin.x + unit.x * c[1], begin.y + unit.y * c[1], begin.z + unit.z * c[1], c[0], axis);
				vertices.add(end);
				ends[i] = end;
				Edge e = new Edge(ItemId.DISPENSER.getNext());
				e.connect(begin, end, false, false);
				e.setRamification(parent >= 0 && parent < ends.length && (int) cylinders.get(parent)[9] - 1 != i);
				edges.add(e);
				done[i] = true;
				left--;
			}
			if (left == before) throw new Exception("QSMLoader: the parents of " + left + " cylinders form a cycle in " + fileName);
		}
		return new Topology(vertices, edges, root);
	}

	/**
	 * A vertex of the given centre and radius on an axis of the given direction. Its points a, b
	 * and c (as the VertexAdder sets them) span the section plane, normal to the axis, within
	 * twice the radius of the centre, so that it can be edited like the vertices made on the scan.
	 */
	static Vertex newVertex(double x, double y, double z, double radius, Vector3d axis) {
		Vector3d d = new Vector3d(axis);
		if (d.lengthSquared() == 0) d.set(0, 0, 1);
		d.normalize();
		Vector3d u = new Vector3d();
		u.cross(Math.abs(d.z) < 0.9 ? new Vector3d(0, 0, 1) : new Vector3d(1, 0, 0), d);
		u.normalize();
		Vector3d w = new Vector3d();
		w.cross(d, u);
		double h = 2 * radius;
		Point3d c = new Point3d(x, y, z);
		Point3d a = new Point3d(x - w.x * h, y - w.y * h, z - w.z * h);
		Point3d b = new Point3d(a.x + u.x * h, a.y + u.y * h, a.z + u.z * h);
		return new Vertex(x, y, z, ItemId.DISPENSER.getNext(), a, b, c, null, d, radius);
	}

}
