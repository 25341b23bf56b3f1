/*
 * Turns OPF, GWA or OPS plant files, or a single empty default plant, into a SunRScene, then
 * drives the Capsis project built on it. The constructor installs SunRInitialParameters as
 * settings; their buildInitScene calls computeInitialScene, and initializeModel later reads that
 * scene back. OPS files go through a temporary project and ProjectBuilder, with this model passed
 * as the SceneBuilder whose createScene builds a SunRScene from an OPSScene. processEvolution
 * appends steps, each holding copies of the previous step's plants with the date raised by one.
 */
package jeeb.workspace.sunrapp.module.sunreditor.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.IdCard;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import jeeb.lib.capsisprojectbuilder.ProjectBuilder;
import jeeb.lib.capsisprojectbuilder.SceneBuilder;
import jeeb.lib.formats.ArchiTreeFileLoader;
import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.MTGLoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.formats.OPSScene;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;

public class SunRModel extends GModel implements SceneBuilder {
	/**
	 * Only when this is true and the stored loader is an MTGLoader does initializeModel replay the
	 * loader's dated scenario as steps.
	 */
	boolean isDynamic = false;
	/**
	 * Set to true only when no files are given and the default plant is generated.
	 */
	public boolean enableDefaultGeometry = false;

	/**
	 * Holds the last OPF or GWA loader used; the OPS path leaves it unchanged.
	 */
	private transient ArchiTreeFileLoader loader = null;
	private DefaultGeometryBuilder builder;
	private MeshBuilder meshBuilder;

	static {
		// Registered once at class load, so the labels exist before any model is built.
		Translator.addBundle("jeeb.workspace.sunrapp.module.sunreditor.SunRLabels");
	}

	public SunRModel() throws Exception {
		super();
		this.initIdCard();
		// From construction on, getSettings' cast finds a SunRInitialParameters.
		this.setSettings(new SunRInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	public DefaultGeometryBuilder getGeometryBuilder() {
		return builder;
	}

	public void setGeometryBuilder(DefaultGeometryBuilder builder) {
		this.builder = builder;
	}

	public MeshBuilder getMeshBuilder() {
		return meshBuilder;
	}

	public void setMeshBuilder(MeshBuilder meshBuilder) {
		this.meshBuilder = meshBuilder;
	}

	/**
	 * Each call replaces both builders. With files, it returns one tree per file in array order,
	 * each named after its file; the first file that fails is logged and its exception rethrown,
	 * so later files are not read. Without files, it returns a single plant made of one PLANT
	 * node.
	 */
	public SunRScene computeInitialScene() throws Exception {

		ArrayList<ArchiTree> trees = new ArrayList<ArchiTree>();

		// Require a default builder
		this.builder = new DefaultGeometryBuilder();
		// Default angles of 60 and 0 apply to geometry built later through this builder.
		builder.getInsertionAnglesDelegate().defaultRotBearerYAngle = 60;
		builder.getEulerDelegate().defaultRotLocalXAngle = 0;

		this.meshBuilder = new MeshBuilder();

		// Generate a simple tree or read trees from external files
		if (this.getSettings().files != null) {

			for (File file : getSettings().files) {
				try {
					ArchiTree loadedTree = null;

					// The format is read from the settings for every file, so all files share one
					// format.
					if (this.getSettings().format == SunRInitialParameters.FileFormat.OPF) {
						OPFLoader mtgLoader = new OPFLoader(file.getCanonicalPath());

						loadedTree = mtgLoader.load();
						this.loader = mtgLoader;
					} else if (this.getSettings().format == SunRInitialParameters.FileFormat.GWA) {
						GWALoader gwaLoader = new GWALoader(file.getCanonicalPath());
						loadedTree = gwaLoader.load();
						this.loader = gwaLoader;
					} else if (this.getSettings().format == SunRInitialParameters.FileFormat.OPS) {
						// An OPS file yields a whole scene, and its getScene result becomes this
						// entry's tree.
						SunRScene opsScene = loadOpsScene(file.getAbsolutePath());
						loadedTree = opsScene.getScene();
						
					} else {
						// Reached only when format is null, since the enum has three values; the
						// file is then read as OPS.
						SunRScene loadOpsScene = loadOpsScene(file.getAbsolutePath());
						loadedTree = loadOpsScene.getScene();
					}

					// Overwritten for each file, so it ends up holding the last file's path.
					Settings.setProperty("sunrapp.import.filepath", file.getAbsolutePath());

					loadedTree.setName(file.getName());

					trees.add(loadedTree);

				} catch (Exception e) {
					Log.println(Log.ERROR, "SunRModel.computeInitialScene()",
							"Could not load " + file.getCanonicalPath(), e);
					throw (e);
				}
			}

		} else {
			ArchiNode plantNode = new ArchiNode(ArchiType.PLANT);

			// Create an empty archiTree and the builders
			ArchiTree newPlant = new ArchiTree(plantNode);

			// A separate local builder computes the one-node plant's geometry; the builder field
			// set above is not used for it.
			DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
			// Build the geometry of the new plant
			builder.computeGeometry(newPlant);
			trees.add(newPlant);
			this.enableDefaultGeometry = true;
		}

		return new SunRScene(trees);
	}

	@Override
	public Step initializeModel(InitialParameters parameters) throws Exception {

		// Runs before the initial scene's step and project are read below.
		super.initializeModel(parameters);
		SunRScene initScene = (SunRScene) parameters.getInitScene();

		if (this.isDynamic && this.loader instanceof MTGLoader) {
			TreeMap<Date, ArchiTree> scenario = ((MTGLoader) loader).getScenario();
			// TreeMap keys are sorted ascending, so the initial scene takes the earliest scenario
			// date.
			initScene.setCalendarDate(scenario.firstKey());
			int originDate = initScene.getDate();
			int currentAge = originDate;
			Step currentStep = initScene.getStep();
			// The first scenario entry matches the initial scene and is skipped. Each later entry
			// becomes a new step one unit older: three dates with an initial date of 0 give steps
			// dated 1 and 2.
			boolean skipFirst = false;
			for (Map.Entry<Date, ArchiTree> entry : scenario.entrySet()) {
				if (skipFirst) {
					currentAge++;
					ArchiTree tree = entry.getValue();

					try {
						SunRScene newScene = new SunRScene(Arrays.asList(tree));
						newScene.setDate(currentAge);
						newScene.setCalendarDate(entry.getKey());

						Step newSTP = null;

						newSTP = currentStep.getProject().processNewStep(currentStep, newScene, "");
						currentStep = newSTP;

					} catch (Exception e) {
						// A failed entry is only printed; the next entry chains onto the last step
						// that succeeded.
						e.printStackTrace();
					}
				} else {
					skipFirst = true;
				}
			}

			Project project = initScene.getStep().getProject();
			project.setVisibilityFrequency(1);
			return currentStep;
		}

		// Name the project after the first loaded file
		if (this.getSettings().files != null) {
			parameters.getInitScene().getStep().getProject()
					.setName("Editor : " + this.getSettings().files[0].getAbsolutePath());
			parameters.getInitScene().getStep().getProject().setFileName(this.getSettings().files[0].getAbsolutePath());
		}
		return parameters.getInitScene().getStep();
	}

	public void initIdCard() {
		Properties props = new Properties();
		props.setProperty("Name", "SunRModel");
		props.setProperty("Author", "Jane Doe");
		props.setProperty("Institute", "AMAP");
		props.setProperty("Type", "Geometry object editor");

		props.setProperty("Prefix", "SunR");
		props.setProperty("Package", "jeeb.workspace.sunrapp.module.sunreditor");
		props.setProperty("MainClass", "jeeb.workspace.sunrapp.module.sunreditor.model.SunRModel");
		props.setProperty("BundleBaseName", "sunreditor.SunRLabels");
		props.setProperty("Version", "1.0");
		props.setProperty("Description", "This module is used to view agrivoltaics scene");

		IdCard idCard = new IdCard(props);
		this.init(idCard);

	}

	/**
	 * Adds nbOfStep steps and returns the last one. A step at date 5 with nbOfStep 3 gives steps
	 * dated 6, 7 and 8. An interrupted thread stops the loop at the step reached so far. With 0,
	 * stp is returned unchanged.
	 */
	public Step processEvolution(final Step stp, final EvolutionParameters par) throws Exception {

		int originDate = stp.getScene().getDate();
		int currentAge = originDate;
		Step currentStep = stp;
		int numberOfYears = ((SunRInitialParameters) par).nbOfStep;
		for (int i = 0; i < numberOfYears; i++) {

			currentAge++;
			if (Thread.currentThread().isInterrupted()) {
				return currentStep;
			}
			SunRScene refScene = (SunRScene) currentStep.getScene();

			// The new scene gets copies from DeepCopy rather than the previous step's own plant
			// list.
			List<ArchiTree> refPlants = (List<ArchiTree>) DeepCopy.copy(refScene.getPlants());

			// Create the new scene with an incremented age

			SunRScene newScene = new SunRScene(refPlants);
			newScene.setDate(currentAge);

			// The same reason text is used for every step of one call.
			String reason = "Evolution for " + numberOfYears + " steps";

			Step newSTP = null;
			newSTP = currentStep.getProject().processNewStep(currentStep, newScene, reason);

			currentStep = newSTP;

		}
		final Project project = stp.getProject();
		project.setVisibilityFrequency(1);
		return currentStep;
	}

	/**
	 * Builds a throwaway project named Tmp-Project on this model and returns its root step's
	 * scene. The cast needs that scene to be a SunRScene.
	 */
	public SunRScene loadOpsScene(String fileName) throws Exception {
		OPSLoader loader = new OPSLoader(fileName);
		Project tmpProject = new Project("Tmp-Project", this);
		jeeb.lib.capsisprojectbuilder.SceneBuilder sceneBuilder = this;

		Step rootStep = ProjectBuilder.build(loader, tmpProject, sceneBuilder);
		return (SunRScene) rootStep.getScene();
	}

	public GScene createScene(OPSScene osc) throws Exception {
		getSettings();

		int date = osc.date;

		SunRScene initScene = new SunRScene();

		initScene.setDate(date);

		// reading all files
		for (OPSPlantRecord r : osc.plantRecords) {
			// Plant file names in the record are resolved against the OPS scene's location.
			String fullFileName = osc.getAbsoluteFileName(r.plantFileName);

			ArchiTree tree = ArchiTree.loadArchiTree(fullFileName);

			// The tree is named with the record's file name as written, not the resolved path.
			tree.setName(r.plantFileName);

			// Place this plant at its location and orientation
			tree.setPositionAndRotation(r.x, r.y, r.z, r.inclinationAzimut, r.inclinationAngle, r.stemTwist, false);

			initScene.addPlant(tree);
		}

		return initScene;
	}

	@Override
	public SunRInitialParameters getSettings() {
		// Throws ClassCastException if the settings are not a SunRInitialParameters.
		return (SunRInitialParameters) settings;
	}

}
