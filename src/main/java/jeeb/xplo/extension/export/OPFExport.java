/*
 * Writes plant architectures from the current project to OPF files with OPFWriterV2, in one of
 * three modes chosen by the flags the dialog sets. execute dispatches: single mode saves one tree
 * to exportPath, split mode writes each plant of the split scene to its own file, and scenario
 * mode repeats the split export for every step returned by getStepsFromRoot, making each the
 * current step in turn. The ArchiModel is reached through the scene's project relay, and its
 * cached tree is switched per plant and restored afterwards. Messages build up in report, which
 * getReport returns.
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

import jeeb.lib.formats.OPFWriterV2;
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
 * OPF Exporter
 * Saves OPF
 */
public class OPFExport implements Export {

	// Translatable attributes
	static {
		Translator.addBundle("jeeb.xplo.extension.export.OPFExport");
	}
	public final static String NAME = Translator.swap("OPFExport.name");
	public final static String DESCRIPTION = Translator.swap("OPFExport.description");
	public final static String AUTHOR = "J. Doe";
	public final static String VERSION = "1.0";

	public static final String RC = "\n";

	/**
	 * Static, so it outlives one exporter; once an export has run, later dialogs receive this last
	 * export path instead of the project file name.
	 */
	static String fileName = null;

	protected XploScene scene;
	private StringBuffer report;
	// options
	protected String exportPath;
	protected String plantName;
	protected String prefixName;
	protected boolean exportMultipleIndividu;
	protected boolean exportAllScenario;
	/**
	 * When true, split files are named prefixName plus the plant index; otherwise they take the
	 * label of the plant's root node.
	 */
	public boolean usePrefixName = false;
	/**
	 * Init of the class, accepts only a XploScene as referent
	 */
	@Override
	public void init(GScene scene) {
		// Any other scene type throws ClassCastException here; matchWith lets callers filter those
		// out first.
		this.scene = (XploScene) scene;
	}

	/**
	 * This method returns true if it can manage object referent, false
	 * otherwise
	 */
	public static boolean matchWith(Object referent) {
		if (referent instanceof XploScene) {
			return true;
		}
		return false;
	}

	@Override
	public OPFExportDialog getDialog(JFrame mother) {
		if (fileName == null) {
			return new OPFExportDialog(mother, this);
		} else {
			return new OPFExportDialog(mother, this, fileName);
		}
	}

	@Override
	public OPFExportDialog getDialog(JDialog mother) {
		if (fileName == null) {
			return new OPFExportDialog(mother, this);
		} else {
			return new OPFExportDialog(mother, this, fileName);
		}
	}

	@Override
	public File getExportFile() {
		// Parent of the scene path, e.g. exportPath "/out" and plantName "oak" give "/out/oak/",
		// whose parent file is "/out".
		return new File(getScenePath()).getParentFile();
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void activate() {
	}
	
	public String getScenePath(){
		return exportPath + File.separator + plantName + File.separator;
	}

	/**
	 * In scenario mode each step gets a subfolder named by its id, e.g. "/out/12/oak.opf";
	 * otherwise "/out/oak.opf". plantName must be set before the call.
	 */
	public String getPlantFileName(Step step,int numPlant) {
		if(exportAllScenario)
			return exportPath + File.separator + step.getId() +File.separator + plantName + ".opf";
		else
			return exportPath + File.separator  + plantName + ".opf";
	}

	@Override
	public int execute() {
		
		Step step = Current.getInstance().getStep();
		// Remembered so the next dialog opens on this export path.
		fileName = exportPath;
        
		if (exportMultipleIndividu) {
			saveMultipePlantsUnderStep(step);
		} else if(exportAllScenario){
			Vector<Step> steps = Current.getInstance().getProject().getStepsFromRoot(Current.getInstance().getStep());
			for (Step stepFromRoot : steps) {
				// The step is made current before saving, and the last step of the list stays
				// current after the loop.
				Current.getInstance().setStep(stepFromRoot);
				saveMultipePlantsUnderStep(stepFromRoot);
			}
		} else {
			saveSinglePlantUnderStep(step);
		}

		return 0;
	}

	/**
	 * single file save
	 */
	private void saveSinglePlantUnderStep(Step step) {
		ArchiModel archiModel = null;
		try {
			GScene userScene = this.scene;
			SketchLinkable relay = (SketchLinkable) userScene.getStep()
					.getProject().getModel().getRelay();
			archiModel = (ArchiModel) relay.getSketchLinker().getSketchModel();
		} catch (Exception e) {
			e.printStackTrace();
			report = new StringBuffer("error , there is no plant loaded \n");
			return;
		}

		ArchiTree tree = archiModel.getArchiTree();
		// An OPF file holds one plant: with the whole scene as current tree, its first plant.
		if (archiModel.getIndexOfIndividuInScene(tree) < 0) {tree = archiModel.getIndividualTreeNode(0);}
		report = new StringBuffer();
	
		// In single mode exportPath is the full file path of the one written plant.
		OPFWriterV2 writer = new OPFWriterV2(exportPath);

		if (tree != null) {
			writer.save(tree);
			report.append("Succes , plant exported \n");
		} else
			report.append("error , there is no plant loaded \n");
	}

	/**
	 * Saves the opf Multiple files save
	 */
	private void saveMultipePlantsUnderStep(Step step) {
		ArchiModel archiModel = null;
		try {
			GScene userScene = this.scene;
			SketchLinkable relay = (SketchLinkable) userScene.getStep()
					.getProject().getModel().getRelay();
			archiModel = (ArchiModel) relay.getSketchLinker().getSketchModel();
		} catch (Exception e) {
			e.printStackTrace();
			report = new StringBuffer("error , there is no plant loaded \n");
			return;
		}
		List<ArchiTree> trees = archiModel.getSplittedScene();
		// Kept so the model's original tree can be restored after the loop has switched it per
		// plant.
		ArchiTree tree = archiModel.getArchiTree();
		
		report = new StringBuffer();
		for (int nbPlant = 0; nbPlant < trees.size(); nbPlant++) {

			// With prefix "p", plants are named "p0", "p1", and so on, in the order of
			// getSplittedScene.
			if(!usePrefixName)
				plantName = ArchiNodeNameBuilder.getInstance().getLabel(trees.get(nbPlant).getRoot());
			else
				plantName = prefixName + nbPlant;
			OPFWriterV2 writer = new OPFWriterV2(getPlantFileName(step, nbPlant));
			
			try {
				// Switches the model's cache to this plant before getArchiTree is read; a failure
				// skips only this plant.
				archiModel.updateCacheOn(trees.get(nbPlant));
			} catch (Exception e) {
				e.printStackTrace();
				report.append("error , there is no plant loaded \n");
				continue;
			}			
			if (archiModel.getArchiTree() != null) {

				ArchiTree copyTree = null;
				// Copied so that the translation below changes only the written geometry, not the
				// model's.
				copyTree = (ArchiTree) DeepCopy.copy(archiModel.getArchiTree());

				// move the plant back to the origin
				if (copyTree.getRoot().getGeometry() != null) {
					Vector4f plantPosition = copyTree.getRoot().getGeometry()
							.getPosition();
					// Adding the negated root position moves the root to the origin, e.g. a root
					// at (5,2,0) and a leaf at (6,3,1) give a leaf at (1,1,1).
					Vector3f plantPosition3f = new Vector3f(-plantPosition.x,
							-plantPosition.y, -plantPosition.z);

					ArrayList<SimpleGeometry> geometry = copyTree
							.getAllSimpleGeometries();
					for (SimpleGeometry g : geometry) {
						Vector3f trans = new Vector3f(g.getPosition().x, g
								.getPosition().y, g.getPosition().z);
						trans.add(plantPosition3f);
						g.getTransformation().setTranslation(trans);
					}
				}

				writer.save(copyTree);
				report.append("Succes , plant exported \n");
			} else
				report.append("error , there is no plant loaded \n");
		}
		// Restores the tree that was current before the loop, even when some plants failed.
		try {
			archiModel.updateCacheOn(tree);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
