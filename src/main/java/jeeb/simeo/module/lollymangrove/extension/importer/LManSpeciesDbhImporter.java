package jeeb.simeo.module.lollymangrove.extension.importer;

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
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.lollymangrove.model.LManInitialParameters;
import jeeb.simeo.module.lollymangrove.model.biomasscalculator.BiomassCalculator;

/**
 * This importer is used to load a new inventory from a short inventory file : species/Dbh for each tree.
 * 
 */
public class LManSpeciesDbhImporter implements Import {

	static {
		// Registers the bundle that getName and getDescription read their keys from. The dialog
		// registers the same bundle, so either class can be loaded first.
		Translator.addBundle("jeeb.simeo.module.lollymangrove.extension.importer.LManSpeciesDbhImporter");
	}

	private StringBuffer report = new StringBuffer(); // report buffer

	// Shared by the dialog and the importer
	protected File[] files; // files for import
	protected String speciesFileName;
	protected BiomassCalculator biomassCalculator;
	protected String plotName; // name of the plot
	protected double plotOriginX, plotOriginY; // real-world coordinates of the
												// plot origin
	protected double plotXSize, plotYSize; // size of the plot
	protected double plotAngleFromYToNorth_deg; // angle between the axis Y of
												// the plot and the Y axis of
												// real-world (deg)
	protected String plotDate;
	protected String plotComment;

	public LManSpeciesDbhImporter() {
	}

	public LManSpeciesDbhImporter(Object referent) throws Exception {
	}

	@Override
	public String getName() {
		return Translator.swap("LManSpeciesDbhImporter");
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
		return "J. Doe";
	}

	/**
	 * The minimum referent for this extension is a SceneModel ...
	 */
	@Override
	public boolean matchWith(Object referent) {
		// Any SceneModel, including subclasses, is enough. The referent is not kept; the
		// constructor ignores it.
		if (referent instanceof SceneModel) {
			// Return true if the referent can be used to create an instance of
			// this extension.
			return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return Translator.swap("LManSpeciesDbhImporter.description");
	}

	@Override
	public void activate() {
		// e.g. display a toolbar & menus. Has no parameter (use constructor).
	}

	@Override
	public int execute() throws Exception {
		// Precondition: setImportFiles must have been called with at least one file. This line is
		// outside the try, so a null or empty array fails here without the error log.
		System.out.println("LManSpeciesDbhImporter.execute ()" + ", fileName: " + files[0]);

		try {
			SimeoScript script = new SimeoScript("jeeb.simeo.module.lollymangrove", "gui");

			// Prepare script settings
			String shortInventoryFileName = files[0].getAbsolutePath();
			// All these fields are filled by the dialog's okAction just before execute. A
			// default-constructed importer would pass nulls and zeros.
			LManInitialParameters ip = new LManInitialParameters();
			ip.plotName = plotName;
			ip.plotOrigin = new Vertex3d(plotOriginX, plotOriginY, 0);
			ip.plotXSize = plotXSize;
			ip.plotYSize = plotYSize;
			ip.plotAngleFromYToNorth_deg = plotAngleFromYToNorth_deg;
			ip.plotDate = plotDate;
			ip.plotComment = plotComment;
			ip.speciesFileName = speciesFileName;
			ip.defaultBiomassCalculator = biomassCalculator;
			// This flag makes initialisation read trees from the species/Dbh file given below.
			ip.shortInventoryOption = true;
			ip.shortInventoryFileName = shortInventoryFileName;

			// Pass the parameters to the model
			script.getModel().setSettings(ip);

			// Initialization
			script.init(ip);

			// Activation of this new project (tree hierarchy selection etc.)
			Current.getInstance().setStep(script.getRoot());

			// Project-level commands are enabled only after the new root step has become current.
			CommandManager.getInstance().setCommandsEnabled(CommandManager.Level.PROJECT, true);

			// Success is 0. Every failure leaves through the exception instead.
			return 0;

		} catch (Exception e) {
			Log.println(Log.ERROR, "LManSpeciesDbhImporter.execute ()", "Could not import Species-Dbh file", e);
			// The error is logged, then rethrown so the dialog can report it and stay open.
			throw e;
		}
	}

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
		return ".txt";
	}

	@Override
	public AmapDialog getDialog(JFrame mother) {
		return new LManSpeciesDbhImporterDialog(mother, this);
	}

	@Override
	public AmapDialog getDialog(JDialog mother) {
		return new LManSpeciesDbhImporterDialog(mother, this);
	}

}
