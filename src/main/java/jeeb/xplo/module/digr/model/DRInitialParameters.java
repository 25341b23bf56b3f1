package jeeb.xplo.module.digr.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import jeeb.workspace.digr.DigRParam;
import jeeb.xplo.kernel.XploSettings;

/**
 * Settings of the DigR roots: the DigRParam whose root types the selective editor edits. They
 * start the project (age, outputStep) and make it evolve (evolutionTime).
 */
public class DRInitialParameters extends XploSettings implements InitialParameters, EvolutionParameters {

	private DigRParam param;

	private transient GScene initScene;

	public DRInitialParameters(DigRParam param) {
		this.param = param;
	}

	public DigRParam getParam() {
		return param;
	}

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		model.setSettings(this);
		initScene = ((DRModel) model).computeInitialScene();
	}
}
