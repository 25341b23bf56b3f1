package jeeb.lib.archimed2.geometry;

import javax.vecmath.Vector3f;

/**
 * Where a line element meets a shape: the distance from the line origin and the normal of the
 * shape there. A null normal means the line goes on through, without interaction.
 */
public class Intersection {

	public float distance;
	private Vector3f normal;

	public Intersection(float distance, Vector3f normal) {
		this.distance = distance;
		this.normal = normal;
	}

	public float getDistance() {
		return distance;
	}

	public Vector3f getNormal() {
		return normal;
	}

	@Override
	public String toString() {
		return "Intersection distance: " + distance + " normal: " + normal;
	}
}
