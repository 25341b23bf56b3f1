/*
 * Modal dialog that edits a detailed inventory: its plot properties in a plot panel and its stems
 * as a table of strings, one column per public stem field. Rows are filled by reading fields
 * through reflection. They are read back by joining the cells with tabs and parsing that line as a
 * stem record. The biomass button recomputes the biomass columns from a temporary stem per row. OK
 * validates the panel and the table before replacing the inventory's properties and stems; cancel
 * leaves the inventory untouched.
 */
package jeeb.simeo.module.lollymangrove.gui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManInitialParameters;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

/**
 * Edits a detailed inventory: its plot properties and a table of its stems (one column per
 * field of LManDetailedTree). "Biomass" fills the biomass columns with the biomass calculator.
 * On OK, the inventory is changed in place.
 */
public class LManDetailledInventoryEditor extends AmapDialog {

	/**
	 * row() looks fields up by these names, and readTable() joins the cells in this order into one
	 * stem line. Each name must therefore be a public field of LManDetailedTree, and the order
	 * must be the one its line parsing expects.
	 */
	private static final String[] COLUMNS = {"id", "status", "treeId", "stemId", "speciesCode", "dbh", "x", "y", "h1b", "htot",
			"crownAzimuth", "crownA", "crownB", "btot", "btrunk", "bbranches", "bleaves", "broots"};

	private LManDetailedInventory inventory;
	private Map<String, LManSpecies> speciesMap;
	private BiomassCalculator calculator;
	private LManPlotPanel plotPanel;
	private DefaultTableModel tableModel;
	private JTable table;

	public LManDetailledInventoryEditor(Window parent, LManDetailedInventory inventory, LManInitialParameters ip,
			Map<String, LManSpecies> speciesMap, BiomassCalculator calculator) {
		super(parent);
		this.inventory = inventory;
		this.speciesMap = speciesMap;
		this.calculator = calculator;
		setTitle(Translator.swap("LManDetailledInventoryEditor") + " " + inventory.plotName);

		plotPanel = new LManPlotPanel();
		plotPanel.setPlotName(inventory.plotName);
		// A null origin shows as 0, 0 instead of failing.
		plotPanel.setPlotOriginX(inventory.plotOrigin == null ? 0 : inventory.plotOrigin.x);
		plotPanel.setPlotOriginY(inventory.plotOrigin == null ? 0 : inventory.plotOrigin.y);
		plotPanel.setPlotXSize(inventory.plotXSize);
		plotPanel.setPlotYSize(inventory.plotYSize);
		plotPanel.setPlotAngleFromYToNorth_deg(inventory.plotAngleFromYToNorth_deg);
		plotPanel.setPlotDate(inventory.plotDate);
		plotPanel.setPlotComment(inventory.plotComment);

		tableModel = new DefaultTableModel(COLUMNS, 0);
		for (LManDetailedTree t : inventory.getTrees()) {
			tableModel.addRow(row(t));
		}
		table = new JTable(tableModel);

		JButton add = new JButton(Translator.swap("LManDetailledInventoryEditor.addStem"));
		JButton remove = new JButton(Translator.swap("LManDetailledInventoryEditor.removeStems"));
		JButton biomass = new JButton(Translator.swap("LManDetailledInventoryEditor.computeBiomass"));
		JButton ok = new JButton(Translator.swap("Shared.ok"));
		JButton cancel = new JButton(Translator.swap("Shared.cancel"));
		// A new row shows the default stem: id "0", status "alive", and speciesCode as the text
		// "null". readTable rejects that as an unknown species until the user edits it.
		add.addActionListener(e -> tableModel.addRow(row(new LManDetailedTree())));
		remove.addActionListener(e -> {
			int[] rows = table.getSelectedRows();
			// Removes rows from the highest index down, so earlier removals do not shift rows
			// still to remove. With rows 2 and 5 selected, removing 2 first would move row 5 to
			// index 4.
			for (int i = rows.length - 1; i >= 0; i--) {
				tableModel.removeRow(rows[i]);
			}
		});
		biomass.addActionListener(e -> biomassAction());
		ok.addActionListener(e -> okAction());
		cancel.addActionListener(e -> escapePressed());
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		buttons.add(biomass);
		buttons.add(ok);
		buttons.add(cancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(plotPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultButton(ok);
		setModal(true);
		setSize(900, 600);
		setLocationRelativeTo(parent);
		// The dialog is modal, so this call returns only after the dialog closes.
		setVisible(true);
	}

	/**
	 * Any field that cannot be read leaves an empty cell. Values are stored as text, so a dbh of
	 * 12.5 becomes "12.5".
	 */
	private static Object[] row(LManDetailedTree t) {
		Object[] r = new Object[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++) {
			try {
				r[i] = "" + LManDetailedTree.class.getField(COLUMNS[i]).get(t);
			} catch (Exception e) {
				r[i] = "";
			}
		}
		return r;
	}

	/** The stems of the table, an exception on a wrong value or an unknown species. */
	private List<LManDetailedTree> readTable() throws Exception {
		// Commits a cell still being edited; without this, the value typed last would not be in
		// the model.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		List<LManDetailedTree> trees = new ArrayList<LManDetailedTree>();
		for (int r = 0; r < tableModel.getRowCount(); r++) {
			StringBuffer b = new StringBuffer();
			for (int c = 0; c < COLUMNS.length; c++) {
				String v = ("" + tableModel.getValueAt(r, c)).trim();
				// The message names the column and the 1-based row, so an empty dbh in the third
				// row gives "dbh, 3".
				if (v.length() == 0) {
					throw new Exception(Translator.swap("LManDetailledInventoryEditor.missingValue") + " " + COLUMNS[c] + ", "
							+ (r + 1));
				}
				b.append(c == 0 ? "" : "\t").append(v);
			}
			LManDetailedTree t = new LManDetailedTree(b.toString());
			// Each row's species must be a key of the species map; the biomass step looks it up
			// there.
			if (!speciesMap.containsKey(t.speciesCode)) {
				throw new Exception(Translator.swap("LManDetailledInventoryEditor.unknownSpecies") + " " + t.speciesCode);
			}
			trees.add(t);
		}
		return trees;
	}

	/** Biomass of each stem with the calculator of the inventory. */
	private void biomassAction() {
		try {
			List<LManDetailedTree> trees = readTable();
			for (LManDetailedTree t : trees) {
				// Builds a stem with no scene only to feed the calculator. Results go into the
				// parsed copies, not into the inventory. A calculator may give -1 for a
				// compartment it does not compute, and that value then shows in the column.
				LManStem s = new LManStem(t.treeId, t.stemId, null, true, t.dbh, t.x, t.y, 0, t.h1b, t.htot, t.crownAzimuth,
						t.crownA, t.crownB, 0, 0, 0, 0, 0);
				s.setSpecies(speciesMap.get(t.speciesCode));
				t.btot = calculator.getBtot_kg(s);
				t.btrunk = calculator.getBtrunk_kg(s);
				t.bbranches = calculator.getBbranches_kg(s);
				t.bleaves = calculator.getBleaves_kg(s);
				t.broots = calculator.getBroots_kg(s);
			}
			// The table is rebuilt only after every stem has been computed, so a failure leaves
			// the rows as they were.
			tableModel.setRowCount(0);
			for (LManDetailedTree t : trees) {
				tableModel.addRow(row(t));
			}
		} catch (Exception e) {
			MessageDialog.print(this, e.getMessage());
		}
	}

	private void okAction() {
		// If the panel check fails, the method returns and the dialog stays open.
		if (!plotPanel.everythingAllright()) {
			return;
		}
		try {
			// The table is parsed before anything is changed, so a wrong row leaves the inventory
			// as it was.
			List<LManDetailedTree> trees = readTable();
			plotPanel.copyPropertiesIntoInventory(inventory);
			// Clears and refills the inventory's own list object, so code holding that list sees
			// the new stems.
			inventory.getTrees().clear();
			inventory.getTrees().addAll(trees);
			setValidDialog(true);
		} catch (Exception e) {
			Log.println(Log.WARNING, "LManDetailledInventoryEditor.okAction ()", "Wrong inventory", e);
			MessageDialog.print(this, e.getMessage());
		}
	}

}
