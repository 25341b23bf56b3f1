/*
 * Holds one type and its own list of the items to add. Since the list is a copy, later changes to
 * the caller's collection do not change what gets added, while getItems () hands out that list
 * itself.
 */
package jeeb.lib.sketch.kernel;

import java.util.ArrayList;
import java.util.Collection;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;

/**
 * Items of a single type, added as they are.
 */
public class SimpleAddInfo implements AddInfo {

	private Type type;
	private Collection<Item> items;

	public SimpleAddInfo(Type type, Collection<Item> items) {
		this.type = type;
		// A null collection becomes an empty list, so isEmpty () and toString () never meet null.
		this.items = items == null ? new ArrayList<Item>() : new ArrayList<Item>(items);
	}

	public Type getType() {
		return type;
	}

	@Override
	public Collection<Item> getItems() {
		return items;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public String toString() {
		return "SimpleAddInfo type=" + type + " #items=" + items.size();
	}
}
