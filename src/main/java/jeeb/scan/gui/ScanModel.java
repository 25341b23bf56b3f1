/*
 * Holds the sketch model for one scan view: a scan of points, a topology of vertices and edges,
 * and a drawing of dots and lines, served to the sketch kernel by type. Items come in through
 * addItems, using an AddInfo that getAddInfo can build from a collection, and go out through
 * removeItems. Model changes, selection changes, updates and clearing are reported to listeners as
 * SketchEvents. A mask hides items from getItems without taking them out of their containers, and
 * the inherited selection list is copied on every read.
 */
package jeeb.scan.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchFacade;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.util.Alert;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.scan.app.Dot;
import jeeb.scan.app.Drawing;
import jeeb.scan.app.Edge;
import jeeb.scan.app.EdgeAddInfo;
import jeeb.scan.app.Line;
import jeeb.scan.app.Point;
import jeeb.scan.app.Scan;
import jeeb.scan.app.ScanAddInfo;
import jeeb.scan.app.Topology;
import jeeb.scan.app.Vertex;

public class ScanModel extends SketchModel {

	// TODO move the set of elements in this class
	private Scan scan;
	/**
	 * Created in the constructor and replaced by a new empty instance in clearTopology; the scan,
	 * by contrast, stays null until a ScanAddInfo is added.
	 */
	private Topology topology;
	private Drawing drawing;

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isPreviewed = false;
	/**
	 * Items hidden from getItems; null means no mask. It is created on the first addMask, and
	 * clearMask sets it back to null rather than emptying it. getAllItems ignores it.
	 */
	private Set<Item> itemsMask;

	protected ScanModel(SketchFacade mainKernel) {
		super(mainKernel);
		topology = new Topology();
		drawing = new Drawing();
	}

	public boolean isSaved() {
		// The saved state comes from the topology alone, so changes to the scan or drawing do not
		// mark the model unsaved.
		if (topology != null && !topology.isSaved()) return false;
		return true;
	}

	public void setSaved(boolean b) {
		if (topology != null) topology.setSaved(b);
	}

	public Scan getScan() {
		return scan;
	}

	public void clearTopology() {
		topology = new Topology();
	}

	public void clearDrawing() {
		drawing = new Drawing();
	}

	public void clearScan() {
		// Once null, getTypes, getItems and getAllItems skip the scan entirely.
		if (scan != null) scan = null;
	}

	public Topology getTopology() {
		return topology;
	}

	public Drawing getDrawing() {
		return drawing;
	}

	public void setPreviewed(boolean isPreviewed) {
		this.isPreviewed = isPreviewed;
	}

	public boolean isPreviewed() {
		return isPreviewed;
	}

	public void addMask(Collection<Item> items) {
		// Masks accumulate across calls, and an item passed twice is held once.
		if (itemsMask == null) itemsMask = new HashSet<Item>();
		itemsMask.addAll(items);
	}

	public void clearMask() {
		if (itemsMask != null) itemsMask = null;
	}

	public Set<Item> getMask() {
		return itemsMask;
	}

	@Override
	public Set<Type> getTypes() {
		// The scan contributes its own type, so it can be matched by getItems alongside the fixed
		// Vertex, Edge and Drawing types.
		HashSet<Type> types = new HashSet<Type>();
		if (scan != null) types.add(scan.getType());
		if (topology != null) types.addAll(topology.getTypes());
		if (drawing != null) types.addAll(drawing.getTypes());
		return types;
	}

	/**
	 * Returns the one vertex selected or the one corresponding to the selected edge or null.
	 */
	public Vertex findVertexFromSelection() {
		// A single selected vertex wins. Otherwise a single selected edge gives its begin vertex,
		// or its end vertex when it is a ramification. For example, selecting just one
		// non-ramification edge e returns e.getBegin().
		Vertex selectedVertex = getSelectedVertex();
		if (selectedVertex == null) {
			Edge selectedEdge = getSelectedEdge();
			if (selectedEdge != null) {
				// TODO the vertex with the largest maxZ
				if (!selectedEdge.isRamification()) {
					selectedVertex = selectedEdge.getBegin();
				} else {
					selectedVertex = selectedEdge.getEnd();
				}
			}
		}
		return selectedVertex;
	}

	public Vertex getSelectedVertex() {
		Collection<Item> selection = getSelection();
		if (selection == null || selection.isEmpty()) return null;
		Vertex v = null;
		// Other kinds of items are skipped, and the loop returns null as soon as a second vertex
		// appears. So {v1, e1} gives v1, while {v1, v2} gives null.
		for (Item item : selection) {
			if (!(item instanceof Vertex)) continue;
			if (v == null) {
				v = (Vertex) item;
			} else {
				return null;
			}
		}
		return v;
	}

	public Edge getSelectedEdge() {
		Collection<Item> selection = getSelection();
		if (selection == null || selection.isEmpty()) return null;
		Edge e = null;
		// Same rule as getSelectedVertex, applied to edges: the result is non-null only when
		// exactly one edge is selected.
		for (Item item : selection) {
			if (!(item instanceof Edge)) continue;
			if (e == null) {
				e = (Edge) item;
			} else {
				return null;
			}
		}
		return e;
	}

	@Override
	public Collection<Item> getItems(Type type) {
		Collection<Item> items = null;
		// Types are tried in order: the scan's type, Vertex, Edge, then Drawing. Any other type
		// returns null.
		if (scan != null && type.equals(scan.getType())) {
			items = scan.getItems();
		} else if (topology != null && type.equals(Vertex.TYPE)) {
			items = topology.getVertexItems();
		} else if (topology != null && type.equals(Edge.TYPE)) {
			items = topology.getEdgeItems();
		} else if (drawing != null && type.equals(Drawing.TYPE)) {
			items = drawing.getItems();
		}
		if (items != null && itemsMask != null) {
			// removeAll acts on a new set, so the collection held by the scan, topology or drawing
			// is left intact. The result loses order and duplicates.
			items = new HashSet<Item>(items);
			items.removeAll(itemsMask);
		}
		return items;
	}

	@Override
	public Item getItem(int itemId) {
		Item p = null;
		// Scan points are not searched. The topology is checked before the drawing, so if both
		// hold the same id, the topology item is returned.
		if (p == null && topology != null) p = topology.getItem(itemId);
		if (p == null && drawing != null) p = drawing.getItem(itemId);
		return p;
	}

	@Override
	public Collection<Item> getAllItems() {
		// Unlike getItems, the mask is not applied here, and the list keeps the container order.
		ArrayList<Item> allItems = new ArrayList<Item>();
		if (scan != null) allItems.addAll(scan.getItems());
		if (topology != null) {
			allItems.addAll(topology.getVertexItems());
			allItems.addAll(topology.getEdgeItems());
		}
		if (drawing != null) allItems.addAll(drawing.getItems());
		return allItems;
	}

	@Override
	public void clearModel(SketchController controller) {

		// clear the model items
		// try catch to make sure notifyListeners will be called
		try {
			// The selection is cleared in place before the containers are replaced. Any failure is
			// logged and shown, but the event below is still fired.
			if (selection != null) selection.clear();
			clearScan();
			clearDrawing();
			clearTopology();
		} catch(Exception e1) {
			Log.println(Log.ERROR, "ScanModel.clearModel ()", "Could not clear", e1);
			Alert.print(Translator.swap("SketchModel.couldNotClearModel"), e1);
		}

		// fire a model event
		try {
			// The model.cleared event carries no items.
			notifyListeners(new SketchEvent(controller, this, "model.cleared", null));
		} catch(Exception e) {
			Log.println(Log.ERROR, "ScanModel.clearModel ()", "exception when notifying the SketchListeners", e);
		}

	}

	@Override
	public boolean isSelected(Item item) {
		if (selection != null && selection.contains(item)) return true;
		return false;
	}

	@Override
	public Collection<Item> getSelection() {
		// A copy is returned, so callers can change it without touching the model's selection. It
		// is a HashSet, so selection order is not kept.
		return (selection == null) ? new HashSet<Item>() : new HashSet<Item>(selection);
	}

	/**
	 * Returns addInfo.
	 */
	@Override
	public AddInfo getAddInfo(Collection<Item> items) {
		if (items == null) return null;
		try {
			// The kind of the first item decides the AddInfo for the whole collection. An empty
			// collection makes next() throw NoSuchElementException, which is caught and turned
			// into null. A non-edge later in an edge collection fails its cast and likewise yields
			// null. For points, only the first point's scan is used.
			Item i = items.iterator().next();
			if (i instanceof Point) {
				Point p = (Point) i;
				return new ScanAddInfo(p.getScan());
			} else if (i instanceof Vertex) {
				return new SimpleAddInfo(Vertex.TYPE, items);
			} else if (i instanceof Edge) {
				EdgeAddInfo eai = new EdgeAddInfo();
				for (Item edge : items) {
					Edge e = (Edge) edge;
					eai.add(e, e.getBegin(), e.getEnd());
				}
				return eai;
			} else if (i instanceof Dot || i instanceof Line) {
				return new SimpleAddInfo(Drawing.TYPE, items);
			}
		} catch(Exception e) {
			return null;
		}
		return null;
	}

	@Override
	public String addItems(SketchController controller, AddInfo info) throws Exception {
		StringBuffer report = new StringBuffer();
		// The report is otherwise left empty, so a successful call returns null and only the
		// non-editable case returns a message.
		if (!isEditable()) {
			return report.append("ScanModel.addItems (): this ScanModel is not editable").toString();
		}
		if (info instanceof ScanAddInfo) {
			Scan newScan = ((ScanAddInfo)info).getScan();
			// Replaces any scan already held. Its points are reported as added.
			scan = newScan;
			notifyListeners(new SketchEvent(controller, this, "items.added", scan.getItems()));
		} else if (info instanceof EdgeAddInfo) {
			EdgeAddInfo eai = (EdgeAddInfo) info;
			for (Item i : eai.getItems()) {
				// Each item is cast to Edge; a non-edge makes the cast throw out of addItems.
				topology.addEdge((Edge)i);
			}
			notifyListeners(new SketchEvent(controller, this, "items.added", eai.getItems()));
		} else if (info instanceof SimpleAddInfo) {
			SimpleAddInfo simpleAddInfo = (SimpleAddInfo) info;
			if (simpleAddInfo.getType().equals(Vertex.TYPE)) {
				// Rebuilds the topology when absent, so the vertices always have a container.
				if (topology == null) topology = new Topology();
				for (Item i : simpleAddInfo.getItems()) topology.addVertex((Vertex)i);
			} else if (simpleAddInfo.getType().equals(Drawing.TYPE)) {
				for (Item i : simpleAddInfo.getItems()) {
					// Items that are neither Dot nor Line are skipped here, yet they are still
					// listed in the event below.
					if (i instanceof Dot) {
						drawing.addDot((Dot)i);
					} else if (i instanceof Line) {
						drawing.addLine((Line)i);
					}
				}
			}
			// Fired for every SimpleAddInfo, whatever its type, with the items given in the info.
			notifyListeners(new SketchEvent(controller, this, "items.added", simpleAddInfo.getItems()));
		}
		return (report.length() != 0 ? report.toString() : null);
	}

	@Override
	public void removeItems(SketchController controller, Collection<Item> items, boolean fireNotification) throws Exception {
		StringBuffer report = new StringBuffer();
		// warn logs and returns its condition, so a non-editable model or null input returns
		// quietly without throwing.
		if (warn(!editable, "ScanModel.removeItems ()", controller, "!editable")) {
			// TODO throw an exception ?
			return;
		}
		if (warn(items == null, "ScanModel.removeItems ()", controller, "items == null")) {
			// TODO throw an exception ?
			return;
		}
		if (items.isEmpty()) {
			return;
		}

		// make a copy of the collection items
		Collection<Item> itemsCopy = new HashSet<Item>(items);
		// Collects what the event reports, which can include edges that were not passed in, namely
		// those attached to removed vertices.
		Collection<Item> actuallyRemoved = new HashSet<Item>();

		// remove each item
		Type type;
		for (Item i : itemsCopy) {
			type = i.getType();
			if (type == null) {
				Log.println(Log.WARNING, "ScanModel.removeItems (items)", "item with null type, could not be removed, item=" + i + " type=" + type);
				continue;
			}
			System.out.println("ScanModel removeItems() i: " + i);
			if (i instanceof Point) {
				// Any single point clears the whole scan, but only the points passed in are listed
				// as removed.
				scan.clear();
				actuallyRemoved.add(i);
			} else if ((i instanceof Vertex)) {
				Vertex v = (Vertex) i;
				// The vertex's edges are read before removeVertex runs, so the event lists the
				// vertex's previous and next edges as they stood before removal.
				if (v.getPrevEdges() != null && !v.getPrevEdges().isEmpty()) actuallyRemoved.addAll(v.getPrevEdges());
				if (v.getNextEdges() != null && !v.getNextEdges().isEmpty()) actuallyRemoved.addAll(v.getNextEdges());
				actuallyRemoved.add(v);
				topology.removeVertex((Vertex)i);
			} else if ((i instanceof Edge)) {
				topology.removeEdge((Edge)i);
				actuallyRemoved.add(i);
			} else if ((i instanceof Dot)) {
				drawing.removeDot((Dot) i);
				actuallyRemoved.add(i);
			} else if ((i instanceof Line)) {
				drawing.removeLine(((Line)i));
				actuallyRemoved.add(i);
			} else {
				Log.println(Log.WARNING, "ScanModel.removeItems (items)", "unknown type for the item, item could not be removed, item=" + i + " type=" + type);
			}
		}

		// No event is fired when nothing recognised was removed, and none when fireNotification is
		// false.
		if (actuallyRemoved.isEmpty()) return;
		if (fireNotification) notifyListeners(new SketchEvent(controller, this, "items.removed", actuallyRemoved));
	}

	@Override
	public void changeSelection(SketchController controller, Collection selectedItems, Collection deselectedItems) throws Exception {
		// do nothing if the selection is frozen
		if (selectionFrozen) return;
		// check parameters
		if (selectedItems == null) selectedItems = new TreeSet();
		// A null argument counts as empty. When both are empty, the method returns without
		// changing the selection or firing an event.
		if (deselectedItems == null) deselectedItems = new TreeSet();
		if (selectedItems.isEmpty() && deselectedItems.isEmpty()) return;
		if (selection == null) selection = new ArrayList<Item>();

		// Nulls are stripped from list copies before building the TreeSets, since a TreeSet with
		// natural ordering rejects null. The items must also be mutually comparable, or building
		// the TreeSet throws. The copies leave the caller's collections untouched.
		selectedItems = new ArrayList(selectedItems);
		selectedItems.removeAll(Collections.singleton(null));
		deselectedItems = new ArrayList(deselectedItems);
		deselectedItems.removeAll(Collections.singleton(null));
		selectedItems = new TreeSet(selectedItems);
		deselectedItems = new TreeSet(deselectedItems);

		// remove from selectedItems:
		// 1. the null value
		// 2. those not being items
		// 3. those with a null type
		// -> throw an exception and do not change anything ?
		for (Iterator i = selectedItems.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o == null) {
				i.remove();
				continue;
			} else if (!(o instanceof Item)) {
				warn(true, "ScanModel.changeSelection ()", controller, "selectedItems contained notAnItem:" + o + ", ignored");
				i.remove();
				continue;
			}
			if (((Item)o).getType() == null) {
				warn(true, "ScanModel.changeSelection ()", controller, "selectedItem has null type:" + o + ", ignored");
				i.remove();
			}
		}

		// remove from deselectedItems:
		// 1. the null value
		// 2. those not being items
		// 3. those with a null type
		// -> throw an exception and do not change anything ?
		for (Iterator i = deselectedItems.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o == null) {
				i.remove();
				continue;
			} else if (!(o instanceof Item)) {
				warn(true, "ScanModel.changeSelection ()", controller, "deselectedItems contained notAnItem:" + o + ", ignored");
				i.remove();
				continue;
			}
			if (((Item)o).getType() == null) {
				warn(true, "ScanModel.changeSelection ()", controller, "deselectedItem has null type:" + o + ", ignored");
				i.remove();
			}
		}

		//update the selection with the new sets
		LinkedHashSet<Item> selectionSet = new LinkedHashSet<Item>();
		// Steps run in this order: current selection, minus deselected, plus selected, so an item
		// in both lists ends up selected. For example, selection [a, b], deselect {b} and select
		// {b, c} give [a, b, c]. LinkedHashSet keeps that order and drops duplicates.
		selectionSet.addAll(selection);
		selectionSet.removeAll(deselectedItems);
		selectionSet.addAll(selectedItems);
		// Replaces the inherited selection field with a new list rather than editing the old one.
		this.selection = new ArrayList<Item>(selectionSet);

		// handle change
		notifyListeners(new SketchEvent(controller, this, "selection.changed", new Set[]{(Set) selectedItems, (Set) deselectedItems}));
	}

	@Override
	public void updateItems(SketchController controller, Collection<Item> items) throws Exception {
		// The short form requests an immediate, non-adjusting update.
		updateItems(controller, items, true, false);
	}

	@Override
	public void updateItems(SketchController controller, Collection<Item> items, boolean updateNow, boolean adjusting) throws Exception {
		// items must not be null, since size() is called on it.
		System.out.println("\n*** ScanModel.updateItems () updating " + items.size() + " item(s)...\n");
		// TODO this method could be optimised so that the location of items changed by another item that is itself changed could be updated directly
		// TODO warn the controller
		SketchEvent e = new SketchEvent(controller, this, "items.updated", items);
		// Nothing in the model is changed here; the event only carries these flags to the
		// listeners.
		e.setUpdateNow(updateNow);
		e.setAdjusting(adjusting);
		notifyListeners(e);
	}

	@Override
	public void updateItem(SketchController controller, Item item) throws Exception {
		updateItems(controller, SketchTools.inSet(item), true, false);
	}

	/**
	 * Writes a message to the Log and returns expression.
	 */
	private boolean warn(boolean expression, String methodName, SketchController controller, String message) {
		// The message is prefixed with the controller when one is given.
		if (expression) Log.println(Log.WARNING, methodName, ((controller != null) ? "From " + controller + ": " : "") + message);
		return expression;
	}

	@Override
	public String toString() {
		// Mentions only the scan and topology; the drawing is not shown.
		return "ScanModel " + scan + " " + topology;
	}

}
