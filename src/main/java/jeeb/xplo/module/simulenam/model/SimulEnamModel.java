/*
 * Builds SimulEnam scenes and initial steps. computeInitialScene runs a new SimulEnam on the
 * current settings and keeps the Email from the last full run. A full run is redone only when a
 * compared parameter differs from that run's; otherwise only the new root geometry is copied into
 * the kept Email. initializeModel takes the scene built this way, gives it a deep copy of the
 * settings, and returns the step from processEvolution, which returns the step it is given.
 */
package jeeb.xplo.module.simulenam.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.Translator;
import jeeb.workspace.simulenam.Email;
import jeeb.workspace.simulenam.SimulEnam;
import jeeb.workspace.simulenam.SimulEnamParam;

public class SimulEnamModel extends GModel {

	/**
	 * Result of the last full run; null before the first call, which forces a full run.
	 */
	private Email email = null;
	private SimulEnam DR;

	static {
		// Adds our language files
		Translator.addBundle("jeeb.xplo.module.PaleoDent.PaleoDentLabels");
	}

	public SimulEnamModel() throws Exception {
		super();
		// Default settings, so getSettings has a parameter set before any dialog has run.
		this.setSettings(new SimulEnamInitialParameters(new SimulEnamParam()));
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	@Override
	public Step initializeModel(InitialParameters p) throws Exception {

		super.initializeModel(p);
		SimulEnamScene sce = (SimulEnamScene) p.getInitScene();
		Step Dstep = sce.getStep();
		
		// drp is the live settings object; the scene gets a deep copy, so later edits to the
		// settings do not alter what this scene records.
		SimulEnamInitialParameters drp = (SimulEnamInitialParameters) settings;
		SimulEnamInitialParameters clonedParameters = (SimulEnamInitialParameters) DeepCopy
				.copy(drp);
		// Replaces the default parameters that computeInitialScene put into the scene.
		sce.setInitialParameters(clonedParameters);
		
		drp.getParam();

		
		// If evolution fails, the trace is printed and the initial step is returned, so
		// initialisation still yields a step; the visibility frequency is set only on success.
		try {
			Step step1 = processEvolution(drp, Dstep);
			Project project = Dstep.getProject();
			project.setVisibilityFrequency(1);
			return step1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return Dstep;
	}

	@Override
	public Step processEvolution(Step stp, EvolutionParameters p)
			throws Exception {

		// Returns the given step unchanged for any parameters.
		return stp;
	}

	public Step processEvolution(SimulEnamInitialParameters dp, Step stp)
			throws Exception {
		
		return stp;
	}

	@Override
	public SimulEnamInitialParameters getSettings() {
		return (SimulEnamInitialParameters) this.settings;
	}

	public GScene computeInitialScene() {


			// A new SimulEnam is made on every call; only the Email is kept between calls.
			DR = new SimulEnam();
			
			// Run garbage collection, so all object references which have been
			// created
			// before the measurement but were no longer referenced (= they
			// could have been garbage collected), are cleared.
			System.gc();
			// (re)run the simulation if it's the first run or there is a
			// new parameter set
			if (email == null
					|| email.getParam().interlaced != this.getSettings()
							.getParam().interlaced
					|| email.getParam().noise != this.getSettings().getParam().noise
					|| email.getParam().quincunx != this.getSettings()
							.getParam().quincunx
					|| email.getParam().single != this.getSettings().getParam().single
					|| email.getParam().bottomampl != this.getSettings()
							.getParam().bottomampl
					|| email.getParam().topampl != this.getSettings()
							.getParam().topampl
					|| email.getParam().diameter != this.getSettings()
							.getParam().diameter
					|| email.getParam().finalIAngle != this.getSettings()
							.getParam().finalIAngle
					|| email.getParam().finalXAngle != this.getSettings()
							.getParam().finalXAngle
					|| email.getParam().finalZAngle != this.getSettings()
							.getParam().finalZAngle
					|| email.getParam().finalShiftI != this.getSettings()
							.getParam().finalShiftI
					|| email.getParam().finalShiftX != this.getSettings()
							.getParam().finalShiftX
					|| email.getParam().finalShiftZ != this.getSettings()
							.getParam().finalShiftZ
					|| email.getParam().initialIAngle != this.getSettings()
							.getParam().initialIAngle
					|| email.getParam().initialXAngle != this.getSettings()
							.getParam().initialXAngle
					|| email.getParam().initialZAngle != this.getSettings()
							.getParam().initialZAngle
					|| email.getParam().lowerIAngle != this.getSettings()
							.getParam().lowerIAngle
					|| email.getParam().lowerXAngle != this.getSettings()
							.getParam().lowerXAngle
					|| email.getParam().lowerZAngle != this.getSettings()
							.getParam().lowerZAngle
					|| email.getParam().lowerShiftI != this.getSettings()
							.getParam().lowerShiftI
					|| email.getParam().lowerShiftX != this.getSettings()
							.getParam().lowerShiftX
					|| email.getParam().lowerShiftZ != this.getSettings()
							.getParam().lowerShiftZ
					|| email.getParam().upperIAngle != this.getSettings()
							.getParam().upperIAngle
					|| email.getParam().upperXAngle != this.getSettings()
							.getParam().upperXAngle
					|| email.getParam().upperZAngle != this.getSettings()
							.getParam().upperZAngle
					|| email.getParam().upperShiftI != this.getSettings()
							.getParam().upperShiftI
					|| email.getParam().upperShiftX != this.getSettings()
							.getParam().upperShiftX
					|| email.getParam().upperShiftZ != this.getSettings()
							.getParam().upperShiftZ
					|| email.getParam().middleIAngle != this.getSettings()
							.getParam().middleIAngle
					|| email.getParam().middleXAngle != this.getSettings()
							.getParam().middleXAngle
					|| email.getParam().middleZAngle != this.getSettings()
							.getParam().middleZAngle
					|| email.getParam().middleShiftI != this.getSettings()
							.getParam().middleShiftI
					|| email.getParam().middleShiftX != this.getSettings()
							.getParam().middleShiftX
					|| email.getParam().middleShiftZ != this.getSettings()
							.getParam().middleShiftZ
					|| email.getParam().nbMain != this.getSettings().getParam().nbMain
					|| email.getParam().period != this.getSettings().getParam().period
					|| email.getParam().shift != this.getSettings().getParam().shift
					|| email.getParam().xSpacing != this.getSettings()
							.getParam().xSpacing
					|| email.getParam().zSpacing != this.getSettings()
							.getParam().zSpacing
					) {
				// Reached when there is no earlier result or any compared field differs, e.g. only
				// period changed since the last run: the run is made with true and its Email
				// replaces the kept one.
				DR.run(this.getSettings().getParam(), true);
				email = DR.getemail();
			} else {
				// All compared fields are equal, including when only uncompared fields changed:
				// the run is made with false, and only its root geometry is copied onto the kept
				// Email's root.
				DR.run(this.getSettings().getParam(), false);
				email.getRoot().setGeometry(
						DR.getemail().getRoot().getGeometry());
			}
			// The scene gets a deep copy, so changes to the scene's tree do not reach the kept
			// Email used in the next comparison.
			Email clonedemail = (Email) DeepCopy.copy(email);
			SimulEnamParam p = new SimulEnamParam();
			// The scene starts with default parameters; initializeModel later replaces them with a
			// copy of the settings.
			SimulEnamInitialParameters dp = new SimulEnamInitialParameters(p);
			SimulEnamScene scene = new SimulEnamScene(clonedemail, dp);
			return scene;
			
	}

}
