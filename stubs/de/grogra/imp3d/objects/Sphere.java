// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp3d.objects;

/** A sphere centred on the turtle's position. */
public class Sphere extends ShadedNull {

	private float radius;

	public Sphere(float radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}

}
