/*
 * Collects everything a species/DBH import needs and then runs the import from its OK handler. It
 * gathers a species file, a biomass calculator chosen by its author name, plot settings from an
 * LManPlotPanel, and a short inventory file. OK checks these values in order, copies them into the
 * importer's protected fields, sets the single import file and calls execute() on the importer.
 * The dialog is modal and is shown from its constructor, so building it blocks the caller until OK
 * succeeds or Cancel is pressed. Settings properties hold the last browse path, the last
 * calculator and the last inventory file name between runs.
 */
package jeeb.simeo.module.lollymangrove.extension.importer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.gui.LManPlotPanel;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.KomiyamaBiomassCalculator;

public class LManSpeciesDbhImporterDialog extends AmapDialog implements ActionListener {

	static {
		Translator.addBundle("jeeb.simeo.module.lollymangrove.extension.importer.LManSpeciesDbhImporter");
	}

	/**
	 * Receives the dialog's values in its protected fields, which this same-package class writes
	 * directly.
	 */
	private LManSpeciesDbhImporter importer;

	private JTextField speciesFileName;
	private JButton speciesChange;

	private JComboBox biomassCalculatorCombo;
	/**
	 * Keyed by each calculator's getAuthor() string, which is also the text shown in the combo
	 * box.
	 */
	private Map<String, BiomassCalculator> biomassCalculators;
	private JButton biomassCalculatorChange;

	// Plot info
	private LManPlotPanel plotPanel;

	private JTextField shortInventoryFileName;
	private JButton shortInventoryBrowse;

	private JButton ok, cancel, help;

	/**
	 * Returns only after the modal dialog closes, because initializeDialog() shows it.
	 */
	public LManSpeciesDbhImporterDialog(JFrame mother, LManSpeciesDbhImporter importer) {
		super(mother);
		this.importer = importer;
		initializeDialog();
	}

	public LManSpeciesDbhImporterDialog(JDialog mother, LManSpeciesDbhImporter importer) {
		super(mother);
		this.importer = importer;
		initializeDialog();
	}

	private void initializeDialog() {
		// Prepare the biomassCalculators map
		this.biomassCalculators = new HashMap<String, BiomassCalculator>();
		// If two calculators report the same author, the later one in calculatorList replaces the
		// earlier one, and only one entry appears in the combo.
		for (BiomassCalculator calculator : BiomassCalculator.calculatorList) {
			this.biomassCalculators.put(calculator.getAuthor(), calculator);
		}

		// Initialize the modal initialization dialog
		this.createUI();
		this.setResizable(true);
		this.setSize(new Dimension(700, 500));
		this.setModal(true);
		// createUI() must run before this call, since a modal setVisible does not return until the
		// dialog is closed.
		this.setVisible(true); // blocks until a button actionPerformed (declare
								// valid or not)
	}

	private void speciesChangeAction() {

		// Both choosers read and write the same property, so a file picked in either one sets the
		// starting location for the next browse in both.
		JFileChooser chooser = new JFileChooser(Settings.getProperty("lollymangrove.file.path",
				PathManager.getInstallDir()));

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			Settings.setProperty("lollymangrove.file.path", chooser.getSelectedFile().toString());

			speciesFileName.setText(chooser.getSelectedFile().toString());
		}
	}

	/**
	 * The calculator combo is built disabled, and this button is the only way to unlock it.
	 */
	private void biomassCalculatorChangeAction() {
		this.biomassCalculatorCombo.setEnabled(true);

	}

	private void shortInventoryBrowseAction() {

		JFileChooser chooser = new JFileChooser(Settings.getProperty("lollymangrove.file.path",
				PathManager.getInstallDir()));

		int returnVal = chooser.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			Settings.setProperty("lollymangrove.file.path", chooser.getSelectedFile().toString());

			shortInventoryFileName.setText(chooser.getSelectedFile().toString());
		}
	}

	/**
	 * Each check that fails returns early and leaves the modal dialog open, so the user can
	 * correct the value and press OK again.
	 */
	private void okAction() {
		// Everything fine in modal dialog

		// Species filename
		if (!Check.isFile(this.speciesFileName.getText().trim())) {
			MessageDialog.print(this, Translator.swap("LManSpeciesDbhImporter.wrongSpeciesFileName"));
			return;
		}

		LManPlotPanel lpp = this.plotPanel;
		if (!lpp.everythingAllright()) {
			return;
		}

		// check that file is ok: is it a file? -> if wrong, must let user fix
		// it manually
		String fileName = this.shortInventoryFileName.getText().trim();

		// The inventory field, unlike the species field, is editable, so a typed path is checked
		// here.
		if (!Check.isFile(fileName)) {
			MessageDialog.print(this, Translator.swap("LManSpeciesDbhImporter.wrongShortInventoryFileName"));

			return;
		}

		// The inventory file name is saved to Settings before execute() runs, so it is prefilled
		// next time even if the import fails.
		try {
			File[] files = new File[1];
			File file = new File(fileName);
			files[0] = file;
			// Remember the name for the next dialog
			Settings.setProperty("LManSpeciesDbhImporter.shortInventoryFileName", fileName);

			// Save important stuff to the importer
			this.importer.speciesFileName = this.speciesFileName.getText().trim();
			// Looks up the calculator by the selected author string; if the combo has no items,
			// getSelectedItem() gives null and so does the lookup.
			this.importer.biomassCalculator = this.biomassCalculators.get(this.biomassCalculatorCombo.getSelectedItem());

			this.importer.plotName = lpp.getPlotName();
			this.importer.plotOriginX = lpp.getPlotOriginX();
			this.importer.plotOriginY = lpp.getPlotOriginY();
			this.importer.plotXSize = lpp.getPlotXSize();
			this.importer.plotYSize = lpp.getPlotYSize();
			this.importer.plotAngleFromYToNorth_deg = lpp.getPlotAngleFromYToNorth_deg();
			this.importer.plotDate = lpp.getPlotDate();
			this.importer.plotComment = lpp.getPlotComment();

			// Must come after the fields above are set, since execute() reads files[0] together
			// with those fields.
			this.importer.setImportFiles(files);

			// Ask the import
			try {
				// The project is created here while the modal dialog is still open; if it throws,
				// the error is logged and shown, and the dialog stays open.
				this.importer.execute();

			} catch (Exception e) {
				Log.println(Log.ERROR, "LManSpeciesDbhImporterDialog.okAction ()", "Import failed: ", e);
				MessageDialog.print(this, Translator.swap("ImportDialog.importFailed"), e);

				return;
			}

		} catch (Exception e) {
			// Any other exception in the block, including one from the plot panel getters, is
			// reported with the wrong-inventory-file message.
			MessageDialog.print(this, Translator.swap("LManSpeciesDbhImporter.wrongShortInventoryFileName"));
			return;

		}

		// Reached only when every check passed and execute() returned normally.
		this.setValidDialog(true);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {

		// Dispatches on the event source, because one listener serves the buttons and the combo
		// box.
		if (evt.getSource().equals(this.speciesChange)) {
			this.speciesChangeAction();

		} else if (evt.getSource().equals(this.biomassCalculatorCombo)) {
			// Memo the last chosen biomass calculator
			Settings.setProperty("LManInitialDialog.last.biomass.calculator", (String) this.biomassCalculatorCombo.getSelectedItem());

		} else if (evt.getSource().equals(this.biomassCalculatorChange)) {
			this.biomassCalculatorChangeAction();

		} else if (evt.getSource().equals(this.shortInventoryBrowse)) {
			this.shortInventoryBrowseAction();

		} else if (evt.getSource().equals(this.ok)) {
			this.okAction();

		} else if (evt.getSource().equals(this.cancel)) {
			// Marks the dialog as not valid, and no import is run.
			this.setValidDialog(false);

		} else if (evt.getSource().equals(this.help)) {
		}
	}

	// ---- PRIVATE
	// --------------------------------------------------------------------------------

	/**
	 * Build the graphic interface of this Dialog.
	 */
	private void createUI() {
		ColumnPanel main = new ColumnPanel();
		ColumnPanel c2 = new ColumnPanel();

		main.add(c2);

		LinePanel l2a = new LinePanel(Translator.swap("LManSpeciesDbhImporter.speciesFileName"));
		l2a.add(new JWidthLabel(Translator.swap("LManSpeciesDbhImporter.default") + " : ", 80));
		this.speciesFileName = new JTextField(5);
		this.speciesFileName.setText(Settings.getProperty("lollymangrove.init.speciesFileName", ""));
		// Disabled, so the species path can only be changed through the chooser opened by
		// speciesChange.
		this.speciesFileName.setEnabled(false);
		l2a.add(this.speciesFileName);
		this.speciesChange = new JButton(Translator.swap("LManSpeciesDbhImporter.speciesChange"));
		this.speciesChange.addActionListener(this);
		l2a.add(this.speciesChange);
		l2a.addStrut0();
		c2.add(l2a);

		LinePanel l7 = new LinePanel(Translator.swap("LManSpeciesDbhImporter.defaultBiomassCalculator"));

		l7.add(new JWidthLabel(Translator.swap("LManSpeciesDbhImporter.default") + " : ", 80));

		// Passing the keys through a TreeSet sorts the author names alphabetically before they
		// fill the combo.
		Vector<String> biomassCalculatorVector = new Vector<String>(new TreeSet<String>(this.biomassCalculators
				.keySet()));
		this.biomassCalculatorCombo = new JComboBox(biomassCalculatorVector);
		this.biomassCalculatorCombo.setEnabled(false);
		// The listener is added before the memo selection below, so that setSelectedItem also
		// fires actionPerformed and writes the same value back to Settings.
		this.biomassCalculatorCombo.addActionListener(this);
		l7.add(this.biomassCalculatorCombo);
		// Falls back to the Komiyama calculator's author when no choice has been saved; a saved
		// name not in the list is ignored, and the combo keeps its first item.
		String defaultEntry = (new KomiyamaBiomassCalculator()).getAuthor(); // Komiyama
																				// is
																				// default
		String memo = Settings.getProperty("LManInitialDialog.last.biomass.calculator", defaultEntry);
		if (biomassCalculatorVector.contains(memo)) {
			this.biomassCalculatorCombo.setSelectedItem(memo);
		}
		this.biomassCalculatorChange = new JButton(Translator.swap("LManSpeciesDbhImporter.biomassCalculatorChange"));
		this.biomassCalculatorChange.addActionListener(this);
		l7.add(this.biomassCalculatorChange);
		l7.addStrut0();
		c2.add(l7);
		c2.addStrut0();

		this.plotPanel = new LManPlotPanel();
		main.add(this.plotPanel);

		LinePanel l5b = new LinePanel();
		l5b.add(new JWidthLabel(Translator.swap("LManSpeciesDbhImporter.shortInventoryFileName") + " : ", 160));
		this.shortInventoryFileName = new JTextField(5);
		// Prefilled with the path saved by the last OK attempt that got past the checks.
		this.shortInventoryFileName.setText(Settings.getProperty("LManSpeciesDbhImporter.shortInventoryFileName", ""));
		l5b.add(this.shortInventoryFileName);
		this.shortInventoryBrowse = new JButton(Translator.swap("LManSpeciesDbhImporter.shortInventoryBrowse"));
		this.shortInventoryBrowse.addActionListener(this);
		l5b.add(this.shortInventoryBrowse);
		l5b.addStrut0();
		main.add(l5b);

		// Control buttons
		LinePanel controlPanel = new LinePanel();
		controlPanel.addGlue();
		this.ok = new JButton(Translator.swap("Shared.ok"));
		this.ok.addActionListener(this);
		controlPanel.add(this.ok);
		this.cancel = new JButton(Translator.swap("Shared.cancel"));
		this.cancel.addActionListener(this);
		controlPanel.add(this.cancel);
		this.help = new JButton(Translator.swap("Shared.help"));
		this.help.addActionListener(this);
		controlPanel.add(this.help);
		controlPanel.addStrut0();

		// Pressing Enter triggers the OK action.
		this.setDefaultButton(this.ok);

		getContentPane().setLayout(new BorderLayout());
		// The fields sit at the top and the control buttons at the bottom, so when the window is
		// resized the extra space falls between them.
		getContentPane().add(main, BorderLayout.NORTH);
		getContentPane().add(controlPanel, BorderLayout.SOUTH);
		this.setTitle(Translator.swap("LManSpeciesDbhImporter"));
	}

}
