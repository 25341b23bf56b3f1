package jeeb.lib.sketch.archi.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.structure.ArchiNode;

/**
 * Nodes to add into an ArchiModel, each with the node it is to be linked to and how.
 */
public class ArchiAddInfo implements AddInfo {

	/** How a node is linked to the previous node. */
	public enum Mode {
		/** A new plant under the scene root, previousNode unused. */
		PLANTATION,
		/** The successor of previousNode. */
		SUCCESSION_AFTER,
		/** The predecessor of previousNode. */
		SUCCESSION_BEFORE,
		/** A ramification borne by previousNode. */
		RAMIFACTION,
		/** The first component of previousNode. */
		COMPOSITION_FIRST,
		/** The last component of previousNode. */
		COMPOSITION_LAST
	}

	/** A node to add. */
	public static class Entry {
		public ArchiNode node;
		public ArchiNode previousNode;
		public Mode mode;

		@Override
		public String toString() {
			return mode + " " + node + " / " + previousNode;
		}
	}

	private List<Entry> entries = new ArrayList<Entry>();

	public void addEntry(Entry entry) {
		entries.add(entry);
	}

	public List<Entry> getEntries() {
		return entries;
	}

	/** The nodes of the entries, in order. */
	@Override
	public Collection<Item> getItems() {
		Collection<Item> items = new ArrayList<Item>();
		for (Entry e : entries) {
			items.add(e.node);
		}
		return items;
	}

	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}

	@Override
	public String toString() {
		return "ArchiAddInfo " + entries;
	}
}
