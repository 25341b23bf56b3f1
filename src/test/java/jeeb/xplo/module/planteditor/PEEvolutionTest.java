/*
 * Evolves a plant editor project through its dialog. The evolution runs on another thread while
 * the test types 3 into the dialog's text field and clicks Ok. The new step must lie three dates
 * after the root and be the fourth step from it. It must hold its own plant object, not the
 * root's, and exactly one node of type Plant.
 */
package jeeb.xplo.module.planteditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import capsis.kernel.Relay;
import capsis.kernel.Step;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.module.planteditor.model.PEScene;

import org.junit.jupiter.api.Test;

/** A plant editor project evolves by the number of steps of its evolution dialog. */
class PEEvolutionTest {

	@Test
	void evolutionCopiesTheSceneIntoNewSteps() throws Exception {
		XploTestApp.start();
		Step root = XploTestApp.newPlantProject();
		Relay relay = root.getProject().getModel().getRelay();

		CompletableFuture<Step> last = new CompletableFuture<Step>();
		// getEvolutionParameters opens the modal dialog, so the call is handed to
		// XploTestApp.later and the test thread stays free to answer it. The future receives
		// either the new step or the exception.
		XploTestApp.later(() -> {
			try {
				last.complete(relay.processEvolution(root, relay.getEvolutionParameters(root)));
			} catch (Exception e) {
				last.completeExceptionally(e);
			}
		});
		JDialog dlg = XploTestApp.waitForDialog("Plant editor evolution");
		JTextField steps = XploTestApp.components(dlg, JTextField.class, t -> true).get(0);
		SwingUtilities.invokeAndWait(() -> steps.setText("3"));
		XploTestApp.click(dlg, "Ok");

		// Waits at most 30 seconds. An exception thrown by the evolution comes back here wrapped
		// in an ExecutionException.
		Step step = last.get(30, TimeUnit.SECONDS);
		assertEquals(4, root.getProject().getStepsFromRoot(step).size());
		assertEquals(root.getScene().getDate() + 3, step.getScene().getDate());
		PEScene scene = (PEScene) step.getScene();
		assertNotSame(((PEScene) root.getScene()).getPlant(0), scene.getPlant(0));
		assertEquals(1, scene.getScene().getNodes().stream().filter(n -> n.getType().getName().equals("Plant")).count());
	}

}
