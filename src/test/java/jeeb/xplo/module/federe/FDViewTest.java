/*
 * Opens a federe project in Xplo's main frame and checks what the frame shows. The project is
 * built from FDModelTest's stem and density files and made the current step on the Swing thread.
 * The test waits until the frame has taken the new step, then expects the front end's tree to hold
 * the three U units. The sketcher manager is polled until it has a sketcher for the U type, which
 * must be the cone sketcher.
 */
package jeeb.xplo.module.federe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.commongui.projectmanager.Current;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.sketch.gui.SketcherManager;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.gui.MainFrame;
import jeeb.xplo.module.federe.extension.sketcher.FDConeSketcher;
import jeeb.xplo.module.federe.model.FDInitialParameters;
import jeeb.xplo.module.federe.model.FDModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FDViewTest {

	@TempDir
	Path dir;

	@Test
	void projectShownInTheMainFrame() throws Exception {
		MainFrame frame = XploTestApp.start();
		Path mtg = dir.resolve("stem.mtg");
		Files.write(mtg, FDModelTest.MTG.getBytes("UTF-8"));
		Path densities = dir.resolve("densities.txt");
		Files.write(densities, FDModelTest.DENSITIES.getBytes("UTF-8"));

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.federe");
		model.setRelay(NewProject.createRelay(model));
		FDInitialParameters p = (FDInitialParameters) model.getSettings();
		p.mtgFileName = mtg.toString();
		p.densityFileName = densities.toString();
		Step last = InitializeTask.initializeProject("FD-2", p, model);
		// Setting the current step changes Swing state, so it runs on the event thread and the
		// test waits for it to finish.
		SwingUtilities.invokeAndWait(() -> Current.getInstance().setStep(last));
		XploTestApp.waitForNewStep(null);
		assertEquals(3, frame.getFrontEnd().getArchiModel().getArchiTree().getNodes(FDModel.UTYPE).size());
		// the density nodes are drawn by their preferred sketcher
		SketcherManager sm = frame.getFrontEnd().getSketcherManager();
		// The sketcher may be chosen after the step is shown, so the test polls for it, with a
		// limit of 10000, before checking its class.
		XploTestApp.waitFor(() -> sm.getSketcher(FDModel.UTYPE) != null, 10000);
		assertTrue(sm.getSketcher(FDModel.UTYPE) instanceof FDConeSketcher);
	}

}
