// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.graph;

import de.grogra.graph.impl.GraphManager;

/** The state of a graph that a visitor reads. */
public class GraphState {

	private GraphManager graph;

	private GraphState(GraphManager graph) {
		this.graph = graph;
	}

	/** The state of the given graph. */
	public static GraphState current(GraphManager graph) {
		return new GraphState(graph);
	}

	public GraphManager getGraph() {
		return graph;
	}

}
