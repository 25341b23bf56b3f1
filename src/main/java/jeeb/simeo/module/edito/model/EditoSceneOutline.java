/*
 * Indexes the nodes of mockup outlines twice, by mockup id and by each node's own scale, so a node
 * added once can be looked up either way. The id and scale sets are returned sorted, in new
 * TreeSets.
 */
package jeeb.simeo.module.edito.model;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.util.ListMap;

/**
 * The outline of the mockups of a scene: their nodes by mockup id and by scale.
 */
public class EditoSceneOutline {

	private ListMap<Integer, EditoOutlineNode> id_nodes = new ListMap<Integer, EditoOutlineNode>();
	private ListMap<Integer, EditoOutlineNode> scale_nodes = new ListMap<Integer, EditoOutlineNode>();

	public void addOutline(int id, EditoMockupOutline outline) {
		// A null outline adds nothing to either index.
		if (outline == null) {
			return;
		}
		for (EditoOutlineNode n : outline.getNodes()) {
			id_nodes.addObject(id, n);
			scale_nodes.addObject(n.getScale(), n);
		}
	}

	public Collection<EditoOutlineNode> getNodes() {
		// Nodes are taken from the id index; the scale index holds the same nodes.
		return id_nodes.allValues();
	}

	public Set<Integer> getIds() {
		return new TreeSet<Integer>(id_nodes.getKeys());
	}

	public Collection<EditoOutlineNode> getIdNodes(int id) {
		return id_nodes.getObjects(id);
	}

	public Set<Integer> getScales() {
		return new TreeSet<Integer>(scale_nodes.getKeys());
	}

	public Collection<EditoOutlineNode> getScaleNodes(int scale) {
		return scale_nodes.getObjects(scale);
	}

}
