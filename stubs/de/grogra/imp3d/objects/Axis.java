// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp3d.objects;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/** An object along the turtle's heading (local z): the nodes after it start at its end. */
public class Axis extends ShadedNull {

	private float length;

	public Axis(float length) {
		this.length = length;
	}

	public float getLength() {
		return length;
	}

	@Override
	public void postTransform(Matrix4d frame) {
		Matrix4d t = new Matrix4d();
		t.setIdentity();
		t.setTranslation(new Vector3d(0, 0, length));
		frame.mul(t);
	}

}
