/*
 * Holds the editor's settings: the input file format and files, an individual scale, the index of
 * the current tree (-1 for none) and the number of evolution steps. The initial scene is built by
 * SunRModel.computeInitialScene and kept here.
 */
package jeeb.workspace.sunrapp.module.sunreditor.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.File;

import jeeb.workspace.sunrapp.kernel.SunRAppSettings;

public class SunRInitialParameters extends SunRAppSettings implements InitialParameters, EvolutionParameters {


	public enum FileFormat {
		OPF, OPS, GWA
	}

	public FileFormat format;
	public File[] files;

	public SunRInitialParameters() {
	}

	public short individualScale = 1;

	/**
	 * The sketch linker skips its cache update while this stays -1.
	 */
	public int currentTreeIndex = -1;

	public int nbOfStep = 1;

	/**
	 * Transient, so it is not kept when the settings are serialized; getInitScene returns null
	 * until buildInitScene has run.
	 */
	private transient GScene initScene;

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		initScene = ((SunRModel) model).computeInitialScene();
	}

}
