package jeeb.lib.structure;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jeeb.lib.structure.NodeAttribute.AttributeType;
import jeeb.lib.util.TicketDispenser;

/**
 * What an editor needs of a tree, computed once: its nodes by item id (a node without an id of
 * its own gets one), the keys of their attributes with the type of their values, and a
 * dispenser of new item ids.
 */
public class ArchiTreeCache {

	private Map<Integer, ArchiNode> nodes = new HashMap<Integer, ArchiNode>();
	private LinkedHashMap<String, AttributeType> attributeKeys = new LinkedHashMap<String, AttributeType>();
	private TicketDispenser itemIdDispenser = new TicketDispenser();

	public ArchiTreeCache(ArchiTree tree) {
		int max = 0;
		for (ArchiNode n : tree.getNodes()) {
			max = Math.max(max, n.getItemId());
		}
		itemIdDispenser.setCurrentValue(max);
		for (ArchiNode n : tree.getNodes()) {
			// a node with no id yet (0, or -1 for a pasted copy) or an id already taken gets a new one
			if (n.getItemId() <= 0 || nodes.containsKey(n.getItemId())) {
				n.setId(itemIdDispenser.getNext());
			}
			nodes.put(n.getItemId(), n);
			for (NodeAttribute a : n.getAllAttributeValues()) {
				if (!attributeKeys.containsKey(a.getKey()) || attributeKeys.get(a.getKey()) == null) {
					attributeKeys.put(a.getKey(), a.getType() != null ? a.getType() : typeOf(a.getValue()));
				}
			}
		}
	}

	private static AttributeType typeOf(Object v) {
		if (v instanceof Integer || v instanceof Short || v instanceof Long) {
			return AttributeType.INTEGER;
		}
		if (v instanceof Number) {
			return AttributeType.DOUBLE;
		}
		if (v instanceof Boolean) {
			return AttributeType.BOOLEAN;
		}
		if (v instanceof Color) {
			return AttributeType.COLOR;
		}
		return AttributeType.STRING;
	}

	/** The node of the given item id, null if none. */
	public ArchiNode getNode(int itemId) {
		return nodes.get(itemId);
	}

	public Collection<String> getAttributeKeys() {
		return attributeKeys.keySet();
	}

	public LinkedHashMap<String, AttributeType> getAttributeKeysMap() {
		return attributeKeys;
	}

	/** Dispenses item ids above those of the tree. */
	public TicketDispenser getItemIdDispenser() {
		return itemIdDispenser;
	}

}
