// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.pf.registry;

import de.grogra.graph.impl.GraphManager;

/** A registry holding the project graph. */
public class Registry {

	private Registry parent;
	private GraphManager projectGraph;

	private Registry(Registry parent) {
		this.parent = parent;
	}

	public static Registry create(Registry parent) {
		return new Registry(parent);
	}

	/** Starts an empty project graph. */
	public void setEmptyGraph() {
		projectGraph = new GraphManager();
	}

	public GraphManager getProjectGraph() {
		return projectGraph;
	}

}
