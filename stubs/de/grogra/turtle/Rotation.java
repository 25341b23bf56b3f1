// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.turtle;

import javax.vecmath.Matrix4d;

import de.grogra.graph.impl.Node;

/** A turn of the turtle by an angle in degrees about one of its axes (see RH, RL, RU). */
public abstract class Rotation extends Node {

	public float angle;

	protected Rotation(float angle) {
		this.angle = angle;
	}

	/** The rotation matrix of the angle (radians) about the axis of the turn. */
	protected abstract void rotation(Matrix4d m, double radians);

	@Override
	public void preTransform(Matrix4d frame) {
		Matrix4d r = new Matrix4d();
		rotation(r, Math.toRadians(angle));
		frame.mul(r);
	}

}
