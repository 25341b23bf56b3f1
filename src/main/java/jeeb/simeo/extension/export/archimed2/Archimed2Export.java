/*
 * Runs an Archimed2 radiative balance on an Edito scene and writes the results back into it. Each
 * ArchiNode with a non-empty transformed mesh can become an ArtNode: its mesh is triangulated and
 * given its type's radiative model, and types without a model are left out. execute builds a scene
 * from the nodes given to setArtNodes and runs ArtLauncher under a turtle sky. It then sums each
 * node's balance into the Archimed2Energy attribute, optionally with a colour, and into a
 * tab-separated file under tmp/archimed2Export.
 */
package jeeb.simeo.extension.export.archimed2;

import capsis.kernel.GScene;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.vecmath.Point2f;
import javax.vecmath.Point3i;

import jeeb.lib.archimed2.geometry.shapes.Shape;
import jeeb.lib.archimed2.geometry.shapes.TriangulatedMesh;
import jeeb.lib.archimed2.geometry.utils.ConstrainedDelaunay;
import jeeb.lib.archimed2.light.IncidentRadiation;
import jeeb.lib.archimed2.light.IncidentRadiationFactory;
import jeeb.lib.archimed2.plugin.ArtLauncher;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.workspace.archimedes.raytracing.RadiativeModel;
import jeeb.lib.archimed2.scene.PlotBox;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.archimed2.util.Time;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.util.ColorGradient;
import jeeb.lib.util.Listener;
import jeeb.lib.util.Log;
import jeeb.lib.util.PathManager;
import jeeb.lib.util.TextReporter;
import jeeb.lib.util.Translator;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Turns the meshes of the Edito mockups into Archimed2 nodes with the radiative model of their
 * type and runs the radiative balance (ArtLauncher); the energy of each node is written in its
 * ArchiNode (attribute Archimed2Energy, colour) and in tmp/archimed2Export/Archimed2Export.out.
 */
public class Archimed2Export implements Export {

	static {
		// Static initializers run in textual order, so the bundle is added before NAME is
		// translated below.
		Translator.addBundle("jeeb.simeo.Labels");
	}

	public static final String NAME = Translator.swap("Archimed2Export");
	public static final String ENERGY = "Archimed2Energy";

	public EditoScene editoScene;
	public List<EditoMockup> mockups;

	public double yToNorthAngle_CW_rad;
	/** The plot (cm), null for the bounding box of the scene. */
	public Point2f edgeMin;
	public Point2f edgeMax;
	public float latitude_rad;
	public float clearness;
	public Time time1;
	public Time time2;
	/**
	 * These ray tracing settings keep their defaults unless set from outside.
	 */
	public int numberOfRaysPerDirection = 1000;
	public double thresholdCoefficientForRediffusion_0_1 = 0.001;
	public double maxLengthForAnOpticalPath_m = 1000;
	public int xSpacePartitioning = 30;
	public int ySpacePartitioning = 30;
	public int zSpacePartitioning = 30;
	public boolean withColorGradient = true;
	public boolean withImages;
	public TextReporter exportReporter;

	protected List<ArtNode> artNodes;
	protected Listener listener;
	/**
	 * Starts with NAME; execute appends an error, and writeResults the node count and output file.
	 */
	protected StringBuffer report = new StringBuffer(NAME);
	protected File exportFile;

	public static boolean matchWith(Object referent) {
		return referent instanceof EditoScene;
	}

	public String getName() {
		return NAME;
	}

	@Override
	public void init(GScene scene) {
		editoScene = (EditoScene) scene;
		// Copies the scene's elements, typed as EditoMockup, into the list that the node and
		// result methods read.
		mockups = new ArrayList<EditoMockup>(editoScene.<EditoMockup> getElements());
	}

	@Override
	public Archimed2ExportDialog getDialog(JFrame mother) {
		return new Archimed2ExportDialog(mother, this);
	}

	@Override
	public Archimed2ExportDialog getDialog(JDialog mother) {
		return new Archimed2ExportDialog(mother, this);
	}

	@Override
	public File getExportFile() {
		return exportFile;
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void activate() {
	}

	public void setArtNodes(List<ArtNode> artNodes) {
		this.artNodes = artNodes;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** The nodes of the mockups having a mesh. */
	private static List<ArchiNode> meshNodes(EditoMockup m) {
		List<ArchiNode> l = new ArrayList<ArchiNode>();
		ArchiTree t = m.getReadOnlyArchiTree();
		// A mockup without an ArchiTree contributes no nodes.
		if (t == null) {
			return l;
		}
		for (ArchiNode n : t.getNodes()) {
			if (n.getGeometry() instanceof MeshGeometry && ((MeshGeometry) n.getGeometry()).getTransformedMesh() != null
					&& ((MeshGeometry) n.getGeometry()).getTransformedMesh().getPaths().length > 0) {
				l.add(n);
			}
		}
		return l;
	}

	/** The types of the nodes having a mesh, with their number of {surfacic, volumic} nodes. */
	public Map<ArchiType, int[]> createCandidateTypes(List<EditoMockup> mockups) {
		Map<ArchiType, int[]> types = new HashMap<ArchiType, int[]>();
		for (EditoMockup m : mockups) {
			for (ArchiNode n : meshNodes(m)) {
				int[] c = types.get(n.getType());
				if (c == null) {
					c = new int[2];
					types.put(n.getType(), c);
				}
				// Each mesh node increments the first slot of its type's pair, so 3 leaves of one
				// type give {3, 0}.
				c[0]++;
			}
		}
		return types;
	}

	/** A node per mesh of the mockups, of a type having a radiative model. */
	public ArrayList<ArtNode> createNodeList(Map<ArchiType, RadiativeModel> typeMap, List<EditoMockup> mockups) throws Exception {
		ArrayList<ArtNode> nodes = new ArrayList<ArtNode>();
		for (EditoMockup m : mockups) {
			for (ArchiNode n : meshNodes(m)) {
				RadiativeModel model = typeMap.get(n.getType());
				// Nodes of types absent from the map are skipped; an empty result throws, so at
				// least one node is returned.
				if (model != null) {
					nodes.add(createNode(m, n, model));
				}
			}
		}
		if (nodes.isEmpty()) {
			throw new Exception("Could not find any nodes with a 3D mesh and a radiative model");
		}
		return nodes;
	}

	/** The node of the mesh of an ArchiNode (triangulated, cm), ids: mockup id and node id. */
	protected static ArtNode createNode(EditoMockup m, ArchiNode n, RadiativeModel model) {
		Mesh mesh = ((MeshGeometry) n.getGeometry()).getTransformedMesh();
		// The mesh's polygons are split into triangles by constrained Delaunay on a SimpleMesh
		// built from it.
		SimpleMesh t = ConstrainedDelaunay.polygonMeshToTriangleMesh(new SimpleMesh(mesh));
		ArtNode a = new ArtNode(m.getId(), n.getId());
		a.setShape(new Shape[] {new TriangulatedMesh(t.getPoints(), t.getPaths())});
		a.setRadiativeModel(model);
		return a;
	}

	/** The scene of the nodes, on the plot if it is given. */
	protected Scene createScene() throws Exception {
		if (artNodes == null || artNodes.isEmpty()) {
			throw new Exception(NAME + ": no nodes to export");
		}
		Scene scene = new Scene(artNodes);
		// When either corner is null, no plot box is set.
		if (edgeMin != null && edgeMax != null) {
			scene.setPlotBox(new PlotBox(edgeMin, edgeMax));
		}
		return scene;
	}

	@Override
	public int execute() throws Exception {
		try {
			Scene scene = createScene();
			IncidentRadiation ir = IncidentRadiationFactory.createTurtle(latitude_rad, clearness, time1, time2);
			// The optical path limit goes from metres to centimetres, so 1000 gives 100000; the
			// listener is passed only when images are wanted.
			new ArtLauncher(scene, ir, yToNorthAngle_CW_rad, numberOfRaysPerDirection, thresholdCoefficientForRediffusion_0_1,
					maxLengthForAnOpticalPath_m * 100, new Point3i(xSpacePartitioning, ySpacePartitioning, zSpacePartitioning),
					withImages ? listener : null).run();
			writeResults();
			return 0;
		} catch (Throwable e) {
			Log.println(Log.ERROR, "Archimed2Export.execute ()", "Exception", e);
			report.append("\n" + e);
			return 1;
		}
	}

	/** Energy of each node (sum over its shapes, NaN counted 0) into its ArchiNode and the out file. */
	private void writeResults() throws Exception {
		Map<Integer, EditoMockup> byId = new HashMap<Integer, EditoMockup>();
		for (EditoMockup m : mockups) {
			byId.put(m.getId(), m);
		}
		// max starts at 0, so it stays 0 when every energy is 0 or negative, and no colour is set
		// below.
		float max = 0;
		Map<ArtNode, Float> energies = new HashMap<ArtNode, Float>();
		for (ArtNode a : artNodes) {
			float e = 0;
			// NaN parts of the balance are skipped, so {2, NaN, 3} gives 5.
			for (float v : a.getRadiativeBalance()) {
				if (!Float.isNaN(v)) {
					e += v;
				}
			}
			energies.put(a, e);
			max = Math.max(max, e);
		}
		// 500 colours from blue through green and yellow to red, indexed by energy relative to the
		// maximum.
		Color[] gradient = ColorGradient.createMultiGradient(new Color[] {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED}, 500);
		File dir = new File(PathManager.getDir("tmp"), "archimed2Export");
		dir.mkdirs();
		exportFile = new File(dir, "Archimed2Export.out");
		// The file is overwritten on each run, and the finally block closes it even when writing
		// fails.
		BufferedWriter out = new BufferedWriter(new FileWriter(exportFile));
		try {
			out.write("# mockupId\tnodeId\tenergy");
			out.newLine();
			for (ArtNode a : artNodes) {
				float e = energies.get(a);
				out.write(a.getOwnerId() + "\t" + a.getId() + "\t" + e);
				out.newLine();
				// A line is written for every node, but an owner id with no mockup or no ArchiTree
				// skips the write-back.
				EditoMockup m = byId.get(a.getOwnerId());
				ArchiTree t = m == null ? null : m.getReadOnlyArchiTree();
				if (t == null) {
					continue;
				}
				for (ArchiNode n : t.getNodes()) {
					// Every node of the tree with the ArtNode's id gets the energy, not just the
					// first.
					if (n.getId() == a.getId()) {
						n.set(ENERGY, e);
						if (withColorGradient && max > 0) {
							// Index = e / max × 499, capped at 499: e = 0.3 × max gives 149 (from
							// 149.7), and e = max gives 499, the red end.
							n.set("Color", gradient[Math.min(gradient.length - 1, (int) (e / max * (gradient.length - 1)))]);
						}
					}
				}
			}
			// When a reporter is attached, its console text follows a # report line.
			if (exportReporter != null) {
				out.write("# report");
				out.newLine();
				out.write(exportReporter.getTextReport());
				out.newLine();
			}
		} finally {
			out.close();
		}
		report.append("\n" + artNodes.size() + " nodes, results in " + exportFile);
	}

}
