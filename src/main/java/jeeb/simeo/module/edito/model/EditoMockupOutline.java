package jeeb.simeo.module.edito.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;

/**
 * The outline of a mockup: one EditoOutlineNode per node of its architecture.
 */
public class EditoMockupOutline implements Serializable {

	private int mockupId;
	private transient List<EditoOutlineNode> nodes = new ArrayList<EditoOutlineNode>();

	public EditoMockupOutline(EditoMockup mockup, ArchiTree archiTree) {
		mockupId = mockup.getId();
		if (archiTree != null && archiTree.getRoot() != null) {
			for (ArchiNode n : archiTree.getNodes()) {
				nodes.add(new EditoOutlineNode(n));
			}
		}
	}

	public int getMockupId() {
		return mockupId;
	}

	/** The nodes; empty after the scene was read from a project file. */
	public List<EditoOutlineNode> getNodes() {
		return nodes == null ? new ArrayList<EditoOutlineNode>() : nodes;
	}

}
