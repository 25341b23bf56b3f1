// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.graph.impl;

import de.grogra.graph.Path;
import de.grogra.imp.IMPJobManager;
import de.grogra.imp3d.Visitor3D;

/** A graph: a root node and the nodes linked below it. */
public class GraphManager {

	private Node root = new Node();
	private IMPJobManager jobManager;

	public Node getRoot() {
		return root;
	}

	public void initMainState(IMPJobManager jobManager) {
		this.jobManager = jobManager;
	}

	/** The stand-in keeps no index of the nodes by type: nothing to rebuild. */
	public void rebuildExtents() {
	}

	/** The pattern of the tree walk: the stand-in walks the outgoing edges, so there is none. */
	public Object getTreePattern() {
		return null;
	}

	/** Walks the graph from the start node with the visitor (see Visitor3D). */
	public void accept(Node start, Visitor3D visitor, Path path) {
		visitor.walk(start);
	}

}
