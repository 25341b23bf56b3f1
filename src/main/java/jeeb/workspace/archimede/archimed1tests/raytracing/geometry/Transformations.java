package jeeb.workspace.archimede.archimed1tests.raytracing.geometry;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Geometric transformations in double precision.
 */
public class Transformations {

	/**
	 * Rotates the tuple in place by the angle (radians) around the axis through the origin
	 * (Rodrigues' formula; the axis is taken as given, so it should be a unit vector) and returns
	 * the result as a vector.
	 */
	public static Vector3d rotateAroundAxis3d(Tuple3d t, Vector3d axis, double angle) {
		Vector3d v = new Vector3d(t);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		Vector3d cross = new Vector3d();
		cross.cross(axis, v);
		double dot = axis.dot(v);
		t.set(v.x * cos + cross.x * sin + axis.x * dot * (1 - cos),
				v.y * cos + cross.y * sin + axis.y * dot * (1 - cos),
				v.z * cos + cross.z * sin + axis.z * dot * (1 - cos));
		return new Vector3d(t);
	}

}
