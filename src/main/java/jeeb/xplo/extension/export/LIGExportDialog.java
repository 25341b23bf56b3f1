/*
 * Modal Swing dialog that collects the options for LIGExport and writes them into its fields when
 * OK is pressed. Three tabs match the three export modes: Simple takes a full file name, while
 * Splitted and Scenario take a directory and an optional prefix for plant names. Each constructor
 * builds the UI, packs it and shows it modal, so it returns only after the user closes the dialog,
 * with the export already configured if OK succeeded. The Browse buttons share one Settings key,
 * so each file chooser opens where the previous choice was made.
 */
package jeeb.xplo.extension.export;

import capsis.commongui.projectmanager.Current;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Check;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.Filename;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

/**
 * The tab index read in okAction relies on the order in which createUI adds the tabs: 0 Simple, 1
 * Splitted, 2 Scenario.
 */
public class LIGExportDialog extends AmapDialog implements ActionListener {
	
	private JTabbedPane tabbedPane;
	private JPanel panelSingle, panelMultiple, panelScenario;
	
	/**
	 * The export that okAction writes into; it is the same instance whose getDialog created this
	 * dialog.
	 */
	private LIGExport export;

	/**
	 * Fields suffixed 1, 2 and 3 belong to the Simple, Splitted and Scenario tabs.
	 */
	private JTextField exportPath1;
	private JButton browse1;
	private JTextField exportPath2;
	private JTextField plantName2;
	private JCheckBox usePrefixName2;
	private JButton browse2;	
	private JTextField exportPath3;
	private JTextField plantName3;
	private JCheckBox usePrefixName3;
	private JButton browse3;
	private JButton ok, cancel, help;
	
	//------------------------------------------------------------------------
	// Heritage des constructeurs
	//------------------------------------------------------------------------
	public LIGExportDialog(JFrame frame, LIGExport export) {
		super(frame);
		// The one-argument init takes the default path from the current project's file name.
		init(export);
	}

	public LIGExportDialog(JFrame frame, LIGExport export, String exportName) {
		super(frame);
		// exportName is the path LIGExport remembered from its last execute; in the Simple tab its
		// extension is replaced by "lig".
		init(export, exportName);
	}

	public LIGExportDialog(JDialog dialog, LIGExport export) {
		super(dialog);
		init(export);
	}

	public LIGExportDialog(JDialog dialog, LIGExport export, String exportName) {
		super(dialog);
		init(export, exportName);
	}
	
	private void init(LIGExport export) {
		// Needs a current project; its file name becomes the initial path.
		init(export, Current.getInstance().getProject().getFileName());
	}
	
	private void init(LIGExport export, String exportName) {
		this.export = export;
		setTitle(LIGExport.NAME);
		// The components must exist before pack sizes the dialog and setVisible shows it.
		createUI(exportName);
		// Because the dialog is modal, setVisible blocks until it is hidden, so the constructors
		// return only once the user has finished.
		setModal(true);
		pack();
		setVisible(true);
	}
	
	private void browseAction1() {
		JFileChooser chooser = new JFileChooser(
				Settings.getProperty("jeeb.xplo.export.path", ""));
		int returnVal = chooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The selected path is stored so that the next chooser, in any of the three tabs,
			// starts from it.
			Settings.setProperty("jeeb.xplo.export.path", chooser
					.getSelectedFile().toString());
			String fn = chooser.getSelectedFile().toString();
			exportPath1.setText(fn);
		}
	}
	
	private void browseAction2() {
		JFileChooser chooser = new JFileChooser(
				Settings.getProperty("jeeb.xplo.export.path", ""));
		// The Splitted tab takes a directory, because one file is written per plant inside it.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			Settings.setProperty("jeeb.xplo.export.path", chooser
					.getSelectedFile().toString());
			String fn = chooser.getSelectedFile().toString();
			exportPath2.setText(fn);
		}
	}
	
	private void browseAction3() {
		JFileChooser chooser = new JFileChooser(
				Settings.getProperty("jeeb.xplo.export.path", ""));
		// The Scenario tab also takes a directory; subfolders named by step id are used under it.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			Settings.setProperty("jeeb.xplo.export.path", chooser
					.getSelectedFile().toString());
			String fn = chooser.getSelectedFile().toString();
			exportPath3.setText(fn);
		}
	}

	//------------------------------------------------------------------------
	private void okAction() {
		// Tab 0 accepts the path as typed with no directory check, because here it is the name of
		// the file itself.
		if (tabbedPane.getSelectedIndex() == 0) {
			String ep = exportPath1.getText().trim();
			export.exportMultipleIndividu = false;
			export.exportAllScenario = false;
			// exportPath is a full file name in this mode, and LIGExport derives the .dta name
			// from it.
			export.exportPath = ep;
		}
		else if (tabbedPane.getSelectedIndex() == 1) {
			// Chemin
			String ep = exportPath2.getText().trim();
			// Verification répertoire
			if (!Check.isDirectory(ep)) {
				MessageDialog.print(this, Translator.swap("LIGExport.wrongExportPath") + " : "
						+ ep);
				return;
			}
			// Nom fichier
			String sn = plantName2.getText().trim();
			
			// Selects the split export of the current step only; exportAllScenario is cleared so
			// that an earlier choice does not carry over.
			export.exportMultipleIndividu = true;
			export.exportAllScenario = false;
			export.usePrefixName = usePrefixName2.isSelected();
			export.exportPath = ep;
			// The prefix is copied even when the box is unchecked; LIGExport reads it only when
			// usePrefixName is true.
			export.prefixName = sn;
		}
		else if (tabbedPane.getSelectedIndex() == 2) {
			// Chemin
			String ep = exportPath3.getText().trim();
			// Verification répertoire
			if (!Check.isDirectory(ep)) {
				MessageDialog.print(this, Translator.swap("LIGExport.wrongExportPath") + " : "
						+ ep);
				return;
			}
			// Nom fichier
			String sn = plantName3.getText().trim();
			
			// Selects the all-steps export, which LIGExport only checks when
			// exportMultipleIndividu is false.
			export.exportMultipleIndividu = false;
			export.exportAllScenario = true;
			export.usePrefixName = usePrefixName3.isSelected();
			export.exportPath = ep;
			export.prefixName = sn;
		}
		// Only reached when the chosen tab passed its checks; marks the dialog as confirmed.
		setValidDialog(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// One listener serves every button and both check boxes, so events are told apart by
		// comparing their source.
		if (evt.getSource().equals(ok)) {
			okAction();
		} else if (evt.getSource().equals(cancel)) {
			setValidDialog(false);
		} else if (evt.getSource().equals(browse1)) {
			browseAction1();
		} else if (evt.getSource().equals(browse2)) {
			browseAction2();
		} else if (evt.getSource().equals(browse3)) {
			browseAction3();
		} else if (evt.getSource().equals(usePrefixName2)) {
			// The prefix field is editable only while its check box is ticked; both start unticked
			// and disabled.
			plantName2.setEnabled(usePrefixName2.isSelected());
		} else if (evt.getSource().equals(usePrefixName3)) {
			plantName3.setEnabled(usePrefixName3.isSelected());
		} else if (evt.getSource().equals(help)) {
		}
	}
	
	private void createUI(String exportName) {
		tabbedPane = new JTabbedPane();
		
		// single export
		panelSingle = new JPanel(new BorderLayout());
		// -------------------------------------------------------------
		ColumnPanel main1 = new ColumnPanel();

		// Fichier d'export
		LinePanel l11 = new LinePanel();
		l11.add(new JWidthLabel(Translator.swap("LIGExport.exportPath")
				+ " : ", 100));
		exportPath1 = new JTextField(10);
		// In the Simple tab, the given name is shown with its extension replaced by "lig".
		exportPath1.setText(Filename.replaceFileNameExtension(exportName, "lig"));
		l11.add(exportPath1);
		// Bouton browse
		browse1 = new JButton(Translator.swap("Shared.browse"));
		browse1.addActionListener(this);
		l11.add(browse1);		
		l11.addStrut0();
		main1.add(l11);
		// -------------------------------------------------------------
		panelSingle.add(main1, BorderLayout.NORTH);
		// -------------------------------------------------------------
		tabbedPane.addTab("Simple", panelSingle);
		
		// splitted
		panelMultiple = new JPanel(new BorderLayout());
		// -------------------------------------------------------------
		ColumnPanel main2 = new ColumnPanel();

		// Fichier d'export
		LinePanel l21 = new LinePanel();
		l21.add(new JWidthLabel(Translator.swap("LIGExport.exportPath")
				+ " : ", 100));
		exportPath2 = new JTextField(10);
		// Splitted and Scenario start at the folder that holds the current project's file, not at
		// the remembered export path.
		exportPath2.setText(new File(Current.getInstance().getProject().getFileName()).getParent());
		l21.add(exportPath2);
		// Bouton browse
		browse2 = new JButton(Translator.swap("Shared.browse"));
		browse2.addActionListener(this);
		l21.add(browse2);
		l21.addStrut0();
		main2.add(l21);
		// -------------------------------------------------------------
		LinePanel l22 = new LinePanel();
		l22.add(new JWidthLabel(Translator.swap("LIGExport.plantName")
				+ " : ", 100));
		plantName2 = new JTextField(10);
		// Disabled until the prefix check box is ticked.
		plantName2.setEnabled(false);
		l22.add(plantName2);
		// usePrefixName2 is read in okAction and, when ticked, enables plantName2.
		usePrefixName2 = new JCheckBox(
                Translator.swap("LIGExport.usePrefix"));
		usePrefixName2.addActionListener(this);
		l22.add(usePrefixName2);
		l22.addStrut0();
		main2.add(l22);
		// -------------------------------------------------------------
		panelMultiple.add(main2, BorderLayout.NORTH);
		// -------------------------------------------------------------
		tabbedPane.addTab("Splitted", panelMultiple);

		// scenario
		panelScenario = new JPanel(new BorderLayout());
		// -------------------------------------------------------------
		ColumnPanel main3 = new ColumnPanel();

		// Fichier d'export
		LinePanel l31 = new LinePanel();
		l31.add(new JWidthLabel(Translator.swap("LIGExport.exportPath")
				+ " : ", 100));
		exportPath3 = new JTextField(10);
		// Same default folder as the Splitted tab.
		exportPath3.setText(new File(Current.getInstance().getProject().getFileName()).getParent());

		l31.add(exportPath3);
		// Bouton browse
		browse3 = new JButton(Translator.swap("Shared.browse"));
		browse3.addActionListener(this);
		l31.add(browse3);
		l31.addStrut0();
		main3.add(l31);
		// -------------------------------------------------------------
		LinePanel l32 = new LinePanel();
		l32.add(new JWidthLabel(Translator.swap("LIGExport.plantName")
				+ " : ", 100));
		// Disabled until usePrefixName3 is ticked.
		plantName3 = new JTextField(10);
		plantName3.setEnabled(false);
		l32.add(plantName3);
		usePrefixName3 = new JCheckBox(
                Translator.swap("LIGExport.usePrefix"));
		usePrefixName3.addActionListener(this);
		l32.add(usePrefixName3);
		l32.addStrut0();
		main3.add(l32);
		// -------------------------------------------------------------
		panelScenario.add(main3, BorderLayout.NORTH);
		// -------------------------------------------------------------
		tabbedPane.addTab("Scenario", panelScenario);

//---------------------------------------------------------------------------------
		// Boutons de controle
		LinePanel controlPanel = new LinePanel();
		// OK, Cancel and Help all report to actionPerformed.
		ok = new JButton(Translator.swap("Shared.ok"));
		cancel = new JButton(Translator.swap("Shared.cancel"));
		help = new JButton(Translator.swap("Shared.help"));

		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

		// The glue pushes the three buttons to the right.
		controlPanel.addGlue();
		controlPanel.add(ok);
		controlPanel.add(cancel);
		controlPanel.add(help);
		controlPanel.addStrut0();

		// Assembly
		setLayout(new BorderLayout());

		// The tabs fill the center and the control buttons stay along the bottom edge.
		add(tabbedPane, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
	}

}
