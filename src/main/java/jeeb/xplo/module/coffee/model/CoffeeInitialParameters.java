/*
 * Carries the chosen data files and builds the initial scene through CoffeeModel, keeping it only
 * in memory.
 */
package jeeb.xplo.module.coffee.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.File;
import java.io.Serializable;

import jeeb.xplo.kernel.XploSettings;

public class CoffeeInitialParameters extends XploSettings implements Serializable, InitialParameters, EvolutionParameters {

	public File[] dataFiles;
	private transient GScene initScene;
		
	public GScene getInitScene() {
		return initScene;
	}

	public void buildInitScene(GModel model) throws Exception {
		// Registers these parameters on the model before computing; the model must be a
		// CoffeeModel or the cast fails.
		model.setSettings(this);
		this.initScene = ((CoffeeModel) model).computeInitialScene(dataFiles);
	}
	

}
