/*
 * Checks the gloups model on a copy of the gl_para.xml resource. One test initializes a project
 * without a window and checks the plant by step. The other opens the evolution dialog and then the
 * initial dialog in Xplo's window, cancelling each in turn. Each dialog is opened through
 * XploTestApp.later, and the test clicks Cancel from its own thread. Results go into an array
 * whose "none" entries mean not returned yet.
 */
package jeeb.xplo.module.gloups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.InitializeTask;
import capsis.commongui.command.NewProject;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.Translator;
import jeeb.workspace.gloups.kernel.GLMetamer;
import jeeb.xplo.XploTestApp;
import jeeb.xplo.module.gloups.gui.GLRelay;
import jeeb.xplo.module.gloups.model.GLScene;
import jeeb.xplo.module.gloups.model.GLSettings;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GLModelTest {

	@TempDir
	Path dir;

	/**
	 * Counts the metamers among all nodes of the scene's tree; other node kinds are skipped.
	 */
	static int metamers(Step s) throws Exception {
		int n = 0;
		for (ArchiNode node : ((GLScene) s.getScene()).getScene().getNodes()) {
			if (node instanceof GLMetamer) n++;
		}
		return n;
	}

	/** A project grows the plant of the XML file one cycle a step up to the start age. */
	@Test
	void growsOneCycleAStep() throws Exception {
		Path xml = dir.resolve("para.xml");
		// The resource is copied to a real file because the settings take a file name.
		try (InputStream in = getClass().getResourceAsStream("gl_para.xml")) {
			Files.copy(in, xml);
		}
		// The shared command manager is only created when no test has made one yet.
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.gloups");
		model.setRelay(NewProject.createRelay(model));
		GLSettings p = (GLSettings) model.getSettings();
		p.startAge = 5;
		p.randomSeed = 1;
		p.paramFileName = xml.toString();
		Step last = InitializeTask.initializeProject("GL-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		// With startAge 5, the project keeps one step per cycle: five steps at dates 1 to 5, each
		// with as many metamers as its date, so one metamer is added per cycle.
		assertEquals(5, steps.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, steps.get(i).getScene().getDate());
			assertEquals(i + 1, metamers(steps.get(i)));
		}
	}

	/** Cancel in the evolution or the initial dialog (Xplo's window, xvfb-run) starts nothing. */
	@Test
	void cancelStartsNoEvolutionAndNoProject() throws Exception {
		XploTestApp.start();
		Path xml = dir.resolve("para.xml");
		try (InputStream in = getClass().getResourceAsStream("gl_para.xml")) {
			Files.copy(in, xml);
		}
		GModel model = ModelManager.getInstance().loadModel("jeeb.xplo.module.gloups");
		GLRelay relay = (GLRelay) NewProject.createRelay(model);
		model.setRelay(relay);
		GLSettings p = (GLSettings) model.getSettings();
		p.startAge = 2;
		p.paramFileName = xml.toString();
		Step last = InitializeTask.initializeProject("GL-2", p, model);

		// Both slots start as "none", so the wait can tell a returned null from a call still
		// running.
		Object[] result = { "none", "none" };
		XploTestApp.later(() -> result[0] = relay.getEvolutionParameters(last));
		// Cancel of the evolution dialog must close it before the initial dialog is asked for,
		// since the two calls are queued one after the other.
		XploTestApp.click(XploTestApp.waitForDialog(Translator.swap("GLEvolutionDialog.title")), Translator.swap("Shared.cancel"));
		XploTestApp.later(() -> result[1] = relay.getInitialParameters());
		XploTestApp.click(XploTestApp.waitForDialog(Translator.swap("GLInitialDialog.title")), Translator.swap("Shared.cancel"));
		XploTestApp.waitFor(() -> result[0] != "none" && result[1] != "none", 30000);
		assertNull(result[0]);
		assertNull(result[1]);
	}
}
