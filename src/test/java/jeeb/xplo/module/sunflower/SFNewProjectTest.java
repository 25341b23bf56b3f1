/*
 * Drives the main window's New Project command and the evolution dialog for the sunflower module,
 * then checks steps, dates and the blades in the front end's ArchiModel. The test points
 * ModelManager at a list holding the plant editor and sunflower modules and answers the module
 * choice. It fills the settings dialog by matching each field's current text and waits for the new
 * step. It then evolves that step through the dialog and afterwards rebuilds ModelManager from the
 * application's etc/xplo.models. A second test checks that Cancel in the evolution dialog gives
 * null parameters.
 */
package jeeb.xplo.module.sunflower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.NewProject;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Relay;
import capsis.kernel.Step;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Translator;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.sunflower.gui.SFRelay;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Xplo's New Project and Evolution on the sunflower module (xvfb-run). */
class SFNewProjectTest {

	@TempDir
	Path dir;

	/**
	 * Finds the first text field whose current text equals oldText, so every call depends on the
	 * dialog's default values; get(0) throws when none matches. The new text is set on the event
	 * thread.
	 */
	private static void setField(JDialog d, String oldText, String text) throws Exception {
		List<JTextField> f = XploTestApp.components(d, JTextField.class, x -> oldText.equals(x.getText()));
		SwingUtilities.invokeAndWait(() -> f.get(0).setText(text));
	}

	private static long blades(ArchiModel m) {
		return m.getArchiTree().getNodes().stream().filter(n -> n.getType().equals(ArchiType.BLADE)).count();
	}

	@Test
	void newProjectThenEvolution() throws Exception {
		MainFrame frame = XploTestApp.start();
		SFModelTest.meshes();
		Path param = dir.resolve("sunflower.txt");
		Files.write(param, "phyllochron = 20\nnbLeaves = 5\n".getBytes("UTF-8"));
		File models = dir.resolve("xplo.models").toFile();
		XploTestApp.write(models, "jeeb.xplo.module.planteditor\njeeb.xplo.module.sunflower\n");
		// Builds a ModelManager from the two-module list written above. The end of the test builds
		// one again from the application's list.
		new ModelManager(models.getPath());

		// This is the current step before the command. It is given to waitForNewStep so the step
		// the project creates can be told apart from it.
		Step previous = Current.getInstance().getStep();
		XploTestApp.later(() -> CommandManager.getInstance().getCommand(NewProject.class).execute());
		XploTestApp.answer(ModelManager.getInstance().getIdCard("jeeb.xplo.module.sunflower").toString());
		JDialog settings = XploTestApp.waitForDialog("Sunflower: initialize the scenario");
		// Fields are matched by their default text. Setting 60 and 20 here makes the steps below
		// come out 20 degree days apart up to 61, and the empty field receives the parameter file
		// path.
		setField(settings, "1", "60");
		setField(settings, "10.0", "20");
		setField(settings, "", param.toString());
		XploTestApp.click(settings, Translator.swap("Shared.ok"));

		Step last = XploTestApp.waitForNewStep(previous);
		// the root scene at 1 degree day, then steps at 21, 41 and 61
		assertEquals(4, last.getProject().getStepsFromRoot(last).size());
		// Trace: the root at 1, then 1 + 20 = 21, 41 and 61 make 4 steps. The view shows 4 blades
		// for that last step.
		assertEquals(61, last.getScene().getDate());
		ArchiModel archiModel = frame.getFrontEnd().getArchiModel();
		assertEquals(4, blades(archiModel));

		Relay relay = last.getProject().getModel().getRelay();
		Step[] evolved = new Step[1];
		// getEvolutionParameters opens a dialog the test thread must answer, so the evolution runs
		// through XploTestApp.later. The new step is kept in a one-element array and made current,
		// and the blade count below reads the view after that.
		XploTestApp.later(() -> {
			try {
				EvolutionParameters p = relay.getEvolutionParameters(last);
				evolved[0] = relay.processEvolution(last, p);
				Current.getInstance().setStep(evolved[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		JDialog evolution = XploTestApp.waitForDialog("Evolution");
		// The field showing 5 is set to 41 degree days. With steps of 20 the evolution reaches 81
		// and 101, which are two more steps.
		setField(evolution, "5", "41");
		XploTestApp.click(evolution, Translator.swap("Shared.ok"));
		Step end = XploTestApp.waitForNewStep(last);
		assertEquals(evolved[0], end);
		// two steps of 20 degree days
		assertEquals(6, end.getProject().getStepsFromRoot(end).size());
		assertEquals(101, end.getScene().getDate());
		assertEquals(5, blades(archiModel));
		for (ArchiNode n : archiModel.getArchiTree().getNodes()) {
			if (n.getType().equals(ArchiType.BLADE)) {
				assertEquals(true, n.getGeometry() != null);
			}
		}
		// back to the modules of the application
		new ModelManager(new File(XploTestApp.root, "etc/xplo.models").getPath());
	}

	/** Cancel in the evolution dialog starts no evolution. */
	@Test
	void cancelledEvolutionRunsNothing() throws Exception {
		XploTestApp.start();
		SFRelay relay = (SFRelay) NewProject.createRelay(ModelManager.getInstance().loadModel("jeeb.xplo.module.sunflower"));
		// The sentinel "none" tells apart the state where the call has not returned yet from a
		// null answer. The wait compares by reference with the same literal.
		Object[] evolution = { "none" };
		XploTestApp.later(() -> evolution[0] = relay.getEvolutionParameters(null));
		XploTestApp.click(XploTestApp.waitForDialog("Evolution"), Translator.swap("Shared.cancel"));
		// Waits up to 30000 ms for getEvolutionParameters to return after Cancel.
		XploTestApp.waitFor(() -> evolution[0] != "none", 30000);
		assertNull(evolution[0]);
	}
}
