/*
 * Writes an Edito scene as a scene text file and copies the files of its mockups next to it. The
 * caller sets the public fields, either directly or through the three-argument constructor. The
 * caller also calls init with the scene before execute, which reads editoScene, opsDir,
 * opsFileName and opfSubDir. execute copies each mockup's backup file into the sub directory, then
 * writes a header, one terrain line and one tab-separated line per mockup, and adds a count to the
 * text that getReport returns.
 */
package jeeb.simeo.module.edito.extension.export;

import capsis.kernel.GScene;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.extension.Export;
import jeeb.lib.sketch.kernel.SketchLinkable;
import jeeb.lib.sketch.kernel.SketchModel;
import jeeb.lib.sketch.scene.item.EmbeddingItem;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.lib.util.Vertex3d;
import jeeb.simeo.module.edito.model.EditoMockup;
import jeeb.simeo.module.edito.model.EditoScene;

/**
 * Exports an Edito scene into an .ops file: the files of its mockups are copied into a sub
 * directory of the ops directory, the ops file gives their placement and the terrain.
 */
public class EditoOpsExport implements Export {

	static {
		Translator.addBundle("jeeb.simeo.Labels");
	}

	public static final String NAME = Translator.swap("EditoOpsExport");

	public EditoScene editoScene;
	public boolean onlySelectedMockups;
	public String opsDir;
	/** The sub directory of the mockup files, e.g. "opf/", "" for the ops directory itself. */
	public String opfSubDir = "";
	public String opsFileName;

	/**
	 * Starts with the export name; each execute appends one line, so repeated runs pile up in the
	 * report.
	 */
	private StringBuffer report = new StringBuffer(NAME);

	public EditoOpsExport() {
	}

	public EditoOpsExport(boolean onlySelectedMockups, String opsDir, String opsFileName) {
		this.onlySelectedMockups = onlySelectedMockups;
		this.opsDir = opsDir;
		this.opsFileName = opsFileName;
	}

	/**
	 * The export is offered only for EditoScene referents, which is what lets init cast without a
	 * check.
	 */
	public static boolean matchWith(Object referent) {
		return referent instanceof EditoScene;
	}

	public String getName() {
		return NAME;
	}

	@Override
	public void init(GScene scene) {
		editoScene = (EditoScene) scene;
	}

	@Override
	public EditoOpsExportDialog getDialog(JFrame mother) {
		return new EditoOpsExportDialog(mother, this);
	}

	@Override
	public EditoOpsExportDialog getDialog(JDialog mother) {
		return new EditoOpsExportDialog(mother, this);
	}

	/** The directory of the ops file. */
	@Override
	public File getExportFile() {
		return new File(opsDir);
	}

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void activate() {
	}

	@Override
	public int execute() throws Exception {
		// The sub directory is also put in front of each file name on the plant lines, so it must
		// be empty or end with a separator: "opf" with "a.opf" would give "opfa.opf".
		String subDir = opfSubDir == null ? "" : opfSubDir;
		File dir = new File(opsDir, subDir);
		// Missing parent directories are created too; an existing directory is left as it is.
		dir.mkdirs();
		List<EditoMockup> mockups = getMockups();
		// FileWriter replaces any existing ops file; if a copy fails in the loop, the finally
		// still closes it and the file keeps the lines written so far.
		BufferedWriter out = new BufferedWriter(new FileWriter(new File(opsDir, opsFileName)));
		try {
			out.write("# Simeo Edito scene: sceneId plantId fileName x y z scale inclinationAzimut inclinationAngle stemTwist");
			out.newLine();
			Vertex3d o = editoScene.getOrigin();
			// Terrain line: origin x y z, then the x and y sizes, always marked flat.
			out.write("T " + o.x + " " + o.y + " " + o.z + " " + editoScene.getXSize() + " " + editoScene.getYSize() + " flat");
			out.newLine();
			for (EditoMockup m : mockups) {
				File source = new File(m.getBackupAbsPath());
				File target = new File(dir, source.getName());
				// The canonical paths match when the backup already sits in the target directory;
				// the copy is then skipped, so a file is never copied onto itself.
				if (!source.getCanonicalPath().equals(target.getCanonicalPath())) {
					Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				double[] p = m.getXYZ();
				double[] r = m.getRotation();
				// The first column is the scene date, in the place the header calls sceneId,
				// followed by the mockup id, the relative file path, the position, the scale and
				// the three rotation angles.
				out.write(editoScene.getDate() + "\t" + m.getId() + "\t" + subDir + source.getName() + "\t" + p[0] + "\t" + p[1]
						+ "\t" + p[2] + "\t" + m.getScale() + "\t" + r[0] + "\t" + r[1] + "\t" + r[2]);
				out.newLine();
			}
		} finally {
			out.close();
		}
		report.append("\n" + mockups.size() + " mockups written in " + new File(opsDir, opsFileName));
		Log.println("EditoOpsExport: " + mockups.size() + " mockups written in " + new File(opsDir, opsFileName));
		return 0;
	}

	/** The mockups of the scene, or the selected ones. */
	private List<EditoMockup> getMockups() {
		// A copy of the scene's elements, so the selection filter below can test membership with
		// contains.
		List<EditoMockup> all = new ArrayList<EditoMockup>(editoScene.<EditoMockup> getElements());
		if (!onlySelectedMockups) {
			return all;
		}
		List<EditoMockup> selected = new ArrayList<EditoMockup>();
		try {
			// Any failure along this chain, including a failed cast, is caught and gives an empty
			// list; execute then writes only the header and the terrain line.
			SketchModel model = ((SketchLinkable) editoScene.getStep().getProject().getModel().getRelay())
					.getSketchLinker().getSketchModel();
			for (Item i : model.getSelection()) {
				// Keeps only selected items that embed a mockup of this scene, in selection order.
				if (i instanceof EmbeddingItem && all.contains(((EmbeddingItem) i).getElement())) {
					selected.add((EditoMockup) ((EmbeddingItem) i).getElement());
				}
			}
		} catch (Exception e) {
			Log.println(Log.WARNING, "EditoOpsExport.getMockups ()", "Could not find the selection, exporting nothing", e);
		}
		return selected;
	}

}
