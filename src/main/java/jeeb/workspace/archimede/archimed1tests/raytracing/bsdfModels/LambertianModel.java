package jeeb.workspace.archimede.archimed1tests.raytracing.bsdfModels;

import java.util.Random;

import javax.vecmath.Vector3d;

/**
 * Lambertian (perfectly diffuse) scattering: directions are drawn in the hemisphere of the
 * normal with a density proportional to the cosine of their angle to the normal, whatever the
 * incoming direction.
 */
public class LambertianModel {

	private Random random = new Random();

	public Vector3d scatteringDirection(Vector3d incomingDirection, Vector3d normal) {
		Vector3d n = new Vector3d(normal);
		n.normalize();
		// local frame (u, v, n)
		Vector3d u = new Vector3d();
		u.cross(n, Math.abs(n.x) < 0.9 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0));
		u.normalize();
		Vector3d v = new Vector3d();
		v.cross(n, u);
		// cosine-weighted: sin(theta) = sqrt(r)
		double r = random.nextDouble();
		double phi = 2 * Math.PI * random.nextDouble();
		double sinTheta = Math.sqrt(r);
		double cosTheta = Math.sqrt(1 - r);
		Vector3d d = new Vector3d();
		d.scaleAdd(sinTheta * Math.cos(phi), u, d);
		d.scaleAdd(sinTheta * Math.sin(phi), v, d);
		d.scaleAdd(cosTheta, n, d);
		return d;
	}

}
