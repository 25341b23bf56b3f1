package jeeb.xplo.module.sunflower.model;

import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.awt.Color;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.Translator;
import jeeb.workspace.sunflower.SFPlant;

/**
 * Capsis model of one sunflower plant. Its builders exist only after computeInitialScene has run
 * on this instance, and processEvolution needs them.
 */
public class SFModel extends GModel {

	static {
		Translator.addBundle("jeeb.xplo.module.sunflower.SFLabels");
	}

	/**
	 * Transient fields are not serialized, so after deserialization both builders stay null until
	 * computeInitialScene runs again.
	 */
	private transient DefaultGeometryBuilder builder;
	private transient MeshBuilder meshBuilder;

	public SFModel() throws Exception {
		setSettings(new SFSettings());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}
	
	// Getter
	public DefaultGeometryBuilder getBuilder() {
		return builder;
	}

	// Compute the initial scene
	public SFScene computeInitialScene(int age) throws Exception {
		SFPlant plant = new SFPlant("Toto");
		plant.setComputeDegreeStep((float) getSettings().computeDegreeStep);
		plant.getParameter().readParameterFile(getSettings().paramFileName);
		
		// The scene date is set to 1 below, to match this single unit of development.
		plant.development(1);
		// New builders replace any from an earlier call, so later evolutions use these ones.
		this.builder = new DefaultGeometryBuilder();
		this.meshBuilder = new MeshBuilder();

		AmapPatternsMeshLoader meshLoader;
		Mesh mesh;
		MeshMaterial material;
		float[] color = new float[4];

		// Internodes, petioles and inflorescence portions
		meshLoader = new AmapPatternsMeshLoader("./data/xplo/sunflower/smb/nentn125.smb");
		mesh = meshLoader.load();
		// This one material is shared by the internode, petiole, inflorescence portion, limb and
		// bract meshes, so changing it recolours all of them.
		material = new MeshMaterial();
		// RGBA components in the 0..1 range.
		float[] ambiant = { 0.1f, 0.8f, 0.1f, 0.5f };
		float[] diffuse = { 0.1f, 0.7f, 0.1f, 0.5f };
		float[] specular = { 0.1f, 0.9f, 0.2f, 0.5f };
		material.setAmbiant(ambiant);
		material.setDiffuse(diffuse);
		material.setSpecular(specular);

		mesh.setMaterial(material);
		// The same Mesh instance is registered for all three types.
		meshBuilder.setDefaultMesh(ArchiType.INTERNODE, mesh);
		meshBuilder.setDefaultMesh(SFPlant.PETIOLE_PORTION, mesh);
		meshBuilder.setDefaultMesh(SFPlant.INFLO_PORTION, mesh);
		
		// Limb
		meshLoader = new AmapPatternsMeshLoader("./data/xplo/sunflower/smb/limbe_helianthus.smb");
		mesh = meshLoader.load();
		mesh.setMaterial(material);
		meshBuilder.setDefaultMesh(ArchiType.BLADE, mesh);

		// Bract
		meshLoader = new AmapPatternsMeshLoader("./data/xplo/sunflower/smb/bractee_helianthus.smb");
		mesh = meshLoader.load();
		mesh.setMaterial(material);
		meshBuilder.setDefaultMesh(SFPlant.INFLO_BRACTE, mesh);

		// Ligulated flower
		meshLoader = new AmapPatternsMeshLoader("./data/xplo/sunflower/smb/fleurligul_helianthus.smb");
		mesh = meshLoader.load();
		// A fresh material, so the yellow does not recolour the green organs that share the
		// previous one.
		material = new MeshMaterial();
		color = new float[4];
		// Only the three RGB entries are filled; the fourth entry keeps its initial 0.
		Color.yellow.getColorComponents(color);
		material.setAmbiant(color);
		material.setDiffuse(color);
		material.setSpecular(color);

		mesh.setMaterial(material);

		meshBuilder.setDefaultMesh(SFPlant.INFLO_LIGU, mesh);

		// Tubulated flowers
		meshLoader = new AmapPatternsMeshLoader("./data/xplo/sunflower/smb/fleurtubul_helianthus.smb");
		mesh = meshLoader.load();
		material = new MeshMaterial();
		color = new float[4];
		java.awt.Color.darkGray.getColorComponents(color);
		material.setAmbiant(color);
		material.setDiffuse(color);
		material.setSpecular(color);
		mesh.setMaterial(material);
		meshBuilder.setDefaultMesh(SFPlant.INFLO_TUBUL, mesh);

		
		// All default meshes must be registered before computeMesh runs, and geometry is computed
		// before meshes.
		builder.computeGeometry(plant.getArchiTree());
		meshBuilder.computeMesh(plant.getArchiTree());

		
		SFScene scene = new SFScene(plant);
		scene.setDate(1);
		return scene;
	}

	// Methods computing and processing an evolution step ------------------------------------------------
	@Override
	public Step initializeModel(InitialParameters initialParameters) throws Exception {
		super.initializeModel(initialParameters);
		SFScene sce = (SFScene) initialParameters.getInitScene();
		Step rootStep = sce.getStep();
		// The project name and file name are changed only when a parameter file is set.
		if (getSettings().paramFileName != null) {
			initialParameters.getInitScene().getStep().getProject()
					.setName("Sunflower : " + getSettings().paramFileName);
			initialParameters.getInitScene().getStep().getProject()
					.setFileName(getSettings().paramFileName);
		}

		// On failure the stack trace is printed and the root step is returned, so the project
		// opens with only the initial scene.
		try {
			Step step1 = this.processEvolution(rootStep, getSettings().thermicalTime);
			Project project = rootStep.getProject();
			project.setVisibilityFrequency(1);
			return step1;

		} catch (Exception e) {
			e.printStackTrace();
			return rootStep;
		}
	}

	/**
	 * Develops a copy of the scene's plant in increments of computeDegreeStep and adds one step
	 * per increment, each chained to the previous one. For example, numberOfDegree 100 with a step
	 * of 10 gives i = 1, 11, ..., 91, which is 10 steps. With numberOfDegree of 1 or less, no step
	 * is added and stp is returned.
	 */
	public Step processEvolution(Step stp, int numberOfDegree) throws Exception {
		int originDate = stp.getScene().getDate();
		int currentAge = originDate;
		Step currentStep = stp;
		SFScene refScene = (SFScene) currentStep.getScene();
		// Deep copy the plant to avoid modification of the original by the duplicate
		SFPlant refPlant = (SFPlant) DeepCopy.copy(refScene.getPlant(0));
		
		// The builders are transient, so they are rebuilt here after the project is reopened.
		if (builder == null || meshBuilder == null) {
			computeInitialScene(originDate);
		}
		ProgressDispatcher.setMinMax(1, numberOfDegree);
		for (float i = 1; i < numberOfDegree;i +=  refPlant.getComputeDegreeStep()) {
			// On interrupt, the last completed step is returned, and steps already added stay in
			// the project.
			if (Thread.currentThread().isInterrupted()) {
				return currentStep;
			}

			// Computing
			refPlant.development(refPlant.getComputeDegreeStep());

			// These builders come from computeInitialScene, which runs above if they are null.
			builder.computeGeometry(refPlant.getArchiTree());
			meshBuilder.computeMesh(refPlant.getArchiTree());
			// Cloning the plant to insert it into the new scene
			// Otherwise, further modifications would affect the plants of the previous scenes of the current project
			SFPlant clonedPlant = (SFPlant) DeepCopy.copy(refPlant);
			// Building the scene associated with the new step
			SFScene newScene = new SFScene(clonedPlant);

			// Defining the date of the scene
			newScene.setDate((int) refPlant.getCurrentThermalTime());
			// Reason associated with the new step
			String reason = "Evolution for " + numberOfDegree + " steps";

			// Technical: notify progress bar
			ProgressDispatcher.setValue((int) i);

			Step newStp = currentStep.getProject().processNewStep(currentStep, newScene, reason);
			currentStep = newStp;
		}

		return currentStep;

	}

	// Accessor to the model-specific settings (casts the result of super.getSettings())
	@Override
	public SFSettings getSettings() {
		return (SFSettings) settings;
	}

}
