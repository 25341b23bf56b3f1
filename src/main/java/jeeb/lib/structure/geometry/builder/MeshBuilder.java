package jeeb.lib.structure.geometry.builder;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.ExtrudedMesh;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

/**
 * Gives a mesh to the nodes of a tree whose geometry is computed: the default mesh of their
 * type (in local coordinates, stretched by the geometry), or a tube swept along the
 * components of the node for a type with extrusion data. The mesh takes the material of the
 * type, or a colour from the node's Color attribute.
 */
public class MeshBuilder implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How a tube is swept: its section (a closed polygon in the plane x = 0), its smoothing and twisting. */
	public static class ExtrudeData implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 0 sweeps along the straight segments between the components; above, adds points on a smooth curve through them. */
		public int splineDegree = 3;
		/** With torsion, the section turns with the nodes about their axis; without, it keeps its up side. */
		public boolean torsion = true;
		/**
		 * The outline of the section, of unit size, scaled by the widths and heights of the
		 * nodes: one line a point (x, y, z, normal x, y, z), x across the node and y up; a
		 * closed outline repeats its first point.
		 */
		public double[][] shape = Mesh.makeCircle(8, 0.5);
		/** Closes the ends of the tube. */
		public boolean closed;
	}

	private Map<ArchiType, Mesh> defaultMeshes = new HashMap<ArchiType, Mesh>();
	private Map<ArchiType, ExtrudeData> defaultTubes = new HashMap<ArchiType, ExtrudeData>();
	private Map<ArchiType, MeshMaterial> defaultMaterials = new HashMap<ArchiType, MeshMaterial>();
	private MeshMaterial defaultMaterial = new MeshMaterial();

	public void setDefaultMesh(ArchiType type, Mesh mesh) {
		defaultMeshes.put(type, mesh);
	}

	/** The default meshes by type (the builder's own map). */
	public Map<ArchiType, Mesh> getDefaultMesh() {
		return defaultMeshes;
	}

	/** The extrusion data by type (the builder's own map). */
	public Map<ArchiType, ExtrudeData> getDefaultTube() {
		return defaultTubes;
	}

	public void setDefaultTube(ArchiType type, ExtrudeData data) {
		defaultTubes.put(type, data);
	}

	public void setDefaultMaterial(ArchiType type, MeshMaterial material) {
		defaultMaterials.put(type, material);
	}

	/** The materials by type (the builder's own map). */
	public Map<ArchiType, MeshMaterial> getDefaultMaterial() {
		return defaultMaterials;
	}

	/** Sets the meshes of the nodes of the tree (new ones on each call). */
	public void computeMesh(ArchiTree tree) {
		if (tree == null || tree.getRoot() == null) {
			return;
		}
		for (ArchiNode n : tree.getNodes()) {
			SimpleGeometry g = n.getGeometry();
			if (g == null) {
				continue;
			}
			ExtrudeData tube = defaultTubes.get(n.getType());
			Mesh source = defaultMeshes.get(n.getType());
			Mesh mesh;
			if (tube != null) {
				mesh = tube(n, g, tube);
			} else if (source != null) {
				mesh = new Mesh(source);
			} else {
				continue;
			}
			MeshMaterial material = defaultMaterials.get(n.getType());
			Object color = n.get(ArchiNode.defaultColorAttribute);
			if (color instanceof Color) {
				material = new MeshMaterial();
				material.setColor((Color) color);
			}
			if (material != null) {
				mesh.setMaterial(material);
			} else if (mesh.getMaterial() == null) {
				mesh.setMaterial(defaultMaterial);
			}
			if (mesh.getNormals() == null) {
				mesh.computeNormals();
			}
			MeshGeometry mg = g instanceof MeshGeometry ? (MeshGeometry) g : new MeshGeometry(g);
			mg.setMesh(mesh);
			n.setGeometry(mg);
		}
	}

	/**
	 * The tube of the node in its local frame, not to be stretched again: swept along the
	 * bases of its components and the top of the last one (or its own base and top), with
	 * their widths and heights.
	 */
	private Mesh tube(ArchiNode n, SimpleGeometry g, ExtrudeData data) {
		List<SimpleGeometry> parts = new ArrayList<SimpleGeometry>();
		if (n.hasLinkedComponents()) {
			for (ArchiNode c : n.getLinkedComponents()) {
				if (c.getGeometry() != null) {
					parts.add(c.getGeometry());
				}
			}
		}
		if (parts.isEmpty()) {
			parts.add(g);
		}
		int k = parts.size();
		Point3f[] path = new Point3f[k + 1];
		Vector3f[] ups = new Vector3f[k + 1];
		float[] widths = new float[k + 1];
		float[] heights = new float[k + 1];
		for (int i = 0; i < k; i++) {
			SimpleGeometry p = parts.get(i);
			Vector4f b = p.getPosition();
			path[i] = new Point3f(b.x, b.y, b.z);
			ups[i] = data.torsion ? p.getNormal() : null;
			widths[i] = p instanceof MeshGeometry ? ((MeshGeometry) p).getBottomWidth() : p.getAverageWidth();
			heights[i] = p instanceof MeshGeometry ? ((MeshGeometry) p).getBottomHeight() : p.getAverageHeight();
		}
		SimpleGeometry last = parts.get(k - 1);
		Vector4f t = last.getTopPosition();
		path[k] = new Point3f(t.x, t.y, t.z);
		ups[k] = ups[k - 1];
		widths[k] = last instanceof MeshGeometry ? ((MeshGeometry) last).getTopWidth() : last.getAverageWidth();
		heights[k] = last instanceof MeshGeometry ? ((MeshGeometry) last).getTopHeight() : last.getAverageHeight();
		if (data.splineDegree > 0 && path.length > 2) {
			int steps = 4;
			int m = (path.length - 1) * steps + 1;
			Point3f[] sp = new Point3f[m];
			Vector3f[] su = new Vector3f[m];
			float[] sw = new float[m];
			float[] sh = new float[m];
			for (int i = 0; i < path.length - 1; i++) {
				for (int s = 0; s < steps; s++) {
					float u = (float) s / steps;
					int j = i * steps + s;
					sp[j] = catmullRom(path, i, u);
					su[j] = ups[i];
					sw[j] = widths[i] + (widths[i + 1] - widths[i]) * u;
					sh[j] = heights[i] + (heights[i + 1] - heights[i]) * u;
				}
			}
			sp[m - 1] = path[path.length - 1];
			su[m - 1] = ups[path.length - 1];
			sw[m - 1] = widths[path.length - 1];
			sh[m - 1] = heights[path.length - 1];
			path = sp;
			ups = su;
			widths = sw;
			heights = sh;
		}
		float[][] section = new float[data.shape.length][];
		for (int i = 0; i < section.length; i++) {
			section[i] = new float[] { (float) data.shape[i][0], (float) data.shape[i][1] };
		}
		Mesh mesh = ExtrudedMesh.sweep(section, path, data.torsion ? ups : null, widths, heights, data.closed);
		// back to the local frame of the node: the geometry places it again
		Matrix4f inv = new Matrix4f(g.getTransformation());
		inv.invert();
		mesh.transform(inv);
		mesh.setEnableScaling(false);
		return mesh;
	}

	private static Point3f catmullRom(Point3f[] p, int i, float u) {
		Point3f p0 = p[Math.max(i - 1, 0)], p1 = p[i], p2 = p[i + 1], p3 = p[Math.min(i + 2, p.length - 1)];
		float u2 = u * u, u3 = u2 * u;
		Point3f r = new Point3f();
		r.x = 0.5f * (2 * p1.x + (-p0.x + p2.x) * u + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * u2
				+ (-p0.x + 3 * p1.x - 3 * p2.x + p3.x) * u3);
		r.y = 0.5f * (2 * p1.y + (-p0.y + p2.y) * u + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * u2
				+ (-p0.y + 3 * p1.y - 3 * p2.y + p3.y) * u3);
		r.z = 0.5f * (2 * p1.z + (-p0.z + p2.z) * u + (2 * p0.z - 5 * p1.z + 4 * p2.z - p3.z) * u2
				+ (-p0.z + 3 * p1.z - 3 * p2.z + p3.z) * u3);
		return r;
	}

}
