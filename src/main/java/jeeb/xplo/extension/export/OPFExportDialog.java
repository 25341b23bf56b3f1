/*
 * Shows a modal three-tab dialog that collects OPF export settings and writes them into the
 * OPFExport passed to the constructor. The tabs cover three modes: a single file path, a directory
 * with an optional plant-name prefix ("Splitted"), and a directory with an optional prefix for a
 * whole scenario. Each constructor calls init, which builds the UI and then shows the dialog
 * modally, so the constructor does not return until the dialog is hidden. The browse buttons fill
 * the path fields and save the chosen path in Settings under one shared key. okAction copies the
 * fields of the selected tab into the export object.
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

/**	An OPFExportDialog is a user dialog to set export parameters 
 *
 */
public class OPFExportDialog extends AmapDialog implements ActionListener {
	
	/**
	 * The tab index selects the export mode in okAction (0 single, 1 splitted, 2 scenario), so the
	 * order of addTab calls in createUI must match those branches.
	 */
	private JTabbedPane tabbedPane;
	private JPanel panelSingle;
	private JPanel panelMultiple;
	private JPanel panelScenario;
	/**
	 * okAction writes the chosen mode flags, path and prefix into this object's public fields.
	 */
	protected OPFExport export;
	protected JTextField exportPath1;
	private JButton browse1;
	private JTextField exportPath2;
	private JTextField plantName2;
	private JCheckBox usePrefixName2;
	private JButton browse2;
	private JTextField exportPath3;
	private JTextField plantName3;
	private JCheckBox usePrefixName3;
	private JButton browse3;
	private JButton ok;
	private JButton cancel;
	private JButton help;
	
	/**
	 * With no export name given, init takes the current project's file name as the default name.
	 */
	public OPFExportDialog(JFrame frame, OPFExport export) {
		super(frame);
		init(export);
	}

	public OPFExportDialog(JFrame frame, OPFExport export, String exportName) {
		super(frame);
		init(export, exportName);
	}

	public OPFExportDialog(JDialog dialog, OPFExport export) {
		super(dialog);
		init(export);
	}
	
	public OPFExportDialog(JDialog dialog, OPFExport export, String exportName) {
		super(dialog);
		init(export, exportName);
	}

	/**
	 * Needs an open project, because the default name comes from Current's project file name.
	 */
	private void init(OPFExport _export) {
		init(_export, Current.getInstance().getProject().getFileName());
	}

	/**
	 * export is assigned before createUI runs, and setModal comes before setVisible, so
	 * setVisible(true) blocks until the dialog is hidden.
	 */
	private void init(OPFExport _export, String exportName) {
		this.export = _export;

		this.setTitle(OPFExport.NAME);

		createUI(exportName);
		setModal(true);
		pack();
		setVisible(true);
	}
	
	/**
	 * The chooser opens at the parent of the typed path, for example "/data/tree.opf" gives
	 * "/data"; with no parent it falls back to the saved setting. ".opf" is appended when missing,
	 * and the check is case-sensitive, so "/data/tree" becomes "/data/tree.opf" and "tree.OPF"
	 * becomes "tree.OPF.opf".
	 */
	protected void browseAction1(){
		// Open file dialog
		String path = new File(exportPath1.getText()).getParent();   // Last used export path (null or empty if it's the first time)
		if (path == null || path.isEmpty()) {path=Settings.getProperty("jeeb.xplo.export.path", "");}  // No path => get last used path from settings
		
		JFileChooser chooser = new JFileChooser(path);

		int returnVal = chooser.showSaveDialog(null);
		if(returnVal == JFileChooser.APPROVE_OPTION){
			// The saved value is the selected file itself, taken before the extension is appended.
			Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());  // Remember current export path
			String fn = chooser.getSelectedFile().toString();
			if (!fn.endsWith(".opf")) {fn = fn+".opf";};
			exportPath1.setText(fn);     // Put the absolute path as string in the dialog
		}
	}
	
	/**
	 * Allows choosing a directory only; the choice is saved as the last export path and shown in
	 * the splitted tab's field.
	 */
	private void browseAction2(){
		// Open file dialog
		String path = new File(exportPath1.getText()).getParent();   // Last used export path (null or empty if it's the first time)
		if (path == null || path.isEmpty()) {path=Settings.getProperty("jeeb.xplo.export.path", "");}  // No path => get last used path from settings
		
		JFileChooser chooser = new JFileChooser(path);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION){
			Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());  // Remember current export path
			String fn = chooser.getSelectedFile().toString();
			exportPath2.setText(fn);     // Put the absolute path as string in the dialog
		}
	}
	
	/**
	 * Directory-only chooser for the scenario tab; the chosen directory is saved in Settings and
	 * shown in exportPath3.
	 */
	private void browseAction3(){
		// Open file dialog
		String path = new File(exportPath1.getText()).getParent();   // Last used export path (null or empty if it's the first time)
		if (path == null || path.isEmpty()) {path=Settings.getProperty("jeeb.xplo.export.path", "");}  // No path => get last used path from settings
		
		JFileChooser chooser = new JFileChooser(path);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int returnVal = chooser.showSaveDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION){
			Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());  // Remember current export path
			String fn = chooser.getSelectedFile().toString();
			exportPath3.setText(fn);     // Put the absolute path as string in the dialog
		}
	}
	
	/**
	 * The two mode flags are set as a pair: both false for single, only exportMultipleIndividu for
	 * splitted, only exportAllScenario for scenario. Only the directory tabs check their path
	 * before accepting.
	 */
	private void okAction(){
		if (tabbedPane.getSelectedIndex() == 0) {
			
			String ep = exportPath1.getText().trim();
			
			export.exportMultipleIndividu = false;
			export.exportAllScenario = false;
			export.exportPath = ep;
			
		} else if (tabbedPane.getSelectedIndex() == 1) {
		
			String ep = exportPath2.getText().trim();
			// On a path that is not a directory, the method returns before setValidDialog, so the
			// dialog stays open for correction.
			if (!Check.isDirectory(ep)) {
				MessageDialog.print(this, Translator.swap("OPFExport.wrongExportPath")+" : "+ ep);
				return;
			}
			// The prefix text is stored even when the checkbox is off; usePrefixName tells the
			// export whether to apply it.
			String sn = plantName2.getText().trim();
		
			export.exportMultipleIndividu = true;
			export.exportAllScenario = false;
			export.usePrefixName = usePrefixName2.isSelected();
			export.exportPath = ep;
			export.prefixName = sn;
			
		} else if (tabbedPane.getSelectedIndex() == 2) {
			
			String ep = exportPath3.getText().trim();
			if (!Check.isDirectory(ep)) {
				MessageDialog.print(this, Translator.swap("OPFExport.wrongExportPath")+" : "+ ep);
				return;
			}
			String sn = plantName3.getText().trim();
		
			export.exportMultipleIndividu = false;
			export.exportAllScenario = true;
			export.usePrefixName = usePrefixName3.isSelected();
			export.exportPath = ep;
			export.prefixName = sn;
		}
		
		setValidDialog(true);
	}
		
	/**
	 * The handler is shared by every button and checkbox and dispatches on the event source.
	 */
	public void actionPerformed(ActionEvent evt) {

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
			
			// Keeps the prefix field editable only while its checkbox is ticked, matching the
			// disabled start set in createUI.
			plantName2.setEnabled(usePrefixName2.isSelected());
			
		} else if (evt.getSource().equals(usePrefixName3)) {
			
			plantName3.setEnabled(usePrefixName3.isSelected());
			
		} else if (evt.getSource().equals(help)) {
			
		}
	}

	/**	Create the dialog GUI.
	 */
	private void createUI(String exportName) {
		
		// Tabs are added in the order single, splitted, scenario, which fixes the indices tested
		// in okAction.
		tabbedPane = new JTabbedPane();
		
		//Single tab panel export
		panelSingle = new JPanel(new BorderLayout());
		ColumnPanel main1 = new ColumnPanel();
		LinePanel l11 = new LinePanel();
		
		l11.add(new JWidthLabel(Translator.swap("OPFExport.exportPath")+" : ", 100));
		exportPath1 = new JTextField(10);
		// The default single-file path is the export name with its extension replaced through
		// Filename.
		exportPath1.setText(Filename.replaceFileNameExtension(exportName, "opf"));
		l11.add(exportPath1);
		browse1 = new JButton(Translator.swap("Shared.browse"));
		browse1.addActionListener(this);
		l11.add(browse1);
		l11.addStrut0();
		main1.add(l11);
		
		panelSingle.add(main1, BorderLayout.NORTH);
		
		tabbedPane.addTab("Simple", panelSingle);
		
		//Splitted tab panel export
		panelMultiple = new JPanel(new BorderLayout());
		ColumnPanel main2 = new ColumnPanel();
		
		LinePanel l21 = new LinePanel();
		l21.add(new JWidthLabel(Translator.swap("OPFExport.exportPath")+" : ", 100));
		exportPath2 = new JTextField(10);
		// The default directory is the parent of the project file, for example "/home/u/proj.prj"
		// gives "/home/u". If the name has no parent, getParent returns null and setText(null)
		// leaves the field empty.
		exportPath2.setText( //replaces name by directory
				(new File(Current.getInstance().getProject().getFileName())).getParent());
		l21.add(exportPath2);
		browse2 = new JButton(Translator.swap("Shared.browse"));
		browse2.addActionListener(this);
		l21.add(browse2);
		l21.addStrut0();
		main2.add(l21);
		
		LinePanel l22 = new LinePanel();
		l22.add(new JWidthLabel(Translator.swap("OPFExport.plantName")+" : ", 100));
		plantName2 = new JTextField(10);
		// Starts disabled because usePrefixName2 starts unticked.
		plantName2.setEnabled(false);
		l22.add(plantName2);
		usePrefixName2 = new JCheckBox(Translator.swap("OPFExport.usePrefix"));
		usePrefixName2.addActionListener(this);
		l22.add(usePrefixName2);
		l22.addStrut0();
		main2.add(l22);
		
		panelMultiple.add(main2, BorderLayout.NORTH);
		
		tabbedPane.addTab("Splitted", panelMultiple);
		
		//Scenario tab panel export
		panelScenario = new JPanel(new BorderLayout());
		ColumnPanel main3 = new ColumnPanel();
		
		LinePanel l31 = new LinePanel();
		l31.add(new JWidthLabel(Translator.swap("OPFExport.exportPath")+" : ", 100));
		exportPath3 = new JTextField(10);
		exportPath3.setText( //replaces name by directory
				(new File(Current.getInstance().getProject().getFileName())).getParent());
		l31.add(exportPath3);
		browse3 = new JButton(Translator.swap("Shared.browse"));
		browse3.addActionListener(this);
		l31.add(browse3);
		l31.addStrut0();
		main3.add(l31);
		
		LinePanel l32 = new LinePanel();
		l32.add(new JWidthLabel(Translator.swap("OPFExport.plantName")+" : ", 100));
		plantName3 = new JTextField(10);
		// Starts disabled because usePrefixName3 starts unticked.
		plantName3.setEnabled(false);
		l32.add(plantName3);
		usePrefixName3 = new JCheckBox(Translator.swap("OPFExport.usePrefix"));
		usePrefixName3.addActionListener(this);
		l32.add(usePrefixName3);
		l32.addStrut0();
		main3.add(l32);
		
		panelScenario.add(main3, BorderLayout.NORTH);
		
		tabbedPane.addTab("Scenario", panelScenario);
	
		// Control panel
		LinePanel controlPanel = new LinePanel();
		
		ok = new JButton(Translator.swap("Shared.ok"));
		cancel = new JButton(Translator.swap("Shared.cancel"));
		help = new JButton(Translator.swap("Shared.help"));
		
		// OK, Cancel and Help all report to actionPerformed, which tells them apart by source.
		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

		controlPanel.addGlue();
		controlPanel.add(ok);
		controlPanel.add(cancel);
		controlPanel.add(help);
		controlPanel.addStrut0();

		// Main dialog panel
		this.setLayout (new BorderLayout ());
		this.add (tabbedPane, BorderLayout.CENTER);
		this.add (controlPanel, BorderLayout.SOUTH);
	}

}
