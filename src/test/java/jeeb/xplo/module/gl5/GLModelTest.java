package jeeb.xplo.module.gl5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLUtil;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.module.gl5.gui.GLRelay;
import jeeb.xplo.module.gl5.model.GLModel;
import jeeb.xplo.module.gl5.model.GLScene;

import org.junit.jupiter.api.Test;

/** Runs in Xplo's window (xvfb-run). */
class GLModelTest {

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
		for (int i = 0; i < p.maxPhyAge; i++) {
			p.automaton.leafNbInMetamer.set(i, 1);
		}
		p.maxCUNb = 8;
		p.outputStep = 2;
		p.cuNb = 6;
		Step last = InitializeTask.initializeProject("GL-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(3, steps.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(2 * (i + 1), steps.get(i).getScene().getDate());
		}
		assertTrue(nodes(steps.get(2)) > nodes(steps.get(0)));

		Step fin = ((GLModel) model).processEvolution(last, 8, true);
		assertEquals(8, fin.getScene().getDate());
		assertTrue(nodes(fin) > nodes(last));
		assertTrue(model.getRelay() instanceof GLRelay);
	}
}
