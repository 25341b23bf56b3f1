package jeeb.lib.sketch.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.undo.UndoManager;
import jeeb.lib.util.Log;
import jeeb.lib.util.TicketDispenser;
import jeeb.lib.util.Translator;

/**
 * The model of the sketch library: items by type, a selection, an undo manager and the listeners
 * to tell of every change (views, sketchers, and the SketchLinker of the module that fills it).
 * Changes come from SketchControllers and go out as SketchEvents.
 */
public abstract class SketchModel {

	static {
		Translator.addBundle("jeeb.lib.sketch.SketchLabels");
	}

	protected SketchFacade facade;

	/** The selected items, in the order of selection; null until the first selection. */
	protected List<Item> selection;

	/** While true, changeSelection () does nothing. */
	protected boolean selectionFrozen;

	/** Add and remove work only on an editable model. */
	protected boolean editable = true;

	protected AccessoryManager accessoryManager;

	/** Gives the ids of the new items. */
	protected TicketDispenser itemIdDispenser;

	/** Centres the scene, may be null. */
	protected Object centerManager;

	private List<SketchListener> listeners;

	/** The linker of the module showing its scene in this model, hears all the events. */
	private SketchLinker sketchLinker;

	private UndoManager undoManager;

	protected SketchModel(SketchFacade facade) {
		this.facade = facade;
		listeners = new ArrayList<SketchListener>();
		undoManager = new UndoManager(this);
		itemIdDispenser = new TicketDispenser();
	}

	// -- items

	public abstract Set<Type> getTypes();

	public abstract Collection<Item> getItems(Type type);

	public abstract Item getItem(int id);

	public abstract Collection<Item> getAllItems();

	/** Returns an AddInfo able to add the given items again as they are now. */
	public abstract AddInfo getAddInfo(Collection<Item> items);

	/** Adds items, returns null if ok or a message telling why nothing was added. */
	public abstract String addItems(SketchController controller, AddInfo info) throws Exception;

	public abstract void removeItems(SketchController controller, Collection<Item> items,
			boolean fireNotification) throws Exception;

	public void removeItems(SketchController controller, Collection<Item> items) throws Exception {
		removeItems(controller, items, true);
	}

	public abstract void updateItem(SketchController controller, Item item) throws Exception;

	public abstract void updateItems(SketchController controller, Collection<Item> items)
			throws Exception;

	public abstract void updateItems(SketchController controller, Collection<Item> items,
			boolean updateNow, boolean adjusting) throws Exception;

	/** Empties the model and tells the listeners (model.cleared). */
	public void clearModel(SketchController controller) {
		if (selection != null) {
			selection.clear();
		}
		try {
			notifyListeners(new SketchEvent(controller, this, "model.cleared", null));
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchModel.clearModel ()",
					"exception when notifying the SketchListeners", e);
		}
	}

	// -- selection

	public abstract Collection<Item> getSelection();

	public abstract boolean isSelected(Item item);

	/** Selects and deselects items, sends selection.changed with {selected, deselected}. */
	public abstract void changeSelection(SketchController controller, Collection selectedItems,
			Collection deselectedItems) throws Exception;

	public boolean isSelectionFrozen() {
		return selectionFrozen;
	}

	public void setSelectionFrozen(boolean selectionFrozen) {
		this.selectionFrozen = selectionFrozen;
	}

	// -- state

	public boolean isEditable() {
		return editable;
	}

	/** Changes the editable state and tells the listeners (service.message editable.changed). */
	public void setEditable(SketchController controller, boolean editable) {
		this.editable = editable;
		try {
			notifyListeners(new SketchEvent(controller, this, "service.message", "editable.changed"));
		} catch (Exception e) {
			Log.println(Log.ERROR, "SketchModel.setEditable ()",
					"exception when notifying the SketchListeners", e);
		}
	}

	public SketchFacade getFacade() {
		return facade;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public TicketDispenser getItemIdDispenser() {
		return itemIdDispenser;
	}

	public AccessoryManager getAccessoryManager() {
		return accessoryManager;
	}

	public Object getCenterManager() {
		return centerManager;
	}

	// -- listeners

	public void addSketchListener(SketchListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeSketchListener(SketchListener l) {
		listeners.remove(l);
	}

	/**
	 * Sets the linker that hears the events of this model, null to detach it (e.g. while the
	 * linker itself fills the model).
	 */
	public void setSketchLinker(SketchController controller, SketchLinker linker) {
		this.sketchLinker = linker;
	}

	public SketchLinker getSketchLinker() {
		return sketchLinker;
	}

	/** Sends the event to the listeners, then to the sketch linker. */
	protected void notifyListeners(SketchEvent e) throws Exception {
		for (SketchListener l : new ArrayList<SketchListener>(listeners)) {
			l.sketchHappening(e);
		}
		if (sketchLinker != null) {
			sketchLinker.sketchHappening(e);
		}
	}

	/** Sends an event from outside the model (e.g. a service.message) to all its listeners. */
	public void broadcastEvent(SketchEvent e) throws Exception {
		notifyListeners(e);
	}

}
