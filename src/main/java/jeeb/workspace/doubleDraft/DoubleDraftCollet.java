package jeeb.workspace.doubleDraft;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * Collar node of a plant, counting the nodes created under it.
 */
public class DoubleDraftCollet extends ArchiNode {
	/**
	 * Incremented once per bud step and once per lateral axis created. It is never reset here.
	 */
	int nbnodes;
	
	public DoubleDraftCollet(ArchiType plant) {
		super(plant);
		nbnodes = 0;
	}

	public void inc() {
		nbnodes += 1;
	}


}
