// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.rgg.model;

import de.grogra.graph.impl.GraphManager;

/** The runtime of the models: the graph they run on. */
public class Runtime {

	public static final Runtime INSTANCE = new Runtime();

	private RGGGraph current;

	public void setCurrentGraph(GraphManager graph) {
		current = new RGGGraph(graph);
	}

	public void setCurrentGraph(RGGGraph graph) {
		current = graph;
	}

	public RGGGraph currentGraph() {
		return current;
	}

}
