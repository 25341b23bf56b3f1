package jeeb.lib.archimed1.mirfreezingrain;

import javax.vecmath.Vector3f;

import jeeb.workspace.sunrapp.mmr.DirectionList;

/**
 * Rain falling from given directions, with a value (e.g. a volume per unit of horizontal area)
 * for each: the direction list of a freezing-rain run.
 */
public class IncidentRain implements DirectionList {

	private Vector3f[] directions;
	private float[] directionalValues;

	public IncidentRain(Vector3f[] directions, float[] directionalValues) {
		this.directions = directions;
		this.directionalValues = directionalValues;
	}

	public Vector3f[] getDirections() {
		return directions;
	}

	public float[] getDirectionalValues() {
		return directionalValues;
	}

	public int getSize() {
		return directions.length;
	}
}
