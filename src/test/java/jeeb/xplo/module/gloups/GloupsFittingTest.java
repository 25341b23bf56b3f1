/*
 * Tests the least-squares and swarm fitting dialogs of gloups in Xplo's window. A target file is
 * built from the plant of the parameter file itself. The resistance in that file is then shifted,
 * so a least-squares fit on R alone must bring it back. The second test fills the swarm dialog
 * twice with different target paths and parameter ranges. Each Ok must replace what the fitting
 * holds and reject a missing particle count. Dialog fields are reached by index in component
 * order, set on the Swing thread, and buttons are clicked through XploTestApp.later.
 */
package jeeb.xplo.module.gloups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.GModel;
import capsis.kernel.InitialParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.util.Translator;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager.GLTargetDataType;
import jeeb.workspace.gloups.kernel.GLPSOFitting;
import jeeb.workspace.gloups.kernel.GLParameterParser;
import jeeb.workspace.gloups.kernel.GLPlant;
import jeeb.workspace.gloups.kernel.GLPlantParameter;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.gloups.gui.GloupsPSOFitterDialog;
import jeeb.xplo.module.gloups.model.GLModel;
import jeeb.xplo.module.gloups.model.GLScene;
import jeeb.xplo.module.gloups.model.GLSettings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in Xplo's window (xvfb-run). */
class GloupsFittingTest {

	@TempDir
	Path dir;

	/** Measurements of the plant of the parameter file, at the growth cycles 4, 6 and 8. */
	private File target(Path xml) throws Exception {
		// The parameter file is loaded before GLPlant is built, so the measurements below come
		// from that file's plant.
		new GLParameterParser(xml.toString()).load();
		int[] gcs = { 4, 6, 8 };
		File target = dir.resolve("target.txt").toFile();
		// A first file with the right shape only (one comp line per cycle and as many met lines as
		// the cycle number: 4 + 6 + 8 = 18) lets the manager learn the layout before real values
		// exist.
		StringBuilder shape = new StringBuilder("0\ngc 4 6 8\n");
		for (int gc : gcs) {
			shape.append("comp ").append(gc).append(" 1 1 1 1 1 1\n");
			for (int m = 0; m < gc; m++)
				shape.append("met ").append(gc).append(" 1 1 1 1 1\n");
		}
		Files.write(target.toPath(), shape.toString().getBytes());
		GLFittingTargetManager manager = new GLFittingTargetManager();
		manager.loadTargetFile(target.getPath(), new HashMap<GLTargetDataType, double[]>());
		HashMap<GLTargetDataType, double[]> simulated = new HashMap<GLTargetDataType, double[]>();
		// The simulated map gets arrays sized for that layout, which getTargetOf then fills with
		// the plant's values.
		manager.allocateTargetMapData(simulated);
		new GLPlant().getTargetOf(manager, simulated);
		// The file is rewritten with the simulated values in place of the 1s, with the same gc
		// header.
		try (PrintWriter out = new PrintWriter(target)) {
			out.println("0\ngc 4 6 8");
			for (int i = 0; i < gcs.length; i++) {
				out.print("comp " + gcs[i]);
				for (GLTargetDataType key : GLFittingTargetManager.COMPORDER)
					out.print(" " + simulated.get(key)[i]);
				out.println();
				// The met lines of cycle i run from the cumulated unit count up to cycle i - 1 to
				// that up to cycle i.
				for (int m = manager.sumGUNumberToIndex(i - 1); m < manager.sumGUNumberToIndex(i); m++) {
					out.print("met " + gcs[i]);
					for (GLTargetDataType key : GLFittingTargetManager.METORDER)
						out.print(" " + simulated.get(key)[m]);
					out.println();
				}
			}
		}
		return target;
	}

	private static void set(JDialog dialog, int field, String text) throws Exception {
		// Text fields are indexed in the order the dialog holds them, so the indices used by the
		// tests depend on the dialog's layout.
		List<JTextField> fields = XploTestApp.components(dialog, JTextField.class, x -> true);
		SwingUtilities.invokeAndWait(() -> fields.get(field).setText(text));
	}

	private static void clickLater(JDialog dialog, String text, int index) {
		// The click is queued rather than made directly, since it can open a modal dialog that
		// would block the test thread; index picks among buttons with the same text.
		XploTestApp.later(() -> XploTestApp.components(dialog, javax.swing.AbstractButton.class,
				x -> text.equals(x.getText())).get(index).doClick());
	}

	/**
	 * The least squares button of the initial dialog opens the fitting dialog; its Ok starts the
	 * project on the plant fitted to the target file: here, back to the resistance of the
	 * measurements.
	 */
	@Test
	void leastSquaresFromTheInitialDialog() throws Exception {
		MainFrame frame = XploTestApp.start();
		Path xml = dir.resolve("para.xml");
		try (InputStream in = getClass().getResourceAsStream("gl_para.xml")) {
			Files.copy(in, xml);
		}
		File target = target(xml);
		// the parameter file starts the fitting away from the resistance of the measurements
		String text = new String(Files.readAllBytes(xml), "UTF-8");
		// Moving resistance from 30 to 36 makes the fit start away from the measurements, so
		// getting 30 back shows the fit worked.
		Files.write(xml, text.replace("<resistance>30</resistance>", "<resistance>36</resistance>").getBytes("UTF-8"));

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.gloups");
		model.setRelay(NewProject.createRelay(model));
		InitialParameters[] result = new InitialParameters[1];
		XploTestApp.later(() -> {
			try {
				result[0] = model.getRelay().getInitialParameters();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		JDialog init = XploTestApp.waitForDialog(Translator.swap("GLInitialDialog.title"));
		set(init, 0, "3");
		set(init, 1, "1");
		set(init, 2, xml.toString());
		clickLater(init, Translator.swap("GLInitialDialog.glsFitting"), 0);

		JDialog fit = XploTestApp.waitForDialog(Translator.swap("GloupsContext.GLSFittingtitle"));
		// the target path typed, not browsed
		set(fit, 1, target.getPath());
		set(fit, 2, "5");
		List<String> labels = Arrays.asList("R", "Sp", "Q0", "Bb", "Pp", "Bp", "Pi", "Bi", "Pf", "Bf", "Pm", "Bm", "Pc", "Pr", "Br", "Ab", "Ai");
		// Only R is ticked among the 17 parameter boxes, so the fit moves resistance alone.
		for (JCheckBox c : XploTestApp.components(fit, JCheckBox.class, x -> labels.contains(x.getText()))) {
			SwingUtilities.invokeAndWait(() -> c.setSelected(c.getText().equals("R")));
		}
		clickLater(fit, Translator.swap("Shared.ok"), 0);

		// The initial dialog returns only after the fit, hence the long wait.
		XploTestApp.waitFor(() -> result[0] != null, 60000);
		GLSettings settings = (GLSettings) result[0];
		assertTrue(settings.leastSquare);
		assertEquals(target.getPath(), settings.targetFileName);
		assertNotNull(settings.getInitScene());
		assertNotNull(((GLModel) model).getFitter());
		// Resistance is back to 30, the value the target was measured from.
		assertEquals(30, GLPlantParameter.getInstance().resistance, 1e-6);

		// the project shows the fitted plant and the fitting chart
		Step last = InitializeTask.initializeProject("GL-2", settings, model);
		// The project reaches date 3, the value typed in the initial dialog's first field.
		assertEquals(3, last.getScene().getDate());
		SwingUtilities.invokeAndWait(() -> Current.getInstance().setStep(last));
		assertTrue(frame.getFrontEnd().getArchiModel().getArchiTree() == ((GLScene) last.getScene()).getScene());
		assertNotNull(frame.getControl().getSingleDockable(Translator.swap("Xplo.FittingChart")));
	}

	/**
	 * Each Ok of the swarm dialog gives the fitting the typed target path and the ranges typed for
	 * the 17 parameters, in their order; without a number of particles it says so and stays open.
	 */
	@Test
	void swarmRangesFollowTheParameters() throws Exception {
		XploTestApp.start();
		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.gloups");
		// Two runs with different values show that a second Ok replaces the first one's target and
		// ranges instead of adding to them; the range list still has 17 entries.
		for (int run = 0; run < 2; run++) {
			XploTestApp.later(() -> new GloupsPSOFitterDialog(null, (GLModel) model));
			JDialog pso = XploTestApp.waitForDialog(Translator.swap("GloupsContext.PSOFittingtitle"));
			set(pso, 1, "target" + run + ".txt");
			set(pso, 3, "");
			clickLater(pso, Translator.swap("Shared.ok"), 0);
			javax.swing.JOptionPane message = XploTestApp.waitForDialogComponent(javax.swing.JOptionPane.class);
			assertEquals(Translator.swap("GloupsContext.particleNbShouldBeAPositiveInt"), message.getMessage());
			// Answering the message on the Swing thread closes it and hands control back to the
			// dialog.
			SwingUtilities.invokeAndWait(() -> message.setValue(javax.swing.JOptionPane.OK_OPTION));
			assertTrue(pso.isShowing());
			set(pso, 3, "6");
			// after the files, counts, coefficients and inertias come the (min, max) of each parameter
			for (int k = 0; k < 17; k++) {
				set(pso, 9 + 2 * k, "" + (100 * run + k));
				set(pso, 10 + 2 * k, "" + (100 * run + k + 0.5));
			}
			clickLater(pso, Translator.swap("Shared.ok"), 0);
			// The dialog closes once its Ok is accepted, which marks the end of the run.
			XploTestApp.waitFor(() -> !pso.isShowing(), 30000);
			assertEquals("target" + run + ".txt", ((GLModel) model).getSettings().targetFileName);
			assertEquals(17, GLPSOFitting.paramRange.size());
			for (int k = 0; k < 17; k++) {
				assertEquals(100 * run + k, GLPSOFitting.paramRange.get(k).getMinValue(), 1e-9);
				assertEquals(100 * run + k + 0.5, GLPSOFitting.paramRange.get(k).getMaxValue(), 1e-9);
			}
		}
	}
}
