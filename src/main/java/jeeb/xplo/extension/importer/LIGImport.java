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
 * <code>LIGImport</code> class file.<br>
 * An importer for LIG files.
 *	
 */

public class LIGImport implements Import {
	
	static {
		// Registers the translation bundle once at class load, so getName and getDescription can
		// resolve their keys.
		Translator.addBundle("jeeb.xplo.extension.importer.Import");
	}
	
	private StringBuffer report;
	protected File[] files;
	
	
	/**
	 * Constructor
	 */
	public LIGImport() {}

	/** Constructor with one argument */
	public LIGImport(Object referent) throws Exception {		
	}
	
	
	// Mandatory implementations
	
	public String getName () {
		return Translator.swap("LigImport.name");
	}
	public String getType () {
		return "Import";
	}
	
	public String getClassName () {
		return getClass ().getName ();
	}
	
	public String getVersion () {
		return "1.0";
	}
	public String getAuthor () {
		return "T. Moreau";
	}

	/** Compatibility filter */
	public boolean matchWith (Object referent) {
		// Only ArchiModel referents are offered this importer.
		if (referent instanceof ArchiModel)
			return true;
		return false;
	}
	
	public String getDescription () {
		return Translator.swap("LigImport.description");
	}

	/** Activation method */
	public void activate () {}
	
	@Override
	public int execute () throws Exception {
		
		// Trigger an InitializeTask
		try {
			// Retrieve the PEModel loaded by the ModelManager (singleton...)
			PEModel model = (PEModel) ModelManager.getInstance().loadModel("jeeb.xplo.module.planteditor");
			model.setRelay(new DefaultRelay(model));  // Fundamental!

			PEInitialParameters settings = model.getSettings();
			
			// files comes from setImportFiles and is null if that was never called before execute.
			settings.files = files;
			settings.format = PEInitialParameters.FileFormat.LIG;			
			// files and format are assigned just before this so the scene is built from this
			// import's values rather than earlier ones in the shared settings.
			settings.buildInitScene(model);           // !!! Don't forget this

			String name = "Info : "+Translator.swap("NewProject.initializingProject")+" ...";

			// Task creation
			Task task = null;
			task = new InitializeTask(name, "LigImport", settings, model, MainFrame.getInstance());

			// Add the task to the TaskManager
			TaskManager.getInstance().add(task);
			
		} catch (ClassNotFoundException e) {
			// Every failure is printed and then passed on to the caller, so a failed import is
			// not reported as started.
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

	public String getReport () {
		return report == null ? "" : report.toString ();
	}

	@Override
	public void setImportFiles(File[] files) {this.files = files;}

	// return the extension of the files to import for the dialog window
	@Override
	public String getFileExtension() {
		return ".lig";
	}
	
	@Override
	public AmapDialog getDialog(JFrame _mother) {return null;}
	
	@Override
	public AmapDialog getDialog(JDialog _mother) {return null;}

}
