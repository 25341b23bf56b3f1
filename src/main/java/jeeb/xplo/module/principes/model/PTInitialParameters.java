package jeeb.xplo.module.principes.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.workspace.principes.PTParameter;
import jeeb.xplo.kernel.XploSettings;

/**
 * Step 3. PTInitialParameters holds the parameters that the user provides at
 * first initialization of the model.
 *
 */
public class PTInitialParameters extends XploSettings
		implements Serializable, InitialParameters, EvolutionParameters {

	// Model parameters
	public PTParameter param = null;

	/**
	 * Copied into the project name and file name by PTModel.initializeModel.
	 */
	public String paramFileName = "";
	/**
	 * Must be positive: it is the date of the root scene, the growth per step and the date
	 * increment in PTModel.processEvolution.
	 */
	public int outputStep;

	private transient GScene initScene;

	/**
	 * Transient value, the scene is not copied during serialization but it is
	 * still retained in each PTInitialParameters instance.
	 */
	@Override
	public GScene getInitScene() {
		return initScene;
	}

	/**
	 * When the modal dialog is closed with success, the Relay calls this method
	 * for the model to execute the initialization simulation step and populate
	 * the initial scene.
	 */
	@Override
	public void buildInitScene(GModel model) throws Exception {
		// The model must be a PTModel. Stays null if the scene build fails and returns null.
		this.initScene = ((PTModel) model).computeInitialScene();
	}

}
