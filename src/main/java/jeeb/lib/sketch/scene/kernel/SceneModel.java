/*
 * Keeps the items of a scene in a map from type to an insertion-ordered set, with at most one
 * terrain held both in its own field and in that map. Adding, removing and changing the terrain
 * first check editable, and selection changes check selectionFrozen; each edit then updates the
 * map or the selection and notifies listeners with a SketchEvent named items.added, items.removed,
 * items.updated or selection.changed. The collection getters return new copies, so callers cannot
 * change the map through them.
 */
package jeeb.lib.sketch.scene.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.AccessoryManager;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.util.Log;

/**
 * A scene of items on a terrain: the items are kept by type, the terrain is an item of its own
 * type.
 */
public class SceneModel extends SketchModel {

	/**
	 * LinkedHashMap keeps the types in the order they were first added, so getTypes and
	 * getAllItems list them in that order.
	 */
	private Map<Type, Set<Item>> items;

	/**
	 * The terrain is also an entry of items; removeItems sets this field to null when it removes
	 * it.
	 */
	private DigitalTerrainModel terrain;

	protected SceneModel(SketchFacade facade) {
		super(facade);
		items = new LinkedHashMap<Type, Set<Item>>();
		accessoryManager = new AccessoryManager("jeeb/lib/sketch/scenemodel.accessories");
		centerManager = new SceneCenterManager(this);
	}

	public DigitalTerrainModel getTerrain() {
		return terrain;
	}

	/** Replaces the terrain, tells the listeners (items.removed, items.added). */
	public void setTerrain(SketchController controller, DigitalTerrainModel terrain) throws Exception {
		if (!editable) {
			Log.println(Log.WARNING, "SceneModel.setTerrain ()", "!editable");
			return;
		}
		// Removing the old terrain as an item keeps the map and this field in step; passing null
		// only drops the old one.
		if (this.terrain != null) {
			removeItems(controller, SketchTools.inSet((Item) this.terrain));
		}
		this.terrain = terrain;
		if (terrain != null) {
			// The SimpleAddInfo files the terrain under its own type, whatever the other items
			// are.
			addItems(controller, new SimpleAddInfo(terrain.getType(), SketchTools.inSet((Item) terrain)));
		}
	}

	@Override
	public Set<Type> getTypes() {
		return new LinkedHashSet<Type>(items.keySet());
	}

	@Override
	public Collection<Item> getItems(Type type) {
		Set<Item> set = items.get(type);
		// An unknown type gives an empty list, never null.
		return set == null ? new ArrayList<Item>() : new ArrayList<Item>(set);
	}

	@Override
	public Item getItem(int id) {
		// Linear scan over every set; the first item with the id wins, and null means none.
		for (Set<Item> set : items.values()) {
			for (Item i : set) {
				if (i.getItemId() == id) {
					return i;
				}
			}
		}
		return null;
	}

	@Override
	public Collection<Item> getAllItems() {
		Collection<Item> all = new ArrayList<Item>();
		for (Set<Item> set : items.values()) {
			all.addAll(set);
		}
		return all;
	}

	/**
	 * Items of one type give a SimpleAddInfo of that type; items of several types are each added
	 * under their own.
	 */
	@Override
	public AddInfo getAddInfo(Collection<Item> items) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		// The first item's type is the reference; Objects.equals also matches null types. Three
		// trees give one SimpleAddInfo of the tree type, while two trees and a terrain give the
		// anonymous AddInfo, so addItems files each item under its own type.
		Type type = items.iterator().next().getType();
		for (Item i : items) {
			if (!Objects.equals(type, i.getType())) {
				final Collection<Item> copy = new ArrayList<Item>(items);
				return new AddInfo() {
					public Collection<Item> getItems() {
						return copy;
					}

					public boolean isEmpty() {
						return copy.isEmpty();
					}
				};
			}
		}
		return new SimpleAddInfo(type, items);
	}

	@Override
	public String addItems(SketchController controller, AddInfo info) throws Exception {
		if (!editable) {
			// Failure is reported as a message; null means success or nothing to add.
			return "SceneModel.addItems (): this SceneModel is not editable";
		}
		if (info == null || info.getItems() == null || info.getItems().isEmpty()) {
			return null;
		}
		Set<Item> added = new LinkedHashSet<Item>();
		for (Item i : info.getItems()) {
			// A SimpleAddInfo's type overrides each item's own, so an item can be filed under a
			// type other than getType.
			Type type = info instanceof SimpleAddInfo ? ((SimpleAddInfo) info).getType() : i.getType();
			Set<Item> set = items.get(type);
			if (set == null) {
				set = new LinkedHashSet<Item>();
				items.put(type, set);
			}
			// An item already in the set is not added twice, but it is still reported in
			// items.added.
			set.add(i);
			added.add(i);
		}
		notifyListeners(new SketchEvent(controller, this, "items.added", added));
		return null;
	}

	@Override
	public void removeItems(SketchController controller, Collection<Item> toRemove,
			boolean fireNotification) throws Exception {
		if (!editable) {
			Log.println(Log.WARNING, "SceneModel.removeItems ()", "!editable");
			return;
		}
		if (toRemove == null || toRemove.isEmpty()) {
			return;
		}
		Set<Item> removed = new LinkedHashSet<Item>();
		for (Item i : new ArrayList<Item>(toRemove)) {
			for (Iterator<Set<Item>> it = items.values().iterator(); it.hasNext();) {
				Set<Item> set = it.next();
				// Each item leaves only the first set holding it, hence the break.
				if (set.remove(i)) {
					removed.add(i);
					if (set.isEmpty()) {
						// Dropping an emptied type keeps getTypes limited to types that still have
						// items.
						it.remove();
					}
					break;
				}
			}
			if (i == terrain) {
				terrain = null;
			}
		}
		// When none of the items was in the model, the selection is untouched and no event fires.
		if (removed.isEmpty()) {
			return;
		}
		// Removed items leave the selection without a selection.changed event.
		if (selection != null) {
			selection.removeAll(removed);
		}
		if (fireNotification) {
			notifyListeners(new SketchEvent(controller, this, "items.removed", removed));
		}
	}

	@Override
	public void updateItem(SketchController controller, Item item) throws Exception {
		// A single item is wrapped in a set and sent with updateNow true and adjusting false.
		updateItems(controller, SketchTools.inSet(item), true, false);
	}

	@Override
	public void updateItems(SketchController controller, Collection<Item> items) throws Exception {
		updateItems(controller, items, true, false);
	}

	@Override
	public void updateItems(SketchController controller, Collection<Item> items, boolean updateNow,
			boolean adjusting) throws Exception {
		// There is no editable check here; the items are copied into a set, dropping duplicates.
		SketchEvent e = new SketchEvent(controller, this, "items.updated", new LinkedHashSet<Item>(items));
		e.setUpdateNow(updateNow);
		e.setAdjusting(adjusting);
		notifyListeners(e);
	}

	@Override
	public void clearModel(SketchController controller) {
		// The local map and the terrain are cleared before the inherited clear runs.
		items.clear();
		terrain = null;
		super.clearModel(controller);
	}

	@Override
	public Collection<Item> getSelection() {
		// The HashSet copy does not keep the selection order.
		return selection == null ? new HashSet<Item>() : new HashSet<Item>(selection);
	}

	@Override
	public boolean isSelected(Item item) {
		return selection != null && selection.contains(item);
	}

	@Override
	public void changeSelection(SketchController controller, Collection selectedItems,
			Collection deselectedItems) throws Exception {
		// While the selection is frozen, requests are ignored and no event fires.
		if (selectionFrozen) {
			return;
		}
		Set<Item> selected = new LinkedHashSet<Item>();
		Set<Item> deselected = new LinkedHashSet<Item>();
		if (selectedItems != null) {
			for (Object o : selectedItems) {
				// Non-Item objects and items without a type are skipped.
				if (o instanceof Item && ((Item) o).getType() != null) {
					selected.add((Item) o);
				}
			}
		}
		if (deselectedItems != null) {
			for (Object o : deselectedItems) {
				if (o instanceof Item && ((Item) o).getType() != null) {
					deselected.add((Item) o);
				}
			}
		}
		if (selected.isEmpty() && deselected.isEmpty()) {
			return;
		}
		LinkedHashSet<Item> newSelection = new LinkedHashSet<Item>();
		if (selection != null) {
			newSelection.addAll(selection);
		}
		// Deselection is applied first, so an item in both lists ends up selected: with selection
		// {a, b}, selecting {c} and deselecting {b, c} gives {a, c}.
		newSelection.removeAll(deselected);
		newSelection.addAll(selected);
		selection = new ArrayList<Item>(newSelection);
		// The event carries the filtered sets {selected, deselected}, including items that were
		// already in that state.
		notifyListeners(new SketchEvent(controller, this, "selection.changed", new Set[] {selected, deselected}));
	}

	@Override
	public SceneFacade getFacade() {
		return (SceneFacade) facade;
	}

	/** Describes the content of the model: the items by type and the terrain. */
	public String toString2() {
		// For example: "SceneModel", then "terrain: null", "Tree: 3 item(s)" and "#selected: 0",
		// each on its own indented line.
		StringBuffer b = new StringBuffer("SceneModel");
		b.append("\n  terrain: " + terrain);
		for (Map.Entry<Type, Set<Item>> e : items.entrySet()) {
			b.append("\n  " + e.getKey() + ": " + e.getValue().size() + " item(s)");
		}
		b.append("\n  #selected: " + (selection == null ? 0 : selection.size()));
		return b.toString();
	}
}
