/*
 * Builds a modal dialog that assigns one biomass calculator to each species present in an
 * AGBExport's scene and picks the output directory and file name. init creates an AGBEditor row
 * per species, each starting with a ConfigurableAGB_DBHroH for that species' code. A row's Edit
 * button opens the calculator's own editor, and its Change button swaps in a calculator chosen in
 * a further dialog. On OK, configurable calculators are checked first, then the directory and file
 * name; only then are the export's calculator map and file location replaced and the location
 * saved in Settings.
 */
package jeeb.simeo.module.lollymangrove.extension.export.agbexport;

import capsis.commongui.util.Helper;
import capsis.defaulttype.Tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.ConfigurableAGB_DBHroH;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.ConfigurableBiomassCalculator;

/** 
 * A dialog to choose a biomass calculator per species and the output file of the export.
 */
public class AGBExportDialog extends AmapDialog implements ActionListener  {

	/**
	 * Kept so each AGBEditor can parent the calculator editor and changer dialogs to the same
	 * window as this dialog.
	 */
	private Window parentWindow;
	private AGBExport export;

	/**
	 * A LinkedHashMap filled from a TreeSet, so the rows appear sorted by species and okAction
	 * checks them in that order.
	 */
	private Map<LManSpecies, AGBEditor> edMap;

	private JTextField dirName;
	private JButton browse;
	private JTextField fileName;
	private JButton ok;
	private JButton cancel;
	private JButton help;

	public AGBExportDialog (JFrame frame, AGBExport export) {
		super (frame);
		parentWindow = frame;
		init (export);
	}

	public AGBExportDialog (JDialog dialog, AGBExport export) {
		super (dialog);
		parentWindow = dialog;
		init (export);
	}

	private void init (AGBExport export) {
		this.export = export;
		setTitle (AGBExport.NAME);

		Set<LManSpecies> foundSpecies = new HashSet<LManSpecies>();
		// Every tree is cast to LManStem; the set collapses duplicates, so a species with many
		// trees still gets a single row.
		for (Tree tree : export.scene.getTrees()) {
			LManStem t = (LManStem) tree;
			foundSpecies.add(t.getSpecies());
		}

		edMap = new LinkedHashMap<LManSpecies, AGBEditor>();
		for (LManSpecies species : new TreeSet<LManSpecies>(foundSpecies)) {
			AGBEditor ed = new AGBEditor (parentWindow, species);
			edMap.put (species, ed);
		}

		createUI ();

		// Modal: setVisible blocks until the dialog is hidden, so AGBExport.getDialog returns only
		// after the user answered.
		setModal (true);
		setSize (new Dimension (700, 400));
		setVisible (true);
	}

	private void browseAction() {
		// Same system property key as LManExportDialog, so both dialogs start the chooser at the
		// directory last picked in either of them.
		JFileChooser chooser = new JFileChooser (System.getProperty ("lollymangrove.export.path"));
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			System.setProperty("lollymangrove.export.path", chooser.getSelectedFile().toString ());
			dirName.setText (chooser.getSelectedFile ().toString ());
		}
	}
	private void okAction()  {

		// First checkings
		for (LManSpecies sp : edMap.keySet()) {
			AGBEditor ed = edMap.get(sp);
			// Only configurable calculators are checked; check returns null when valid, otherwise
			// a message that is shown prefixed by the species, and validation stops at the first
			// failing row.
			if (ed.getBiomassCalculator () instanceof ConfigurableBiomassCalculator) {
				String msg = ((ConfigurableBiomassCalculator) ed.getBiomassCalculator ()).check ();
				if (msg != null) {
					msg = ed.species+" : "+msg;
					MessageDialog.print (this, msg);
					return;
				}
			}
		}


		// dirname
		if (!Check.isDirectory (dirName.getText ().trim ())) {
			// Any failed check returns with the dialog open and the export unchanged.
			MessageDialog.print (this, Translator.swap ("AGBExportDialog.wrongExportDirectory"));
			return;
		}

		// fileName
		if (fileName.getText ().trim ().length () <= 0) {
			MessageDialog.print (this, Translator.swap ("AGBExportDialog.wrongExportFileName"));
			return;
		}

		// --------------------------------------------------
		// Ok

		// 1. fill export
		Map<LManSpecies, BiomassCalculator> map = new HashMap<LManSpecies, BiomassCalculator>();
		// A fresh map replaces the export's previous one, holding each row's current calculator,
		// including any swapped in through Change.
		for (AGBEditor ed : edMap.values()) {
			map.put (ed.getSpecies(), ed.getBiomassCalculator ());
		}
		export.biomassCalculators = map;

		export.dirName = dirName.getText ().trim ();
		export.fileName = fileName.getText ().trim ();

		// 2. properties
		Settings.setProperty ("lollymangrove.agb.export.dirname", export.dirName);
		// These agb keys are distinct from LManExportDialog's keys, and createUI reads them back
		// to pre-fill the fields.
		Settings.setProperty ("lollymangrove.agb.export.fileName", export.fileName);

		setValidDialog (true);
	}

	public void actionPerformed (ActionEvent evt)  {
		if (evt.getSource ().equals (ok)) {
			okAction ();

		} else if (evt.getSource ().equals (cancel)) {
			setValidDialog (false);

		} else if (evt.getSource ().equals (browse)) {
			browseAction ();

		} else if (evt.getSource ().equals (help)) {
			Helper.helpFor(this);
		}

	}


	// --------------------------------------------------

	private void createUI()  {

		ColumnPanel main = new ColumnPanel ();

		ColumnPanel c1 = new ColumnPanel (Translator.swap ("AGBExportDialog.calculators"));
		main.add (c1);
		for (LManSpecies sp : edMap.keySet()) {
			AGBEditor ed = edMap.get (sp);
			LinePanel l1 = new LinePanel ();
			l1.add (ed);
			l1.addGlue ();
			c1.add (l1);
		}

		// Output directory and file
		ColumnPanel c2 = new ColumnPanel (Translator.swap ("AGBExportDialog.outputFiles"));
		main.add (c2);

		LinePanel l2 = new LinePanel ();
		l2.add (new JWidthLabel (Translator.swap ("AGBExportDialog.exportDirectory") + " : ", 200));
		dirName = new JTextField ();
		dirName.setText (Settings.getProperty ("lollymangrove.agb.export.dirname", ""));
		l2.add (dirName);
		browse = new JButton (Translator.swap ("Shared.browse"));
		browse.addActionListener (this);
		l2.add (browse);
		l2.addStrut0 ();
		c2.add (l2);

		LinePanel l3 = new LinePanel ();
		l3.add (new JWidthLabel (Translator.swap ("AGBExportDialog.exportFile") + " : ", 200));
		fileName = new JTextField ();
		fileName.setText (Settings.getProperty ("lollymangrove.agb.export.fileName", ""));
		l3.add (fileName);
		l3.addStrut0 ();
		c2.add (l3);


		LinePanel controlPanel = new LinePanel ();
		ok = new JButton (Translator.swap ("Shared.ok"));
		cancel = new JButton (Translator.swap ("Shared.cancel"));
		help = new JButton (Translator.swap ("Shared.help"));
		ok.addActionListener (this);
		cancel.addActionListener (this);
		help.addActionListener (this);
		controlPanel.addGlue ();
		controlPanel.add (ok);
		controlPanel.add (cancel);
		controlPanel.add (help);
		controlPanel.addStrut0 ();

		// Assembling
		main.addStrut0 ();

		this.setLayout (new BorderLayout());
		add (main, BorderLayout.NORTH);
		add (controlPanel, BorderLayout.SOUTH);
	}



	/**
	 * One row per species: a read-only field naming the current calculator, an Edit button and a
	 * Change button; the row holds the calculator that okAction later collects.
	 */
	private static class AGBEditor extends LinePanel implements ActionListener {

		private Window parentWindow;
		private LManSpecies species;
		private BiomassCalculator biomassCalculator;

		private JTextField label;
		private JButton change;
		private JButton edit;

		public AGBEditor (Window parentWindow, LManSpecies species) {
			this.parentWindow = parentWindow;
			this.species = species;
			// Every row starts with this calculator, so OK can succeed without the user touching
			// any row, provided its check passes.
			this.biomassCalculator = new ConfigurableAGB_DBHroH (species.code);	// default biomassCalculator for the species
			createUI ();
		}

		public void actionPerformed (ActionEvent e)  {
			if (e.getSource ().equals (edit)) {
				// Edit only acts on configurable calculators, and synchro keeps the button
				// disabled for the others.
				if (biomassCalculator instanceof ConfigurableBiomassCalculator) {
					((ConfigurableBiomassCalculator) biomassCalculator).openEditor (parentWindow);
				}

			} else if (e.getSource ().equals (change)) {
				AGBExportDialogCalculatorChanger dlg = new AGBExportDialogCalculatorChanger (parentWindow, species);
				// The calculator is replaced only when the changer dialog reports a valid answer;
				// otherwise the current one stays.
				if (dlg.isValidDialog ()) {
					biomassCalculator = dlg.getBiomassCalculator ();
				}
			}

			// Runs after either button, so the field shows the calculator after an edit or a
			// replacement.
			synchro ();
		}

		public LManSpecies getSpecies() {
			return species;
		}
		public BiomassCalculator getBiomassCalculator() {
			return biomassCalculator;
		}

		private void createUI () {

			this.add (new JWidthLabel (species.toString ()+" : ", 200));
			label = new JTextField ();
			label.setEditable (false);
			this.add (label);

			edit = new JButton (Translator.swap ("AGBEditor.edit"));
			edit.addActionListener (this);
			this.add (edit);

			change = new JButton (Translator.swap ("AGBEditor.change"));
			change.addActionListener (this);
			this.add (change);

			// label and edit must exist before synchro, which writes to both.
			synchro ();
		}

		private void synchro () {
			label.setText (biomassCalculator.toString ());

			edit.setEnabled (biomassCalculator instanceof ConfigurableBiomassCalculator);
		}

	}


}
