package jeeb.lib.structure.visitors;

import jeeb.lib.structure.ArchiNode;

/**
 * Visits the nodes of a tree, see ArchiNode.visit.
 */
public abstract class NodeVisitor {

	public abstract void visit(ArchiNode node);

}
