/*
 * Checks that the growthTest model, asked for age 6 by output steps of 2, keeps three steps at
 * dates 2, 4 and 6. The number of nodes of the first plant rises strictly from each step to the
 * next.
 */
package jeeb.xplo.module.growthTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.xplo.module.growthTest.model.GTInitialParameters;
import jeeb.xplo.module.growthTest.model.GTScene;

import org.junit.jupiter.api.Test;

class GTModelTest {

	@Test
	void plantGrownToItsAge() throws Exception {
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");
		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.growthTest");
		model.setRelay(NewProject.createRelay(model));
		GTInitialParameters p = (GTInitialParameters) model.getSettings();
		p.age = 6;
		p.outputStep = 2;
		Step last = InitializeTask.initializeProject("GT-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(3, steps.size());
		// The first step only has to have at least one node, since the count starts from zero.
		int previous = 0;
		for (int i = 0; i < steps.size(); i++) {
			GTScene s = (GTScene) steps.get(i).getScene();
			assertEquals(2 * (i + 1), s.getDate());
			int nodes = s.getPlant(0).getNodes().size();
			assertTrue(nodes > previous);
			previous = nodes;
		}
	}

}
