// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp3d.objects;

import de.grogra.graph.impl.Node;
import de.grogra.imp3d.shading.Shader;

/** A node that may have a shader. */
public class ShadedNull extends Node {

	protected Shader shader;

	/** The shader, null if none. */
	public Shader getShader() {
		return shader;
	}

}
