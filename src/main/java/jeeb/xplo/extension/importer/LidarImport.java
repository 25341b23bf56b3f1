/*
 * Starts a new plant editor project from Lidar text files. The host passes the chosen files to
 * setImportFiles and then calls execute. execute loads the planteditor module as a PEModel, writes
 * the files and the Lidar format into its settings, builds the initial scene and adds an
 * initialization task to the shared TaskManager. The files field is the only state the two calls
 * share, so setImportFiles has to come first. The remaining getters describe the extension, and
 * matchWith accepts only ArchiModel referents.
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

public class LidarImport implements Import {
	protected File[] files;
	/**
	 * Read only by getReport, which turns a null buffer into an empty string rather than returning
	 * null.
	 */
	private StringBuffer report;

	static {
		// Runs once when the class is initialised, so the Translator.swap keys used below resolve
		// for every instance.
		Translator.addBundle("jeeb.xplo.extension.importer.Import");
	}
	public LidarImport() {
	}

	public LidarImport(final Object referent) throws Exception {
	}

	public String getType() {
		return "Import";
	}

	public String getClassName() {
		return getClass().getName();
	}

	public String getName() {
		return Translator.swap("LidarImport.name");
	}

	public String getVersion() {
		return "1.0";
	}

	public String getAuthor() {
		return "J. Dupont";
	}

	public String getDescription() {
		return Translator.swap("LidarImport.description");
	}

	/**
	 * True for an ArchiModel or any subclass of it; false for null or any other object.
	 */
	public boolean matchWith(final Object referent) {
		if (referent instanceof ArchiModel)
			return true;
		else
			return false;
	}

	public void activate() {
	};

	public int execute() throws Exception {

		try {
			// The cast assumes the named module yields a PEModel; any other model class throws
			// ClassCastException, which the last catch below prints and rethrows.
			PEModel model = (PEModel) ModelManager.getInstance().loadModel("jeeb.xplo.module.planteditor");
			model.setRelay(new DefaultRelay(model));
			PEInitialParameters settings=model.getSettings();
			settings.files=files;
			settings.format=PEInitialParameters.FileFormat.Lidar;
			// The scene is built only after files and format are in the settings, and before the
			// task is created, so the task receives fully prepared settings.
			settings.buildInitScene(model);
			
			String taskName = "Info : "
					+ Translator.swap("NewProject.initializingProject") + " ...";
			Task task = null;
			task = new InitializeTask(taskName, "LidarImport", settings, model, MainFrame.getInstance());
			// The 0 returned below means only that every step up to adding this task finished
			// without an exception.
			TaskManager.getInstance().add(task);
		
		} catch (ClassNotFoundException e) {
			// Each catch branch prints the stack trace and rethrows the same exception, so the
			// caller still receives the original exception type.
			e.printStackTrace();
			throw e;
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw e;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return 0;
	}

	public String getFileExtension() {
		// Lidar input is offered as plain text files with the .txt suffix.
		return ".txt";
	}

	public AmapDialog getDialog(JFrame mother) {
		return null;
	}

	public AmapDialog getDialog(JDialog mother) {
		return null;
	}

	public void setImportFiles(final File[] files) {
		this.files = files;
	}

	public String getReport() {
		return report == null ? "" : report.toString();
	}

}
