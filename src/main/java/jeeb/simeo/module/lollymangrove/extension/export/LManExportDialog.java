/*
 * Builds a modal dialog where the user ticks biomass calculators and picks an output directory and
 * file name for an LManExport, then writes those choices back into the export. init collects the
 * species found in the export's scene and makes one checkbox per known calculator, greyed out when
 * the calculator accepts none of those species. It then lays out the form and shows it; because
 * the dialog is modal, the constructor returns only once the dialog is hidden. The OK handler
 * validates the form and, only if every check passes, fills the export's selectedCalculators,
 * dirName and fileName and saves the directory and file name in Settings for the next opening.
 */
package jeeb.simeo.module.lollymangrove.extension.export;

import capsis.defaulttype.Tree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/** 
 * A dialog to choose the biomass calculators and the output file of the export.
 */
public class LManExportDialog extends AmapDialog implements ActionListener  {

	private LManExport export;

	/**
	 * Maps each checkbox to its calculator; a LinkedHashMap, so createUI and okAction iterate in
	 * the sorted order built in init.
	 */
	private Map<JCheckBox, BiomassCalculator> calcMap;

	private JTextField dirName;
	private JButton browse;
	private JTextField fileName;
	private JButton ok;
	private JButton cancel;
	private JButton help;

	public LManExportDialog (JFrame frame, LManExport export) {
		super (frame);
		init (export);
	}

	public LManExportDialog (JDialog dialog, LManExport export) {
		super (dialog);
		init (export);
	}

	private void init (LManExport export) {
		this.export = export;
		setTitle (LManExport.NAME);

		// Every tree of the scene is cast to LManStem, so a scene holding another tree type fails
		// here with a ClassCastException.
		Set<LManSpecies> foundSpecies = new HashSet<LManSpecies>();
		for (Tree tree : export.scene.getTrees()) {
			LManStem t = (LManStem) tree;
			foundSpecies.add(t.getSpecies());
		}

		calcMap = new LinkedHashMap<JCheckBox, BiomassCalculator>();
		// The TreeSet copy orders the calculators by their natural ordering, giving a stable
		// checkbox order; the shared calculatorList itself is left as it is.
		for (BiomassCalculator calc : new TreeSet<BiomassCalculator>(BiomassCalculator.calculatorList)) {
			JCheckBox c = new JCheckBox (calc.getAuthor ());
			// With an empty scene, foundSpecies is empty and every checkbox is disabled, so OK can
			// then only report that no calculator is selected.
			if (!canProcessTheseSpecies (calc, foundSpecies)) {
				c.setEnabled (false);
			}
			calcMap.put (c, calc);
		}

		// createUI reads calcMap, so the map must be filled before this call.
		createUI ();

		// Modal plus setVisible(true) blocks here until the dialog is hidden, so callers see the
		// user's answer as soon as the constructor returns.
		setModal (true);
		setSize (new Dimension (500, 400));
		setVisible (true);
	}

	/** Returns true if the calculator can manage at least one of the species in the collection */
	private boolean canProcessTheseSpecies (BiomassCalculator calc, Set<LManSpecies> species) {
		// Stops at the first accepting species; an empty set never enters the loop and yields
		// false.
		for (LManSpecies s : species) {
			if (calc.acceptsSpecies (s)) {return true;}
		}
		return false;
	}

	private void browseAction() {
		// The last chosen directory is kept as a JVM system property under the same key
		// AGBExportDialog uses; while it is unset, the chooser opens at its default directory.
		JFileChooser chooser = new JFileChooser (System.getProperty ("lollymangrove.export.path"));
		chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showOpenDialog (this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			System.setProperty("lollymangrove.export.path", chooser.getSelectedFile().toString ());
			dirName.setText (chooser.getSelectedFile ().toString ());
		}
	}
	private void okAction()  {

		// Collected in checkbox order, so export.selectedCalculators keeps the sorted order shown
		// on screen.
		List<BiomassCalculator> selection = new ArrayList<BiomassCalculator>();
		for (JCheckBox c : calcMap.keySet()) {
			if (c.isSelected ()) {
				selection.add (calcMap.get (c));
			}
		}

		// Check

		// biomassCalculator selection
		if (selection.isEmpty ()) {
			// Each failed check shows a message and returns with the dialog still open and the
			// export untouched; the checks run in order: selection, directory, file name.
			MessageDialog.print (this, Translator.swap ("LManExportDialog.pleaseSelectAtLeastOneBiomassCalculator"));
			return;

		}

		// dirname
		if (!Check.isDirectory (dirName.getText ().trim ())) {
			MessageDialog.print (this, Translator.swap ("LManExportDialog.wrongExportDirectory"));
			return;
		}

		// fileName
		if (fileName.getText ().trim ().length () <= 0) {
			MessageDialog.print (this, Translator.swap ("LManExportDialog.wrongExportFileName"));
			return;
		}

		// --------------------------------------------------
		// Ok

		// 1. fill export
		export.selectedCalculators = selection;

		// The export is written only after all three checks passed; names are trimmed, so "
		// out.txt " is stored as "out.txt".
		export.dirName = this.dirName.getText ().trim ();
		export.fileName = this.fileName.getText ().trim ();

		// 2. properties
		Settings.setProperty ("lollymangrove.export.dirname", export.dirName);
		// These keys are the ones createUI reads, so the next opening of this dialog is pre-filled
		// with the values just accepted.
		Settings.setProperty ("lollymangrove.export.fileName", export.fileName);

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
		}

	}


	// --------------------------------------------------

	private void createUI()  {

		ColumnPanel main = new ColumnPanel ();

		ColumnPanel c1 = new ColumnPanel (Translator.swap ("LManExportDialog.calculators"));
		main.add (c1);
		for (JCheckBox c : calcMap.keySet()) {
			LinePanel l1 = new LinePanel ();
			l1.add (c);
			l1.addGlue ();
			c1.add (l1);
		}

		// Output directory and file
		ColumnPanel c2 = new ColumnPanel (Translator.swap ("LManExportDialog.outputFiles"));
		main.add (c2);

		LinePanel l2 = new LinePanel ();
		l2.add (new JWidthLabel (Translator.swap ("LManExportDialog.exportDirectory") + " : ", 200));
		dirName = new JTextField ();
		// Pre-filled from the value okAction saved; empty on first use.
		dirName.setText (Settings.getProperty ("lollymangrove.export.dirname", ""));
		l2.add (dirName);
		browse = new JButton (Translator.swap ("Shared.browse"));
		browse.addActionListener (this);
		l2.add (browse);
		l2.addStrut0 ();
		c2.add (l2);

		LinePanel l3 = new LinePanel ();
		l3.add (new JWidthLabel (Translator.swap ("LManExportDialog.exportFile") + " : ", 200));
		fileName = new JTextField ();
		fileName.setText (Settings.getProperty ("lollymangrove.export.fileName", ""));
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

		// Calculators and file fields sit at the top, buttons at the bottom.
		this.setLayout (new BorderLayout());
		add (main, BorderLayout.NORTH);
		add (controlPanel, BorderLayout.SOUTH);
	}

}
