/*
 * Checks DuplicateStepCommand on a one-step project. The test sets the root as the current step,
 * then expects execute to return 0. After that it expects a single son step holding a distinct
 * scene with the same date, whose step link points to the son, and that son made current.
 */
package jeeb.lib.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import capsis.commongui.projectmanager.Current;
import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;

/**
 * Duplicating the current step adds after it a step with a copy of its scene, made current.
 */
public class DuplicateStepCommandTest {

	static class Scene extends GScene {
	}

	@Test
	public void duplicatesTheCurrentStep() {
		GModel model = new GModel() {
			@Override
			protected MethodProvider createMethodProvider() {
				return null;
			}
		};
		Project project = new Project("p", model);
		Scene scene = new Scene();
		scene.setDate(7);
		Step root = project.processNewStep(null, scene, "");
		// Current is a process-wide singleton, so this setting also holds for other tests in the
		// same run.
		Current.getInstance().setStep(root);

		assertEquals(0, new DuplicateStepCommand(null).execute());

		assertEquals(1, root.getSons().size());
		Step copy = root.getSons().get(0);
		assertSame(copy, Current.getInstance().getStep());
		assertNotSame(scene, copy.getScene());
		assertEquals(7, copy.getScene().getDate());
		assertSame(copy, copy.getScene().getStep());
		// The original scene still belongs to the root step.
		assertSame(root, scene.getStep());
	}
}
