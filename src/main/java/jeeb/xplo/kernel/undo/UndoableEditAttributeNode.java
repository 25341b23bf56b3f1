/*
 * When built, records the attribute each node held under key (null if none) and registers the
 * command with the model's undo manager. execute and redo give the one new attribute to every
 * node, and undo puts back each recorded attribute index by index. Every item must be an
 * ArchiNode.
 */
package jeeb.xplo.kernel.undo;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.undo.UndoableCommand;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;

/**
 * Sets the attribute key of some nodes of an ArchiModel to a value, or removes it when the
 * attribute is null. Undo gives each node back the attribute it had before.
 */
public class UndoableEditAttributeNode implements UndoableCommand {

	private int id;

	private ArchiModel model;
	private List<Item> items;
	private String key;
	private NodeAttribute attribute;
	private List<NodeAttribute> previous;

	public UndoableEditAttributeNode(SketchController controller, ArchiModel model, List<Item> items, String key,
			NodeAttribute attribute) throws Exception {
		this.model = model;
		// The copy keeps items aligned index by index with previous, even if the caller later
		// changes its own list.
		this.items = new ArrayList<Item>(items);
		this.key = key;
		this.attribute = attribute;
		previous = new ArrayList<NodeAttribute>();
		for (Item item : this.items) {
			previous.add(((ArchiNode) item).getAttribute(key));
		}
		// Construction only records the old attributes and registers the command; it changes no
		// node.
		model.getUndoManager().add(this);
	}

	@Override
	public int execute() throws Exception {
		for (Item item : items) {
			set((ArchiNode) item, attribute);
		}
		return 0;
	}

	@Override
	public char undo() throws Exception {
		for (int i = 0; i < items.size(); i++) {
			set((ArchiNode) items.get(i), previous.get(i));
		}
		return 'n';
	}

	@Override
	public char redo() throws Exception {
		execute();
		return 'n';
	}

	private void set(ArchiNode node, NodeAttribute a) {
		// A null attribute means removal, so undoing an edit on a node that had no attribute
		// removes the attribute again.
		if (a == null) {
			model.removeAttributeAt(node, key);
		} else {
			model.setAttributeAt(node, a);
		}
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
