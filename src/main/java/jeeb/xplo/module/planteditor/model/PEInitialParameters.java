package jeeb.xplo.module.planteditor.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.File;

import jeeb.xplo.kernel.XploSettings;

/**
 * Settings of the plant editor, used both as initial and as evolution parameters: the plant
 * files and their format (no files: an empty plant), and the number of steps of an evolution.
 */
public class PEInitialParameters extends XploSettings implements InitialParameters, EvolutionParameters {

	private static final long serialVersionUID = 1L;

	public enum FileFormat {
		MTG, OPF, OPS, LIG, LIE, GWA, ABT, Lidar, SIMPLETREE, MET, OBJ
	}

	public File[] files;
	/** The format of the files, null: the format of each file's extension. */
	public FileFormat format;

	public short individualScale = 1;

	/** Index of the shown individual, -1 if none. */
	public int currentTreeIndex = -1;

	/** Number of steps an evolution adds. */
	public int nbOfStep = 1;

	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		initScene = ((PEModel) model).computeInitialScene();
	}

}
