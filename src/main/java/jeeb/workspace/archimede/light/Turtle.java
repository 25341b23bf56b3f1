package jeeb.workspace.archimede.light;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.light.Turtle46;

/**
 * The 46 sky directions of the standard turtle (unit vectors pointing to the sky), in the order of
 * the sectors of IncidentLight.
 */
public class Turtle {

	public List<Vector3f> directions;

	public Turtle() {
		directions = new ArrayList<Vector3f>(Arrays.asList(new Turtle46().directions));
	}

}
