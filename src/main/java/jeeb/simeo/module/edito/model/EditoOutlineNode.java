package jeeb.simeo.module.edito.model;

import jeeb.lib.structure.ArchiNode;
import jeeb.simeo.extension.sketcher.OutlineNode;

/**
 * A node of the outline of an Edito mockup: location (m), colour and scale of an ArchiNode.
 */
public class EditoOutlineNode extends OutlineNode {

	public EditoOutlineNode(ArchiNode archiNode) {
		super(archiNode);
	}

}
