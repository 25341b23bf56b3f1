/*
 * Builds and evolves the scenes of the plant editor. computeInitialScene creates fresh geometry
 * and mesh builders, then loads one tree per file, using the settings' format or each file's
 * extension. An OPS file is read through ProjectBuilder with this model as its SceneBuilder, which
 * calls back createScene. With no files, it makes one empty plant whose geometry the default
 * builder computes. initializeModel names the project after the first file, and processEvolution
 * adds deep-copied, later-dated steps.
 */
package jeeb.xplo.module.planteditor.model;

import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.InitialParameters;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import jeeb.lib.capsisprojectbuilder.ProjectBuilder;
import jeeb.lib.capsisprojectbuilder.SceneBuilder;
import jeeb.lib.formats.ElasticLineLoader;
import jeeb.lib.formats.GWALoader;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.formats.MTGLoader;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSPlantRecord;
import jeeb.lib.formats.OPSScene;
import jeeb.lib.formats.ObjMeshLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.DeepCopy;
import jeeb.lib.util.Log;
import jeeb.scan.app.SimpleTreeLoader;

/**
 * The plant editor: views and edits plant files (one plant per file, or the plants of an OPS
 * scene), or a new empty plant. An evolution copies the scene into new steps.
 */
public class PEModel extends GModel implements SceneBuilder {

	private static final long serialVersionUID = 1L;

	/**
	 * Set true only when the initial scene was the new empty plant; every other initial scene
	 * resets it to false.
	 */
	public boolean enableDefaultGeometry = false;

	/**
	 * Both builders are recreated on each computeInitialScene; being transient, they are null
	 * after deserialization until that runs again.
	 */
	private transient DefaultGeometryBuilder builder;
	private transient MeshBuilder meshBuilder;

	/**
	 * Starts empty, while usedArchiTypes and attributeMap stay null until their setters are
	 * called.
	 */
	private LinkedHashSet<ArchiType> knownArchiTypes = new LinkedHashSet<ArchiType>();
	private LinkedHashSet<ArchiType> usedArchiTypes;
	private LinkedHashMap<String, NodeAttribute.AttributeType> attributeMap;

	public PEModel() throws Exception {
		super();
		setSettings(new PEInitialParameters());
	}

	@Override
	protected MethodProvider createMethodProvider() {
		return null;
	}

	@Override
	public PEInitialParameters getSettings() {
		return (PEInitialParameters) settings;
	}

	public DefaultGeometryBuilder getGeometryBuilder() {
		return builder;
	}

	public MeshBuilder getMeshBuilder() {
		return meshBuilder;
	}

	public LinkedHashSet<ArchiType> getKnownArchiTypes() {
		return knownArchiTypes;
	}

	public void setKnownArchiTypes(LinkedHashSet<ArchiType> knownArchiTypes) {
		this.knownArchiTypes = knownArchiTypes;
	}

	public LinkedHashSet<ArchiType> getUsedArchiTypes() {
		return usedArchiTypes;
	}

	public void setUsedArchiTypes(LinkedHashSet<ArchiType> usedArchiTypes) {
		this.usedArchiTypes = usedArchiTypes;
	}

	public LinkedHashMap<String, NodeAttribute.AttributeType> getAttributeMap() {
		return attributeMap;
	}

	public void setAttributeMap(LinkedHashMap<String, NodeAttribute.AttributeType> attributeMap) {
		this.attributeMap = attributeMap;
	}

	/**
	 * One plant per file of the settings, read in the settings' format, or the format of the
	 * file's extension when none is set (an OPS file gives the plants of its first scene); with no
	 * files, one empty plant.
	 */
	public PEScene computeInitialScene() throws Exception {
		PEInitialParameters settings = getSettings();
		// New builders on every call, so a changed individualScale in the settings takes effect.
		builder = new DefaultGeometryBuilder();
		builder.setIndividuScale(settings.individualScale);
		meshBuilder = new MeshBuilder();
		enableDefaultGeometry = false;

		List<ArchiTree> trees = new ArrayList<ArchiTree>();
		if (settings.files != null) {
			for (File file : settings.files) {
				try {
					String path = file.getAbsolutePath();
					// An explicit format applies to every file, whatever its extension; with a
					// null format, "Tree.OPF" gives OPF because formatOf lowercases the name.
					PEInitialParameters.FileFormat format = settings.format != null ? settings.format
							: formatOf(file.getName());
					if (format == PEInitialParameters.FileFormat.OPS) {
						trees.addAll(loadOpsScene(path).getPlants());
						// The OPS plants are already named by createScene, so naming is skipped
						// for them.
						continue;
					}
					ArchiTree tree = loadTree(path, format);
					tree.setName(file.getName());
					trees.add(tree);
				} catch (Exception e) {
					// The first file that fails stops the whole load; the error is logged and
					// rethrown, so no partial scene is returned.
					Log.println(Log.ERROR, "PEModel.computeInitialScene ()", "Could not load " + file, e);
					throw e;
				}
			}
		} else {
			// A lone PLANT root node, whose geometry is computed right away so the new plant can
			// be shown.
			ArchiTree newPlant = new ArchiTree(new ArchiNode(ArchiType.PLANT));
			builder.computeGeometry(newPlant);
			trees.add(newPlant);
			enableDefaultGeometry = true;
		}
		return new PEScene(trees);
	}

	/** The format of a file name's extension, null if unknown. */
	private static PEInitialParameters.FileFormat formatOf(String fileName) {
		// Matching is case-insensitive. ".txt" counts as MTG, ".topo" as MET and ".csv" as
		// SIMPLETREE, while ABT and Lidar are reached only through an explicit format.
		String n = fileName.toLowerCase();
		if (n.endsWith(".lig")) {
			return PEInitialParameters.FileFormat.LIG;
		} else if (n.endsWith(".lie")) {
			return PEInitialParameters.FileFormat.LIE;
		} else if (n.endsWith(".mtg") || n.endsWith(".txt")) {
			return PEInitialParameters.FileFormat.MTG;
		} else if (n.endsWith(".opf")) {
			return PEInitialParameters.FileFormat.OPF;
		} else if (n.endsWith(".ops")) {
			return PEInitialParameters.FileFormat.OPS;
		} else if (n.endsWith(".gwa")) {
			return PEInitialParameters.FileFormat.GWA;
		} else if (n.endsWith(".topo")) {
			return PEInitialParameters.FileFormat.MET;
		} else if (n.endsWith(".csv")) {
			return PEInitialParameters.FileFormat.SIMPLETREE;
		} else if (n.endsWith(".obj")) {
			return PEInitialParameters.FileFormat.OBJ;
		}
		return null;
	}

	private ArchiTree loadTree(String path, PEInitialParameters.FileFormat format) throws Exception {
		// A null here means the extension was unknown and no format was set.
		if (format == null) {
			throw new Exception("Unknown format of " + path);
		}
		// OPF and ABT share the OPF loader; LIE, MET and Lidar have no case and throw in default.
		switch (format) {
		case MTG:
			return new MTGLoader(path).load();
		case OPF:
		case ABT:
			return new OPFLoader(path).load();
		case GWA:
			return new GWALoader(path).load();
		case LIG:
			return new ElasticLineLoader(path, null).load();
		case SIMPLETREE:
			return new SimpleTreeLoader(path).load().toArchiTree();
		case OBJ:
			// the whole mesh in one node
			GeometryWithAttribute gwa = new GeometryWithAttribute();
			// The whole mesh becomes node 1, named after the file.
			gwa.addNode(1, new File(path).getName(), new ObjMeshLoader(path).load());
			return gwa.getArchiTree();
		default:
			throw new Exception("No loader for the " + format + " format");
		}
	}

	/** The scene of the first date of an OPS file. */
	public PEScene loadOpsScene(String fileName) throws Exception {
		// A throwaway project receives the steps ProjectBuilder builds. Since this model is the
		// SceneBuilder, the scene comes from createScene, hence the cast; only the root step's
		// scene is returned.
		Project tmpProject = new Project("Tmp-Project", this);
		Step rootStep = ProjectBuilder.build(new OPSLoader(fileName), tmpProject, this);
		return (PEScene) rootStep.getScene();
	}

	/** SceneBuilder: the plants of the OPS scene, each placed by its record. */
	@Override
	public GScene createScene(OPSScene osc) throws Exception {
		PEScene scene = new PEScene();
		scene.setDate(osc.date);
		for (OPSPlantRecord r : osc.plantRecords) {
			// Each record's plant file is resolved against the OPS file, named by its relative
			// name, then placed by the record's position, orientation and scale.
			ArchiTree tree = ArchiTree.loadArchiTree(osc.getAbsoluteFileName(r.plantFileName));
			tree.setName(r.plantFileName);
			tree.setPositionAndRotation(r.x, r.y, r.z, r.inclinationAzimut, r.inclinationAngle, r.stemTwist, r.scale, false);
			scene.addPlant(tree);
		}
		return scene;
	}

	@Override
	public Step initializeModel(InitialParameters parameters) throws Exception {
		super.initializeModel(parameters);
		PEInitialParameters settings = getSettings();
		// With files, the project takes the first file's absolute path as both its name and file
		// name; with none it keeps the name it had.
		if (settings.files != null && settings.files.length > 0) {
			Project project = parameters.getInitScene().getStep().getProject();
			project.setName("Editor : " + settings.files[0].getAbsolutePath());
			project.setFileName(settings.files[0].getAbsolutePath());
		}
		// The root step is the one holding the initial scene, set up by super.initializeModel.
		return parameters.getInitScene().getStep();
	}

	/** Adds nbOfStep steps, each a copy of the previous scene dated one higher. */
	@Override
	public Step processEvolution(Step stp, EvolutionParameters par) throws Exception {
		// par must be a PEInitialParameters. With nbOfStep 0 or less, no step is added and stp
		// itself is returned.
		int numberOfSteps = ((PEInitialParameters) par).nbOfStep;
		int age = stp.getScene().getDate();
		Step currentStep = stp;
		for (int i = 0; i < numberOfSteps; i++) {
			// An interrupt ends the loop early and returns the last step made; e.g. interrupted
			// after 2 of 5 steps, the step dated age + 2 is returned.
			if (Thread.currentThread().isInterrupted()) {
				return currentStep;
			}
			PEScene refScene = (PEScene) currentStep.getScene();
			// The deep copy keeps edits to the new step's plants from changing earlier steps.
			List<ArchiTree> plants = (List<ArchiTree>) DeepCopy.copy(refScene.getPlants());
			PEScene newScene = new PEScene(plants);
			// Dates count up from the start step: from date 3 with nbOfStep 2, the new steps are
			// dated 4 and 5.
			newScene.setDate(++age);
			currentStep = currentStep.getProject().processNewStep(currentStep, newScene,
					"Evolution for " + numberOfSteps + " steps");
		}
		// Reached only when the loop completes; an early return on interrupt skips it.
		stp.getProject().setVisibilityFrequency(1);
		return currentStep;
	}

}
