package jeeb.xplo.module.amapsim;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import jeeb.lib.util.Settings;
import jeeb.xplo.module.amapsim.model.AmapSimInitialParameters;
import jeeb.xplo.module.amapsim.model.AmapSimScene;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AmapSimModelTest {

	@TempDir
	Path dir;

	private String tmpDir;

	/**
	 * An install folder whose ext/linux[64]/gaspp runs the gaspp stand-in; the temporary files of
	 * gaspp go to the test folder.
	 */
	@BeforeEach
	void install() throws Exception {
		installGaspp(dir.toFile());
		Settings.setProperty("xplo.root", dir.toString());
		tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", dir.toString());
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");
	}

	@AfterEach
	void restore() {
		System.setProperty("java.io.tmpdir", tmpDir);
	}

	/** Writes root/ext/linux[64]/gaspp: a script running the compiled gaspp stand-in. */
	public static void installGaspp(File root) throws Exception {
		String classes = new File(gaspp.Gaspp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		for (String d : new String[] { "linux", "linux64" }) {
			File f = new File(root, "ext/" + d + "/gaspp");
			f.getParentFile().mkdirs();
			String java = System.getProperty("java.home") + "/bin/java";
			Files.write(f.toPath(), ("#!/bin/sh\nexec '" + java + "' -cp '" + classes + "' gaspp.Gaspp \"$@\"\n").getBytes("UTF-8"));
			f.setExecutable(true);
		}
	}

	/** Makes the gaspp scripts under root write much to their error stream before running gaspp. */
	public static void noisyGaspp(File root) throws Exception {
		for (String d : new String[] { "linux", "linux64" }) {
			Path f = new File(root, "ext/" + d + "/gaspp").toPath();
			String script = new String(Files.readAllBytes(f), "UTF-8");
			Files.write(f, script.replace("exec ", "yes 'gaspp: diagnostic' | head -c 1000000 >&2\nexec ").getBytes("UTF-8"));
		}
	}

	private List<Step> newProject(double outputStep) throws Exception {
		Path fpa = dir.resolve("tree.fpa");
		Files.write(fpa, "unitLength=20\n".getBytes("UTF-8"));
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.amapsim");
		model.setRelay(NewProject.createRelay(model));
		AmapSimInitialParameters p = (AmapSimInitialParameters) model.getSettings();
		p.paramFileName = fpa.toString();
		p.age = 3;
		p.OutputStep = outputStep;
		p.Seed = 7;
		Step last = InitializeTask.initializeProject("AmapSim-1", p, model);
		return last.getProject().getStepsFromRoot(last);
	}

	@Test
	void gasppPlantsOneStepPerOutputStep() throws Exception {
		List<Step> steps = newProject(1);
		assertEquals(3, steps.size());
		int previous = 0;
		for (int i = 0; i < 3; i++) {
			AmapSimScene s = (AmapSimScene) steps.get(i).getScene();
			assertEquals(i + 1, s.getDate());
			int nodes = s.getPlant(0).getNodes().size();
			assertTrue(nodes > previous);
			previous = nodes;
		}

		// step popup > Evolution from the root step: the relay hands the settings on
		Relay relay = steps.get(0).getProject().getModel().getRelay();
		Step branch = relay.processEvolution(steps.get(0), relay.getEvolutionParameters(steps.get(0)));
		assertNotSame(steps.get(2), branch);
		assertEquals(3, branch.getScene().getDate());
		assertEquals(3, branch.getProject().getStepsFromRoot(branch).size());

		// from the last step: nothing past the age, not even a file another run left
		Files.copy(dir.resolve("amapsim_3_7.opf"), dir.resolve("amapsim_4_7.opf"));
		assertSame(steps.get(2), relay.processEvolution(steps.get(2), relay.getEvolutionParameters(steps.get(2))));
	}

	@Test
	void outputStepBelowOneEnds() throws Exception {
		List<Step> steps = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> newProject(0.5));
		assertEquals(3, steps.get(steps.size() - 1).getScene().getDate());
	}

	/** gaspp writing much to its error stream still ends, and its plants are loaded. */
	@Test
	void muchOnTheErrorStream() throws Exception {
		noisyGaspp(dir.toFile());
		assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> newProject(1)).size());
	}

	/** A failed gaspp run gives no initial scene, not the plant an earlier run left. */
	@Test
	void aFailedRunGivesNoScene() throws Exception {
		newProject(1);
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.amapsim");
		AmapSimInitialParameters p = (AmapSimInitialParameters) model.getSettings();
		p.paramFileName = dir.resolve("missing.fpa").toString();
		p.age = 3;
		p.OutputStep = 1;
		p.Seed = 7;
		p.buildInitScene(model);
		assertNull(p.getInitScene());
	}
}
