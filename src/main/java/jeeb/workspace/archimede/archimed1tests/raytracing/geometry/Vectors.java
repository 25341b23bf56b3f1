package jeeb.workspace.archimede.archimed1tests.raytracing.geometry;

import javax.vecmath.Vector3d;

/**
 * Vector utilities in double precision.
 */
public class Vectors {

	/**
	 * Unit vector orthogonal to both given vectors; for parallel vectors, any unit vector
	 * orthogonal to the first one.
	 */
	public static Vector3d getOrthogonalVector3d(Vector3d v1, Vector3d v2) {
		Vector3d ortho = new Vector3d();
		ortho.cross(v1, v2);
		if (ortho.length() < 1e-12) {
			Vector3d other = Math.abs(v1.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
			ortho.cross(v1, other);
		}
		ortho.normalize();
		return ortho;
	}

}
