/*
 * Project > Import action. It lists the Import extensions that match the front end's scene model
 * and builds the chosen one by reflection. It then opens a multi-selection file chooser, filtered
 * on the importer's file extension and starting in the folder kept in "simeo.import.path".
 * importFiles gives the files to the importer, runs the import through the importer's options
 * dialog or directly, and prints the report on the status bar. It returns 1 when there is no
 * importer, when the user cancels or when an error occurs.
 */
package jeeb.simeo.gui.command;

import capsis.kernel.Engine;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jeeb.lib.sketch.kernel.SketchExtensionManager;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.lib.util.extensionmanager.ExtensionManager;
import jeeb.simeo.gui.MainFrame;

/**
 * Project > Import: the user chooses an Import extension matching the scene model, then the
 * files to import; the extension starts a project.
 */
public class Import extends AbstractAction implements ActionCommand {

	private static String name = Translator.swap("MainFrame.import");
	private static Icon icon = IconLoader.getIcon("import_16.png");

	private MainFrame frame;

	public Import(MainFrame mainFrame) {
		super(name, icon);
		frame = mainFrame;
	}

	public void actionPerformed(ActionEvent e) {
		execute();
	}

	@Override
	public int execute() {
		try {
			ExtensionManager em = Engine.getInstance().getExtensionManager();
			// Matched against the scene model itself, whereas Export matches the current step's
			// scene.
			List<String> classNames = em.getExtensionClassNames(SketchExtensionManager.IMPORT,
					frame.getFrontEnd().getSceneModel());
			if (classNames.isEmpty()) {
				MessageDialog.print(frame, Translator.swap("Import.noImporter"));
				return 1;
			}
			String[] names = new String[classNames.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = ExtensionManager.getName(classNames.get(i));
			}
			Object choice = JOptionPane.showInputDialog(frame, Translator.swap("Import.chooseAnImporter"),
					Translator.swap("MainFrame.import"), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
			if (choice == null) {
				return 1;
			}
			final jeeb.lib.sketch.extension.Import importer = (jeeb.lib.sketch.extension.Import) Class
					.forName(classNames.get(Arrays.asList(names).indexOf(choice))).getDeclaredConstructor().newInstance();
			// Final so that the anonymous filter below can read it.
			final String extension = importer.getFileExtension();
			JFileChooser chooser = new JFileChooser(Settings.getProperty("simeo.import.path", ""));
			chooser.setMultiSelectionEnabled(true);
			chooser.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					// A case-insensitive suffix test; for example, the extension ".csv" accepts
					// "Plot.CSV". Folders always pass, so the user can browse into them.
					return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
				}

				public String getDescription() {
					return extension;
				}
			});
			if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return 1;
			}
			// Stored before importing, so the folder is remembered even when the import fails.
			Settings.setProperty("simeo.import.path", chooser.getSelectedFile().getParent());
			return importFiles(importer, chooser.getSelectedFiles());
		} catch (Throwable e) {
			Log.println(Log.ERROR, "Import.execute ()", "An Exception/Error occured", e);
			MessageDialog.print(frame, Translator.swap("Shared.commandFailed"), e);
			return 1;
		}
	}

	/** Imports the files with the importer, or with its options dialog if any (it runs the import on Ok). */
	public int importFiles(jeeb.lib.sketch.extension.Import importer, File[] files) throws Exception {
		// The files are given to the importer before its dialog is asked for.
		importer.setImportFiles(files);
		AmapDialog dlg = importer.getDialog(frame);
		// Leaving the options dialog without validating it returns 1, and no report is printed.
		if (dlg != null && !dlg.isValidDialog()) {
			return 1;
		}
		// With a dialog the result is 0; without one, execute runs here and its code is returned.
		int r = dlg != null ? 0 : importer.execute();
		// Printed in both cases, whether the dialog or execute did the import.
		StatusDispatcher.print(importer.getName() + " " + importer.getReport());
		return r;
	}

}
