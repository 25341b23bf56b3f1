/*
 * Builds a small plant architecture in an ArchiModel and checks that adds, removes and prunes made
 * through the model or its undo manager change its nodes, selection and events, and that undo and
 * redo reverse and replay them. setUp rebuilds the tree, the model and the event list before each
 * test, so tests share no nodes. A listener appends every SketchEvent to events in arrival order,
 * and eventTypes reads them back as type strings. inModel tests membership through getNodes.
 */
package jeeb.lib.sketch.archi.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiAddInfo.Entry;
import jeeb.lib.sketch.archi.kernel.ArchiAddInfo.Mode;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.util.SketchTools;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

/**
 * Adds, removes and prunes nodes of an ArchiModel through its undo manager, with undo and redo.
 */
public class ArchiModelUndoTest {

	private ArchiModel model;
	private ArchiNode axis;
	private ArchiNode i1;
	private ArchiNode i2;
	private ArchiNode branch;
	private ArchiNode b1;
	/**
	 * Filled only by the listener registered in setUp; it is a new list for each test.
	 */
	private List<SketchEvent> events;

	/** scene > plant > axis > i1, i2; i1 bears the axis branch > b1. */
	@BeforeEach
	public void setUp() throws Exception {
		ArchiNode root = new ArchiNode(1, ArchiType.SCENE);
		ArchiNode plant = new ArchiNode(2, ArchiType.PLANT);
		axis = new ArchiNode(3, ArchiType.AXIS);
		i1 = new ArchiNode(4, ArchiType.INTERNODE);
		i2 = new ArchiNode(5, ArchiType.INTERNODE);
		branch = new ArchiNode(6, ArchiType.AXIS);
		b1 = new ArchiNode(7, ArchiType.INTERNODE);
		root.addComponent(plant);
		plant.addComponent(axis);
		axis.addComponent(i1);
		axis.addComponent(i2);
		// branch hangs on i1 as a ramification, not a component, so i1 is its bearer;
		// removeUndoRedo checks that this link comes back on undo.
		i1.addRamification(branch);
		branch.addComponent(b1);
		ArchiTree tree = new ArchiTree();
		tree.setRoot(root);

		model = new ArchiModel(null);
		model.initializeArchitecture(tree);
		// Edits below need an editable model; notEditableModelAddsAndRemovesNothing switches this
		// off to check that edits are then ignored.
		model.setEditable(model, true);
		events = new ArrayList<SketchEvent>();
		// Registered after the tree is loaded, so events holds only what each test itself
		// triggers.
		model.addSketchListener(new SketchListener() {
			@Override
			public void sketchHappening(SketchEvent e) {
				events.add(e);
			}
		});
	}

	private boolean inModel(ArchiNode n) {
		return model.getNodes().contains(n);
	}

	private List<String> eventTypes() {
		List<String> l = new ArrayList<String>();
		for (SketchEvent e : events) {
			l.add(e.getType());
		}
		return l;
	}

	@Test
	public void addUndoRedo() throws Exception {
		ArchiNode n = new ArchiNode(10, ArchiType.AXIS);
		ArchiAddInfo info = new ArchiAddInfo();
		Entry e = new Entry();
		e.node = n;
		// The entry hangs the new axis node on i2 in mode Mode.RAMIFACTION, so i2 becomes its
		// linked bearer, as asserted after the add and again after redo.
		e.previousNode = i2;
		e.mode = Mode.RAMIFACTION;
		info.addEntry(e);

		model.getUndoManager().undoableAddItems(model, info);
		assertTrue(inModel(n));
		assertSame(i2, n.getLinkedBearer());
		assertSame(n, model.getItem(10));
		// the added node is selected
		assertEquals(Arrays.asList(n), new ArrayList<Item>(model.getSelection()));
		assertTrue(eventTypes().contains("items.added"));

		// Undo returns 'n' after undoing this step. Redo returns '0' once there is nothing left to
		// redo, as the last assertion checks.
		assertEquals('n', model.getUndoManager().undo());
		assertFalse(inModel(n));
		assertTrue(model.getSelection().isEmpty());

		assertEquals('n', model.getUndoManager().redo());
		assertTrue(inModel(n));
		assertSame(i2, n.getLinkedBearer());

		// nothing more to redo
		assertEquals('0', model.getUndoManager().redo());
	}

	@Test
	public void removeUndoRedo() throws Exception {
		// SketchTools.inSet wraps the single node in a collection for the remove call.
		model.getUndoManager().undoableRemoveItems(model, SketchTools.inSet((Item) branch));
		assertFalse(inModel(branch));
		assertFalse(i1.getRamifications().contains(branch));
		assertTrue(eventTypes().contains("items.removed"));

		// undo adds it again, borne by the same node, and selects it
		model.getUndoManager().undo();
		assertTrue(inModel(branch));
		assertSame(i1, branch.getLinkedBearer());
		assertTrue(i1.getRamifications().contains(branch));
		assertTrue(model.isSelected(branch));

		model.getUndoManager().redo();
		assertFalse(inModel(branch));
		assertFalse(model.isSelected(branch));
	}

	@Test
	public void undoOfARemoveOfTwoTypesAddsEachNodeOnce() throws Exception {
		int before = model.getNodes().size();
		// i2 is a component of axis and branch is a ramification of i1, so the removed set mixes
		// both kinds of link. After undo, the node count must equal before, axis must again have
		// two components and i1 one ramification; any of these fails if undo adds a node twice.
		model.getUndoManager().undoableRemoveItems(model, Arrays.asList((Item) i2, branch));
		model.getUndoManager().undo();
		assertEquals(before, model.getNodes().size());
		assertEquals(2, axis.getLinkedComponentsNumber());
		assertEquals(1, i1.getRamifications().size());
	}

	@Test
	public void notEditableModelAddsAndRemovesNothing() throws Exception {
		// With editing off, addItems still returns a non-null result, but neither the add nor the
		// remove changes the model's nodes.
		model.setEditable(model, false);
		ArchiAddInfo info = new ArchiAddInfo();
		Entry e = new Entry();
		e.node = new ArchiNode(11, ArchiType.AXIS);
		e.previousNode = i2;
		e.mode = Mode.RAMIFACTION;
		info.addEntry(e);
		assertNotNull(model.addItems(model, info));
		assertFalse(inModel(e.node));
		model.removeItems(model, SketchTools.inSet((Item) i2));
		assertTrue(inModel(i2));
	}

	@Test
	public void pruneRemovesTheDescendants() throws Exception {
		int before = model.getNodes().size();
		model.pruneItems(model, SketchTools.inSet((Item) branch));
		assertFalse(inModel(branch));
		assertFalse(inModel(b1));
		// Pruning branch also takes b1, its component, hence before - 2. The last event's
		// parameter must list both nodes.
		assertEquals(before - 2, model.getNodes().size());
		SketchEvent last = events.get(events.size() - 1);
		assertEquals("items.removed", last.getType());
		Collection<?> removed = (Collection<?>) last.getParameter();
		assertTrue(removed.contains(branch) && removed.contains(b1));
	}

	@Test
	public void groupedCommandsUndoAsOneStep() throws Exception {
		ArchiNode n = new ArchiNode(12, ArchiType.AXIS);
		ArchiAddInfo info = new ArchiAddInfo();
		Entry e = new Entry();
		e.node = n;
		e.previousNode = i2;
		e.mode = Mode.RAMIFACTION;
		info.addEntry(e);
		// BeginMark and EndMark bracket the add and the remove, so one undo reverses both and one
		// redo replays both.
		model.getUndoManager().add(new jeeb.lib.sketch.kernel.undo.BeginMark());
		model.getUndoManager().undoableAddItems(model, info);
		model.getUndoManager().undoableRemoveItems(model, SketchTools.inSet((Item) branch));
		model.getUndoManager().add(new jeeb.lib.sketch.kernel.undo.EndMark());

		model.getUndoManager().undo();
		assertFalse(inModel(n));
		assertTrue(inModel(branch));
		model.getUndoManager().redo();
		assertTrue(inModel(n));
		assertFalse(inModel(branch));
	}
}
