package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;

import jeeb.lib.structure.ArchiNode;

/**
 * Root converter. This base conversion leaves the archi node unchanged.
 */
public class GITypeBase {
	
	
	public GITypeBase() {
		
	}

	/**
	 * Convert the groimp node structure to archi node format.
	 * @param gi_node : a groimp Node
	 * @param an_node : an archi node
	 */
	public void convertGroImpToArchi(Node gi_node, ArchiNode an_node) {
	}

}
