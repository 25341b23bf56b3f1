/*
 * Builds a tube mesh. The axis control points are sampled by curve, each sample gets a radius
 * interpolated from the radii, and ExtrudedMesh.sweep sweeps a round section along the samples.
 * addAxisControlPoint fills the axis and radii lists together, so each radius belongs to the
 * control point at the same index.
 */
package jeeb.lib.structure.geometry.nurbs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.ExtrudedMesh;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A tube of round section along an axis curve, with a radius at each axis control point.
 * By default, a straight tube of unit diameter from x = 0 to x = 1.
 */
public class TubeNurbs extends Nurbs {

	private static final long serialVersionUID = 1L;

	private List<Point3f> axis = new ArrayList<Point3f>();
	private List<Float> radii = new ArrayList<Float>();

	public TubeNurbs() {
		addAxisControlPoint(new Point3f(0, 0, 0), 0.5f);
		addAxisControlPoint(new Point3f(0.5f, 0, 0), 0.5f);
		addAxisControlPoint(new Point3f(1, 0, 0), 0.5f);
	}

	public void addAxisControlPoint(Point3f p, float radius) {
		axis.add(p);
		radii.add(radius);
	}

	public List<Point3f> getAxisControlPoints() {
		return axis;
	}

	@Override
	public Mesh getMesh() {
		List<Point3f> c = curve(axis);
		int n = c.size();
		// There are 13 entries because j % 12 makes the last one repeat the first, which closes
		// the section ring.
		float[][] section = new float[13][];
		for (int j = 0; j < section.length; j++) {
			double a = 2 * Math.PI * (j % 12) / 12;
			section[j] = new float[] { (float) Math.cos(a), (float) Math.sin(a) };
		}
		float[] r = new float[n];
		for (int i = 0; i < n; i++) {
			// The radius is linear in the sample index. For example, with 3 radii and 17 samples,
			// i = 8 gives u = 1 and k = 1, so the radius is radii[1]. With a single radius, k is
			// -1 and radii[0] is used.
			float u = (radii.size() - 1) * (float) i / Math.max(1, n - 1);
			int k = Math.min((int) u, radii.size() - 2);
			r[i] = k < 0 ? radii.get(0) : radii.get(k) + (radii.get(k + 1) - radii.get(k)) * (u - k);
		}
		Mesh m = ExtrudedMesh.sweep(section, c.toArray(new Point3f[n]), (Vector3f[]) null, r, r, false);
		m.computeNormals();
		return m;
	}

}
