/*
 * Runs a modal dialog that collects an EditoOpsExport's directory, ops file name and "only
 * selected mockups" flag. Because the dialog is modal, the constructor returns only after the user
 * answers. On OK, okAction checks or creates the directory and asks before reusing a non-empty
 * one. It then requires a file name, deletes the former opf subdirectory and ops file, and copies
 * the values into the export's public fields. The Browse button fills the directory field from a
 * directory chooser, and okAction stores the accepted directory in Settings so the next dialog
 * shows it.
 */
package jeeb.simeo.module.edito.extension.export;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.JWidthLabel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Question;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;

/**
 * EditoOpsExportDialog : sets the options of EditoOpsExport (export directory,
 * ops file name, only selected mockups) and remembers the export directory.
 */

public class EditoOpsExportDialog extends AmapDialog implements ActionListener {
	/**
	 * Export whose fields okAction fills; init also reads its scene to guess a default name.
	 */
	private EditoOpsExport export;
	/**
	 * Default base name: the project name cut at its first dot, or empty when no name could be
	 * read; it feeds the file name field and the chooser's suggested directory.
	 */
	private String candidateName;
	private JCheckBox onlySelectedMockups;
	private JTextField opsFileName;
	private JTextField opsDir;
	private JButton browse;
	private ButtonGroup group1;
	private JButton ok, cancel, help;

	public EditoOpsExportDialog(JFrame frame, EditoOpsExport export) {
		super(frame);
		init(export);
	}

	public EditoOpsExportDialog(JDialog dialog, EditoOpsExport export) {
		super(dialog);
		init(export);
	}

	private void init(EditoOpsExport export) {
		this.export = export;
		this.setTitle(EditoOpsExport.NAME);

		// Try to guess a reasonable name for export file
		candidateName = "";
		try {
			candidateName = export.editoScene.getStep().getProject().getName();
			// Example: a project named "forest.v2.prj" gives "forest", so the file name field
			// shows "forest.ops".
			if (candidateName.indexOf('.') != -1) {
				candidateName = candidateName.substring(0, candidateName.indexOf('.'));
			}
		} catch (Exception e) {
		}

		createUI();
		StatusDispatcher.print(Translator.swap("EditoOpsExport.ready"));

		// A modal dialog's setVisible(true) blocks until the dialog is hidden, so callers read the
		// export fields only after the user has answered.
		this.setModal(true);
		this.pack();
		this.setVisible(true);
	}
	


	/**
	 * Checks run in order: directory, file name, then removal of old output. Each failure shows a
	 * message and returns without calling setValidDialog, so the dialog stays open and the export
	 * is left unchanged.
	 */
	private void okAction() {
		// Test and fill export.opsDir
		//
		String _opsDir = "";
			String _opfSubDir = "";
		_opsDir = opsDir.getText().trim();

		try {
			File tmp = new File(_opsDir);
			// mkdir creates only the last path element, so a path whose parent is missing fails
			// here and is reported by the catch below.
			if (!tmp.exists()) {
				// Does not exist : create it
				boolean success = tmp.mkdir();
				if (!success) {
					throw new Exception("Could not create this directory: " + tmp);
				}

			} else {
				// Exists
				String[] children = tmp.list();
				// list() returns null when the path is not a directory or cannot be read; that
				// case is treated like an empty directory and no question is asked.
				if (children != null && children.length != 0) {
					boolean yes = Question.ask(this, Translator.swap("EditoOpsExport.confirm"),
							Translator.swap("EditoOpsExport.theDirectoryIsNotEmptyExistingFilesIfAnyWillBeOverwritten")
									+ ": \n" + tmp.getCanonicalPath());
					// Declining leaves the dialog open so another directory can be entered.
					if (!yes) {
						return;
					}
				} // not empty directory
			} // exists

		} catch (Exception e) {
			MessageDialog.print(this, Translator.swap("EditoOpsExport.wrongExportDirectoryPleaseCorrect"), e);
			return;
		}
		// The trailing slash is part of the value; the deletion step appends it as opsDir + '/' +
		// "opf/".
		_opfSubDir = "opf/";

		// Test and fill export.opsFileName
		//
		String _opsFileName = opsFileName.getText().trim();
		try {
			if (_opsFileName.length() == 0) {
				throw new Exception("The file name is empty");
			}
			new File(_opsDir, _opsFileName);

		} catch (Exception e) {
			MessageDialog.print(this, Translator.swap("EditoOpsExport.wrongExportFileNamePleaseCorrect"), e);
			return;
		}

		// === Remove former export content
		try {
			// Former .opf dir
			File opfDir = new File(_opsDir + '/' + _opfSubDir);
			// Clears a former export in the same directory: first the opf subdirectory, then the
			// ops file with the same name.
			AmapTools.deleteDirectory(opfDir, true);

			// Former ops file
			File exp = new File(_opsDir, _opsFileName);
			if (exp.exists()) {
				exp.delete();
			}

		} catch (Exception e) {
			MessageDialog.print(this, Translator.swap("EditoOpsExport.couldNotDeleteExistingFilesFromPreviousExport"), e);
			return;
		}

		// === Fill the export
		export.onlySelectedMockups = onlySelectedMockups.isSelected();
		export.opsDir = _opsDir;
		export.opfSubDir = _opfSubDir;
		export.opsFileName = _opsFileName;

		// Stored under the key createUI reads, so the next dialog opens with this directory.
		Settings.setProperty("EditoOpsExport.opsDir", _opsDir);

		this.setValidDialog(true);
	}


	private void browseAction() {
		// The chooser starts in the folder given by the system property; if the property is unset
		// the string is null and JFileChooser uses its default directory.
		JFileChooser chooser = new JFileChooser(System.getProperty("simeo.export.path"));
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setApproveButtonText(Translator.swap("EditoOpsExport.save"));
		chooser.setDialogTitle(Translator.swap("EditoOpsExport.saveOpsFile"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Suggests a subdirectory named after the project. Example: export path "/data/exports"
		// and candidate "forest" give "/data/exports/forest".
		chooser.setSelectedFile(
				new File(Settings.getProperty("simeo.export.path", "") + File.separator + candidateName));
		int returnVal = chooser.showDialog(this, null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			opsDir.setText(file.getAbsolutePath());
			// Remembers the parent of the chosen directory, so the next suggestion is a sibling
			// named after the project.
			Settings.setProperty("simeo.export.path", file.getParent());
		}
	}



	/**
	 * ActionListener.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() instanceof JRadioButton) {
			synchro();

		} else if (evt.getSource().equals(browse)) {
			browseAction();

		} else if (evt.getSource().equals(ok)) {
			okAction();

		} else if (evt.getSource().equals(cancel)) {
			this.setValidDialog(false);

		} else if (evt.getSource().equals(help)) {
		}
	}

	/**
	 * Create the UI.
	 */
	private void createUI() {
		JPanel main = new JPanel(new BorderLayout());

		// Top
		//
		ColumnPanel top = new ColumnPanel();
		main.add(top, BorderLayout.NORTH);

		// "Only selected mockups" checkbox
		LinePanel l0 = new LinePanel();
		onlySelectedMockups = new JCheckBox(Translator.swap("EditoOpsExport.onlySelectedMockups"));
		l0.add(onlySelectedMockups);
		l0.addGlue();
		top.add(l0);

		// opsDir
		LinePanel l5 = new LinePanel();
		l5.add(new JWidthLabel(Translator.swap("EditoOpsExport.opsDir") + " : ", 150));
		opsDir = new JTextField(10);
		// Prefilled from the directory saved by the last successful okAction, or empty the first
		// time.
		opsDir.setText(Settings.getProperty("EditoOpsExport.opsDir", ""));
		l5.add(opsDir);
		browse = new JButton(Translator.swap("EditoOpsExport.browse"));
		browse.addActionListener(this);
		l5.add(browse);
		l5.addStrut0();
		top.add(l5);

		// opsFileName
		LinePanel l1 = new LinePanel();
		l1.add(new JWidthLabel(Translator.swap("EditoOpsExport.opsFileName") + " : ", 150));
		opsFileName = new JTextField(10);
		opsFileName.setText(candidateName + ".ops");
		l1.add(opsFileName);
		l1.addStrut0();
		top.add(l1);

        
        
		
		top.addStrut0();

		// Control panel
		//
		LinePanel controlPanel = new LinePanel();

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

		this.setLayout(new BorderLayout());
		this.add(main, BorderLayout.CENTER);
		this.add(controlPanel, BorderLayout.SOUTH);

		synchro();
	}

	// --------------------------------------------------------- UI
	// synchronisations

	/**
	 * Synchronisations between graphic components
	 */
	private void synchro() {

	}

}
