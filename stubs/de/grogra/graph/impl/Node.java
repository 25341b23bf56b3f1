// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.graph.impl;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;

/**
 * A node of the graph. A model links nodes with addEdgeBitsTo. For the 3D walk, a node may turn the
 * frame in which it stands (preTransform) and move the frame of the nodes after it
 * (postTransform); the turtle heads along the local z axis.
 */
public class Node {

	private static long nextId = 1;

	private long id;
	final List<Edge> edges = new ArrayList<Edge>();
	private GraphManager graph;

	public Node() {
		synchronized (Node.class) {
			id = nextId++;
		}
	}

	public long getId() {
		return id;
	}

	/** The first edge of this node (incoming or outgoing), null if none. */
	public Edge getFirstEdge() {
		return edges.isEmpty() ? null : edges.get(0);
	}

	/** Adds an edge of the given bits from this node to the target. */
	public void addEdgeBitsTo(Node target, int edgeBits) {
		Edge e = new Edge(this, target, edgeBits);
		edges.add(e);
		if (target != this) target.edges.add(e);
	}

	public void setGraphManager(GraphManager graph, long id) {
		this.graph = graph;
	}

	/** The graph given by setGraphManager, null if none. */
	public GraphManager getGraph() {
		return graph;
	}

	/** Turns the frame of this node; the default does nothing. */
	public void preTransform(Matrix4d frame) {
	}

	/** Moves the frame of the nodes after this one; the default does nothing. */
	public void postTransform(Matrix4d frame) {
	}

}
