/*
 * Drives the Selection menu dialogs and the edition tool bar commands against the front end's
 * ArchiModel. Before each test a plant with two internodes is built, a Length attribute is added,
 * and its values are set to 10 and 4 through an ArchiTreeTableModel, so that attribute selection
 * has values to compare. Commands run on the event thread with invokeAndWait, and the model is
 * queried afterwards. Tests on an imported MTG plant compare a text dump of every node's links
 * before and after remove, prune, undo and redo. Dialogs are found by title and buttons by their
 * text.
 */
package jeeb.xplo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.HashSet;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.Step;
import jeeb.lib.defaulttype.Item;
import jeeb.lib.formats.MTGWriter;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.xplo.gui.view.browser.ArchiTreeTableModel;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.extension.importer.MTGImport;
import jeeb.xplo.extension.importer.OPFImport;
import jeeb.xplo.gui.toolbar.PruneAction;
import jeeb.xplo.gui.toolbar.RedoAction;
import jeeb.xplo.gui.toolbar.RemoveAction;
import jeeb.xplo.gui.toolbar.UndoAction;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The selections (Selection menu) and the edition tool bar, on a plant of two internodes. */
class EditionTest {

	/**
	 * Replaced before each test by the frame that XploTestApp.start returns.
	 */
	private MainFrame frame;
	/**
	 * Reassigned by importPlant, because an import makes a new project with its own ArchiModel.
	 */
	private ArchiModel model;

	/**
	 * A new plant with two internodes added by the topology adder view, the first one with a
	 * Length of 10 edited in the tree view, the second one of 4.
	 */
	@BeforeEach
	void newPlantWithTwoInternodes() throws Exception {
		frame = XploTestApp.start();
		XploTestApp.newPlantWithInternodes(2);
		model = frame.getFrontEnd().getArchiModel();
		assertEquals(2, nodes("Internode").size());
		SwingUtilities.invokeAndWait(() -> {
			// The attribute is added and edited on the event thread, as the tree view would do it.
			model.addAttribute("Length", NodeAttribute.AttributeType.DOUBLE);
			ArchiTreeTableModel table = new ArchiTreeTableModel(model);
			int column = table.getColumns().indexOf("Length") + 1; // column 0 is the tree
			// Editing through the table model records the edit like a user edit in the tree view;
			// treeViewAttributeEditIsUndoable relies on this.
			table.setValueAt(10.0, nodes("Internode").get(0), column);
			table.setValueAt(4.0, nodes("Internode").get(1), column);
		});
	}

	private List<ArchiNode> nodes(String type) {
		return XploTestApp.nodes(type);
	}

	private void select(Collection<? extends Item> items) throws Exception {
		XploTestApp.select(items);
	}

	/** Opens the dialog of the Selection menu item of the given text. */
	private JDialog selectionDialog(String item, String title) throws Exception {
		// Menu 1 of the menu bar is taken to be the Selection menu.
		JMenu menu = frame.getJMenuBar().getMenu(1);
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem mi = menu.getItem(i);
			if (mi.getText().equals(item)) {
				// Clicked through later, because the click opens a dialog; the loop has no break,
				// so every item with this text is clicked.
				XploTestApp.later(() -> mi.doClick());
			}
		}
		// Waits for a dialog with this title to appear.
		return XploTestApp.waitForDialog(title);
	}

	private <T> void choose(JComboBox<T> box, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < box.getItemCount(); i++) {
				// Items are matched by their string form; with no break, the last match stays
				// selected.
				if (String.valueOf(box.getItemAt(i)).equals(text)) {
					box.setSelectedIndex(i);
				}
			}
		});
	}

	private void applyAndClose(JDialog dlg) throws Exception {
		// Apply selects, and Close then dismisses the dialog.
		XploTestApp.click(dlg, "Apply");
		XploTestApp.click(dlg, "Close");
	}

	@Test
	void selectByType() throws Exception {
		JDialog dlg = selectionDialog("By type...", "Select by type");
		// the type of the added nodes is listed
		JCheckBox internode = XploTestApp.components(dlg, JCheckBox.class, c -> c.getText().equals("Internode")).get(0);
		SwingUtilities.invokeAndWait(() -> internode.setSelected(true));
		applyAndClose(dlg);
		// Compared as sets, so the order of the selection does not matter.
		assertEquals(new HashSet<>(nodes("Internode")), new HashSet<>(model.getSelection()));
	}

	@Test
	void selectByAttribute() throws Exception {
		JDialog dlg = selectionDialog("By attribute...", "Select by attribute");
		List<JComboBox> boxes = XploTestApp.components(dlg, JComboBox.class, b -> true);
		choose(boxes.get(0), "Length");
		// With 10 as the value, only the first internode (Length 10) passes; the second has 4.
		choose(boxes.get(1), "SUPERIOR_EQUAL");
		JTextField value = XploTestApp.components(dlg, JTextField.class, t -> t.isShowing()).get(0);
		SwingUtilities.invokeAndWait(() -> value.setText("10"));
		applyAndClose(dlg);
		assertEquals(List.of(nodes("Internode").get(0)), List.copyOf(model.getSelection()));
	}

	@Test
	void selectByTopology() throws Exception {
		JDialog dlg = selectionDialog("By topology...", "Select by topology");
		List<JComboBox> boxes = XploTestApp.components(dlg, JComboBox.class, b -> true);
		// Scale equal to 1 is expected to select only the plant node.
		choose(boxes.get(0), "Scale");
		choose(boxes.get(1), "EQUAL");
		JTextField value = XploTestApp.components(dlg, JTextField.class, t -> t.isShowing()).get(0);
		SwingUtilities.invokeAndWait(() -> value.setText("1"));
		applyAndClose(dlg);
		assertEquals(nodes("Plant"), List.copyOf(model.getSelection()));
	}

	@Test
	void selectByTraversal() throws Exception {
		ArchiNode first = nodes("Internode").get(0);
		select(Arrays.asList(first));
		JDialog dlg = selectionDialog("By traversal...", "Select function");
		// Complex applied to the selected first internode is expected to select the plant.
		choose(XploTestApp.components(dlg, JComboBox.class, b -> true).get(0), "Complex");
		applyAndClose(dlg);
		assertEquals(nodes("Plant"), List.copyOf(model.getSelection()));
	}

	@Test
	void removeUndoRedo() throws Exception {
		select(Arrays.asList(nodes("Internode").get(1)));
		// Removing the second internode leaves 1; undo brings back 2, and redo leaves 1 again.
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(RemoveAction.class).execute());
		assertEquals(1, nodes("Internode").size());
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(UndoAction.class).execute());
		assertEquals(2, nodes("Internode").size());
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(RedoAction.class).execute());
		assertEquals(1, nodes("Internode").size());
	}

	@Test
	void pruneAndUndo() throws Exception {
		select(Arrays.asList(nodes("Internode").get(0)));
		// The assertion expects no internode left after pruning the first one, so the second one
		// goes too.
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(PruneAction.class).execute());
		assertEquals(0, nodes("Internode").size());
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(UndoAction.class).execute());
		assertEquals(2, nodes("Internode").size());
	}

	/** Imports the plant of XploTestApp (plant, axis, two internodes) from an MTG file, which holds no ids. */
	private void importPlant() throws Exception {
		File f = new File(XploTestApp.root, "edited.mtg");
		// Written with MTGWriter because MTG holds no ids, so the import assigns new ones.
		new MTGWriter(f.getPath()).save(XploTestApp.plant(0));
		Step before = Current.getInstance().getStep();
		MTGImport importer = new MTGImport();
		importer.setImportFiles(new File[] { f });
		importer.execute();
		XploTestApp.waitForNewStep(before);
		// Must be read again after the import, or the tests would query the previous project's
		// model.
		model = frame.getFrontEnd().getArchiModel();
	}

	/** The links of the nodes of the model, by id. */
	private String topology() {
		// Dumps each node in natural order as id, complex, components, predecessor, successor,
		// bearer and ramifications, for example "5(c 4 [] p null s 6 b null [])", so any changed
		// link shows up in a string comparison.
		return model.getNodes().stream().sorted().map(n -> n.getId() + "(c " + id(n.getLinkedComplex()) + " "
				+ ids(n.getLinkedComponents()) + " p " + id(n.getLinkedPredecessor()) + " s "
				+ id(n.getLinkedSuccessor()) + " b " + id(n.getLinkedBearer()) + " " + ids(n.getLinkedRamifications())
				+ ")").collect(Collectors.joining());
	}

	/**
	 * Prints null for a missing link instead of failing.
	 */
	private static Integer id(ArchiNode n) {
		return n == null ? null : n.getId();
	}

	/**
	 * A null list stays null, so it prints differently from an empty list.
	 */
	private static List<Integer> ids(List<ArchiNode> l) {
		return l == null ? null : l.stream().map(n -> n.getId()).collect(Collectors.toList());
	}

	/** The nodes of an imported plant are selected and removed one by one; undo puts them back in place. */
	@Test
	void removeANodeOfAnImportedPlantAndUndo() throws Exception {
		importPlant();
		List<ArchiNode> internodes = nodes("Internode");
		String before = topology();
		// picked in the 3D view, which gives the item id
		select(Arrays.asList(model.getItem(internodes.get(1).getItemId())));
		assertEquals(List.of(internodes.get(1)), List.copyOf(model.getSelection()));
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(RemoveAction.class).execute());
		// Only the first internode remains, and it is the same object as before.
		assertEquals(List.of(internodes.get(0)), nodes("Internode"));
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(UndoAction.class).execute());
		assertEquals(internodes, nodes("Internode"));
		// The same dump as before the remove shows that undo restored every link, not only the
		// node count.
		assertEquals(before, topology());
	}

	/** Undo of a prune links the pruned axis and its internodes as they were, redo prunes them again. */
	@Test
	void pruneAnAxisOfAnImportedPlantUndoRedo() throws Exception {
		importPlant();
		String before = topology();
		select(nodes("Axis"));
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(PruneAction.class).execute());
		// Kept so that redo can be checked against the pruned state.
		String pruned = topology();
		assertEquals(0, nodes("Internode").size());
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(UndoAction.class).execute());
		assertEquals(before, topology());
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(RedoAction.class).execute());
		assertEquals(pruned, topology());
	}

	/** The step popup of the project manager switches the editable state of the model. */
	@Test
	void stepPopupSwitchEditable() throws Exception {
		// The model starts out editable.
		assertTrue(model.isEditable());
		capsis.commongui.projectmanager.StepPopup popup = new capsis.commongui.projectmanager.StepPopup(
				Current.getInstance().getStep(), frame);
		// The popup is built for the current step, and its item is found by its text.
		List<JMenuItem> item = XploTestApp.components(popup, JMenuItem.class, i -> i.getText().equals("Switch editable"));
		SwingUtilities.invokeAndWait(() -> item.get(0).doClick());
		assertTrue(!model.isEditable());
		SwingUtilities.invokeAndWait(() -> item.get(0).doClick());
		assertTrue(model.isEditable());
	}

	/** The Add button of the tool bar opens the topology adder on the selection, the first time too. */
	@Test
	void addPopupOnTheSelection() throws Exception {
		select(nodes("Internode"));
		// The first tool bar of the main frame holds the edition buttons.
		javax.swing.JToolBar toolBar = XploTestApp.components(frame.getContentPane(), javax.swing.JToolBar.class, t -> true).get(0);
		javax.swing.AbstractButton add = XploTestApp.components(toolBar, javax.swing.AbstractButton.class,
				b -> b.getAction() instanceof jeeb.xplo.gui.toolbar.AdderPopupAction).get(0);
		SwingUtilities.invokeAndWait(() -> add.doClick());
		List<TypePanel> adders = new java.util.ArrayList<TypePanel>();
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			adders.addAll(XploTestApp.components(w, TypePanel.class,
					p -> p.isShowing() && p != MainFrame.topoAdderDockable.getContentPane().getComponent(0)));
		}
		TypePanel adder = adders.get(0);
		// Add must be enabled because the selected internodes are taken as the place to add.
		assertTrue(XploTestApp.components(adder, javax.swing.JButton.class, b -> b.getText().equals("Add")).get(0).isEnabled());
	}

	/** Once the adder's type list is back on its first entry, which is no type, Add adds no node. */
	@Test
	void adderAddsNothingWithoutAType() throws Exception {
		TypePanel adder = (TypePanel) MainFrame.topoAdderDockable.getContentPane().getComponent(0);
		select(nodes("Plant"));
		// The panel's ctrlSlashPressed is called on the event thread before the type list is set
		// back to its first entry.
		SwingUtilities.invokeAndWait(() -> adder.ctrlSlashPressed());
		JComboBox<?> types = XploTestApp.components(adder, JComboBox.class, b -> true).get(0);
		SwingUtilities.invokeAndWait(() -> types.setSelectedIndex(0));
		XploTestApp.click(adder, "Add");
		// Still two internodes, so Add with no type added nothing.
		assertEquals(2, nodes("Internode").size());
	}

	@Test
	void treeViewAttributeEditIsUndoable() throws Exception {
		assertEquals(10.0, ((Number) nodes("Internode").get(0).get("Length")).doubleValue());
		// One undo reverts only the last edit, the Length of 4 on the second internode, so the
		// first keeps 10.
		SwingUtilities.invokeAndWait(() -> CommandManager.getInstance().getCommand(UndoAction.class).execute());
		assertNull(nodes("Internode").get(1).get("Length"));
		assertEquals(10.0, ((Number) nodes("Internode").get(0).get("Length")).doubleValue());
	}

}
