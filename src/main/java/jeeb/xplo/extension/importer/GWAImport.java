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

public class GWAImport implements Import {
	protected File[] files;

	static {
		// Registers the translation bundle once at class load, so getName and getDescription can
		// resolve their keys.
		Translator.addBundle("jeeb.xplo.extension.importer.Import");
	}
	
	public GWAImport(){
	}
	
	public GWAImport(Object referent) throws Exception {		
	}
	
	public String getName() {
		return Translator.swap("GWAImport.name");
	}

	public String getType() {
		return "Import";
	}

	public String getClassName() {
		return this.getClass().getName();
	}
	
	public String getVersion() {
		return "1.0";
	}

	public String getAuthor() {
		return "T. Moreau";
	}

	public boolean matchWith(Object referent) {
		// Only ArchiModel referents are offered this importer.
		if (referent instanceof ArchiModel)
			return true;
		return false;
	}

	public String getDescription() {
		return Translator.swap("GWAImport.description");
	}
	
	public void activate() {}
	
	@Override
	public int execute() throws Exception {
		
		try {
			// --------------------------------- Model creation
	
			// Retrieve the PEModel loaded by the ModelManager (singleton...)
			PEModel model = (PEModel)ModelManager.getInstance().loadModel ("jeeb.xplo.module.planteditor");
	
			model.setRelay(new DefaultRelay(model));
			
			// --------------------------------- Initial parameters creation
			
			// Create the settings for import action
	
			PEInitialParameters	settings = model.getSettings();
	
			// Give the import files to the settings
	
			settings.files = files;
	
			settings.format = PEInitialParameters.FileFormat.GWA;
			
			// Runs after files and format are assigned, so the scene is built from this import's
			// values in the shared settings.
			settings.buildInitScene(model);
	
			String name = "Info : "+Translator.swap("NewProject.initializingProject")+" ...";
			 
			// Task creation
			Task task = null;
			
			task = new InitializeTask (name, "GwaImport", settings,
				model, MainFrame.getInstance());
	
			// Add the task to the TaskManager
			TaskManager.getInstance ().add (task);
	
			
			// ---------------------------------
			
			return 0;
		} catch (Exception e) {
			// Failures are rethrown, so the caller sees any exception; 0 is returned only after the
			// task has been queued.
			throw e;
		}
	}

	@Override
	public String getReport() {
		return "";
	}
	
	@Override
	public void setImportFiles(File[] files) {this.files = files;}

	// return the extension of the files to import for the window
	// dialog
	@Override
	public String getFileExtension() {
		// Includes the leading dot, as the other importers do.
		return ".gwa";
	}
	
	@Override
	public AmapDialog getDialog(JFrame _mother) {
		return null;
	}
	
	@Override
	public AmapDialog getDialog(JDialog _mother) {
		return null;
	}

}
