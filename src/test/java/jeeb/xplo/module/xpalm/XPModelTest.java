package jeeb.xplo.module.xpalm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.workspace.xpalm.XPPhytomer;
import jeeb.workspace.xpalm.XPPlant;
import jeeb.xplo.module.xpalm.model.XPInitialParameters;
import jeeb.xplo.module.xpalm.model.XPScene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XPModelTest {

	@TempDir
	Path dir;

	/** A project holds the plant of the parameter files every outputStep days of the weather file. */
	@Test
	void growsTheDaysOfTheWeather() throws Exception {
		Path param = dir.resolve("XPalmParameters.txt");
		try (InputStream in = getClass().getResourceAsStream("XPalmParameters.txt")) {
			Files.copy(in, param);
		}
		Path meteo = dir.resolve("meteo.txt");
		try (PrintWriter out = new PrintWriter(meteo.toFile())) {
			for (int i = 0; i < 100; i++) {
				out.println((1 + i % 28) + "\t" + (1 + i / 28) + "\t2011\t31\t22\t95\t60\t1\t18\t6");
			}
		}
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.xpalm");
		model.setRelay(NewProject.createRelay(model));
		XPInitialParameters p = (XPInitialParameters) model.getSettings();
		p.plantParamFileName = param.toString();
		p.plotParamFileName = param.toString();
		p.meteoFileName = meteo.toString();
		p.numberOfDays = 100;
		p.outputStep = 30;
		Step last = InitializeTask.initializeProject("XP-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		int[] dates = { 0, 30, 60, 90, 100 };
		assertEquals(dates.length, steps.size());
		for (int i = 0; i < dates.length; i++) {
			XPPlant plant = ((XPScene) steps.get(i).getScene()).getPlant(0);
			assertEquals(dates[i], steps.get(i).getScene().getDate());
			if (i > 0) {
				XPPlant previous = ((XPScene) steps.get(i - 1).getScene()).getPlant(0);
				assertEquals(dates[i] - dates[i - 1], plant.currentPlantAge - previous.currentPlantAge, 1e-9);
				assertTrue(phytomers(plant) >= phytomers(previous));
			}
		}
		assertTrue(phytomers(((XPScene) last.getScene()).getPlant(0)) > phytomers(((XPScene) steps.get(0).getScene()).getPlant(0)));
	}

	private static long phytomers(XPPlant plant) {
		return plant.getNodes().stream().filter(n -> n instanceof XPPhytomer).count();
	}
}
