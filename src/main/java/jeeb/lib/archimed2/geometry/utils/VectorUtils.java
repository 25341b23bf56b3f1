package jeeb.lib.archimed2.geometry.utils;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Vector helpers.
 */
public class VectorUtils {

	/**
	 * A unit vector orthogonal to v.
	 */
	public static Vector3f getOrthogonalVector(Vector3f v) {
		// crosses v with the axis it is least aligned with
		Vector3f axis = Math.abs(v.x) <= Math.abs(v.y) && Math.abs(v.x) <= Math.abs(v.z) ? new Vector3f(1, 0, 0)
				: Math.abs(v.y) <= Math.abs(v.z) ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, 1);
		Vector3f o = new Vector3f();
		o.cross(v, axis);
		o.normalize();
		return o;
	}

	public static Vector3d getOrthogonalVector(Vector3d v) {
		return new Vector3d(getOrthogonalVector(new Vector3f(v)));
	}

	/**
	 * The unit vector orthogonal to both, v1 x v2 normalized (any orthogonal to v1 when they are
	 * parallel).
	 */
	public static Vector3f getOrthogonalVector(Vector3f v1, Vector3f v2) {
		Vector3f o = new Vector3f();
		o.cross(v1, v2);
		if (o.length() == 0) {
			return getOrthogonalVector(v1);
		}
		o.normalize();
		return o;
	}

	/**
	 * A direct orthonormal frame {x, y, z} whose z is the given direction.
	 */
	public static Vector3f[] computeCoordinateSystem(Vector3f direction) {
		Vector3f z = new Vector3f(direction);
		z.normalize();
		Vector3f x = getOrthogonalVector(z);
		Vector3f y = new Vector3f();
		y.cross(z, x);
		y.normalize();
		return new Vector3f[] {x, y, z};
	}
}
