/*
 * Holds the user-set options for a gloups project and also serves as its initial parameters.
 * buildInitScene asks the model to compute the first scene from paramFileName and randomSeed, and
 * getInitScene returns that scene afterwards, or null before it is built.
 */
package jeeb.xplo.module.gloups.model;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;

import java.io.Serializable;

import jeeb.xplo.kernel.XploSettings;

public class GLSettings extends XploSettings implements Serializable, InitialParameters {
	public int startAge;
	public String paramFileName;
	public String targetFileName;
	public int randomSeed;
	public boolean fitCompartment;
	public boolean fitDetailed;
	public boolean shiftParameterInitial;
	public int iterationNumber;
	public double shiftStep;
	public boolean takeExperience;
	public int particalNb;
	public boolean leastSquare;
	public boolean pso;

	/**
	 * Transient, so the built scene is not serialized with the settings.
	 */
	private transient GScene initScene;

	public void setTargetFilename (String text) {
		targetFileName = text;
	}

	@Override
	public GScene getInitScene () {
		return initScene;
	}

	@Override
	public void buildInitScene (GModel model) throws Exception {
		initScene = ((GLModel) model).computeInitialScene (paramFileName, randomSeed);
	}

}
