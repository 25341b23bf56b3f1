/*
 * Holds the SimulEnam parameter set and, once buildInitScene runs, the initial scene computed from
 * it; the same object serves as both initial and evolution parameters.
 */
package jeeb.xplo.module.simulenam.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.workspace.simulenam.SimulEnamParam;
import jeeb.xplo.kernel.XploSettings;

public class SimulEnamInitialParameters extends XploSettings implements
		Serializable, InitialParameters, EvolutionParameters {

	private SimulEnamParam param;
	/**
	 * Transient, so the scene is not serialized with the parameters and is null until
	 * buildInitScene runs.
	 */
	private transient GScene initScene;

	public SimulEnamInitialParameters(SimulEnamParam p) {
		param = p;
	}


	/**
	 * @return the param
	 */
	public SimulEnamParam getParam() {
		return param;
	}

	/**
	 * @param param
	 *            the param to set
	 */
	public void setParam(SimulEnamParam param) {
		this.param = param;
	}

	@Override
	public GScene getInitScene() {
		return initScene;
	}

	@Override
	public void buildInitScene(GModel model) throws Exception {
		// Settings must be set first, since computeInitialScene reads the parameters through the
		// model's settings.
		model.setSettings(this);
		initScene = ((SimulEnamModel) model).computeInitialScene();
	}

}
