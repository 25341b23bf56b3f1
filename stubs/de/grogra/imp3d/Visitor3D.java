// A plain stand-in of the GroIMP host program (not served by any registry), written for this project:
// only what the groimp module of Xplo calls, and what a model needs to build its graph.
package de.grogra.imp3d;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Matrix4d;

import de.grogra.graph.GraphState;
import de.grogra.graph.Path;
import de.grogra.graph.impl.Edge;
import de.grogra.graph.impl.Node;

/**
 * Walks a graph depth first along the outgoing edges, each node once, and keeps the global
 * transformation of the node being visited: the frame of its parent's end, turned by the node
 * (Node.preTransform); the nodes after it start from its end (Node.postTransform).
 */
public abstract class Visitor3D {

	protected Matrix4d transformation = new Matrix4d();

	private Set<Node> visited = new HashSet<Node>();

	protected void init(GraphState gs, Object pattern, Matrix4d initialTransformation) {
		transformation = new Matrix4d(initialTransformation);
		visited.clear();
	}

	protected abstract void visitEnterImpl(Object object, boolean asNode, Path path);

	protected abstract void visitLeaveImpl(Object object, boolean asNode, Path path);

	/** Visits the node and the nodes after it. */
	public void walk(Node node) {
		if (!visited.add(node)) return;
		Matrix4d frame = new Matrix4d(transformation);
		node.preTransform(frame);
		transformation = frame;
		visitEnterImpl(node, true, null);
		Matrix4d end = new Matrix4d(frame);
		node.postTransform(end);
		for (Edge e = node.getFirstEdge(); e != null; e = e.getNext(node)) {
			if (e.getSource() == node && e.getTarget() != node) {
				transformation = end;
				walk(e.getTarget());
			}
		}
		transformation = frame;
		visitLeaveImpl(node, true, null);
	}

}
