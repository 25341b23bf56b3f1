/*
 * Builds a new Edito project the way the menu does. A background thread waits for the initial
 * dialog and clicks its default button, while the test thread asks the relay for the initial
 * parameters and initializes the project from them. The root scene must then be a 50 m bare soil
 * with a height map and no elements.
 */
package jeeb.simeo.module.edito.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import capsis.commongui.command.InitializeTask;
import capsis.kernel.InitialParameters;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.module.edito.model.EditoModel;
import jeeb.simeo.module.edito.model.EditoScene;

import org.junit.jupiter.api.Test;

/** Project > New > Edito (under Xvfb): the initial dialog, OK on its defaults: a 50 x 50 m bare soil. */
class EditoRelayTest {

	@Test
	void newProjectOnBareSoil() throws Exception {
		SimeoTestRoot.get();
		EditoModel model = (EditoModel) ModelManager.getInstance().loadModel("jeeb.simeo.module.edito");
		EditoRelay relay = new EditoRelay(model);
		model.setRelay(relay);
		// Polls every 100 ms, at most 100 times (about 10 s), then gives up silently; the click
		// goes through invokeLater so that the button is pressed on the Swing event thread.
		Thread ok = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof EditoInitialDialog && w.isVisible()) {
							SwingUtilities.invokeLater(() -> ((EditoInitialDialog) w).getRootPane().getDefaultButton().doClick());
							return;
						}
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// test ends
			}
		});
		ok.start();
		// The thread is started first because the dialog it looks for comes up during this call.
		InitialParameters p = relay.getInitialParameters();
		Step root = InitializeTask.initializeProject("edito", p, model);
		EditoScene scene = (EditoScene) root.getScene();
		assertEquals(50, scene.getXSize(), 1e-9);
		assertTrue(scene.getElements().isEmpty());
		assertTrue(scene.getHeightMap() != null);
	}

}
