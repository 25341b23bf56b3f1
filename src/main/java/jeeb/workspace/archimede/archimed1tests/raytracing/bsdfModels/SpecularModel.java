package jeeb.workspace.archimede.archimed1tests.raytracing.bsdfModels;

import javax.vecmath.Vector3d;

/**
 * Mirror reflection: the scattered direction is the incoming one reflected on the surface.
 */
public class SpecularModel {

	public Vector3d scatteringDirection(Vector3d incomingDirection, Vector3d normal) {
		Vector3d n = new Vector3d(normal);
		n.normalize();
		Vector3d d = new Vector3d(n);
		d.scale(-2 * incomingDirection.dot(n));
		d.add(incomingDirection);
		return d;
	}

}
