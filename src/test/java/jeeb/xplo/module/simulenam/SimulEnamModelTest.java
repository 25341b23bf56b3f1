/*
 * Loads the simulenam module, initializes a project from its default settings and checks the
 * single step that results. Its plant must be an Email, at least one node must carry a geometry,
 * and the scene must hold a separate copy of the settings with the same nbMain.
 */
package jeeb.xplo.module.simulenam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.simulenam.Email;
import jeeb.xplo.module.simulenam.model.SimulEnamInitialParameters;
import jeeb.xplo.module.simulenam.model.SimulEnamScene;

import org.junit.jupiter.api.Test;

class SimulEnamModelTest {

	/** A project holds the enamel of the parameters, with the geometry of its prisms. */
	@Test
	void buildsTheEnamel() throws Exception {
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.simulenam");
		model.setRelay(NewProject.createRelay(model));
		SimulEnamInitialParameters p = (SimulEnamInitialParameters) model.getSettings();
		Step last = InitializeTask.initializeProject("SimulEnam-1", p, model);

		assertEquals(1, last.getProject().getStepsFromRoot(last).size());
		SimulEnamScene scene = (SimulEnamScene) last.getScene();
		assertTrue(scene.getPlant(0) instanceof Email);
		int placed = 0;
		for (ArchiNode n : scene.getScene().getNodes()) {
			if (n.getGeometry() != null) placed++;
		}
		assertTrue(placed > 0);
		// the scene keeps a copy of the parameters it was built with
		assertTrue(scene.getParam() != p);
		assertEquals(p.getParam().nbMain, scene.getParam().getParam().nbMain);
	}
}
