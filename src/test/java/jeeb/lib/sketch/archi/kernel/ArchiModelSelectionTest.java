/*
 * Checks the selection.changed events that an ArchiModel sends when its selection changes, either
 * through its undo manager or directly. setUp builds a scene with one plant, one axis and two
 * internodes, a and b, and records only selection.changed events. Each event's parameter is an
 * array of two sets, read as the items added first and the items removed second. Undo and redo
 * must swap these sets, and a frozen selection or an empty change must send no event.
 */
package jeeb.lib.sketch.archi.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

/**
 * The selection.changed events of an ArchiModel, through its undo manager.
 */
public class ArchiModelSelectionTest {

	private ArchiModel model;
	private ArchiNode a;
	private ArchiNode b;
	/**
	 * The listener in setUp fills this list in the order the events arrive. JUnit 5 makes a new
	 * instance for each test, so every test starts with an empty list.
	 */
	private List<SketchEvent> events = new ArrayList<SketchEvent>();

	@BeforeEach
	public void setUp() throws Exception {
		ArchiNode root = new ArchiNode(1, ArchiType.SCENE);
		ArchiNode plant = new ArchiNode(2, ArchiType.PLANT);
		ArchiNode axis = new ArchiNode(3, ArchiType.AXIS);
		a = new ArchiNode(4, ArchiType.INTERNODE);
		b = new ArchiNode(5, ArchiType.INTERNODE);
		root.addComponent(plant);
		plant.addComponent(axis);
		axis.addComponent(a);
		axis.addComponent(b);
		ArchiTree tree = new ArchiTree();
		tree.setRoot(root);
		model = new ArchiModel(null);
		model.initializeArchitecture(tree);
		model.addSketchListener(new SketchListener() {
			@Override
			public void sketchHappening(SketchEvent e) {
				if (e.getType().equals("selection.changed")) {
					events.add(e);
				}
			}
		});
	}

	private Set<?>[] lastChange() {
		// Reads the newest event, and throws if none has been recorded.
		return (Set<?>[]) events.get(events.size() - 1).getParameter();
	}

	@Test
	public void selectReplaceUndoRedo() throws Exception {
		model.getUndoManager().undoableSelect(model, a);
		assertEquals(1, events.size());
		assertEquals(new HashSet<Item>(Arrays.asList(a)), lastChange()[0]);
		assertTrue(lastChange()[1].isEmpty());

		// selecting b replaces a
		model.getUndoManager().undoableSelect(model, b);
		assertEquals(new HashSet<Item>(Arrays.asList(b)), new HashSet<Item>(model.getSelection()));
		assertEquals(new HashSet<Item>(Arrays.asList(b)), lastChange()[0]);
		assertEquals(new HashSet<Item>(Arrays.asList(a)), lastChange()[1]);
		// The event's controller is the model that was passed to undoableSelect.
		assertEquals(model, events.get(events.size() - 1).getController());

		// undo swaps the two sets
		model.getUndoManager().undo();
		assertEquals(new HashSet<Item>(Arrays.asList(a)), new HashSet<Item>(model.getSelection()));
		assertEquals(new HashSet<Item>(Arrays.asList(a)), lastChange()[0]);
		assertEquals(new HashSet<Item>(Arrays.asList(b)), lastChange()[1]);

		model.getUndoManager().redo();
		assertEquals(new HashSet<Item>(Arrays.asList(b)), new HashSet<Item>(model.getSelection()));
	}

	@Test
	public void frozenOrEmptyChangesSendNothing() throws Exception {
		model.setSelectionFrozen(true);
		model.changeSelection(model, Arrays.asList(a), null);
		model.setSelectionFrozen(false);
		model.changeSelection(model, null, null);
		assertTrue(events.isEmpty());
		assertTrue(model.getSelection().isEmpty());
		// resetting an empty selection records nothing to undo
		model.getUndoManager().undoableResetSelection(model);
		// undo gives back '0' when, as here, the empty reset has left no step to undo.
		assertEquals('0', model.getUndoManager().undo());
	}
}
