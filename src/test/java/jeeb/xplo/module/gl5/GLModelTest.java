/*
 * Drives the gl5 model through project creation and the evolution dialog in Xplo's window. The
 * first test grows a plant in output steps, then fills and confirms the evolution dialog from the
 * test thread. The dialog is opened through XploTestApp.later so the test thread stays free to
 * find it. The parameters it returns are then passed to the relay to evolve the plant to a final
 * age. The second test cancels the same dialog and expects no parameters.
 */
package jeeb.xplo.module.gl5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.EvolutionParameters;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.util.Translator;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLUtil;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.module.gl5.gui.GLRelay;
import jeeb.xplo.module.gl5.model.GLModel;
import jeeb.xplo.module.gl5.model.GLScene;

import org.junit.jupiter.api.Test;

/** Runs in Xplo's window (xvfb-run). */
class GLModelTest {

	/**
	 * Number of nodes of the first plant of the step's scene, used to check that the plant grew
	 * between two steps.
	 */
	private static int nodes(Step s) {
		return ((GLScene) s.getScene()).getPlant(0).getNodes().size();
	}

	/** A project holds the plant at every output step up to cuNb; an evolution to the final step only adds the plant at that age. */
	@Test
	void growsByOutputStepsThenToTheFinalStep() throws Exception {
		XploTestApp.start();
		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.gl5");
		model.setRelay(NewProject.createRelay(model));
		GLSettingsAuto p = (GLSettingsAuto) model.getSettings();
		p.biomassMode = GLUtil.GLBiomassMode.BiomassNormal;
		// Each physiological age is given one leaf per metamer.
		for (int i = 0; i < p.maxPhyAge; i++) {
			p.automaton.leafNbInMetamer.set(i, 1);
		}
		p.maxCUNb = 8;
		p.outputStep = 2;
		p.cuNb = 6;
		Step last = InitializeTask.initializeProject("GL-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		// With cuNb 6 and outputStep 2, the steps kept are at dates 2, 4 and 6: three steps.
		assertEquals(3, steps.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(2 * (i + 1), steps.get(i).getScene().getDate());
		}
		assertTrue(nodes(steps.get(2)) > nodes(steps.get(0)));

		// the evolution dialog, in words: to age 8, final step only
		EvolutionParameters[] evolution = new EvolutionParameters[1];
		XploTestApp.later(() -> {
			try {
				evolution[0] = model.getRelay().getEvolutionParameters(last);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		JDialog dialog = XploTestApp.waitForDialog("Evolution");
		JTextField number = XploTestApp.components(dialog, JTextField.class, x -> true).get(0);
		// Only the check box whose text is "Final step only" is taken, so a single step is added
		// at age 8, not one per output step.
		JCheckBox finalOnly = XploTestApp.components(dialog, JCheckBox.class, x -> "Final step only".equals(x.getText())).get(0);
		SwingUtilities.invokeAndWait(() -> { number.setText("8"); finalOnly.setSelected(true); });
		XploTestApp.click(dialog, Translator.swap("Shared.ok"));
		// The dialog runs on another thread, so the test waits, with a limit of 30000, for its
		// result before evolving.
		XploTestApp.waitFor(() -> evolution[0] != null, 30000);
		Step fin = model.getRelay().processEvolution(last, evolution[0]);
		assertEquals(8, fin.getScene().getDate());
		assertTrue(nodes(fin) > nodes(last));
		assertTrue(model.getRelay() instanceof GLRelay);
	}

	/** Cancel in the evolution dialog starts no evolution. */
	@Test
	void cancelledEvolutionRunsNothing() throws Exception {
		XploTestApp.start();
		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.gl5");
		GLRelay relay = (GLRelay) NewProject.createRelay(model);
		model.setRelay(relay);
		GLSettingsAuto p = (GLSettingsAuto) model.getSettings();
		p.maxCUNb = 2;
		p.outputStep = 1;
		p.cuNb = 1;
		Step last = InitializeTask.initializeProject("GL-2", p, model);
		// The "none" string marks that the call has not returned yet, which keeps that case apart
		// from the null that Cancel gives; the wait compares by reference against that same
		// string.
		Object[] evolution = { "none" };
		XploTestApp.later(() -> evolution[0] = relay.getEvolutionParameters(last));
		XploTestApp.click(XploTestApp.waitForDialog("Evolution"), Translator.swap("Shared.cancel"));
		XploTestApp.waitFor(() -> evolution[0] != "none", 30000);
		assertNull(evolution[0]);
	}
}
