// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.rgg;

import de.grogra.graph.impl.Node;
import de.grogra.pf.registry.Registry;

/**
 * The base class of a model: its methods init and run build and grow the graph (getGraph ()).
 */
public class RGG extends Node {

	private Registry registry;

	public void setRegistry(Registry registry) {
		this.registry = registry;
	}

}
