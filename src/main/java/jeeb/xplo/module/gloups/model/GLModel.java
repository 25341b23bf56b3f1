package jeeb.xplo.module.gloups.model;

import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.text.ParseException;

import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Translator;
import jeeb.workspace.gloups.kernel.GLFitting;
import jeeb.workspace.gloups.kernel.GLGLSFitting;
import jeeb.workspace.gloups.kernel.GLPSOFitting;
import jeeb.workspace.gloups.kernel.GLParameterParser;
import jeeb.workspace.gloups.kernel.GLPlant;

/**
 * Capsis model that builds one plant, either fitted (least squares, else PSO) or grown from a
 * seed, then evolves it one scene per age.
 */
public class GLModel extends GModel {

	static {
		Translator.addBundle ("jeeb.xplo.module.gloups.GLLabels");
	}

	/**
	 * Transient, so not serialized; both builders stay null until computeInitialScene has run.
	 */
	private transient DefaultGeometryBuilder builder;
	private transient MeshBuilder meshBuilder;

	private GLFitting fitter;

	public GLModel () throws Exception {
		setSettings (new GLSettings ());
	}

	@Override
	protected MethodProvider createMethodProvider () {
		return null;
	}

	public DefaultGeometryBuilder getGeometryBuilder () {
		return builder;
	}

	public MeshBuilder getMeshBuilder () {
		return meshBuilder;
	}

	/**
	 * Least squares is checked before PSO, so it wins when both flags are set. The scene returned
	 * is always dated 1.
	 */
	public GLScene computeInitialScene (String filename, int randomSeed) throws Exception {
		GLParameterParser xmlParser = new GLParameterParser (filename);
		xmlParser.load ();
		GLPlant glplant = null;

		if (getSettings ().leastSquare) {
			fitter = new GLGLSFitting ();
			// Called on the class rather than on fitter, so the shift step is set at class level.
			GLGLSFitting.setParaShift (getSettings ().shiftStep);
			((GLGLSFitting) fitter).setFitWithComp (getSettings ().fitCompartment);
			((GLGLSFitting) fitter).setFitWithMet (getSettings ().fitDetailed);
			((GLGLSFitting) fitter).setShiftInitialParameter (getSettings ().shiftParameterInitial);

			try {
				fitter.Fitting (getSettings ().targetFileName, getSettings ().iterationNumber);
				glplant = fitter.getPlantModel ();
				// The fitted plant is reinitialised and grown one cycle, in line with the date 1
				// given to the scene below.
				glplant.initialPlant ();
				glplant.growth (1);

			} catch (ParseException e) {
				e.printStackTrace ();
				throw e;
			}
		} else if (getSettings ().pso) {
			fitter = new GLPSOFitting ();
			((GLPSOFitting) fitter).setParticleNb (getSettings ().particalNb);
			((GLPSOFitting) fitter).setTakeExpierence (getSettings ().takeExperience);

			try {
				fitter.Fitting (getSettings ().targetFileName, getSettings ().iterationNumber);
				glplant = fitter.getPlantModel ();
				glplant.initialPlant ();
				glplant.growth (1);
			} catch (ParseException e) {
				e.printStackTrace ();
				throw e;
			}
		} else {
			glplant = new GLPlant ();
			glplant.setSeed (randomSeed);
			glplant.growth (1);
		}
		// Builders are read after computeGeometry, from this same plant, and are what
		// GLSketchLinker hands to the sketch.
		glplant.computeGeometry ();
		builder = glplant.getGeomBuilder ();
		meshBuilder = glplant.getMeshBuilder ();

		GLScene scene = new GLScene (glplant);
		scene.setDate (1);
		return scene;
	}

	@Override
	public Step initializeModel (InitialParameters p) throws Exception {
		super.initializeModel (p);
		Step rootStep = p.getInitScene ().getStep ();
		try {
			// The root scene is age 1, so startAge 5 gives 4 steps and a last scene dated 5. With
			// startAge 1 or less no step is added. On any exception the root step is returned.
			Step step1 = processEvolution (rootStep, getSettings ().startAge - 1);
			Project project = rootStep.getProject ();
			// Frequency 1 makes every created step visible in the project.
			project.setVisibilityFrequency (1);

			return step1;
		} catch (Exception e) {
			e.printStackTrace ();
		}
		return rootStep;
	}

	/**
	 * Adds numberOfSteps steps dated originDate+1 to originDate+numberOfSteps and returns the last
	 * one. Each new scene gets a deep copy, never refPlant itself.
	 */
	public Step processEvolution (Step stp, int numberOfSteps) throws Exception {
		int originDate = stp.getScene ().getDate ();
		int currentAge = originDate;
		Step currentStep = stp;
		// This is the step we start with in the
		// "Project"
		GLScene refScene = (GLScene) currentStep.getScene ();
		// Copy so that growing refPlant never changes the plant stored in the starting scene.
		GLPlant refPlant = (GLPlant) DeepCopy.copy (refScene.getPlant (0));

		/*
		 * A new GLScene is created for every step, depending on the number of
		 * steps selected by the user.
		 */
		ProgressDispatcher.setMinMax (0, numberOfSteps);
		for (int i = 0; i < numberOfSteps; i++) {
			// Increment the age by one step
			currentAge++;
			// On interruption the last step already added is returned. Steps created so far stay
			// in the project.
			if (Thread.currentThread ().isInterrupted ())
				return currentStep;
			/*
			 * Build the next step from the current refPlant. This plant is
			 * used as the reference to compute the next step.
			 */

			/*
			 * First use the refPlant in order to compute its growth for one
			 * step.
			 */
			System.out.println ("Compute plant for step : " + i);
			refPlant.computeGrowthCycle (currentAge);
			refPlant.computeGeometry ();
			System.out.println ("Plant computing finished for step : " + i);

			/*
			 * Deep copy the refPlant to keep all the informations in the new
			 * step.
			 */

			System.out.println ("Start plant cloning for step : " + i);
			// Needed because refPlant keeps growing in the next iterations. Without the copy,
			// every step would share one changing plant.
			GLPlant clonedPlant = (GLPlant) DeepCopy.copy (refPlant);

			System.out.println ("Plant cloning finished for step : " + i);
			/*
			 * Create a new GLScene, giving its constructor a deepCopy of the
			 * current refPlant.
			 */
			GLScene newScene = new GLScene (clonedPlant);

			newScene.setDate (currentAge);
			String reason = "Evolution for " + numberOfSteps + " steps";
			ProgressDispatcher.setValue (i);
			Step newStp = currentStep.getProject ().processNewStep (currentStep, newScene, reason);
			// processNewStep needs:
			// 1) The reference step (of the previous scene)
			// 2) The new scene
			// 3) The reason (simply a descriptor string)
			// The new step becomes the reference for the next iteration.
			currentStep = newStp;
		}
		return currentStep;
	}

	/* Overriding this method to add casting to more specific class GLSettings */
	@Override
	public GLSettings getSettings () {
		// Holds because the constructor always sets a GLSettings.
		return (GLSettings) settings;
	}

	public GLFitting getFitter () {
		return fitter;
	}

}
