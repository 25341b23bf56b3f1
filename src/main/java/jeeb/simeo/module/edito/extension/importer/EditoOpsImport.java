/*
 * Opens an existing .ops scene file as a new Edito project. execute takes the first file given to
 * setImportFiles, stores its absolute path in the initial parameters, and initialises a
 * SimeoScript with them. Any further files in the array are ignored. It then makes the script's
 * root the current step and enables project-level commands, and logs and rethrows any failure.
 */
package jeeb.simeo.module.edito.extension.importer;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.Import;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;

/**
 * EditoOpsImport is an importer for .ops files
 * 
 * 
 */
public class EditoOpsImport implements Import {

	static {
		Translator.addBundle("jeeb.simeo.module.edito.extension.importer.EditoOpsImport");
	}

	public EditoOpsImport() {
	}

	public EditoOpsImport(Object referent) throws Exception { // referent is not used
	}

	@Override
	public String getName() {
		return Translator.swap("EditoOpsImport");
	}

	@Override
	public String getType() {
		return "Import";
	}

	@Override
	public String getClassName() {
		return this.getClass().getName();
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getAuthor() {
		return "A. Smith";
	}

	@Override
	public boolean matchWith(Object referent) {
		// Offered only when the referent is a SceneModel.
		if (referent instanceof SceneModel) {
			return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return Translator.swap("EditoOpsImport.description");
	}

	@Override
	public void activate() {
	}

	protected File[] files;

	@Override
	public int execute() throws Exception {
		try {
			SimeoScript s = new SimeoScript("jeeb.simeo.module.edito", "gui");

			// Only the first selected file is used; an empty array fails here.
			String opsFileName = files[0].getAbsolutePath();

			EditoInitialParameters i = new EditoInitialParameters();
			i.opsFileName = opsFileName;
			// The settings object is registered on the model before init receives it.
			s.getModel().setSettings(i);

			s.init(i);

			// Makes the new project's root step current and enables project-level commands, so the
			// loaded scene can be used.
			Current.getInstance().setStep(s.getRoot());
			CommandManager.getInstance().setCommandsEnabled(CommandManager.Level.PROJECT, true);

			return 0;

		} catch (Exception e) {
			Log.println(Log.ERROR, "EditoOpsImport.execute ()", "Could not import .ops file", e);
			throw e;
		}

	}

	/**
	 * import report
	 */
	private StringBuffer report = new StringBuffer();

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void setImportFiles(File[] files) {
		this.files = files;
	}

	@Override
	public String getFileExtension() {
		// The extension that selects this importer's files.
		return ".ops";
	}

	@Override
	public AmapDialog getDialog(JFrame mother) {
		return null;
	}

	@Override
	public AmapDialog getDialog(JDialog mother) {
		return null;
	}

}
