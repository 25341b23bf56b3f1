package jeeb.lib.math;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

/**
 * Small static helpers on numbers and matrices.
 */
public class InlineMath {

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * The rotation matrix of the Euler angles (radians) about x, y and z: the rotation about
	 * z is applied first, then the one about y, then the one about x (R = Rx.Ry.Rz).
	 */
	public static Matrix4f setEuler(Vector3f angles) {
		Matrix4f m = new Matrix4f();
		m.rotX(angles.x);
		Matrix4f r = new Matrix4f();
		r.rotY(angles.y);
		m.mul(r);
		r.rotZ(angles.z);
		m.mul(r);
		return m;
	}

	/**
	 * Scales the first three columns of the matrix to unit length, which drops the scale and
	 * keeps the rotation and the translation.
	 */
	public static void normalize(Matrix4f m) {
		Vector4f c = new Vector4f();
		for (int i = 0; i < 3; i++) {
			m.getColumn(i, c);
			float l = (float) Math.sqrt(c.x * c.x + c.y * c.y + c.z * c.z);
			if (l != 0) {
				c.x /= l;
				c.y /= l;
				c.z /= l;
				m.setColumn(i, c);
			}
		}
	}

}
