/*
 * Builds a new Edito project from one or more .opf files by writing a generated .ops scene file
 * that places every .opf on a square grid, then initialising a SimeoScript with that file's path.
 * setImportFiles must run before execute, because execute reads the stored files array. The .ops
 * file is written into the first file's directory and marked for deletion when the JVM exits.
 * After init, the script's root step becomes the current step and project-level commands are
 * enabled.
 */
package jeeb.simeo.module.edito.extension.importer;

import capsis.commongui.command.CommandManager;
import capsis.commongui.projectmanager.Current;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import jeeb.lib.sketch.extension.Import;
import jeeb.lib.sketch.scene.kernel.SceneModel;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Log;
import jeeb.lib.util.Translator;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.edito.model.EditoInitialParameters;

/**
 * EditoOpfImport is an importer for .opf files
 * 
 * 
 */
public class EditoOpfImport implements Import {

	static {
		Translator.addBundle("jeeb.simeo.module.edito.extension.importer.EditoOpfImport");
	}

	public EditoOpfImport() {
	}

	public EditoOpfImport(Object referent) throws Exception { // referent is not used
	}

	@Override
	public String getName() {
		return Translator.swap("EditoOpfImport");
	}

	@Override
	public String getType() {
		return "Import";
	}

	@Override
	public String getClassName() {
		return this.getClass().getName();
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public String getAuthor() {
		return "A. Smith";
	}

	@Override
	public boolean matchWith(Object referent) {
		if (referent instanceof SceneModel) {
			return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return Translator.swap("EditoOpfImport.description");
	}

	@Override
	public void activate() {
	}

	/**
	 * Set by setImportFiles; execute passes it on to the grid writer, so it must hold at least one
	 * file.
	 */
	protected File[] files;

	@Override
	public int execute() throws Exception {
		try {
			SimeoScript s = new SimeoScript("jeeb.simeo.module.edito", "gui");

			// Create a temporary .ops file, put the .opf files in a square grid described there
			String opsFileName = createTmpOpsFileInSquare(files);

			EditoInitialParameters i = new EditoInitialParameters();
			i.opsFileName = opsFileName;
			s.getModel().setSettings(i);

			// The same parameter object is registered as the model's settings before init receives
			// it.
			s.init(i);

			Current.getInstance().setStep(s.getRoot());
			CommandManager.getInstance().setCommandsEnabled(CommandManager.Level.PROJECT, true);

			return 0;

		} catch (Exception e) {
			Log.println(Log.ERROR, "SeditOpfImporter.execute ()", "Could not import .opf file(s)", e);
			throw e;
		}

	}

	/**
	 * Creates a temporary .ops file in the square grid.
	 */
	private String createTmpOpsFileInSquare(File[] files) throws Exception {
		BufferedWriter out = null;
		try {
			// An empty array fails here, so at least one file is required.
			File firstFile = files[0];
			File dir = firstFile.getParentFile();
			// FileWriter overwrites any earlier tmpOpsFile.ops left in that directory.
			File tmp = new File(dir, "tmpOpsFile.ops");
			tmp.deleteOnExit();

			out = new BufferedWriter(new FileWriter(tmp));
			// Header of the .ops scene table; each following row describes one plant,
			// tab-separated in this column order.
			out.write("#sceneId\tplantId\topfFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist");
			out.newLine();

			int sceneId = 0;
			double spacing = 10d;

			// Square grid
			int n = files.length;
			// k is the smallest side whose square holds n files: n=4 gives sqrt 2, so k=2; n=5
			// gives (int) 2.23=2, 4!=5, so k=3.
			int k = (int) Math.sqrt(n);
			if (k * k != n) {
				k++;
			}

			int l = 0;
			// l counts written files across both loops and stops them early. For n=5, k=3: row i=0
			// takes files 0..2 and row i=1 takes files 3..4, leaving the rest of the 3x3 grid
			// empty.
			for (int i = 0; i < k && l < files.length; i++) {
				for (int j = 0; j < k && l < files.length; l++, j++) {

					// Grid cells are spacing (10) apart: file 4 of five lands at i=1, j=1, so
					// x=10, y=10, on the ground at z=0.
					double x = i * spacing;
					double y = j * spacing;
					double z = 0;

					out.write(sceneId + "");
					// Plant ids are 1-based file positions.
					out.write("\t" + (l + 1));
					out.write("\t" + files[l].getName());
					out.write("\t" + x);
					out.write("\t" + y);
					out.write("\t" + z);
					// Scale 1.0 and zero inclination azimuth, inclination angle and stem twist for
					// every plant.
					out.write("\t1.0");
					out.write("\t0.0");
					out.write("\t0.0");
					out.write("\t0.0");
					out.newLine();
				}
			}

			out.close();
			return tmp.getAbsolutePath();

		} catch (IOException e) {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ce) {
					// A failure while closing is attached to the original error, so the write
					// failure stays the one thrown.
					e.addSuppressed(ce);
				}
			}
			throw e;
		}

	}

	/**
	 * Creates a temporary .ops file on a single line.
	 */
	private String createTmpOpsFileInLine(File[] files) throws Exception { 
		try {
			File firstFile = files[0];
			File dir = firstFile.getParentFile();
			File tmp = new File(dir, "tmpOpsFile.ops");
			tmp.deleteOnExit();

			BufferedWriter out = new BufferedWriter(new FileWriter(tmp));
			out.write("#sceneId\tplantId\topfFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist");
			out.newLine();

			int sceneId = 0;
			double spacing = 10d;

			// Single line
			for (int n = files.length, i = 0; i < n; i++) {

				// Centres the row on x=0: for n=3, x = -10, 0, 10; all plants sit at y=5, z=0.
				double x = -((n - 1) * spacing / 2d) + i * spacing;
				double y = 5;
				double z = 0;

				out.write(sceneId + "");
				out.write("\t" + (i + 1));
				out.write("\t" + files[i].getName());
				out.write("\t" + x);
				out.write("\t" + y);
				out.write("\t" + z);
				out.write("\t1.0");
				out.write("\t0.0");
				out.write("\t0.0");
				out.write("\t0.0");
				out.newLine();
			}

			out.close();
			return tmp.getAbsolutePath();

		} catch (IOException e) {
			throw e;
		}

	}

	/**
	 * import report
	 */
	private StringBuffer report = new StringBuffer();

	@Override
	public String getReport() {
		return report.toString();
	}

	@Override
	public void setImportFiles(File[] files) {
		this.files = files;
	}

	@Override
	public String getFileExtension() {
		return ".opf";
	}

	@Override
	public AmapDialog getDialog(JFrame mother) {
		return null;
	}

	@Override
	public AmapDialog getDialog(JDialog mother) {
		return null;
	}

}
