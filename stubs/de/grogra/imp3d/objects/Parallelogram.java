// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp3d.objects;

import javax.vecmath.Vector3f;

/** A parallelogram of the given length along the heading; its axis vector is half its width. */
public class Parallelogram extends Axis {

	private Vector3f axis;

	public Parallelogram(float length, float width) {
		super(length);
		axis = new Vector3f(width / 2, 0, 0);
	}

	public Vector3f getAxis() {
		return axis;
	}

}
