// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.turtle;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import de.grogra.imp3d.objects.ShadedNull;

/** The turtle's move forward: a cylinder of the given length and diameter along the heading. */
public class F extends ShadedNull {

	public float length;
	public float diameter;

	public F(float length, float diameter) {
		this.length = length;
		this.diameter = diameter;
	}

	@Override
	public void postTransform(Matrix4d frame) {
		Matrix4d t = new Matrix4d();
		t.setIdentity();
		t.setTranslation(new Vector3d(0, 0, length));
		frame.mul(t);
	}

}
