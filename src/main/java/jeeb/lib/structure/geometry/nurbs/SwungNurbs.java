package jeeb.lib.structure.geometry.nurbs;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A swung surface: a profile curve swung around the x axis along a trajectory curve. The
 * trajectory (x, y, z) gives, at each x, the half width (y) and half height (z) of the
 * surface; the profile (in the plane x = 0) gives the shape of the section, scaled by them.
 */
public class SwungNurbs extends Nurbs {

	private static final long serialVersionUID = 1L;

	private List<Point3f> trajectory = new ArrayList<Point3f>();
	private List<Point3f> profile = new ArrayList<Point3f>();

	public void addGlobalTrajectoryControlPoint(Point3f p) {
		trajectory.add(p);
	}

	public void addGlobalProfileControlPoint(Point3f p) {
		profile.add(p);
	}

	public List<Point3f> getTrajectoryControlPoints() {
		return trajectory;
	}

	public List<Point3f> getProfileControlPoints() {
		return profile;
	}

	@Override
	public Mesh getMesh() {
		List<Point3f> t = curve(trajectory);
		List<Point3f> s = profile.isEmpty() ? circle() : curve(profile);
		int n = t.size(), m = s.size();
		Point3f[] pts = new Point3f[n * m];
		for (int i = 0; i < n; i++) {
			Point3f c = t.get(i);
			for (int j = 0; j < m; j++) {
				Point3f q = s.get(j);
				pts[i * m + j] = new Point3f(c.x, q.y * Math.abs(c.y), q.z * Math.abs(c.z));
			}
		}
		int[][] faces = new int[Math.max(0, (n - 1) * m)][];
		for (int i = 0; i < n - 1; i++) {
			for (int j = 0; j < m; j++) {
				int k = (j + 1) % m;
				faces[i * m + j] = new int[] { i * m + j, (i + 1) * m + j, (i + 1) * m + k, i * m + k };
			}
		}
		Mesh mesh = new Mesh(pts, faces);
		mesh.computeNormals();
		return mesh;
	}

	private List<Point3f> circle() {
		List<Point3f> l = new ArrayList<Point3f>();
		for (int j = 0; j < resolution; j++) {
			double a = 2 * Math.PI * j / resolution;
			l.add(new Point3f(0, (float) Math.cos(a), (float) Math.sin(a)));
		}
		return l;
	}

}
