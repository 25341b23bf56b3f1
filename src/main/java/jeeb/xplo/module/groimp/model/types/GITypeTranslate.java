/*
 * Adds nothing to the base copy; the manager dispatches no class to it.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;

import jeeb.lib.structure.ArchiNode;

public class GITypeTranslate extends GITypeNode {

	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		super.copyValues(gi_node, an_node);
	}

}
