package jeeb.lib.archimed1.light;

import javax.vecmath.Vector3f;

import jeeb.workspace.sunrapp.mmr.DirectionList;

/**
 * Radiation reaching a horizontal surface over a period (MJ/m2), split over sky directions.
 * directionalGlobals[i] is the part coming from directions[i] (on the horizontal), and the
 * values add up to global. When the direct beam is kept apart, it is the last direction.
 */
public class IncidentRadiation implements DirectionList {

	/** unit vectors towards the sky */
	public Vector3f[] directions;
	public float[] directionalGlobals;
	public float global;
	public float direct;
	public float diffuse;

	public IncidentRadiation(Vector3f[] directions, float[] directionalGlobals, float global, float direct,
			float diffuse) {
		this.directions = directions;
		this.directionalGlobals = directionalGlobals;
		this.global = global;
		this.direct = direct;
		this.diffuse = diffuse;
	}

	public Vector3f[] getDirections() {
		return directions;
	}

	public float[] getDirectionalGlobals() {
		return directionalGlobals;
	}

	public float[] getDirectionalValues() {
		return directionalGlobals;
	}

	public int getSize() {
		return directions.length;
	}

	public float getGlobal() {
		return global;
	}

	public float getDirect() {
		return direct;
	}

	public float getDiffuse() {
		return diffuse;
	}

	@Override
	public String toString() {
		return "IncidentRadiation global: " + global + " direct: " + direct + " diffuse: " + diffuse
				+ " directions: " + directions.length;
	}
}
