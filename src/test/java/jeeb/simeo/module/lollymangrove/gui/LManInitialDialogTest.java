/*
 * Opens the lollymangrove initial dialog and inspects it from a second thread, started before the
 * dialog is constructed. That thread also disposes the dialog once it is done. One test paints the
 * dialog into an offscreen image and records any error. The other checks that the default button
 * is showing.
 */
package jeeb.simeo.module.lollymangrove.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;

import org.junit.jupiter.api.Test;

/** New Project > lollymangrove (under Xvfb): the initial dialog paints, its logo included. */
class LManInitialDialogTest {

	@Test
	void initialDialogPaints() throws Exception {
		SimeoTestRoot.get();
		LManInitialDialog[] shown = {null};
		AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		// Waits up to about 10 s for the dialog, then paints it on the Swing event thread into a
		// 900 × 650 image. Errors from painting or waiting are kept and checked after join.
		Thread paint = new Thread(() -> {
			try {
				for (int i = 0; i < 100 && shown[0] == null; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof LManInitialDialog && w.isVisible()) {
							shown[0] = (LManInitialDialog) w;
						}
					}
					Thread.sleep(100);
				}
				SwingUtilities.invokeAndWait(() -> {
					try {
						shown[0].paint(new BufferedImage(900, 650, BufferedImage.TYPE_INT_RGB).getGraphics());
					} catch (Throwable t) {
						error.set(t);
					}
					shown[0].dispose();
				});
			} catch (Exception e) {
				error.set(e);
			}
		});
		paint.start();
		new LManInitialDialog(new SimeoScript("jeeb.simeo.module.lollymangrove").getModel());
		paint.join();
		assertNull(error.get());
		// Closed by dispose without Ok, the dialog is not valid.
		assertFalse(shown[0].isValidDialog());
	}

	/** The OK button is in the dialog, so a click validates it. */
	@Test
	void okButtonIsShown() throws Exception {
		SimeoTestRoot.get();
		boolean[] ok = {false};
		// ok stays false unless the default button is found showing within about 10 s.
		Thread check = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					for (Window w : Window.getWindows()) {
						if (w instanceof LManInitialDialog && w.isVisible()) {
							SwingUtilities.invokeAndWait(() -> {
								ok[0] = ((LManInitialDialog) w).getRootPane().getDefaultButton().isShowing();
								w.dispose();
							});
							return;
						}
					}
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// ok stays false
			}
		});
		check.start();
		new LManInitialDialog(new SimeoScript("jeeb.simeo.module.lollymangrove").getModel());
		check.join();
		assertTrue(ok[0]);
	}

}
