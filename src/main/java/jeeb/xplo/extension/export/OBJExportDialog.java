/*
 * Collects OBJ export options in a modal three-tab dialog and writes them into the OBJExport
 * passed to a constructor. Each constructor runs init, which builds the tabs with createUI, then
 * packs and shows the dialog; because the dialog is modal, construction returns only once it is
 * hidden. The Browse buttons fill the path fields through file choosers that remember the last
 * choice in the "jeeb.xplo.export.path" setting, and the prefix checkboxes enable or disable their
 * name fields. On OK, okAction reads only the selected tab and sets the export's mode flags, path
 * and prefix.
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
 * OBJ Exporter UI
 */
public class OBJExportDialog extends AmapDialog implements ActionListener {

	/**
	 * Tab order matters: okAction maps index 0, 1 and 2 to the single-file, split-plants and
	 * scenario modes.
	 */
	private JTabbedPane tabbedPane;
	
	// tab 1
	private JPanel panelSingle;
	
	// tab 2
	private JPanel panelMultiple;
	
	// tab 3
	private JPanel panelScenario;

	/**
	 * Target whose fields okAction fills; the dialog itself never runs the export.
	 */
	private OBJExport export;

	/**
	 * Full file path for the single-file tab, seeded from the export name passed to
	 * Filename.replaceFileNameExtension with "obj".
	 */
	private JTextField exportPath1;
	private JButton browse1;

	/**
	 * Directory for the split tab; okAction refuses to continue unless Check.isDirectory accepts
	 * it.
	 */
	private JTextField exportPath2;
	/**
	 * Prefix text, editable only while usePrefixName2 is ticked; it starts disabled to match the
	 * unticked box.
	 */
	private JTextField plantName2;
	private JCheckBox usePrefixName2;
	private JButton browse2;

	/**
	 * Same roles as the tab 2 fields, for the scenario tab.
	 */
	private JTextField exportPath3;
	private JTextField plantName3;
	private JCheckBox usePrefixName3;
	private JButton browse3;
	
	private JButton ok, cancel, help;

	/**
	 * The export name defaults to the current project's file name through init(export).
	 */
	public OBJExportDialog(JFrame frame, OBJExport export) {
		super(frame);
		init(export);
	}

	public OBJExportDialog(JFrame frame, OBJExport export, String exportName) {
		super(frame);
		init(export, exportName);
	}

	public OBJExportDialog(JDialog dialog, OBJExport export) {
		super(dialog);
		init(export);
	}

	public OBJExportDialog(JDialog dialog, OBJExport export, String exportName) {
		super(dialog);
		init(export, exportName);
	}

	/**
	 * Requires Current to hold a loaded project, since its file name becomes the default export
	 * name.
	 */
	private void init(OBJExport export) {
		init(export, Current.getInstance().getProject().getFileName());
	}

	/**
	 * The order is needed: the UI must exist before pack sizes it, and setVisible comes last
	 * because for a modal dialog it blocks the caller until the dialog is hidden.
	 */
	private void init(OBJExport export, String exportName) {
		this.export = export;

		setTitle(OBJExport.NAME);
		createUI(exportName);

		setModal(true);
		pack();
		setVisible(true); // this ensures modality
	}

	/**
	 * Starts in the folder of the typed path; getParent gives null for a bare name such as
	 * "tree.obj", and the saved setting is used instead.
	 */
	private void browseAction1() {
        String path = new File(exportPath1.getText()).getParent();
        if (path == null || path.isEmpty()) {
            path = Settings.getProperty("jeeb.xplo.export.path", "");
        }
        JFileChooser chooser = new JFileChooser(path);

		int returnVal = chooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    // Stores the chosen file itself, which the next browse reads back as its starting
		    // location.
		    Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());
			String fn = chooser.getSelectedFile().toString();
			// add extension if not there
			if (!fn.endsWith(".obj")) {
				fn += ".obj";
			}
			exportPath1.setText(fn);
		}
	}

	/**
	 * Picks a directory rather than a file, so no extension is added; the chooser opens on the
	 * parent of the typed directory.
	 */
	private void browseAction2(){
	    String path = new File(exportPath2.getText()).getParent();
		if (path == null || path.isEmpty()) {
		    path = Settings.getProperty("jeeb.xplo.export.path", "");
		}
		JFileChooser chooser = new JFileChooser(path);
	    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());
			String fn = chooser.getSelectedFile().toString();
			exportPath2.setText(fn);
		}
	}

    /**
     * Like browseAction2, with one more fallback: the folder of the current project's file when
     * neither the field nor the saved setting gives a folder.
     */
    private void browseAction3() {
        String path = new File(exportPath3.getText()).getParent();
        if (path == null || path.isEmpty()) {
            path = Settings.getProperty("jeeb.xplo.export.path", "");
        }
        if (path == null || path.isEmpty()) {
            path = new File(Current.getInstance().getProject().getFileName()).getParent();
        }
        JFileChooser chooser = new JFileChooser(path);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());
            String fn = chooser.getSelectedFile().toString();
            exportPath3.setText(fn);
        }
    }
	
	/**
	 * Only the selected tab's fields are read; values typed in the other tabs are ignored.
	 */
	private void okAction() {
		if (tabbedPane.getSelectedIndex()==0) {
			
			String ep = exportPath1.getText().trim();
			
			// Both mode flags false selects the single-file branch of the exporter.
			export.exportMultipleIndividu = false;
			export.exportAllScenario = false;
			export.exportPath = ep;
			
		} else if (tabbedPane.getSelectedIndex()==1) {

			String ep = exportPath2.getText().trim();
			if (!Check.isDirectory(ep)) {
				MessageDialog.print(this,
						Translator.swap("OBJExport.wrongExportPath") + " : "
								+ ep);
				// Returns without setValidDialog, so the export keeps its previous options and the
				// user can correct the path.
				return; // exportFile not replaced
			}

			String sn = plantName2.getText().trim();

			// Each tab sets exactly one mode or none: here split plants, in tab 2 the whole
			// scenario.
			export.exportMultipleIndividu = true;
			export.exportAllScenario = false;
			export.usePrefixName = usePrefixName2.isSelected();

			export.exportPath = ep;
			export.prefixName = sn;
			
		} else if (tabbedPane.getSelectedIndex()==2) {
			
			String ep = exportPath3.getText().trim();
			if (!Check.isDirectory(ep)) {
				MessageDialog.print(this,
						Translator.swap("OBJExport.wrongExportPath") + " : "
								+ ep);
				return; // exportFile not replaced
			}

			String sn = plantName3.getText().trim();

			export.exportMultipleIndividu = false;
			export.exportAllScenario = true;
			export.usePrefixName = usePrefixName3.isSelected();

			export.exportPath = ep;
			export.prefixName = sn;
			
		}
		// Reached only when the selected tab passed its directory check.
		setValidDialog(true);
	}

	/**
	 * Dispatches on the identity of the event source; the checkbox branches only toggle the name
	 * fields, and the checkbox state is read again in okAction.
	 */
	@Override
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
			plantName2.setEnabled(usePrefixName2.isSelected());
		} else if (evt.getSource().equals(usePrefixName3)) {
			plantName3.setEnabled(usePrefixName3.isSelected());
		} else if (evt.getSource().equals(help)) {
		}
	}

	/**
	 * Creates this dialog's graphical user interface.
	 */
	private void createUI(String exportName) {
		// The three tabs share one layout: a path line with a Browse button, plus a prefix line in
		// the split and scenario tabs.
		tabbedPane = new JTabbedPane();
		
		// #######################################
		// tab 1
		panelSingle = new JPanel(new BorderLayout());
		ColumnPanel main1 = new ColumnPanel();

		// export path
		LinePanel l11 = new LinePanel();
		l11.add(new JWidthLabel(Translator.swap("OBJExport.exportPath") + " : ", 100));
		exportPath1 = new JTextField(10);
		exportPath1.setText(Filename.replaceFileNameExtension(exportName, "obj"));
		l11.add(exportPath1);
		browse1 = new JButton(Translator.swap("Shared.browse"));
		browse1.addActionListener(this);
		l11.add(browse1);
		l11.addStrut0();
		main1.add(l11);
		

		// end
		panelSingle.add(main1, BorderLayout.NORTH);
		tabbedPane.addTab("Simple", panelSingle);

		// #######################################
		// tab 2
		panelMultiple = new JPanel(new BorderLayout());
		ColumnPanel main2 = new ColumnPanel();
		
		// export path
		LinePanel l21 = new LinePanel();
		l21.add(new JWidthLabel(Translator.swap("OBJExport.exportPath") + " : ", 100));
		exportPath2 = new JTextField(10);
		// The split and scenario tabs start at the folder containing the current project's file.
		exportPath2.setText(new File(Current.getInstance().getProject().getFileName()).getParent());
		l21.add(exportPath2);
		browse2 = new JButton(Translator.swap("Shared.browse"));
		browse2.addActionListener(this);
		l21.add(browse2);
		l21.addStrut0();
		main2.add(l21);
		// checkbox
		LinePanel l22 = new LinePanel();
		l22.add(new JWidthLabel(Translator.swap("OBJExport.plantName") + " : ", 100));
		plantName2 = new JTextField(10);
		plantName2.setEnabled(false);
		l22.add(plantName2);
		usePrefixName2 = new JCheckBox(Translator.swap("OBJExport.usePrefix"));
		usePrefixName2.addActionListener(this);
		l22.add(usePrefixName2);
		l22.addStrut0();
		main2.add(l22);		

		// end
		panelMultiple.add(main2, BorderLayout.NORTH);
		tabbedPane.addTab("Splitted", panelMultiple);

		// #######################################
		// tab 3
		panelScenario = new JPanel(new BorderLayout());
		ColumnPanel main3 = new ColumnPanel();

		// export path
		LinePanel l31 = new LinePanel();
		l31.add(new JWidthLabel(Translator.swap("OBJExport.exportPath") + " : ", 100));
		exportPath3 = new JTextField(10);
		exportPath3.setText(new File(Current.getInstance().getProject().getFileName()).getParent());
		l31.add(exportPath3);
		browse3 = new JButton(Translator.swap("Shared.browse"));
		browse3.addActionListener(this);
		l31.add(browse3);
		l31.addStrut0();
		main3.add(l31);
		// checkbox
		LinePanel l32= new LinePanel();
		l32.add(new JWidthLabel(Translator.swap("OBJExport.plantName") + " : ", 100));
		plantName3 = new JTextField(10);
		plantName3.setEnabled(false);
		l32.add(plantName3);
		usePrefixName3 = new JCheckBox(Translator.swap("OBJExport.usePrefix"));
		usePrefixName3.addActionListener(this);
		l32.add(usePrefixName3);
		l32.addStrut0();
		main3.add(l32);		

		// end
		panelScenario.add(main3, BorderLayout.NORTH);
		tabbedPane.addTab("Scenario", panelScenario);


		// #######################################
		// control
		LinePanel controlPanel = new LinePanel();
		// Each control button reports to actionPerformed, which tells them apart by source.
		ok = new JButton(Translator.swap("Shared.ok"));
		cancel = new JButton(Translator.swap("Shared.cancel"));
		help = new JButton(Translator.swap("Shared.help"));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

		controlPanel.addGlue();
		controlPanel.add(ok);
		controlPanel.add(cancel);
		controlPanel.add(help);
		controlPanel.addStrut0();


		// dialog
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.CENTER);
		this.add(controlPanel, BorderLayout.SOUTH);
	}


}
