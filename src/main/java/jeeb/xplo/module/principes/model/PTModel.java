package jeeb.xplo.module.principes.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Translator;
import jeeb.workspace.principes.PTPlant;
import jeeb.workspace.principes.principes2014.PTParameter;

/**
 * PTModel.
 * 
 * 
 */
public class PTModel extends GModel {
	static {
		// Registered once at class load, before any label of this module is looked up.
		Translator.addBundle("jeeb.xplo.module.principes.PTLabels");
	}

	private PTPlant plant;
	/**
	 * Transient, so null after deserialization until initializeModel runs again.
	 */
	private transient DefaultGeometryBuilder builder;
	private transient MeshBuilder meshBuilder;

	/**
	 * PTModel constructor.
	 */
	public PTModel() throws Exception {
		// Settings start with default values and are filled by the configuration dialog before
		// initializeModel.
		setSettings(new PTInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	public DefaultGeometryBuilder getBuilder() {
		return this.builder;
	}

	public MeshBuilder getMeshBuilder() {
		return this.meshBuilder;
	}

	/**
	 * Used to run the inital step simulation once settings are OK. This is
	 * called by the Relay on OK action in the ui.
	 */
	public PTScene computeInitialScene() throws Exception {
		// Return a new empty PTScene dated with the output step.
		try {
			PTScene scene = new PTScene();

			// The root scene is dated one output step in, e.g. outputStep 2 gives date 2.
			scene.setDate(getSettings().outputStep);

			return scene;

		} catch (Exception e) {
			MessageDialog.print(this, e.getMessage());
			return null;
		}

	}

	/**
	 * Initialization step: builds the plant, fills the initial scene and runs
	 * the evolution up to the tree age, returning the last Step.
	 */
	@Override
	public Step initializeModel(InitialParameters p) throws Exception {
		// Must come first: getSettings reads the settings stored by the superclass.
		super.initializeModel(p); // model class stores settings

		// Creates a project name for this simulation

		getProject().setName("PalmTree : " + getSettings().paramFileName);

		// All plants of the simulations will be derived from this plant
		plant = new jeeb.workspace.principes.principes2014.PTPlant("PalmTree");
		plant.setParameter(getSettings().param);
		// Paths are relative to the working directory.
		plant.init("./data/xplo/principes/smb/nentn105.smb",//stalk
				"./data/xplo/principes/smb/Elaeis_Rachis_N.smb",//rachis
				"./data/xplo/principes/smb/milfolphoenix.smb",//pinnae1
				"./data/xplo/principes/smb/nentn103.smb",//pinnae2
				"./data/xplo/principes/smb/stump.obj",//stump
				"./data/xplo/principes/smb/nentn125.smb",//spikelets
				"./data/xplo/principes/smb/milfolphoenix.smb",//nervures
				"./data/xplo/principes/smb/palm_fruit.smb");//fruits
		plant.development(getSettings().outputStep);
		// The root scene gets a deep copy, so later development of plant in processEvolution
		// leaves the root step unchanged.
		PTPlant refPlant = (PTPlant) DeepCopy.copy(plant);
		
		// -- Create the geometry builder --
		builder = plant.getGeomBuilder();
		meshBuilder = plant.getMeshBuilder();
		// Initial geometry and mesh are computed on the copy, not on plant.
		builder.computeGeometry(refPlant.getArchiTree());
		meshBuilder.computeMesh(refPlant.getArchiTree());
		if (plant instanceof jeeb.workspace.principes.principes2014.PTPlant) {
			// The param is cast to the principes2014 PTParameter type here.
			if (((PTParameter) getSettings().param).palmTreeParameter.banana_mode) 
				((jeeb.workspace.principes.principes2014.PTPlant) refPlant).computeBananaGeometry();
		}

		// Must be the PTScene built by buildInitScene. It is null if that build failed.
		PTScene s = (PTScene) p.getInitScene();
		s.addPlant(refPlant);
		Step rootStep = s.getStep();

		// Project name

		if (getSettings().paramFileName != null) {
			// "Principes : <paramFileName>" as project name,
			// also set paramFileName as fileName
			rootStep.getProject().setName("Principes : " + getSettings().paramFileName);

			rootStep.getProject().setFileName(getSettings().paramFileName);
		}

		// Automatic run using processEvolution() up to the tree age
		try {
			// If the evolution throws, the root step is returned instead.
			Step step1 = processEvolution(rootStep, (int) getSettings().param.getTreeAge());

			// Show every step
			Project project = rootStep.getProject();
			project.setVisibilityFrequency(1);

			return step1;
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.print(this, e.getMessage());
		}

		return rootStep;
	}

	/**
	 * Evolution from the date of stp for the tree age of the settings.
	 */
	@Override
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		return processEvolution(stp, stp.getScene().getDate() + (int) ((PTInitialParameters) p).param.getTreeAge());
	}

	/**
	 * Needs initializeModel to have run first, since builder and meshBuilder are set there.
	 */
	public Step processEvolution(Step stp, int numberOfDegree) throws Exception {
		int originDate = stp.getScene().getDate();
		// Example: root dated 2, outputStep 2, tree age 10 gives steps dated 4, 6, 8 and 10.
		int currentAge = originDate + getSettings().outputStep;
		Step currentStep = stp;
		PTScene refScene = (PTScene) currentStep.getScene();
		// Grows a copy of the given step's plant, leaving the plant of that step unchanged.
		plant = (PTPlant) DeepCopy.copy(refScene.getPlant(0));

		// Set Progress bar parameters (min, max)
		
		ProgressDispatcher.setMinMax(1, numberOfDegree);

		for (int i = currentAge; i <= numberOfDegree; i += getSettings().outputStep) {

			// On interruption the last completed step is returned and the loop stops.
			if (Thread.currentThread().isInterrupted()) {
				// interruption
				return currentStep;
			}

			// 1. Step simulation

			plant.getArchiTree().clearGeometry();
			// Old geometry is cleared first, then the geometry is rebuilt for the grown plant.
			plant.development(getSettings().outputStep);
			builder.computeGeometry(plant.getArchiTree());
			meshBuilder.computeMesh(plant.getArchiTree());

			// Each step gets its own deep copy, because plant keeps changing in later iterations.
			PTPlant clonedPlant = (PTPlant) DeepCopy.copy(plant);
			PTScene newScene = new PTScene(clonedPlant);
			newScene.setDate(i);

			// 2. Build the new step

			String reason = "Evolution for " + numberOfDegree + " steps";
			System.out.println(reason);
			// Updates the Progress Bar
			ProgressDispatcher.setValue(i);

			Step newStp = currentStep.getProject().processNewStep(currentStep, newScene, reason);
			currentStep = newStp;

		} // loop

		return currentStep;
	}

	@Override
	public PTInitialParameters getSettings() {
		// The constructor always sets a PTInitialParameters, so this cast holds.
		return (PTInitialParameters) settings;
	}

}
