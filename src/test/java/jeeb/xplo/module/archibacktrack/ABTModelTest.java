/*
 * The test writes the OPF below to a temporary folder, loads the archibacktrack model with a New
 * Project relay, points its parameters at the file and initializes a project without any dialog.
 * It then checks the chain of steps from the root step: one step per date, each with the node
 * count of the plant at that date.
 */
package jeeb.xplo.module.archibacktrack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import capsis.commongui.command.CommandManager;
import capsis.commongui.command.NewProject;
import capsis.commongui.command.InitializeTask;
import capsis.kernel.GModel;
import capsis.kernel.ModelManager;
import capsis.kernel.Step;
import jeeb.xplo.module.archibacktrack.model.ABTInitialParameters;
import jeeb.xplo.module.archibacktrack.model.ABTScene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ABTModelTest {

	/** A growth unit (DateIndex 3) bearing two laterals, of DateIndex 1.0 and 2 (the index is whole or decimal). */
	static final String OPF = String.join("\n", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
			"<opf version=\"1.0\">", "<Plant class=\"Plant\" scale=\"1\">",
			"<topo_Axis class=\"Axis\" scale=\"2\">", "<topo_GU class=\"GU\" scale=\"3\">",
			"<DateIndex>3</DateIndex>", "<topo_axe class=\"Axis\" scale=\"2\">", "<DateIndex>1.0</DateIndex>",
			"</topo_axe>", "<topo_axe class=\"Axis\" scale=\"2\">", "<DateIndex>2</DateIndex>", "</topo_axe>",
			"</topo_GU>", "</topo_Axis>", "</Plant>", "</opf>", "");

	/**
	 * JUnit creates a new folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void oneStepPerDateIndex() throws Exception {
		Path opf = dir.resolve("plant.opf");
		Files.write(opf, OPF.getBytes("UTF-8"));
		// CommandManager is a single shared instance. It is created only when absent, so several
		// tests in one JVM share it.
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.archibacktrack");
		// The relay is set before initialization, as the New Project command does.
		model.setRelay(NewProject.createRelay(model));
		ABTInitialParameters p = (ABTInitialParameters) model.getSettings();
		// The OPF path goes into the field named mtgFileName.
		p.mtgFileName = opf.toString();
		Step last = InitializeTask.initializeProject("ABT-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		// The DateIndex values 1.0, 2 and 3 give dates 1 to 3, hence three steps.
		assertEquals(3, steps.size());
		// each step holds the plant as it stood at its date: the youngest lateral (DateIndex 1)
		// appears at the second date
		int[] nodes = {4, 5, 5};
		for (int i = 0; i < 3; i++) {
			ABTScene s = (ABTScene) steps.get(i).getScene();
			// Steps come from getStepsFromRoot in root-first order, so step i has date i + 1.
			assertEquals(i + 1, s.getDate());
			assertEquals(nodes[i], s.getPlant(0).getNodes().size());
		}
	}

}
