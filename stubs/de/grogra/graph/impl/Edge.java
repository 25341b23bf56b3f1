// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.graph.impl;

/**
 * An edge from a source node to a target node; its bits give its kinds (256 successor, 512 branch,
 * 4096 refinement). Each edge is in the edge lists of both its nodes.
 */
public class Edge {

	private Node source;
	private Node target;
	private int edgeBits;

	Edge(Node source, Node target, int edgeBits) {
		this.source = source;
		this.target = target;
		this.edgeBits = edgeBits;
	}

	public Node getSource() {
		return source;
	}

	public Node getTarget() {
		return target;
	}

	public int getEdgeBits() {
		return edgeBits;
	}

	/** The edge after this one in the edge list of the given node, null if none. */
	public Edge getNext(Node node) {
		int i = node.edges.indexOf(this);
		return i >= 0 && i + 1 < node.edges.size() ? node.edges.get(i + 1) : null;
	}

}
