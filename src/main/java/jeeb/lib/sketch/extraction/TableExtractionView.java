/*
 * Lists the nodes of an ArchiModel in a filterable table, either all of them or only those of the
 * type chosen in a combo box. Apply passes the script text to an ExtractionGroovyManager, and the
 * nodes it returns replace the rows. The model, table and manager are created before the controls,
 * because showNodes reads the combo box. Structural model events rebuild the type list and the
 * rows, while value changes only refresh the cells, always through the Swing event queue.
 */
package jeeb.lib.sketch.extraction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.kernel.SketchEvent;
import jeeb.lib.sketch.kernel.SketchListener;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Translator;
import net.coderazzi.filters.gui.TableFilterHeader;

/**
 * A table of the nodes of an ArchiModel (all, or those of one type), with one column per
 * function. A Groovy script typed by the user keeps the nodes for which its run () returns true;
 * the node accessors it calls (order (), id ()...) add their columns.
 */
public class TableExtractionView extends JPanel implements SketchListener, ActionListener {

	private ArchiModel model;
	private ExtractionTableModel tableModel;
	private JTable table;
	private JComboBox typeCombo;
	private JTextArea scriptArea;
	private JCheckBox onSelection;
	private JButton apply;
	private ExtractionGroovyManager groovyManager;

	public TableExtractionView(ArchiModel model) {
		super(new BorderLayout());
		this.model = model;
		tableModel = new ExtractionTableModel(model);
		table = new JTable(tableModel);
		// The filter header sits over the column headers, and the table model keeps a reference to
		// it.
		tableModel.setFilterHeader(new TableFilterHeader(table));
		// The manager gets this view and the model, and its scripts are run only from applyScript.
		groovyManager = new ExtractionGroovyManager(model, this);
		createUI();
		model.addSketchListener(this);
		// The rows are filled only after createUI, because showNodes reads the combo box
		// selection.
		showNodes();
	}

	public ExtractionTableModel getFilterTableModel() {
		return tableModel;
	}

	private void createUI() {
		typeCombo = new JComboBox();
		updateTypes();
		typeCombo.addActionListener(this);
		scriptArea = new JTextArea(6, 40);
		onSelection = new JCheckBox(Translator.swap("TableExtractionView.onSelection"));
		apply = new JButton(Translator.swap("Shared.apply"));
		apply.addActionListener(this);

		LinePanel top = new LinePanel();
		top.add(typeCombo);
		top.addGlue();

		JPanel script = new JPanel(new BorderLayout());
		script.add(new JScrollPane(scriptArea), BorderLayout.CENTER);
		LinePanel buttons = new LinePanel();
		buttons.add(onSelection);
		buttons.addGlue();
		buttons.add(apply);
		script.add(buttons, BorderLayout.SOUTH);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), script);
		// When the split is resized, the table takes 80% of the extra height and the script area
		// takes the rest.
		split.setResizeWeight(0.8);
		add(top, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);
	}

	private void updateTypes() {
		Object selected = typeCombo.getSelectedItem();
		ExtractionTypeComboBoxModel m = new ExtractionTypeComboBoxModel(model.getUsedArchiTypes());
		// The old choice is kept when there was one; otherwise the first entry is selected, and it
		// is not an ArchiType, so showNodes then lists all nodes.
		m.setSelectedItem(selected != null ? selected : m.getElementAt(0));
		typeCombo.setModel(m);
	}

	/** Shows the nodes of the chosen type, all nodes for the first entry. */
	private void showNodes() {
		// A model with no tree yet shows an empty table rather than asking it for nodes.
		if (model.getArchiTree() == null) {
			tableModel.setNodes(new Object[0]);
			return;
		}
		Object t = typeCombo.getSelectedItem();
		// An ArchiType choice narrows the rows to that type; any other entry shows every node.
		Collection<ArchiNode> nodes = t instanceof ArchiType ? model.getNodes((ArchiType) t) : model.getNodes();
		tableModel.setNodes(nodes.toArray());
	}

	/** Runs the script of the user and shows the nodes it keeps. */
	public void applyScript() {
		// The on-selection flag is passed before the run, so the script works on the current state
		// of the checkbox.
		groovyManager.setOnSelection(onSelection.isSelected());
		ArrayList<ArchiNode> nodes = groovyManager.runFilterScripts(scriptArea.getText());
		// A null result leaves the rows as they were, while an empty list empties the table.
		if (nodes != null) {
			tableModel.setNodes(nodes.toArray());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == apply) {
			applyScript();
		} else if (e.getSource() == typeCombo) {
			showNodes();
		}
	}

	@Override
	public void sketchHappening(SketchEvent e) {
		String t = e.getType();
		// These events can change which types are in use and which nodes exist, so both the combo
		// box and the rows are rebuilt.
		if (t.equals("model.initialized") || t.equals("items.added") || t.equals("items.removed")
				|| t.equals(ArchiModel.TYPE_UPDATED)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateTypes();
					showNodes();
				}
			});
		} else if (t.equals("items.updated") || t.startsWith("attribute.")) {
			// Value changes keep the same rows, so redrawing the cells is enough and the current
			// type filter is kept.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tableModel.fireTableDataChanged();
				}
			});
		}
	}
}
