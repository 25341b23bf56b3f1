/*
 * Writes a Wavefront OBJ text file, in metres, holding the meshes of scene elements and,
 * optionally, the terrain as one face. It can run as an Export plugin, where init sets the scene,
 * getDialog asks for a directory and the terrain flag, and execute writes scene.obj. It can also
 * be called directly through the static export with any ElementList. Vertex indices are 1-based
 * and numbered across the whole file, so a running offset shifts each group's local indices. Mesh
 * points are divided by 100 to go from cm to m, while terrain vertices are written unchanged.
 */
package jeeb.simeo.extension.export.objformat;

import capsis.kernel.GScene;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Point3f;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.scene.item.ElementList;
import jeeb.lib.sketch.scene.item.FileElement;
import jeeb.lib.sketch.scene.item.SketchSceneElement;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Log;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Exports a scene into a Wavefront .obj file (m): the meshes of its plants, with the terrain if
 * asked.
 */
public class ObjFormatExport implements Export {

	static {
		// Static initializers run in textual order, so the bundle is registered before NAME is
		// translated.
		Translator.addBundle("jeeb.simeo.Labels");
	}

	public static final String NAME = Translator.swap("ObjFormatExport");

	private EditoScene scene;
	/**
	 * The default state of the dialog's terrain checkbox.
	 */
	private boolean exportTerrain = true;
	private String directory;
	private File exportFile;
	/**
	 * Starts with the export name; each export run appends lines to it.
	 */
	private StringBuffer report = new StringBuffer(NAME);

	public ObjFormatExport() {
	}

	/**
	 * Sets everything the dialog would, so execute can run without getDialog.
	 */
	public ObjFormatExport(EditoScene scene, boolean exportTerrain, String directory) {
		this.scene = scene;
		this.exportTerrain = exportTerrain;
		this.directory = directory;
	}

	public static boolean matchWith(Object referent) {
		return referent instanceof EditoScene;
	}

	public String getName() {
		return NAME;
	}

	@Override
	public void init(GScene scene) {
		// The cast relies on matchWith having accepted only an EditoScene.
		this.scene = (EditoScene) scene;
	}

	/** Asks the directory of the file and the terrain option. */
	@Override
	public AmapDialog getDialog(JFrame mother) {
		return chooseDirectory(mother);
	}

	@Override
	public AmapDialog getDialog(JDialog mother) {
		return chooseDirectory(mother);
	}

	private AmapDialog chooseDirectory(java.awt.Window mother) {
		// Opens in the last directory used, stored under this Settings key, or at the default
		// location when the key is unset.
		JFileChooser chooser = new JFileChooser(Settings.getProperty("ObjFormatExport.dir", ""));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		JCheckBox terrain = new JCheckBox(Translator.swap("ObjFormatExport.exportTerrain"), exportTerrain);
		chooser.setAccessory(terrain);
		AmapDialog d = new AmapDialog(mother);
		// The file chooser is the real interface; d only carries the validity flag. On cancel, the
		// directory and terrain option are left unchanged and d stays not valid.
		if (chooser.showSaveDialog(mother) == JFileChooser.APPROVE_OPTION) {
			directory = chooser.getSelectedFile().getAbsolutePath();
			exportTerrain = terrain.isSelected();
			Settings.setProperty("ObjFormatExport.dir", directory);
			d.setValidDialog(true);
		}
		return d;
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

	/** Writes scene.obj in the directory with all the mockups. */
	@Override
	public int execute() throws Exception {
		// Passes a copy of the scene's element list to the static export.
		List<SketchSceneElement> elements = new ArrayList<SketchSceneElement>(scene.<SketchSceneElement> getElements());
		exportFile = new File(export(scene, elements, directory, "scene", exportTerrain, report));
		return 0;
	}

	/**
	 * Writes the elements of the list (and the terrain of an Edito scene if withTerrain) into
	 * dir/baseName.obj; returns its path.
	 */
	public static String export(ElementList list, List<SketchSceneElement> elements, String dir, String baseName,
			boolean withTerrain, StringBuffer report) throws Exception {
		String fileName = new File(dir, baseName + ".obj").getAbsolutePath();
		// FileWriter replaces any existing file with that name. If opening fails, the method
		// throws before the try, with nothing to close.
		PrintWriter out = new PrintWriter(new FileWriter(fileName));
		// OBJ indices start at 1. offset is the index of the next vertex to be written.
		int offset = 1;
		// Counts elements that have an architecture, even if none of their nodes has a mesh.
		int n = 0;
		try {
			out.println("# Simeo scene, m");
			// The terrain needs all three: the flag, an EditoScene list, and at least one vertex.
			if (withTerrain && list instanceof EditoScene && !((EditoScene) list).getTerrainVertices().isEmpty()) {
				List<Vertex3d> vs = ((EditoScene) list).getTerrainVertices();
				out.println("g terrain");
				for (Vertex3d v : vs) {
					out.println("v " + v.x + " " + v.y + " " + v.z);
				}
				// The terrain is a single polygon over all its vertices in list order: four
				// vertices give "f 1 2 3 4".
				StringBuilder f = new StringBuilder("f");
				for (int i = 0; i < vs.size(); i++) {
					f.append(' ').append(offset + i);
				}
				out.println(f);
				offset += vs.size();
			}
			for (SketchSceneElement e : elements) {
				// An element without an architecture is reported by name, skipped, and not counted
				// in n.
				ArchiTree t = getArchiTree(e);
				if (t == null) {
					report.append("\n" + Translator.swap("ObjFormatExport.noArchitectureFor") + " " + e.getName());
					continue;
				}
				for (ArchiNode node : t.getNodes()) {
					SimpleGeometry g = node.getGeometry();
					if (!(g instanceof MeshGeometry) || ((MeshGeometry) g).getMesh() == null) {
						continue;
					}
					Mesh mesh = ((MeshGeometry) g).getTransformedMesh();
					// Group name e<elementId>_<nodeId>, one group per mesh node.
					out.println("g e" + e.getId() + "_" + node.getId());
					for (Point3f p : mesh.getPoints()) {
						// cm to m: a point at 250 cm is written as 2.5.
						out.println("v " + p.x / 100 + " " + p.y / 100 + " " + p.z / 100);
					}
					for (int[] face : mesh.getPaths()) {
						StringBuilder b = new StringBuilder("f");
						for (int index : face) {
							// Mesh indices are shifted by offset. After four terrain vertices
							// offset is 5, so a mesh face (0, 1, 2) becomes "f 5 6 7".
							b.append(' ').append(index + offset);
						}
						out.println(b);
					}
					// Advances past this mesh's points so the next group's indices follow on.
					offset += mesh.getPoints().length;
				}
				n++;
			}
		} finally {
			// The writer is closed even on failure. The summary is appended and logged only on
			// success.
			out.close();
		}
		report.append("\n" + n + " " + Translator.swap("ObjFormatExport.elementsWrittenIn") + " " + fileName);
		Log.println("ObjFormatExport: wrote " + n + " elements in " + fileName);
		return fileName;
	}

	/** The architecture of the element, placed in the scene (cm). */
	private static ArchiTree getArchiTree(SketchSceneElement e) throws Exception {
		if (e instanceof EditoMockup) {
			// A mockup's architecture is already placed in the scene.
			return ((EditoMockup) e).getReadOnlyArchiTree();
		}
		// An element with an .opf file is loaded and placed at its position, m to cm, with its z
		// twist as rotation: (1, 2, 0) m gives (100, 200, 0). Any other element gives null.
		if (e instanceof FileElement && ((FileElement) e).getFile(".opf") != null) {
			ArchiTree t = new OPFLoader(((FileElement) e).getFile(".opf")).load();
			double[] p = e.getXYZ();
			return t.setPositionAndRotation(p[0] * 100, p[1] * 100, p[2] * 100, 0, 0, e.getXYZTwist()[2], false);
		}
		return null;
	}

}
