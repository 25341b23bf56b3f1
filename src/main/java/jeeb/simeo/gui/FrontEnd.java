/*
 * Connects the main frame to a sketch SceneModel taken from a SceneFacade, and builds Swing views
 * over that model: a tree, an add panel, a location editor, an item table and a bar chart of item
 * counts. The constructor registers this object as a listener of the model and as a listener of
 * the Current step singleton. When the current step changes, somethingHappened pushes the step's
 * scene into the model through the relay's SketchLinker, and every model event then comes back
 * through sketchHappening to updateViews. The tree, add, editor, extraction and chart panels are
 * built on their first request, and updateViews refreshes only the views already built, so a view
 * shows its data only after the next refresh.
 */
package jeeb.simeo.gui;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.Engine;
import capsis.kernel.Relay;
import capsis.kernel.Step;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.sketch.archi.toolbar.ArchiToolbar;
import jeeb.lib.sketch.extension.ItemChooser;
import jeeb.lib.sketch.gui.Panel3D;
import jeeb.lib.sketch.gui.SelectionManager;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.lib.sketch.kernel.SimpleAddInfo;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.sketch.scene.kernel.CustomType;
import jeeb.lib.sketch.scene.kernel.SceneFacade;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.Check;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * The link between the main frame and the sketch library: the SceneModel and its views (3D
 * view, tree view, add panel, sketcher and selection managers, editor, extraction table and
 * chart). It listens to the current step and shows its scene in the SceneModel, through the
 * sketch linker of the project's relay.
 */
public class FrontEnd implements Listener, SketchController, SketchListener {

	private MainFrame mainFrame;
	/**
	 * The facade owns the model and creates the 3D view and the managers; sceneModel is the one
	 * model that all views read and all edits go to.
	 */
	private SceneFacade facade;
	private SceneModel sceneModel;

	private JPanel treeView;
	private JTree tree;
	/**
	 * True while updateViews installs a new tree model, so that the tree selection listener
	 * ignores any selection change that replacing the model fires and does not push it to the
	 * scene model.
	 */
	private boolean treeUpdating;
	private JPanel addPanel;
	private JComboBox typeCombo;
	private JPanel chooserPanel;
	/**
	 * The ItemChooser found for the type selected in typeCombo, or null; addAction adds nothing
	 * while it is null.
	 */
	private ItemChooser chooser;
	/**
	 * Location of a new item, as text, parsed by addAction; both start at "0".
	 */
	private JTextField addX = new JTextField("0", 5);
	private JTextField addY = new JTextField("0", 5);
	private JPanel editorTab;
	private JLabel editedName = new JLabel();
	private JTextField editX = new JTextField(6);
	private JTextField editY = new JTextField(6);
	private JTextField editZ = new JTextField(6);
	/**
	 * The single selected item, or null when zero or several items are selected; applyAction moves
	 * only this item.
	 */
	private Item editedItem;
	private JPanel extractionView;
	/**
	 * The table and chart data stay null until their views are built, and updateViews uses that
	 * null to skip them.
	 */
	private DefaultTableModel extractionTable;
	private JPanel chartView;
	private DefaultCategoryDataset chartData;

	public FrontEnd(MainFrame mainFrame) throws Exception {
		this.mainFrame = mainFrame;
		facade = new SceneFacade(mainFrame);
		sceneModel = facade.getSketchModel();
		// From here on every change of the model calls sketchHappening.
		sceneModel.addSketchListener(this);
		// Registered after sceneModel is set, because somethingHappened writes into it.
		Current.getInstance().addListener(this);
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public SceneModel getSceneModel() {
		return sceneModel;
	}

	/** The 3D view and its handler (toolbar, mouse); an error if it could not be made (logged by the facade). */
	public Panel3D getPanel3D() {
		try {
			Panel3D p = facade.getPanel3D();
			p.setName(Translator.swap("FrontEnd.view3D"));
			// else the canvas gives its current size as its minimum: the layouts could not shrink it
			p.setMinimumSize(MainFrame.TABS_MINIMUM_DIMENSION);
			// Only a panel without a handler gets an ArchiToolbar, so repeated calls keep a
			// handler that is already set.
			if (p.getHandler() == null) {
				p.setHandler(new ArchiToolbar(p));
			}
			return p;
		} catch (Exception e) {
			// Wrapped unchecked with the cause kept, so callers of the getter need not declare a
			// checked exception.
			throw new IllegalStateException("Could not create the 3D view", e);
		}
	}

	public SketcherManager getSketcherManager() {
		try {
			SketcherManager m = facade.getSketcherManager();
			m.setName(Translator.swap("FrontEnd.sketcherManager"));
			return m;
		} catch (Exception e) {
			throw new IllegalStateException("Could not create the sketcher manager", e);
		}
	}

	public SelectionManager getSelectionManager() {
		SelectionManager m = facade.getSelectionManager();
		m.setName(Translator.swap("FrontEnd.selectionManager"));
		return m;
	}

	/** The items of the scene model by type; a click selects them. */
	public JPanel getTreeView() {
		if (treeView == null) {
			tree = new JTree(new DefaultMutableTreeNode(Translator.swap("FrontEnd.scene")));
			// Turns the tree selection into the model selection: only nodes holding an Item count,
			// while type nodes and the root are ignored. For example, selecting one type node and
			// two item nodes selects the two items.
			tree.addTreeSelectionListener(e -> {
				if (treeUpdating) {
					return;
				}
				Collection<Item> items = new ArrayList<Item>();
				if (tree.getSelectionPaths() != null) {
					for (javax.swing.tree.TreePath p : tree.getSelectionPaths()) {
						Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
						if (o instanceof Item) {
							items.add((Item) o);
						}
					}
				}
				try {
					// Goes through the undo manager with the old selection, so the change can be
					// undone; a failure is only logged.
					sceneModel.getUndoManager().undoableChangeSelection(this, items, sceneModel.getSelection());
				} catch (Exception ex) {
					Log.println(Log.WARNING, "FrontEnd.treeView", "Could not select", ex);
				}
			});
			treeView = new JPanel(new BorderLayout());
			treeView.setName(Translator.swap("FrontEnd.treeView"));
			treeView.add(new JScrollPane(tree), BorderLayout.CENTER);
		}
		return treeView;
	}

	/**
	 * Adds items: the user chooses a type of the scene, the external reference of the item (e.g.
	 * a file) with an item chooser accepted by the type, and its location.
	 */
	public JPanel getAddPanel() {
		if (addPanel == null) {
			typeCombo = new JComboBox();
			// Choosing another type looks up a matching chooser again.
			typeCombo.addActionListener(e -> updateChooser());
			chooserPanel = new JPanel(new BorderLayout());
			JButton add = new JButton(Translator.swap("FrontEnd.add"));
			add.addActionListener(e -> addAction());
			JPanel north = new JPanel(new GridLayout(0, 2));
			north.add(new JLabel(Translator.swap("FrontEnd.type")));
			north.add(typeCombo);
			JPanel south = new JPanel();
			south.add(new JLabel("x"));
			south.add(addX);
			south.add(new JLabel("y"));
			south.add(addY);
			south.add(add);
			addPanel = new JPanel(new BorderLayout());
			addPanel.setName(Translator.swap("FrontEnd.addPanel"));
			addPanel.add(north, BorderLayout.NORTH);
			addPanel.add(chooserPanel, BorderLayout.CENTER);
			addPanel.add(south, BorderLayout.SOUTH);
		}
		return addPanel;
	}

	private void updateChooser() {
		chooserPanel.removeAll();
		chooser = null;
		Object t = typeCombo.getSelectedItem();
		if (t instanceof CustomType) {
			// Without a running Engine the list is empty, so no chooser is found and the panel
			// stays empty.
			List<String> names = Engine.getInstance() == null ? new ArrayList<String>() : Engine.getInstance()
					.getExtensionManager().getExtensionClassNames(SketchExtensionManager.ITEM_CHOOSER, t);
			for (String name : names) {
				// The first class that can be built and that the type accepts is kept; a class
				// that fails to load or build is logged and skipped.
				try {
					ItemChooser c = (ItemChooser) Class.forName(name).getDeclaredConstructor().newInstance();
					if (((CustomType) t).accepts(c)) {
						chooser = c;
						break;
					}
				} catch (Throwable e) {
					Log.println(Log.WARNING, "FrontEnd.updateChooser ()", "Could not create item chooser " + name, e);
				}
			}
		}
		// Only a chooser that is also an AWT component is shown; a non-visual chooser is still
		// kept in chooser.
		if (chooser instanceof java.awt.Component) {
			chooserPanel.add((java.awt.Component) chooser, BorderLayout.CENTER);
		}
		// Needed because components were removed and added after the panel may already be on
		// screen.
		chooserPanel.revalidate();
		chooserPanel.repaint();
	}

	private void addAction() {
		try {
			// With no chooser or no custom type selected the button does nothing, and no message
			// is shown.
			if (chooser == null || !(typeCombo.getSelectedItem() instanceof CustomType)) {
				return;
			}
			Object ref = chooser.getExternalRef();
			// Both coordinates must parse as doubles, for example "2.5" and "-1"; otherwise the
			// user gets a message and nothing is added.
			if (ref == null || !Check.isDouble(addX.getText().trim()) || !Check.isDouble(addY.getText().trim())) {
				MessageDialog.print(mainFrame, Translator.swap("FrontEnd.chooseAnItemAndALocation"));
				return;
			}
			Item item = ((CustomType) typeCombo.getSelectedItem()).getItem(ref);
			// New items are placed at z = 0, since only x and y are asked for.
			item.setXYZ(Check.doubleValue(addX.getText().trim()), Check.doubleValue(addY.getText().trim()), 0);
			Collection<Item> items = new ArrayList<Item>();
			items.add(item);
			// A one-item SimpleAddInfo of the item's own type, added through the undo manager so
			// the add can be undone.
			sceneModel.getUndoManager().undoableAddItems(this, new SimpleAddInfo(item.getType(), items));
		} catch (Throwable e) {
			Log.println(Log.ERROR, "FrontEnd.addAction ()", "Could not add the item", e);
			MessageDialog.print(mainFrame, Translator.swap("Shared.commandFailed"), e);
		}
	}

	/** Edits the location of the selected item. */
	public JPanel getEditorTab() {
		if (editorTab == null) {
			JButton apply = new JButton(Translator.swap("FrontEnd.apply"));
			apply.addActionListener(e -> applyAction());
			JPanel p = new JPanel(new GridLayout(0, 2));
			p.add(new JLabel(Translator.swap("FrontEnd.item")));
			p.add(editedName);
			p.add(new JLabel("x"));
			p.add(editX);
			p.add(new JLabel("y"));
			p.add(editY);
			p.add(new JLabel("z"));
			p.add(editZ);
			p.add(new JLabel());
			p.add(apply);
			editorTab = new JPanel(new BorderLayout());
			editorTab.setName(Translator.swap("FrontEnd.editorTab"));
			editorTab.add(p, BorderLayout.NORTH);
		}
		return editorTab;
	}

	private void applyAction() {
		try {
			// All three fields must parse; otherwise apply does nothing and, unlike addAction,
			// shows no message.
			if (editedItem == null || !Check.isDouble(editX.getText().trim()) || !Check.isDouble(editY.getText().trim())
					|| !Check.isDouble(editZ.getText().trim())) {
				return;
			}
			editedItem.setXYZ(Check.doubleValue(editX.getText().trim()), Check.doubleValue(editY.getText().trim()), Check
					.doubleValue(editZ.getText().trim()));
			// The model is told that the item moved, so the views and other listeners see the new
			// location; this path does not go through the undo manager.
			sceneModel.updateItem(this, editedItem);
		} catch (Throwable e) {
			Log.println(Log.ERROR, "FrontEnd.applyAction ()", "Could not move the item", e);
			MessageDialog.print(mainFrame, Translator.swap("Shared.commandFailed"), e);
		}
	}

	/** A table of the items: id, name, type and location. */
	public JPanel getExtractionView() {
		if (extractionView == null) {
			// Starts with zero rows; only updateViews adds rows.
			extractionTable = new DefaultTableModel(new Object[] {"id", Translator.swap("FrontEnd.name"),
					Translator.swap("FrontEnd.type"), "x", "y", "z"}, 0);
			extractionView = new JPanel(new BorderLayout());
			extractionView.setName(Translator.swap("FrontEnd.extractionView"));
			extractionView.add(new JScrollPane(new JTable(extractionTable)), BorderLayout.CENTER);
		}
		return extractionView;
	}

	/** A chart of the number of items of each type. */
	public JPanel getChartView() {
		if (chartView == null) {
			chartData = new DefaultCategoryDataset();
			chartView = new JPanel(new BorderLayout());
			chartView.setName(Translator.swap("FrontEnd.chartView"));
			// The last three flags of createBarChart turn the legend off, tooltips on and URLs
			// off.
			chartView.add(new ChartPanel(ChartFactory.createBarChart(Translator.swap("FrontEnd.itemsByType"),
					Translator.swap("FrontEnd.type"), Translator.swap("FrontEnd.number"), chartData, PlotOrientation.VERTICAL,
					false, true, false)), BorderLayout.CENTER);
		}
		return chartView;
	}

	/** Updates the views from the scene model; the tree only if withTree (a new tree model clears its selection). */
	private void updateViews(boolean withTree) {
		// Read once here and used by both the tree and the chart.
		Set<Type> types = sceneModel.getTypes();
		if (tree != null && withTree) {
			// Builds a new tree of root, types and items; for example, two types holding 3 and 1
			// items give two type nodes with 4 leaves in all.
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(Translator.swap("FrontEnd.scene"));
			for (Type t : types) {
				DefaultMutableTreeNode tn = new DefaultMutableTreeNode(t);
				for (Item i : sceneModel.getItems(t)) {
					tn.add(new DefaultMutableTreeNode(i));
				}
				root.add(tn);
			}
			treeUpdating = true;
			tree.setModel(new DefaultTreeModel(root));
			treeUpdating = false;
		}
		// The combo lists the linker's available types, not the types already present in the
		// scene.
		if (typeCombo != null) {
			List<Type> available = new ArrayList<Type>();
			SketchLinker linker = sceneModel.getSketchLinker();
			if (linker != null && linker.getAvailableTypes() != null) {
				available.addAll(linker.getAvailableTypes());
			}
			List<Object> current = new ArrayList<Object>();
			for (int i = 0; i < typeCombo.getItemCount(); i++) {
				current.add(typeCombo.getItemAt(i));
			}
			// The combo is rebuilt only when the list differs in content or order, so an unchanged
			// list keeps the user's choice and chooser. When it is rebuilt, the previous type is
			// selected again if it is still available, and the chooser is looked up again.
			if (!current.equals(available)) {
				Object selected = typeCombo.getSelectedItem();
				typeCombo.setModel(new DefaultComboBoxModel(available.toArray()));
				if (selected != null && available.contains(selected)) {
					typeCombo.setSelectedItem(selected);
				}
				updateChooser();
			}
		}
		if (editorTab != null) {
			Collection<Item> sel = sceneModel.getSelection();
			// Editing needs exactly one selected item; with 0 or 2 items selected the fields are
			// emptied and apply does nothing.
			editedItem = sel.size() == 1 ? sel.iterator().next() : null;
			editedName.setText(editedItem == null ? "" : "" + editedItem);
			editX.setText(editedItem == null ? "" : "" + editedItem.getX());
			editY.setText(editedItem == null ? "" : "" + editedItem.getY());
			editZ.setText(editedItem == null ? "" : "" + editedItem.getZ());
		}
		if (extractionTable != null) {
			// The rows are rebuilt from scratch on each refresh.
			extractionTable.setRowCount(0);
			for (Item i : sceneModel.getAllItems()) {
				extractionTable.addRow(new Object[] {i.getItemId(), i.getName(), i.getType(), i.getX(), i.getY(), i.getZ()});
			}
		}
		if (chartData != null) {
			chartData.clear();
			for (Type t : types) {
				// One bar per type in a single "items" series, its height being the item count; a
				// type with no items still gets a bar of height 0.
				chartData.addValue(sceneModel.getItems(t).size(), "items", "" + t);
			}
		}
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		// beginTrace and endTrace bracket the handling; endTrace is still reached when the update
		// fails, because that error is caught and logged.
		e.beginTrace(this);
		try {
			// Only a "selection.changed" event leaves the tree as it is; every other event type
			// rebuilds it.
			updateViews(!e.getType().equals("selection.changed"));
		} catch (Exception ex) {
			Log.println(Log.WARNING, "FrontEnd.sketchHappening ()", "Could not update the views", ex);
		}
		e.endTrace(this);
	}

	/**
	 * The current step changed: its scene goes into the SceneModel (the model is cleared when
	 * there is no current step).
	 */
	@Override
	public void somethingHappened(ListenedTo source, Object param) {
		// Only events from the Current step singleton are handled.
		if (!(source instanceof Current)) {
			return;
		}
		try {
			// The event parameter is the new current step; null means there is none.
			Step step = (Step) param;
			if (step == null) {
				sceneModel.clearModel(this);
				return;
			}
			Relay relay = step.getProject().getModel().getRelay();
			// A relay that is not SketchLinkable, or that has no linker, leaves the model as it
			// is, but the views are still refreshed.
			if (relay instanceof SketchLinkable) {
				SketchLinker linker = ((SketchLinkable) relay).getSketchLinker();
				if (linker != null) {
					linker.updateSketch(step.getScene(), sceneModel);
				}
			}
			// The tree is rebuilt too, since the scene may be a completely new one.
			updateViews(true);
		} catch (Exception e) {
			// Errors are only logged; no dialog is shown.
			Log.println(Log.ERROR, "FrontEnd.somethingHappened ()", "Could not show the current step", e);
		}
	}

}
