/*
 * Runs the Profs module in a temporary install folder and checks a full project, the parameter
 * file the run writes, evolution, a failed run, a noisy run and the GUI view. Before each test,
 * AmapSimModelTest.installGaspp fills the folder, and a libProfs.so entry is written for both
 * Linux folders along with two species .fpa files. The folder then becomes both xplo.root and
 * java.io.tmpdir, and java.io.tmpdir is restored after each test. The project runs fifteen years
 * with seed 3, and evolution is checked from its root and from its last step.
 */
package jeeb.xplo.module.profs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.util.Settings;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.amapsim.AmapSimModelTest;
import jeeb.xplo.module.profs.gui.ProfsChart;
import jeeb.xplo.module.profs.gui.ProfsRelay;
import jeeb.xplo.module.profs.model.ProfsInitialParameters;
import jeeb.xplo.module.profs.model.ProfsScene;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfsModelTest {

	@TempDir
	Path dir;

	/**
	 * Holds java.io.tmpdir as it was before install changed it, so restore can put it back.
	 */
	private String tmpDir;

	/** An install folder with the gaspp stand-in, the Profs plug-in entry and the species files. */
	@BeforeEach
	void install() throws Exception {
		File root = dir.toFile();
		AmapSimModelTest.installGaspp(root);
		for (String d : new String[] { "linux", "linux64" }) {
			Files.write(new File(root, "ext/" + d + "/libProfs.so").toPath(), "plugin=profs\n".getBytes("UTF-8"));
		}
		new File(root, "data/amapsim").mkdirs();
		Files.write(new File(root, "data/amapsim/1pinewnewV28.fpa").toPath(), "branches=2\n".getBytes("UTF-8"));
		Files.write(new File(root, "data/amapsim/merisier.fpa").toPath(), "branches=2\n".getBytes("UTF-8"));
		Settings.setProperty("xplo.root", root.toString());
		tmpDir = System.getProperty("java.io.tmpdir");
		// The install folder also serves as java.io.tmpdir, so output files of the run land under
		// dir, such as the amapsim_15_3.opf copied later.
		System.setProperty("java.io.tmpdir", root.toString());
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");
	}

	@AfterEach
	void restore() {
		System.setProperty("java.io.tmpdir", tmpDir);
	}

	@Test
	void fifteenYearsUnderTheClimate() throws Exception {
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.profs");
		model.setRelay(NewProject.createRelay(model));
		ProfsInitialParameters p = (ProfsInitialParameters) model.getSettings();
		// Seed 3 and water sensitivity 80 come back below: 80 appears as ORGAN 80 in the
		// paramprofs file.
		p.Seed = 3;
		p.waterSensitivity = 80;
		Step last = InitializeTask.initializeProject("Profs-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(15, steps.size());
		assertEquals(15, last.getScene().getDate());
		// The plant of the last year must have more nodes than the plant of the root step.
		assertTrue(((ProfsScene) last.getScene()).getPlant(0).getNodes().size() > ((ProfsScene) steps.get(0)
				.getScene()).getPlant(0).getNodes().size());

		// paramprofs is written under data/amapsim of the install folder. It must have 19 lines,
		// with the water sensitivity on line index 3 and a fixed text on line index 4.
		List<String> paramprofs = Files.readAllLines(dir.resolve("data/amapsim/paramprofs"));
		assertEquals("ORGAN 80", paramprofs.get(3));
		assertEquals("TEMPERATURE-PLUIE MOYENNE MOYEN", paramprofs.get(4));
		assertEquals(19, paramprofs.size());

		// step popup > Evolution from the root step: the relay hands the settings on
		Relay relay = model.getRelay();
		// Evolving from the root step builds a new branch instead of returning the existing last
		// step. The branch is again 15 steps deep and ends at year 15.
		Step branch = relay.processEvolution(steps.get(0), relay.getEvolutionParameters(steps.get(0)));
		assertNotSame(last, branch);
		assertEquals(15, branch.getScene().getDate());
		assertEquals(15, branch.getProject().getStepsFromRoot(branch).size());

		// from the last year: nothing past year 15, not even a file another run left
		Files.copy(dir.resolve("amapsim_15_3.opf"), dir.resolve("amapsim_16_3.opf"));
		assertSame(last, relay.processEvolution(last, relay.getEvolutionParameters(last)));
	}

	/** A failed simulator run gives no initial scene, not the plant an earlier run left. */
	@Test
	void aFailedRunGivesNoScene() throws Exception {
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.profs");
		ProfsInitialParameters p = (ProfsInitialParameters) model.getSettings();
		// buildInitScene is called twice on the same settings. After the first call succeeds, a
		// species file is deleted, and the second call must clear the init scene instead of
		// keeping the first plant.
		p.buildInitScene(model);
		assertNotNull(p.getInitScene());
		Files.delete(dir.resolve("data/amapsim/1pinewnewV28.fpa"));
		p.buildInitScene(model);
		assertNull(p.getInitScene());
	}

	/** The simulator writing much to its error stream still ends, and its plant is loaded. */
	@Test
	void muchOnTheErrorStream() throws Exception {
		AmapSimModelTest.noisyGaspp(dir.toFile());
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.profs");
		ProfsInitialParameters p = (ProfsInitialParameters) model.getSettings();
		// assertTimeoutPreemptively runs the build on another thread and fails after 60 seconds,
		// so a run that never ends fails the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> p.buildInitScene(model));
		assertNotNull(p.getInitScene());
	}

	/** The linker shows the last step and the chart of the 15 years, in the dialog titled for Profs. */
	@Test
	void viewAndChartOfTheSteps() throws Exception {
		MainFrame frame = XploTestApp.start();
		// xplo.root is set again after XploTestApp.start, so this test's install folder is the one
		// in use.
		Settings.setProperty("xplo.root", dir.toString());
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.profs");
		model.setRelay(NewProject.createRelay(model));
		ProfsInitialParameters p = (ProfsInitialParameters) model.getSettings();
		// The auto dialog is built only to read its title, which must be the Profs wording for the
		// settings.
		assertEquals("Profs: initialize the scenario", new SimpleAutoDialog<ProfsInitialParameters>(p, true).getTitle());
		Step last = InitializeTask.initializeProject("Profs-2", p, model);

		ArchiModel archiModel = frame.getFrontEnd().getArchiModel();
		// updateSketch runs on the event dispatch thread, and invokeAndWait blocks until it is
		// done. The Runnable cannot throw a checked exception, so any failure is wrapped in a
		// RuntimeException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((ProfsRelay) model.getRelay()).getSketchLinker().updateSketch((ProfsScene) last.getScene(), archiModel);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The sketch tree must hold exactly as many nodes as the scene of the last step.
		assertEquals(((ProfsScene) last.getScene()).getScene().getNodes().size(), archiModel.getArchiTree().getNodes().size());
		ProfsChart chart = XploTestApp.components(frame, ProfsChart.class, c -> true).get(0);
		// The first dataset of the chart's XY plot must have 3 series, and its first series must
		// have 15 items, one per year.
		XYDataset shown = XploTestApp.components(chart, ChartPanel.class, c -> true).get(0).getChart().getXYPlot().getDataset(0);
		assertEquals(3, shown.getSeriesCount());
		assertEquals(15, shown.getItemCount(0));
	}

}
