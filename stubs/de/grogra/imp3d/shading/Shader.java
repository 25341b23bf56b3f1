// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp3d.shading;

/** The shader of an object. */
public interface Shader {

	/** The average colour, as an RGB int. */
	int getAverageColor();

}
