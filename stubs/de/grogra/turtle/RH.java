// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.turtle;

import javax.vecmath.Matrix4d;

/** A turn of the turtle about the heading (local z). */
public class RH extends Rotation {

	public RH(float angle) {
		super(angle);
	}

	@Override
	protected void rotation(Matrix4d m, double radians) {
		m.rotZ(radians);
	}

}
