/*
 * Collects OutlineNodes for a scene and indexes each one twice, by the item id it came from and by
 * its scale. addOutline walks an ArchiTree and sends every node through addNode, which keeps both
 * indexes in step. The getters read the indexes back, returning id and scale sets as new sorted
 * copies.
 */
package jeeb.simeo.extension.sketcher;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.visitors.NodeVisitor;
import jeeb.lib.util.ListMap;
import jeeb.lib.util.Log;

public class SceneOutline {
	private ListMap<Integer, OutlineNode> itemId_outlineNodes;
	private ListMap<Integer, OutlineNode> scale_outlineNodes;
	
	public SceneOutline() {
		this.itemId_outlineNodes = new ListMap<Integer, OutlineNode>();
		this.scale_outlineNodes = new ListMap<Integer, OutlineNode>();
	}
	
	/**
	 * Adds an OutlineNode for each node of the given archiTree,
	 * indexed by the given item id and by the node scale.
	 * @param itemId
	 * @param archiTree
	 */
	public void addOutline (final int itemId, ArchiTree archiTree) {
		if (archiTree == null) {
			Log.println(Log.ERROR, "SceneOutline.addOutline ()",
					"Was passed a null archiTree for itemId: " + itemId +
					", ignored it");
			return;
		}
		
		// Captured so the anonymous visitor can call addNode on this outline.
		final SceneOutline sceneOutline = this;
		
		ArchiNode rootNode = archiTree.getRoot();

		rootNode.visit(new NodeVisitor() {
			@Override
			public void visit(ArchiNode archiNode) {
				OutlineNode n = new OutlineNode(archiNode);
				// The scale key is the node's full int scale, not the clamped byte kept inside
				// OutlineNode.
				sceneOutline.addNode(itemId, archiNode.getScale(), n);
			}
		});
	}
	
	public void addNode(int itemId, int scale, OutlineNode n) {
		itemId_outlineNodes.addObject(itemId, n);
		scale_outlineNodes.addObject(scale, n);
	}
	
	/**
	 * Read from the item-id index only; each node is also held in the scale index.
	 */
	public Collection<OutlineNode> getNodes() {
		return itemId_outlineNodes.allValues();
	}
	
	/**
	 * The TreeSet copy gives ids in ascending order, and a caller editing it leaves the index
	 * unchanged.
	 */
	public Set<Integer> getItemIds() {
		return new TreeSet<Integer>(itemId_outlineNodes.getKeys());
	}
	
	public Collection<OutlineNode> getItemIdNodes(int itemId) {
		return itemId_outlineNodes.getObjects(itemId);
	}
	
	public Set<Integer> getScales() {
		return new TreeSet<Integer>(scale_outlineNodes.getKeys());
	}
	
	public Collection<OutlineNode> getScaleNodes(int scale) {
		return scale_outlineNodes.getObjects(scale);
	}
}
