package jeeb.lib.structure.geometry.nurbs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * A surface given by control points, meshed in the local coordinates of a node (x from 0 to
 * 1 along the node). Curves through control points are open uniform B-splines.
 */
public abstract class Nurbs implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of points a curve is sampled at. */
	protected int resolution = 16;

	/** The surface as a mesh. */
	public abstract Mesh getMesh();

	/** The curve of the control points (a quadratic B-spline, through the end points), sampled. */
	protected List<Point3f> curve(List<Point3f> control) {
		List<Point3f> l = new ArrayList<Point3f>();
		int n = control.size();
		if (n < 3) {
			for (Point3f p : control) {
				l.add(new Point3f(p));
			}
			return l;
		}
		// open uniform quadratic B-spline: knots 0,0,0,1,..,n-2,n-2,n-2
		int spans = n - 2;
		for (int s = 0; s <= resolution; s++) {
			float u = spans * (float) s / resolution;
			int i = Math.min((int) u, spans - 1);
			float t = u - i;
			Point3f p0 = control.get(i), p1 = control.get(i + 1), p2 = control.get(i + 2);
			// end spans keep the curve on the first and last control points
			float a0, a1, a2;
			if (spans == 1) {
				a0 = (1 - t) * (1 - t);
				a1 = 2 * t * (1 - t);
				a2 = t * t;
			} else if (i == 0) {
				a0 = (1 - t) * (1 - t);
				a1 = t * (2 - 1.5f * t);
				a2 = 0.5f * t * t;
			} else if (i == spans - 1) {
				a0 = 0.5f * (1 - t) * (1 - t);
				a1 = -1.5f * t * t + t + 0.5f;
				a2 = t * t;
			} else {
				a0 = 0.5f * (1 - t) * (1 - t);
				a1 = -t * t + t + 0.5f;
				a2 = 0.5f * t * t;
			}
			l.add(new Point3f(a0 * p0.x + a1 * p1.x + a2 * p2.x, a0 * p0.y + a1 * p1.y + a2 * p2.y,
					a0 * p0.z + a1 * p1.z + a2 * p2.z));
		}
		return l;
	}

}
