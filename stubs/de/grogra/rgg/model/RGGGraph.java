// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.rgg.model;

import de.grogra.graph.impl.GraphManager;

/** The graph on which the models run. */
public class RGGGraph {

	private GraphManager manager;

	RGGGraph(GraphManager manager) {
		this.manager = manager;
	}

	public GraphManager getManager() {
		return manager;
	}

}
