/*
 * Exports the plant architecture held by an Xplo scene as MTG files through MTGWriter. It follows
 * the same three-mode flow as the .lig export: a single save of the model's current tree, one file
 * per plant of the split scene shifted to the origin, or that split save repeated for each step
 * from getStepsFromRoot. Paths come from the fields MTGExportDialog fills before execute. Here
 * each plant is a single file ending in ".mtg", and in single mode exportPath is used as the file
 * name exactly as typed.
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

import jeeb.lib.formats.MTGWriter;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.view.browser.ArchiNodeNameBuilder;
import jeeb.xplo.kernel.XploScene;

/**
 * Option fields are package-visible so that MTGExportDialog can set them before execute reads
 * them.
 */
public class MTGExport implements Export {

	public static final String NAME;
	public static final String DESCRIPTION;
	public static final String AUTHOR = "A. Smith";
	public static final String VERSION = "1.0";
	public static final String RC = "\n";
	static {
		// Registers the translation bundle before the static names are looked up in it.
		Translator.addBundle("jeeb.xplo.extension.export.MTGExport");
		NAME = Translator.swap("MTGExport.name");
		DESCRIPTION = Translator.swap("MTGExport.description");
	}

	/**
	 * Shared by all instances; after the first execute it holds the last exportPath, which
	 * getDialog passes on to prefill the dialog.
	 */
	static String fileName = null; // null at the beginning
	protected XploScene scene; // that is what to export
	/**
	 * Null until one of the save methods has run.
	 */
	private StringBuffer report; // execute reports into this buffer

	// Various options for the export
	protected String exportPath;
	protected String plantName;
	protected String prefixName;
	protected boolean exportMultipleIndividu;
	protected boolean exportAllScenario;
	public boolean usePrefixName = false;

	@Override
	public void init(GScene scene) {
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
	public MTGExportDialog getDialog(JFrame mother) {
		// With no remembered path, the dialog's shorter constructor picks its own default.
		if (fileName == null) {
			return new MTGExportDialog(mother, this);
		} else {
			return new MTGExportDialog(mother, this, fileName);
		}
	}

	@Override
	public MTGExportDialog getDialog(JDialog mother) {
		if (fileName == null) {
			return new MTGExportDialog(mother, this);
		} else {
			return new MTGExportDialog(mother, this, fileName);
		}
	}

	@Override
	public File getExportFile() {
		// Resolves back to exportPath: "/out" with plantName "a" gives "/out/a/", whose parent is
		// "/out".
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
		// The extension is included here. For example, exportPath "/out", step 4 and plantName
		// "tree0" give "/out/4/tree0.mtg" for a scenario export and "/out/tree0.mtg" otherwise.
		if (exportAllScenario == true) {
			return exportPath + File.separator + step.getId()
					+ File.separator + plantName + ".mtg";
		} else {
			return exportPath + File.separator + plantName + ".mtg";
		}
	}

	@Override
	public int execute() {

		// remember the filename for next uses
		fileName = exportPath;

		// exportMultipleIndividu is tested first, so it wins if both flags are set.
		if (exportMultipleIndividu) { // export all plants under this scene
			saveMultipePlantsUnderStep(Current.getInstance().getStep());
		} else {
			if (exportAllScenario) { // export all scenario
				Vector<Step> steps = Current.getInstance().getProject()
						.getStepsFromRoot((Current.getInstance().getStep()));
				for (Step step : steps) {
					// Making the step current before saving leaves the last listed step current
					// once the loop ends.
					Current.getInstance().setStep(step);
					// Each call replaces report, so only the last step's lines remain for
					// getReport.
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
		try {
			GScene userScene = scene;
			// Any failure while reaching the sketch model ends the save with an error line rather
			// than an exception.
			SketchLinkable relay = (SketchLinkable) userScene.getStep()
					.getProject().getModel().getRelay();
			archiModel = (ArchiModel) relay.getSketchLinker().getSketchModel();
		} catch (Exception e) {
			e.printStackTrace();
			report = new StringBuffer();
			report.append("error" + " , there is no plant loaded " + RC);
			return;
		}

		ArchiTree tree = archiModel.getArchiTree();
		report = new StringBuffer();

		// Writes to exportPath exactly as typed; no extension is added in this mode.
		MTGWriter writer = new MTGWriter(exportPath);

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
			report = new StringBuffer();
			report.append("error" + " , there is no plant loaded " + RC);
			return;
		}

		List<ArchiTree> trees = archiModel.getSplittedScene();
		// Saved so the model can be set back to it after every plant has been written.
		ArchiTree tree = archiModel.getArchiTree();
		report = new StringBuffer();

		for (int nbPlant = 0; nbPlant < trees.size(); nbPlant++) {

			// file Name
			if (!usePrefixName) {
				// Plants with equal root labels get the same path when no prefix is used.
				plantName = ArchiNodeNameBuilder.getInstance().getLabel(
						trees.get(nbPlant).getRoot());
			} else {
				plantName = prefixName + nbPlant;
			}

			// Instantiate the writer
			MTGWriter writer = new MTGWriter(getPlantFileName(step, nbPlant));

			try {
				// A plant the model cannot switch to gets an error line and is skipped; the other
				// plants are still written.
				archiModel.updateCacheOn(trees.get(nbPlant));
			} catch (Exception e) {
				e.printStackTrace();
				report.append("error" + " , there is no plant loaded " + RC);
				continue;
			}
			if (archiModel.getArchiTree() != null) {
				// Only the copy is moved, so the tree held by the model keeps its positions.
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
						// Translation = node position minus root position, e.g. root (2,0,1) and
						// node (3,1,1) give (1,1,0).
						Vector3f trans = new Vector3f(g.getPosition().x,
								g.getPosition().y, g.getPosition().z);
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
			// Restores the tree the model held before the loop; an error here is only printed.
			archiModel.updateCacheOn(tree);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
