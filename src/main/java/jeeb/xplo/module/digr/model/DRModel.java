package jeeb.xplo.module.digr.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Step;

import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.workspace.digr.DigR;
import jeeb.workspace.digr.DigRParam;
import jeeb.workspace.digr.RootSystem;

/**
 * The DigR root model in Xplo: the root system grown from the DigRParam of the settings, one step
 * per output step.
 */
public class DRModel extends GModel {

	private transient DigR digr;

	public DRModel() throws Exception {
		setSettings(new DRInitialParameters(new DigRParam()));
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	/** A new root system grown to the first output step. */
	public DRScene computeInitialScene() throws Exception {
		DigRParam param = getSettings().getParam();
		digr = new DigR();
		digr.init(param, param.age, param.outputStep);
		return newScene(param.outputStep);
	}

	/** Grows the root system to the date and returns a copy of it in a new scene. */
	private DRScene newScene(double date) {
		digr.runTo(date);
		DRScene scene = new DRScene((RootSystem) DeepCopy.copy(digr.getRootSystem()));
		scene.setDate((int) date);
		return scene;
	}

	@Override
	public Step initializeModel(InitialParameters p) throws Exception {
		super.initializeModel(p);
		Step rootStep = p.getInitScene().getStep();
		rootStep.getProject().setVisibilityFrequency(1);
		return processEvolution(rootStep, getSettings().getParam().age);
	}

	/** Evolution of the settings' evolution time from the date of stp. */
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		return processEvolution(stp, stp.getScene().getDate() + ((DRInitialParameters) p).getParam().evolutionTime);
	}

	/** Adds a step every output step after the date of stp, up to the age. */
	public Step processEvolution(Step stp, double age) throws Exception {
		double outputStep = getSettings().getParam().outputStep;
		Step currentStep = stp;
		ProgressDispatcher.setMinMax(stp.getScene().getDate(), (int) age);
		for (double date = stp.getScene().getDate() + outputStep; date <= age; date += outputStep) {
			if (Thread.currentThread().isInterrupted()) {
				return currentStep;
			}
			ProgressDispatcher.setValue((int) date);
			currentStep = currentStep.getProject().processNewStep(currentStep, newScene(date),
					"Evolution to " + date);
		}
		return currentStep;
	}

	@Override
	public DRInitialParameters getSettings() {
		return (DRInitialParameters) settings;
	}

}
