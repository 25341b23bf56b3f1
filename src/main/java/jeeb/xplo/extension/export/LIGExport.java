/*
 * Exports the plant architecture held by an Xplo scene through ElasticLineWriter. The dialog fills
 * the option fields and the two mode flags, then execute runs one of three paths. The single path
 * writes the model's current tree once. The split path writes each plant of the split scene,
 * shifted to the origin, to its own .lig/.dta pair. The scenario path makes each step from
 * getStepsFromRoot current in turn and runs the split path into a subfolder named by the step id.
 * The sketch model is reached through the scene's step, project, model relay and sketch linker,
 * and getReport returns the lines of the last save.
 */
package jeeb.xplo.extension.export;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.GScene;
import capsis.kernel.Step;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.formats.ElasticLineWriter;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.Filename;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.view.browser.ArchiNodeNameBuilder;
import jeeb.xplo.kernel.XploScene;

/**
 * LIGExportDialog writes the package-visible option fields below directly, and execute reads them
 * afterwards, so the dialog must be closed with OK before execute is called.
 */
public class LIGExport implements Export {

	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String AUTHOR = "A. Smith";
	public static final String VERSION = "1.0";
	/**
	 * Line ending appended to every report line.
	 */
	public static final String RC = "\n";
	static {
		// The bundle has to be registered before swap can resolve its keys, so NAME and
		// DESCRIPTION are assigned in this block rather than inline.
		Translator.addBundle("jeeb.xplo.extension.export.LIGExport");
		NAME = Translator.swap("LIGExport.name");
		DESCRIPTION = Translator.swap("LIGExport.description");
	}

	/**
	 * Static, so it is shared by all instances and kept between exports; getDialog passes it to
	 * the dialog as the prefilled path once an export has run.
	 */
	static String fileName = null; // null at the beginning
	protected XploScene scene; // that is what to export
	/**
	 * Stays null until a save method has run, so calling getReport before execute throws a
	 * NullPointerException.
	 */
	private StringBuffer report; // execute reports into this buffer

	// Various options for the export
	protected String exportPath;
	protected String plantName;
	protected String prefixName;
	/**
	 * When both flags are true, execute checks exportMultipleIndividu first, so only the current
	 * step's plants are written.
	 */
	protected boolean exportMultipleIndividu;
	protected boolean exportAllScenario;
	public boolean usePrefixName = false;

	@Override
	public void init(GScene scene) {
		// Any scene that is not an XploScene fails here with a ClassCastException; matchWith keeps
		// this export to XploScene.
		this.scene = (XploScene) scene;
	}

	// matchWith is used by capsis
	static public boolean matchWith(Object referent) {
		if (referent instanceof XploScene) {
			return true;
		}
		return false;
	}

	@Override
	public LIGExportDialog getDialog(JFrame mother) {
		// With no remembered path, the dialog's shorter constructor uses the current project's
		// file name instead.
		if (fileName == null) {
			return new LIGExportDialog(mother, this);
		} else {
			return new LIGExportDialog(mother, this, fileName);
		}
	}

	@Override
	public LIGExportDialog getDialog(JDialog mother) {
		if (fileName == null) {
			return new LIGExportDialog(mother, this);
		} else {
			return new LIGExportDialog(mother, this, fileName);
		}
	}

	@Override
	public File getExportFile() {
		// The parent of exportPath/plantName/ is exportPath itself, e.g. "/out" + "p1" gives
		// "/out/p1/" and then "/out".
		return new File(getScenePath()).getParentFile();
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void activate() {
	}

	public String getScenePath() {
		return exportPath + File.separator //
				+ plantName + File.separator;
	}

	public String getPlantFileName(Step step, int numPlant) {
		// The result has no extension; the caller appends ".lig" and ".dta". For example,
		// exportPath "/out", step id 3 and plantName "P2" give "/out/3/P2" in scenario mode and
		// "/out/P2" otherwise. numPlant is not used.
		if (exportAllScenario == true) {
			return exportPath + File.separator + step.getId()
					+ File.separator + plantName;
		} else {
			return exportPath + File.separator + plantName;
		}
	}

	@Override
	public int execute() {

		// remember the filename for next uses
		fileName = exportPath;

		// fileName was set just above, before any save, so the path is remembered even when the
		// export then fails.
		if (exportMultipleIndividu) { // export all plants under this scene
			saveMultipePlantsUnderStep(Current.getInstance().getStep());
		} else {
			if (exportAllScenario) { // export all scenario
				Vector<Step> steps = Current.getInstance().getProject()
						.getStepsFromRoot((Current.getInstance().getStep()));
				for (Step step : steps) {
					// The step is made current before its plants are saved, and the last step of
					// the list stays current after the loop.
					Current.getInstance().setStep(step);
					// Each call starts a new report, so after this loop getReport holds only the
					// lines of the last step.
					saveMultipePlantsUnderStep(step);
				}
				return 0;
			} else { // simple export for one plant

				saveSinglePlantUnderStep(Current.getInstance().getStep());
			}
		}

		return 0;
	}

	private void saveSinglePlantUnderStep(Step step) {
		ArchiModel archiModel = null;
		// Any exception along this chain, such as a null link or a failed cast, ends the export
		// with a one-line error report instead of propagating.
		try {
			GScene userScene = scene;
			SketchLinkable relay = (SketchLinkable) userScene.getStep()
					.getProject().getModel().getRelay();
			archiModel = (ArchiModel) relay.getSketchLinker().getSketchModel();
		} catch (Exception e) {
			e.printStackTrace();
			report = new StringBuffer("error" + " , there is no plant loaded " + RC);
			return;
		}

		// The tree is written as the model holds it, with no shift to the origin, unlike the split
		// export.
		ArchiTree tree = archiModel.getArchiTree();
		report = new StringBuffer();

		// In single mode exportPath is the full file name typed in the dialog; the .dta file takes
		// the same name.
		ElasticLineWriter writer = new ElasticLineWriter(exportPath, Filename.replaceFileNameExtension(exportPath, "dta"));

		if (tree != null) {
			writer.save(tree);
			report.append("Succes" + " , plant exported " + RC);
		} else {
			report.append("error" + " , there is no plant loaded " + RC);
		}

	}

	private void saveMultipePlantsUnderStep(Step step) {
		ArchiModel archiModel = null;
		try {
			GScene userScene = scene;
			SketchLinkable relay = (SketchLinkable) userScene.getStep()
					.getProject().getModel().getRelay();
			archiModel = (ArchiModel) relay.getSketchLinker().getSketchModel();
		} catch (Exception e) {
			e.printStackTrace();
			report = new StringBuffer("error" + " , there is no plant loaded " + RC);
			return;
		}

		List<ArchiTree> trees = archiModel.getSplittedScene();
		// The model's current tree is kept here so that it can be restored after the loop switches
		// the model to each plant.
		ArchiTree tree = archiModel.getArchiTree();
		report = new StringBuffer();

		for (int nbPlant = 0; nbPlant < trees.size(); nbPlant++) {

			// file Name
			if (!usePrefixName) {
				// Without the prefix option, the file is named after the root node's label, so
				// plants with equal labels get the same path. With it, the prefix and index are
				// used, e.g. "tree" gives "tree0", "tree1".
				plantName = ArchiNodeNameBuilder.getInstance().getLabel(
						trees.get(nbPlant).getRoot());
			} else {
				plantName = prefixName + nbPlant;
			}

			// Instantiate the writer
			ElasticLineWriter writer = new ElasticLineWriter(
					getPlantFileName(step, nbPlant) + ".lig",
					getPlantFileName(step, nbPlant) + ".dta");

			try {
				// Switches the model to this plant; getArchiTree below is read only after this
				// call.
				archiModel.updateCacheOn(trees.get(nbPlant));
			} catch (Exception e) {
				e.printStackTrace();
				report.append("error" + " , there is no plant loaded " + RC);
				continue;
			}
			if (archiModel.getArchiTree() != null) {
				// The shift below is applied to the copy returned by DeepCopy.copy, not to the
				// tree held by the model.
				ArchiTree copyTree = (ArchiTree) DeepCopy.copy(archiModel
						.getArchiTree());

				// move the copied plant back to the origin
				if (copyTree.getRoot().getGeometry() != null) {
					Vector4f plantPosition = copyTree.getRoot().getGeometry()
							.getPosition();
					Vector3f plantPosition3f = new Vector3f(-plantPosition.x,
							-plantPosition.y, -plantPosition.z);

					ArrayList<SimpleGeometry> geometry = copyTree
							.getAllSimpleGeometries();

					for (SimpleGeometry g : geometry) {
						// Each geometry's translation becomes its position minus the root's
						// position: a root at (5,2,0) and a node at (6,3,1) give (1,1,1).
						Vector3f trans = new Vector3f(
								g.getPosition().x,
								g.getPosition().y,
								g.getPosition().z);
						trans.add(plantPosition3f);
						g.getTransformation().setTranslation(trans);
					}
				}				
				writer.save(copyTree);
				report.append("Succes" + " , plant exported " + RC);
			} else {
				report.append("error" + " , there is no plant loaded " + RC);
			}

		}

		try {
			// Puts the model back on the tree it held before the loop; a failure is only printed.
			archiModel.updateCacheOn(tree);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
