/*
 * Turns SimpleTree CSV files into a new plant editor project. setImportFiles records the
 * selection. execute then loads the planteditor module, sets the files and the SIMPLETREE format
 * on its settings and builds the initial scene. It ends by adding an InitializeTask to the shared
 * TaskManager. Because execute reads only the stored files field, it must follow setImportFiles.
 * execute returns 0 after a successful run and lets any exception propagate as thrown. matchWith
 * admits only ArchiModel referents.
 */
package jeeb.xplo.extension.importer;

import capsis.commongui.DefaultRelay;
import capsis.commongui.command.InitializeTask;
import capsis.kernel.ModelManager;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extension.Import;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.task.Task;
import jeeb.lib.util.task.TaskManager;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.planteditor.model.PEInitialParameters;
import jeeb.xplo.module.planteditor.model.PEModel;

/**
 * Import extension. Capsis imports a SimpleTree project and starts a xplo
 * project.
 * 
 */
public class SimpleTreeImport implements Import {
	/**
	 * The file selection passed from setImportFiles to execute; execute copies whatever is here,
	 * null included.
	 */
	protected File[] files;
	private StringBuffer report;

	static {
		// Loaded once per class so that the SimpleTreeImport and NewProject keys translate in
		// every instance.
		Translator.addBundle("jeeb.xplo.extension.importer.Import");
	}

	public SimpleTreeImport() {
	}

	public SimpleTreeImport(final Object referent) throws Exception {
	}

	public String getName() {
		return Translator.swap("SimpleTreeImport.name");
	}

	public String getType() {
		return "Import";
	}

	public String getClassName() {
		return getClass().getName();
	}

	public String getVersion() {
		return "1.0";
	}

	public String getAuthor() {
		return "P. Martin & J. Dupont";
	}

	/**
	 * True for ArchiModel and its subclasses; false for null and all other objects.
	 */
	public boolean matchWith(final Object referent) {
		if (referent instanceof ArchiModel)
			return true;
		else
			return false;
	}

	public String getDescription() {
		return Translator.swap("SimpleTreeImport.description");
	}

	public void activate() {
	};

	public int execute() throws Exception {
		try {
			// Assumes the module returns a PEModel; otherwise ClassCastException is thrown and
			// rethrown by the catch below.
			PEModel model = (PEModel) ModelManager.getInstance().loadModel("jeeb.xplo.module.planteditor");
			model.setRelay(new DefaultRelay(model));
			PEInitialParameters settings = model.getSettings();
			settings.files = files;
			settings.format = PEInitialParameters.FileFormat.SIMPLETREE;
			// Called after files and format are set and before the task is built, so the task gets
			// complete settings.
			settings.buildInitScene(model);

			String taskName = "Info : " + Translator.swap("NewProject.initializingProject") + " ...";
			Task task = null;
			// Tags the task as the SimpleTree import and passes it the model, settings and main
			// frame.
			task = new InitializeTask(taskName, "SimpleTreeImport", settings, model, MainFrame.getInstance());
			TaskManager.getInstance().add(task);
			return 0;
		} catch (Exception e) {
			// Rethrows the original exception, so the caller sees the same type and stack trace.
			throw e;
		}

	}

    
	public AmapDialog getDialog(final JFrame mother) {
		return null;
	}

	public AmapDialog getDialog(final JDialog mother) {
		return null;
	}

	public String getReport() {
		return report == null ? "" : report.toString();
	}

	public void setImportFiles(final File[] files) {
		this.files = files;
	}

	public String getFileExtension() {
		// SimpleTree input is offered as files ending in .csv.
		return ".csv";
	}
}
