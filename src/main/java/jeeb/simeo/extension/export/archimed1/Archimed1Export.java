package jeeb.simeo.extension.export.archimed1;

import capsis.kernel.GScene;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.vecmath.Point2f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.light.IncidentRadiation;
import jeeb.lib.archimed1.light.IncidentRadiationFactory;
import jeeb.lib.archimed1.mirfreezingrain.IncidentRain;
import jeeb.workspace.sunrapp.mmr.DirectionList;
import jeeb.workspace.sunrapp.mmr.MirLauncher;
import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import jeeb.workspace.archimedes.radiativemodel.VolumicInterceptionModel;
import jeeb.lib.archimed1.structure.ArchimedNodeConverter;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.lib.archimed1.util.Time;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchLinker;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.util.Alert;
import jeeb.lib.util.AmapTools;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.SetMap;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.TextReporter;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.edito.extension.export.EditoOpsExport;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Turns the ArchiNodes of Edito mockups into archimed1 Nodes and runs MirLauncher for light or
 * freezing rain interception. It then writes the results as attributes and colours in the
 * ArchiTrees, saves the mockups and writes an ops file of the scene.
 */
public class Archimed1Export implements Export, SketchController {
	static {
		// Static initializers run in textual order, so the bundle is registered before NAME and
		// DESCRIPTION are translated.
		Translator.addBundle("jeeb.simeo.extension.export.archimed1.Archimed1Export");
	}

	// Mandatory: name and description must be found in the messages file
	public static final String NAME = Translator.swap("Archimed1Export");
	public static final String DESCRIPTION = Translator.swap("Archimed1Export.description");
	public static final String AUTHOR = "P. Sample, Q. Example";
	public static final String VERSION = "1.0";

	/**
	 * A 500-step blue, green, yellow, red gradient is used for light results. Freezing rain uses
	 * its own white to blue gradient instead.
	 */
	public static final Color[] ARCHIMED_GRADIENT = ColorGradient.createMultiGradient(new Color[] { Color.BLUE, Color.GREEN, Color.YELLOW,
			Color.RED }, 500);
	public static final String RC = "\n";

	private StringBuffer report; // Step report (required)
	private Listener listener;
	protected TextReporter exportReporter; // written in Archimed1Export.out
	protected EditoScene editoScene;
	protected List<EditoMockup> mockups;

	// Dialog -> Export: parameters of the Export
	protected List<Node> nodes;
	protected boolean mirOption;
	protected boolean upperHitOption;
	protected boolean freezingRainOption;
	protected IncidentRain incidentRain;
	protected double yToNorthAngle_CW_rad;
	protected Point2f edgeMin;
	protected Point2f edgeMax;
	protected float latitude_rad;
	protected float clearness;
	protected Time time1;
	protected Time time2;
	protected int numberOfPixels;
	protected boolean toriticyEnabled;
	protected boolean withImages;

	protected boolean paveGround;
	protected double cobblestoneXSize_cm = 100;
	protected double cobblestoneYSize_cm = 100;
	protected boolean withColorGradient = true;

	private File exportFile;

	public Archimed1Export() {
		this.report = new StringBuffer(NAME + RC);
	}

	@Override
	public void init(GScene scene) {
		// The scene must be an EditoScene, as checked by matchWith. The mockups are copied into a
		// new list.
		this.editoScene = (EditoScene) scene;
		this.mockups = new ArrayList<EditoMockup>(editoScene.getElements());
	}

	/**
	 * Returns true if referent is compatible with this module.
	 */
	static public boolean matchWith(Object referent) {
		// referent is a scene, incompatibility = exception -> return false
		try {
			// A null referent fails the instanceof test and returns false without an exception. A
			// non-GScene referent makes the cast throw, which also ends in false.
			GScene scene = (GScene) referent;
			// We expect the scene to be an EditoScene
			if (!(scene instanceof EditoScene))
				return false;
			return true;
		} catch (Exception e) {
			Log.println(Log.ERROR, "Archimed1Export.matchWith ()", "Error in matchWith () (returned false)", e);
			return false;
		}
	}

	/**
	 * Get the dialog for parameter input
	 */
	@Override
	public Archimed1ExportDialog getDialog(JFrame mother) {
		return new Archimed1ExportDialog(mother, this);
	}

	@Override
	public Archimed1ExportDialog getDialog(JDialog mother) {
		return new Archimed1ExportDialog(mother, this);
	}

	/**
	 * The exported file name / path, can be null if there is an error
	 */
	@Override
	public File getExportFile() {
		return exportFile;
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	/**
	 * Set window edges.
	 */
	public void setEdges(Point2f edgeMin, Point2f edgeMax) {
		this.edgeMin = edgeMin;
		this.edgeMax = edgeMax;
	}

	/**
	 * Set the common parameters for the 2 upperHit options.
	 */
	public void setIncidentRadiationOption(boolean upperHitOption, float latitude_rad, float clearness, Time time1, Time time2) {
		// mirOption and upperHitOption are always opposite here, and freezing rain is cleared.
		// Whichever option setter runs last decides the mode.
		this.mirOption = !upperHitOption;
		this.upperHitOption = upperHitOption;
		this.freezingRainOption = false;
		this.latitude_rad = latitude_rad;
		this.clearness = clearness;
		this.time1 = time1;
		this.time2 = time2;
	}

	/**
	 * Set the common parameters for the freezing rain option.
	 */
	public void setFreezingRainOption(IncidentRain incidentRain) {
		// Both light options are cleared. In execute, incidentRain becomes the direction list in
		// place of an IncidentRadiation.
		this.freezingRainOption = true;
		this.mirOption = false;
		this.upperHitOption = false;
		this.incidentRain = incidentRain;
	}

	/**
	 * Sets main params.
	 */
	public void setMainParams(int numberOfPixels, boolean toriticyEnabled, boolean withImages, double yToNorthAngle_CW_rad) {
		this.numberOfPixels = numberOfPixels;
		this.toriticyEnabled = toriticyEnabled;
		this.withImages = withImages;
		this.yToNorthAngle_CW_rad = yToNorthAngle_CW_rad;
	}

	public void setWithColorGradient(boolean b) {
		this.withColorGradient = b;
	}

	/**
	 * Set the archi nodes to be modified by this export.
	 */
	public void setNodes(List<Node> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Set the listener for capture export.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Creates an info string on the parameters, for inspection reports
	 */
	public String traceParameters() {
		StringBuffer b = new StringBuffer();

		b.append("Mir version May 2012, modified February 2014" + RC);
		b.append(RC);

		b.append("mirOption:            " + mirOption + RC);
		b.append("upperHitOption:       " + upperHitOption + RC);
		// Light parameters are only meaningful when one of the two light options is on.
		if ((mirOption || upperHitOption)) {
			b.append("  latitude_rad:  " + latitude_rad + RC);
			b.append("  clearness:     " + clearness + RC);
			b.append("  time1:         " + time1 + RC);
			b.append("  time2:         " + time2 + RC);
		}

		b.append(RC);
		b.append("freezingRainOption:   " + freezingRainOption + RC);
		if (freezingRainOption) {
			if (incidentRain == null) {
				b.append("  incidentRain: null" + RC);
			} else {
				b.append("  incidentRain: " + incidentRain.getSize() + "directions " + RC);
				Vector3f[] dirs = incidentRain.getDirections();
				float[] values = incidentRain.getDirectionalValues();
				// This expects both arrays to hold at least getSize() entries.
				for (int i = 0; i < incidentRain.getSize(); i++) {
					b.append("  direction: " + dirs[i] + " value: " + values[i] + RC);
				}
			}
		}

		b.append(RC);
		b.append("edgeMin:   " + edgeMin + RC);
		b.append("edgeMax:   " + edgeMax + RC);

		b.append(RC);
		b.append("numberOfPixels:       " + numberOfPixels + RC);
		b.append("toriticyEnabled:      " + toriticyEnabled + RC);
		b.append("withImages:           " + withImages + RC);
		b.append("yToNorthAngle_CW_rad: " + yToNorthAngle_CW_rad + RC);

		b.append(RC);
		b.append("withColorGradient:" + withColorGradient + RC);

		return b.toString();
	}

	/**
	 * Exports the selected plants using the export parameters given via setXXX methods, called by Capsis (required)
	 */
	@Override
	public int execute() throws Exception {
		System.out.println("Archimed1Export...");
		System.out.println("-- Configuration --" + RC + traceParameters());

		try {
			System.out.println("-- Preparing process --");

			// Create the Scene
			if (nodes == null || nodes.isEmpty())
				throw new Exception("Archimed1Export: could not find any nodes to be exported, nodes: " + nodes);

			System.out.println("Scene" + RC + "#nodes: " + nodes.size());
			// The Scene computes its bounding box from these nodes.
			Scene scene = new Scene(nodes);
			System.out.println("bbox: " + scene.getBoundingBox());

			// WARNING: The bbox override is only possible after creation of a
			// scene (the scene computes its own bbox with available trees)
			if (edgeMin != null && edgeMax != null) {
				// The edges are applied only when both are set, and only after the Scene exists,
				// because creating it recomputes the bounding box from the trees.
				scene.setPlotXYSizes(edgeMin, edgeMax);
				System.out.println("-> user forced bbox: " + scene.getBoundingBox());
			}

			// Create the radiation model
			DirectionList directionList = null;

			// Both sources are DirectionList. Freezing rain uses the given rain directions as they
			// are, while light builds a turtle from latitude, clearness and the time range.
			if (freezingRainOption) {
				directionList = incidentRain;
			} else {
				IncidentRadiation ir = IncidentRadiationFactory.createTurtle(latitude_rad, clearness, time1, time2);
				System.out.println("IncidentRadiation:" + RC + "Global (MJ): " + ir.getGlobal() + RC + "Direct (MJ): " + ir.getDirect()
						+ RC + "Diffuse (MJ): " + ir.getDiffuse());
				directionList = ir;
			}

			// Estimate table sizes
			double pixelSize = Math.sqrt(scene.getArea() / numberOfPixels);
			// The pixel side is chosen so the plot area splits into about numberOfPixels square
			// pixels, and the cast truncates each table size. For example, an area of 100 with
			// numberOfPixels 10000 gives pixelSize 0.1, and a 10 by 10 bounding box then gives 100
			// by 100 tables.
			int xTableSize = (int) ((scene.getBoundingBox().max.x - scene.getBoundingBox().min.x) / pixelSize);
			int yTableSize = (int) ((scene.getBoundingBox().max.y - scene.getBoundingBox().min.y) / pixelSize);

			// Archimed report printed on the standard output
			PrintStream report = System.out;

			// Archimed input progressive images
			Listener l = withImages ? listener : null;

			System.out.println("MirLauncher" + RC + "pixelSize: " + pixelSize + RC + "xTableSize: " + xTableSize + RC + "yTableSize: "
					+ yTableSize);
			System.out.println("-- Running Archimed1 --");
			// The progressive image listener is passed only when withImages is set, otherwise
			// null. The Archimed report goes to System.out.
			MirLauncher ml = new MirLauncher(upperHitOption, freezingRainOption, scene, directionList, xTableSize, yTableSize,
					toriticyEnabled, yToNorthAngle_CW_rad, l, report);

			ml.run();

			// Transfers the results into the ArchiTrees
			System.out.println("-- Processing results --");
			// The results are read afterwards from the same Node objects through
			// getInterceptedValue, so this must follow ml.run(). The mockups are saved before the
			// ops file is written from editoScene.
			this.tartinateResultsInArchiTrees2();

			// Write into ops
			System.out.println("-- Writing the final ops file --");
			// All mockups of the scene are written to the ops, not only the selected ones.
			boolean onlySelectedMockups = false;
			String opsDir = PathManager.getInstallDir() + "/tmp/archimed1Export";
			String opsFileName = "archimed1Export.ops";
			EditoOpsExport export = new EditoOpsExport(onlySelectedMockups, opsDir, opsFileName);
			export.init(editoScene);
			export.execute();
			// The EditoOpsExport export file is treated as a directory here, and the ops file name
			// is appended to it.
			String fullOpsFileName = export.getExportFile().getCanonicalPath() + File.separator + opsFileName;
			System.out.println("Wrote the ops in: " + fullOpsFileName);
			// Registers the exported file
			exportFile = new File(fullOpsFileName);

			System.out.println("-- Archimed1Export done --");
			return 0;

		} catch (Throwable e) {
			// Any Throwable ends up here and returns 1. exportFile is only assigned on success, so
			// it keeps its previous value.
			Log.println(Log.ERROR, "Archimed1Export.execute ()", "Exception", e);
			return 1;
		}
	}

	/**
	 * Fills a Map providing associations id -> ArchiNode, compiled from the ArchiNodes contained in the given at.
	 */
	private Map<Integer, ArchiNode> makeIdArchiNodeMap(ArchiTree at) {
		Map<Integer, ArchiNode> id_a_node = new HashMap<Integer, ArchiNode>();
		Collection<ArchiNode> allNodes = at.getNodes();
		List<Integer> duplicateIds = new ArrayList<Integer>();
		for (ArchiNode a_node : allNodes) {
			// When an id repeats, the last node put wins. The duplicate is only reported on
			// standard output, and nothing is thrown.
			if (id_a_node.get(a_node.getId()) != null) {
				duplicateIds.add(a_node.getId());
			}
			id_a_node.put(a_node.getId(), a_node);
		}
		// Safety test
		if (allNodes.size() != id_a_node.size()) {
			System.out.println(RC + "*** Archimed1Export ERROR in makeIdArchiNodeMap (ArchiTree)...");
			System.out.println("    created map id -> ArchiNode from at.getNodes ()");
			System.out.println("    -> size of the resulting map is different from size of getNodes () -> duplicate ids ? ");
			System.out.println("    -> size of getNodes ():       " + allNodes.size());
			System.out.println("    -> size of the resulting map: " + id_a_node.size());
			if (duplicateIds.size() > 0) {
				System.out.println("    -> found duplicate ids: " + AmapTools.toString(duplicateIds));
			}
		}
		return id_a_node;

	}

	/**
	 * Records the results in the ArchiTrees of the mockups and saves the mockups.
	 */
	private void tartinateResultsInArchiTrees2() throws Exception {
		// The selected archimed1Nodes indexed by mockup id
		SetMap<Integer, Node> nodeMap = new SetMap<Integer, Node>();
		// Key sorting makes both passes visit plants in ascending mockup id, so the export
		// directory is always taken from the lowest id processed.
		nodeMap.setKeySorted(true);
		for (Node n : nodes) {
			nodeMap.addObject(n.getOwnerId(), n);
		}

		// The mockup indexed by their Id
		Map<Integer, EditoMockup> mockupMap = new HashMap<Integer, EditoMockup>();
		for (EditoMockup m : new ArrayList<EditoMockup>(mockups)) {
			mockupMap.put(m.getId(), m);
		}

		// Attribute labels
		String absoluteLabel = "interceptedLight_MJ";
		String relativeLabel = "irradiance_MJ_m2";
		// The attribute names depend on the mode, and pass two reads back the same relativeLabel.
		if (freezingRainOption) {
			absoluteLabel = "interceptedRain_ml";
			relativeLabel = "interceptedRain_ml_m2";
		}

		// Min and Max, for the gradient of colors
		float minValue = Float.MAX_VALUE;
		float maxValue = -Float.MAX_VALUE;
		File exportDirectory = null;

		// First pass on mockups: fill attributes, find max/min
		for (int plantId : nodeMap.keySet()) {

			// The archiTree (modified on the fly)
			EditoMockup mockup = mockupMap.get(plantId);
			ArchiTree at = mockup.getReadOnlyArchiTree();

			Map<Integer, ArchiNode> id_a_node = this.makeIdArchiNodeMap(at);

			// Attributes
			System.out.println("Updating attributes for plant " + plantId + "...");

			if (at == null) {
				continue;
			}

			// Update the attributes of the given archiTree before the save
			// Pass one on the selected archimed1nodes
			Set<Node> archimed1_Nodes = nodeMap.getObjects(plantId);
			for (Node n : archimed1_Nodes) {

				// Link archiNode -> archimed1Node
				ArchiNode a_node = id_a_node.get(n.getId());
				if (a_node == null) {
					System.out.println(RC + "*** Archimed1Export ERROR while tartinating the result in the ArchiTree(s)...");
					System.out.println("    archimed1node  : " + n);
					System.out.println("    archimed1nodeId: " + n.getId() + " -> no matching found in the id->ArchiNode map" + RC);
				}

				// Compute and set new intercepted value attribute in ArchiNode
				// Absolute: the value per m2 times the mesh area in cm2
				float il_MJ = n.getInterceptedValue();
				// The absolute value is set for every node, whatever its interception model (a Double,
				// as the scripts read it), in MJ (or ml): cm2 -> m2.
				a_node.set(absoluteLabel, il_MJ / 10000d);

				// Relative and colors
				// Already a float in m2 in Archimed
				float irr_MJ_m2 = 0;
				// Surfacic nodes divide by the mesh area, so 2 MJ on 0.5 m2 gives 4 MJ/m2, and a
				// zero area gives 0. Nodes with any other interception model keep irr_MJ_m2 at 0
				// and get no relative attribute.
				if (n.getInterceptionModel() instanceof SurfacicInterceptionModel) {
					irr_MJ_m2 = n.getMesh().getArea() != 0 ? il_MJ / n.getMesh().getArea() : 0;
					a_node.set(relativeLabel, irr_MJ_m2);
				}
				else if (n.getInterceptionModel() instanceof VolumicInterceptionModel) {
					// Archimed volume: no conversion
					VolumicInterceptionModel vim = (VolumicInterceptionModel) n.getInterceptionModel();
					float lad = vim.getLeafAreaDensity();
					float volume = n.getMesh().getVolume();
					// For example, lad 2 m2/m3 in a 0.25 m3 volume gives 0.5 m2 of leaf area, so 1
					// MJ intercepted gives 2 MJ/m2.
					float area = lad * volume; // leaf area in the volume
					irr_MJ_m2 = area != 0 ? il_MJ / area : 0;
					a_node.set(relativeLabel, irr_MJ_m2);
				}

				// Color gradient
				if (withColorGradient) {
					// Every node enters the range, including those left at 0 by a zero area or an
					// unhandled model.
					minValue = Math.min(minValue, irr_MJ_m2);
					maxValue = Math.max(maxValue, irr_MJ_m2);
				}
			}
		}
		// Color gradient: used for all mockups
		ColorGradient g = null;
		if (withColorGradient) {
			float min = minValue;

			float max = maxValue;

			System.out.println("Color gradient: min " + relativeLabel + ": " + min);
			System.out.println("Color gradient: max " + relativeLabel + ": " + max);

			g = new ColorGradient(min, max);

			// Freezing rain uses a 50-step white to blue gradient, and light uses
			// ARCHIMED_GRADIENT. Both are stretched over the same min and max.
			if (freezingRainOption) {
				g.setGradientColor(ColorGradient.createGradient(Color.WHITE, Color.BLUE, 50));
			} else {
				g.setGradientColor(ARCHIMED_GRADIENT);
			}
		}

		// Second pass on mockups: matching color of attr, write result in files
		for (int plantId : nodeMap.keySet()) {
			// The archiTree (modified on the fly)
			EditoMockup mockup = mockupMap.get(plantId);
			ArchiTree at = mockup.getReadOnlyArchiTree();

			Map<Integer, ArchiNode> id_a_node = this.makeIdArchiNodeMap(at);

			// Set colors attributes
			if (withColorGradient) {
				for (Node n : nodeMap.getObjects((plantId))) {
					ArchiNode a_node = id_a_node.get(n.getId());
					// A node without the relative attribute is coloured as 0. The cast expects the
					// value stored in pass one, which is a float boxed as Float.
					Float irr = (Float) a_node.get(relativeLabel);
					if (irr == null)
						irr = 0f;

					Color col = g.getColor(irr);
					a_node.set("Color", col);

				}
			}

			// Export directory: the folder of the first mockup
			if (exportDirectory == null) {
				// Since keys are sorted, this is the folder of the backup file of the lowest
				// mockup id.
				exportDirectory = new File(mockup.getBackupAbsPath()).getParentFile();
			}

			// Save the plant
			System.out.println("Saving plant " + plantId + "...");
			at.resetPositionAndRotation();
			mockup.save(at);
		}

		// force the actual scene update, in order to refresh the GUI
		try {
			// A failure anywhere in this chain, such as a cast when no sketch linker is present,
			// is ignored and does not fail the export.
			SketchLinker linker = ((SketchLinkable) editoScene.getStep().getProject().getModel().getRelay()).getSketchLinker();
			SceneModel sceneModel = (SceneModel) linker.getSketchModel();

			final boolean updateNow = true;
			final boolean adjusting = false;
			sceneModel.updateItems(this, new HashSet(sceneModel.getAllItems()), updateNow, adjusting);
		} catch (Throwable e) {
		}

		// Write Archimed1Export.out (exportReporter)
		try {
			// The report is written only when a subclass or caller has set exportReporter and at
			// least one plant was processed.
			if (exportReporter != null && exportDirectory != null) {
				// Create file
				File f = new File(exportDirectory, "Archimed1Export.out");

				// Write report
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(f));
					out.write(exportReporter.getTextReport());
					out.close();
				} catch (Exception e) {
					Log.println(Log.ERROR, "Archimed1Export.tartinateResultsInArchiTrees2 ()", "Could not write Archimed1Export report in file: "
							+ f, e);
				}
			}
		} catch (Exception e) {
			Alert.print(Translator.swap("Archimed1Export.couldNotWriteTheExportReportIn") + " " + exportDirectory, e);
		}
	}

	/**
	 * Method to exclude a number values from the color gradient. This number is expressed in percent of the total number of cells in the
	 * array.
	 */
	private float[] chooseMinMax(float[] values, float percentToBeIgnored) {
		// The caller's array is sorted in place. Percentages outside ]0, 100[ return the full
		// range, values[0] and values[length - 1].
		Arrays.sort(values);

		if (percentToBeIgnored <= 0 || percentToBeIgnored >= 100) {
			return new float[] { values[0], values[values.length - 1] };
		}

		int n = values.length;

		// For example, 200 values with 5 percent give nIgnored 10, so min is values[10].
		int nIgnored = (int) Math.round(n * percentToBeIgnored / 100.0);

		float min = 0;
		try {
			min = values[nIgnored];
		} catch (Exception e) {
		}

		float max = n - 1;
		try {
			max = values[n - nIgnored];
		} catch (Exception e) {
		}

		return new float[] { min, max };
	}

	@Override
	public void activate() {
	}

	/**
	 * Returns true if this ArchiNode contains a 3D mesh. By default, relies on ArchiNode.has3DMesh (). Specialized
	 * classes can do other kinds of checks.
	 */
	protected boolean archiNodeHasA3DMesh(ArchiNode n) {
		// This is the single mesh test shared by createCandidateTypes and both createNodeList
		// methods.
		return n.has3DMesh();
	}

	/**
	 * Analyze the mockups and return the ArchiTypes having nodes with a 3D mesh, with the number of such nodes.
	 */
	protected Map<ArchiType, Integer> createCandidateTypes(List<EditoMockup> mockups) {
		// Candidates for the result:
		Map<ArchiType, Integer> candidateTypes = new HashMap<ArchiType, Integer>();

		// Possible warning during the process
		StringBuffer warning = new StringBuffer();

		// For each mockup...
		for (EditoMockup mockup : mockups) {
			// Mockups without a tree are skipped and listed in one warning, which is logged and
			// shown in the status bar.
			ArchiTree at = mockup.getReadOnlyArchiTree();
			if (at == null) {
				if (warning.length() == 0) {
					warning.append("Found mockups with a null archiTree (ignored):");
				}
				warning.append(" " + mockup.getBackupFileName());
				continue;
			}

			// For each archiType in the mockup...
			Collection<ArchiType> allTypes = at.getTypes();
			for (ArchiType type : allTypes) {
				// True if at least one archiNode of the type contains a 3D mesh
				boolean typeIsCandidate = false;

				// All the archiNodes of the current ArchiType type
				Collection<ArchiNode> nodes = at.getNodes(type);
				if (nodes == null) {
					continue;
				}

				// For each archiNode of this type
				int nodesWithMesh = 0;
				for (ArchiNode n : nodes) {

					// The ArchiNode contains a 3D mesh?
					if (this.archiNodeHasA3DMesh(n)) {
						typeIsCandidate = true;
						++nodesWithMesh;
					}
				}

				// If some archiNodes of the current ArchiType type contain a 3D
				// mesh, we add their number to the type in candidateTypes
				if (typeIsCandidate) {
					// Counts for a type found in several mockups are summed, which relies on
					// ArchiType equality as a map key.
					Integer v = candidateTypes.get(type);
					if (v != null) {
						nodesWithMesh += v;
					}
					candidateTypes.put(type, nodesWithMesh);
				}
			}
		}

		if (warning.length() > 0) {
			Log.println(Log.ERROR, "Archimed1Export.createCandidateTypes ()", warning.toString());
			StatusDispatcher.print(warning.toString());
		}

		return candidateTypes;
	}

	/**
	 * Creates a list of Nodes for the given mockups.
	 */
	protected List<Node> createNodeList(InterceptionModel interceptionModel, List<EditoMockup> mockups) throws Exception {
		// Upper hit and freezing rain options use a translucent model
		if (upperHitOption || freezingRainOption)
			interceptionModel = new TranslucentModel(0f);

		// From here, interceptionModel is a TranslucentModel(0f) whatever was passed, whenever
		// upper hit or freezing rain is on.
		List<Node> nodes = new ArrayList<Node>();

		// Possible warning during the process
		StringBuffer warning = new StringBuffer();
		int numberOfZero = 0;

		// just the archiNodes from the mockups, not others as these we are
		// categorizing
		for (EditoMockup mockup : mockups) {
			boolean copy = false;
			ArchiTree at = mockup.getRewritableArchiTree(copy);

			if (at == null || at.getNodes() == null) {
				continue;
			}

			// Copy, nodes without a 3D mesh are removed below
			Collection<ArchiNode> a_nodes = new ArrayList<ArchiNode>(at.getNodes());
			if (a_nodes.isEmpty())
				continue;

			// For the empty ArchiNodes, we delete the node from the
			// a_nodes list
			Iterator i = a_nodes.iterator();
			// Removal works on the copied list, and the ArchiTree itself keeps all its nodes.
			while (i.hasNext()) {
				ArchiNode n = (ArchiNode) i.next();

				// The ArchiNode contains a 3D mesh?
				boolean isOk = this.archiNodeHasA3DMesh(n);
				if (!isOk) {
					// remove the node without the 3D mesh
					i.remove();
					continue;
				}

				// The cast assumes archiNodeHasA3DMesh only accepts MeshGeometry nodes, so an
				// overriding subclass must keep that. Nodes with area <= 0 are counted and stay in
				// the list, and only the first one is detailed in the warning.
				if (((MeshGeometry) n.getGeometry()).getMesh().getArea() <= 0) {
					++numberOfZero;
					if (warning.length() == 0) {
						warning.append("Found a node with a geometry but a wrong area, itemId: " + n.getItemId() + " type: " + n.getType()
								+ " area: " + ((MeshGeometry) n.getGeometry()).getMesh().getArea() + "...\n");
					}
				}
			}

			ArchimedNodeConverter c = new ArchimedNodeConverter();
			// Nodes are added under the mockup id. tartinateResultsInArchiTrees2 groups them by
			// getOwnerId and looks that value up among the mockup ids.
			c.addNodes(mockup.getId(), a_nodes);

			// Catch duplicate nodes ids in mockups
			Set<Integer> ids = new HashSet<Integer>();

			for (Node n : c.getNodes()) {
				n.setInterceptionModel(interceptionModel);

				// Any duplicate id found here aborts the whole export. The set is rebuilt for each
				// mockup, so ids may repeat across mockups.
				if (ids.contains(n.getId())) {
					throw new Exception("*** Archimed1Export aborted: mockup " + mockup.getId() + " contains duplicate organ ids, found 2 times id: "
							+ n.getId() + "\n" + "  mockup name: " + mockup.getName());
				}
				ids.add(n.getId());
			}
			nodes.addAll(c.getNodes());
		}

		// The export cannot run without at least one node with a 3D mesh.
		if (nodes.isEmpty()) {
			throw new Exception("Could not find any nodes with a 3D mesh to be connected to the given interception model");
		}

		if (warning.length() > 0) {
			warning.append("Found a wrong surface for " + numberOfZero + " nodes, ignored these nodes.");
			Alert.print(warning.toString());
		}

		return nodes;
	}

	/**
	 * Creates a list of Nodes for the given mockups, with the interception model of their type.
	 */
	protected List<Node> createNodeList(Map<ArchiType, InterceptionModel> typeMap, List<EditoMockup> mockups) throws Exception {

		List<Node> nodes = new ArrayList<Node>();

		// Possible warning during the process
		StringBuffer warning = new StringBuffer();
		int numberOfZero = 0;

		// just the archiNodes from the mockups, not others as these we are
		// categorizing
		StringBuffer b = new StringBuffer("-> Archimed1Export createNodeList ()... mockups: " + AmapTools.toString(mockups));
		b.append("\nTypes with interception models: ");
		b.append("\n" + AmapTools.toString(typeMap));
		Log.println(b.toString());
		for (EditoMockup mockup : mockups) {
			boolean copy = false;
			ArchiTree at = mockup.getRewritableArchiTree(copy);

			b = new StringBuffer("Processing an ArchiTree...");
			b.append("\nTypes: ");
			if (at != null) {
				for (ArchiType t : at.getTypes()) {
					b.append("\n  " + t);
				}
			}
			Log.println(b.toString());

			if (at == null) {
				continue;
			}

			// keeping only the archiNodes from the selected types (types with an interception model)
			Collection<ArchiType> selectedTypes = typeMap.keySet();
			for (ArchiType type : selectedTypes) {

				// Copy, nodes without a 3D mesh are removed below
				Collection<ArchiNode> a_nodes = new ArrayList<ArchiNode>(at.getNodes(type));
				if (a_nodes.isEmpty())
					continue;

				// For the empty ArchiNodes, we delete the node from the
				// a_nodes list
				Iterator i = a_nodes.iterator();
				while (i.hasNext()) {
					ArchiNode n = (ArchiNode) i.next();

					// The ArchiNode contains a 3D mesh?
					boolean isOk = this.archiNodeHasA3DMesh(n);
					if (!isOk) {
						// remove the node without the 3D mesh
						i.remove();
						continue;
					}

					if (((MeshGeometry) n.getGeometry()).getMesh().getArea() <= 0) {
						++numberOfZero;
						if (warning.length() == 0) {
							warning.append("Found a node with a geometry but a wrong area, itemId: " + n.getItemId() + " type: " + n.getType()
									+ " area: " + ((MeshGeometry) n.getGeometry()).getMesh().getArea() + "...\n");
						}
					}
				}

				ArchimedNodeConverter c = new ArchimedNodeConverter();
				c.addNodes(mockup.getId(), a_nodes);

				// Catch duplicate nodes ids in mockups
				Set<Integer> ids = new HashSet<Integer>();

				// interception model of this type, assigned to the converted nodes
				InterceptionModel m = typeMap.get(type);

				// Upper hit and freezing rain options use a translucent model
				if (upperHitOption || freezingRainOption)
					m = new TranslucentModel(0f);

				// From here, upper hit and freezing rain replace each type's own model with a
				// TranslucentModel(0f).
				for (Node n : c.getNodes()) {
					n.setInterceptionModel(m);

					// The id set is rebuilt for each type, so only duplicates within one type of
					// one mockup are caught here.
					if (ids.contains(n.getId())) {
						throw new Exception("*** Archimed1Export aborted: mockup " + mockup.getId() + " contains duplicate organ ids, found 2 times id: "
								+ n.getId() + "\n" + "  mockup name: " + mockup.getName());
					}
					ids.add(n.getId());
				}
				nodes.addAll(c.getNodes());
			}
		}

		if (nodes.isEmpty()) {
			throw new Exception("Found types with interception models but could not find any nodes with these types");
		}

		if (warning.length() > 0) {
			warning.append("Found a wrong surface for " + numberOfZero + " nodes, ignored these nodes.");
			Alert.print(warning.toString());
		}

		return nodes;
	}

}
