package jeeb.xplo.kernel.undo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.AddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.undo.UndoableCommand;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.Log;

/**
 * Prunes items from an ArchiModel (the items and their descendants), deselecting them first.
 * Undo adds them all back with the AddInfo taken before the prune.
 */
public class UndoablePruneItems implements UndoableCommand {

	private int id;

	private SketchController controller;
	private ArchiModel sketchModel;
	private Collection<Item> items;
	private AddInfo addInfo;

	public UndoablePruneItems(SketchController controller, ArchiModel sketchModel, Collection<Item> items)
			throws Exception {
		if (items == null || items.isEmpty()) {
			return;
		}
		this.controller = controller;
		this.sketchModel = sketchModel;
		this.items = new ArrayList<Item>(items);
		// the items, and the descendants that the prune unlinks: those of a complex that is kept;
		// the others stay linked below the items and come back with them
		LinkedHashSet<ArchiNode> below = new LinkedHashSet<ArchiNode>();
		for (Item item : this.items) {
			if (item instanceof ArchiNode) {
				below.addAll(((ArchiNode) item).getDescendants());
			}
		}
		LinkedHashSet<Item> pruned = new LinkedHashSet<Item>(this.items);
		for (ArchiNode n : below) {
			if (n.getLinkedComplex() != null && !below.contains(n.getLinkedComplex())) {
				pruned.add(n);
			}
		}
		addInfo = sketchModel.getAddInfo(pruned);
		sketchModel.getUndoManager().add(this);
	}

	@Override
	public int execute() throws Exception {
		if (items == null) {
			return 1;
		}
		try {
			sketchModel.changeSelection(controller, null, items);
			sketchModel.pruneItems(controller, items);
			return 0;
		} catch (Exception e) {
			Log.println(Log.ERROR, "UndoablePruneItems.execute ()", "Exception", e);
			throw e;
		}
	}

	@Override
	public char undo() throws Exception {
		if (items == null) {
			return 'n';
		}
		sketchModel.addItems(controller, addInfo);
		sketchModel.changeSelection(controller, items, null);
		return 'n';
	}

	@Override
	public char redo() throws Exception {
		execute();
		return 'n';
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

}
