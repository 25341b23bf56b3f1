package jeeb.xplo.module.palms.model;

import capsis.kernel.GModel;
import capsis.kernel.MethodProvider;
import capsis.kernel.Step;

import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.workspace.palms.Coconut;
import jeeb.workspace.palms.CoconutParameters;

/**
 * Palm model holding the single coconut plant of the project.
 */
public class PalmModel extends GModel {

	/**
	 * Set by computeInitialScene; the sketch linker reads its builder, so it stays null until a
	 * scene has been computed.
	 */
	public Coconut plant;

	/** Constructor, always without arguments */
	public PalmModel() throws Exception {
		// Initialize settings in a dumb way
		setSettings(new CoconutParameters());

	}

	/* MethodProvider ************************************************************ */

	/**
	 * Default: specify there is no event reactor.
	 */
	@Override
	protected MethodProvider createMethodProvider() {
		// Null: this model has no method provider.
		return null;
	}

	public PalmScene computeInitialScene() throws Exception {

		// Each call replaces the plant, so the field always matches the latest scene.
		plant = new Coconut();
		plant.compute(this.getSettings());
		return new PalmScene(plant);

	}

	public void initializeModel(PalmScene initScene) throws Exception {

		// --Trace that initializeModel has been done---------------------------
		StatusDispatcher.print(Translator.swap("GLModel.initsAreDone"));
	}

	/**
	 * Evolution is not implemented: always returns null.
	 */
	public Step processEvolution(Step stp, int numberOfDegree) throws Exception {
		return null;
	}

	/** For gProject.getSettings () */
	@Override
	public CoconutParameters getSettings() {
		// The constructor stores a CoconutParameters, which makes this cast hold.
		return (CoconutParameters) settings;
	}

}
