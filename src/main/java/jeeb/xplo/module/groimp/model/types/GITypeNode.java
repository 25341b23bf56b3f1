package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;

import jeeb.lib.structure.ArchiNode;

/**
 * convertGroImpToArchi delegates to copyValues. Overrides call super first, so parent attributes
 * are set before their own.
 */
public abstract class GITypeNode extends GITypeBase{
	
	@Override
	public void convertGroImpToArchi(Node gi_node, ArchiNode an_node) {
		copyValues(gi_node, an_node);
	}
	
	/**
	 * Convert the groimp node structure to archi node format.
	 * @param gi_node : a groimp Node
	 * @param an_node : an archi node
	 */
	protected void copyValues(Node gi_node, ArchiNode an_node) {
	}
	
}
