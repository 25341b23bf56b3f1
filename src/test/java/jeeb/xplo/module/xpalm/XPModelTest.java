/*
 * Grows an XPalm plant from a parameter resource and a generated weather file, checks the output
 * steps, then evolves the last step through the evolution dialog. The same parameter file serves
 * as both the plant and the plot parameter file. The weather file covers 140 days, which is the
 * 100 days of the project plus the 40 days of the evolution. Each output step must carry the
 * expected date and age the plant by the days between steps. The count of XPPhytomer nodes must
 * never fall from one step to the next.
 */
package jeeb.xplo.module.xpalm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.util.Translator;
import jeeb.workspace.xpalm.XPPhytomer;
import jeeb.workspace.xpalm.XPPlant;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.module.xpalm.gui.XPRelay;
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
			// i gives the day 1 + i % 28 and the month 1 + i / 28. For example, i = 30 gives day 3
			// of month 2. All other columns are the same on every row.
			for (int i = 0; i < 140; i++) {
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
		// Trace for 100 days with an output step of 30: steps at 0, 30, 60 and 90, then a last
		// step at 100 for the remaining 10 days.
		int[] dates = { 0, 30, 60, 90, 100 };
		assertEquals(dates.length, steps.size());
		for (int i = 0; i < dates.length; i++) {
			XPPlant plant = ((XPScene) steps.get(i).getScene()).getPlant(0);
			assertEquals(dates[i], steps.get(i).getScene().getDate());
			if (i > 0) {
				XPPlant previous = ((XPScene) steps.get(i - 1).getScene()).getPlant(0);
				// Plant age must grow by exactly the days between consecutive dates, for example
				// 10 from 90 to 100.
				assertEquals(dates[i] - dates[i - 1], plant.currentPlantAge - previous.currentPlantAge, 1e-9);
				assertTrue(phytomers(plant) >= phytomers(previous));
			}
		}
		assertTrue(phytomers(((XPScene) last.getScene()).getPlant(0)) > phytomers(((XPScene) steps.get(0).getScene()).getPlant(0)));

		// step popup > Evolution: the relay hands the evolution dialog on, with its labels, here for 40 days
		XploTestApp.start();
		XPRelay relay = (XPRelay) model.getRelay();
		EvolutionParameters[] e = new EvolutionParameters[1];
		XploTestApp.later(() -> e[0] = relay.getEvolutionParameters(last));
		JDialog d = XploTestApp.waitForDialog("Evolution");
		// Exactly one label of the dialog must read "Number of steps : ".
		assertEquals(1, XploTestApp.components(d, JLabel.class, x -> x.getText().equals("Number of steps : ")).size());
		JTextField days = XploTestApp.components(d, JTextField.class, x -> true).get(0);
		SwingUtilities.invokeAndWait(() -> days.setText("40"));
		XploTestApp.click(d, Translator.swap("Shared.ok"));
		// Waits up to 30000 ms for the dialog call to return the parameters, then runs the
		// evolution on the test thread.
		XploTestApp.waitFor(() -> e[0] != null, 30000);
		Step evolved = relay.processEvolution(last, e[0]);
		// Trace: from 100, evolving 40 days with an output step of 30 adds steps at 130 and 140.
		// That is two more steps, ending at 140.
		assertEquals(140, evolved.getScene().getDate());
		assertEquals(dates.length + 2, evolved.getProject().getStepsFromRoot(evolved).size());
	}

	/**
	 * Counts the nodes of the plant that are XPPhytomer instances, used to compare growth between
	 * steps.
	 */
	private static long phytomers(XPPlant plant) {
		return plant.getNodes().stream().filter(n -> n instanceof XPPhytomer).count();
	}
}
