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
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.module.archibacktrack.model.ABTInitialParameters;
import jeeb.xplo.module.archibacktrack.model.ABTScene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ABTModelTest {

	/** A growth unit (DateIndex 3) bearing two laterals, of DateIndex 1 and 2. */
	static final String OPF = String.join("\n", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>",
			"<opf version=\"1.0\">", "<Plant class=\"Plant\" scale=\"1\">",
			"<topo_Axis class=\"Axis\" scale=\"2\">", "<topo_GU class=\"GU\" scale=\"3\">",
			"<DateIndex>3.0</DateIndex>", "<topo_axe class=\"Axis\" scale=\"2\">", "<DateIndex>1.0</DateIndex>",
			"</topo_axe>", "<topo_axe class=\"Axis\" scale=\"2\">", "<DateIndex>2.0</DateIndex>", "</topo_axe>",
			"</topo_GU>", "</topo_Axis>", "</Plant>", "</opf>", "");

	@TempDir
	Path dir;

	@Test
	void oneStepPerDateIndex() throws Exception {
		Path opf = dir.resolve("plant.opf");
		Files.write(opf, OPF.getBytes("UTF-8"));
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.archibacktrack");
		model.setRelay(NewProject.createRelay(model));
		ABTInitialParameters p = (ABTInitialParameters) model.getSettings();
		p.mtgFileName = opf.toString();
		Step last = InitializeTask.initializeProject("ABT-1", p, model);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(3, steps.size());
		int[] laterals = new int[3];
		for (int i = 0; i < 3; i++) {
			ABTScene s = (ABTScene) steps.get(i).getScene();
			assertEquals(i + 1, s.getDate());
			ArchiTree t = s.getPlant(0);
			for (ArchiNode n : t.getRoot().getDescendants()) {
				if (n.getScale() == 2 && n.getLinkedBearer() != null) laterals[i]++;
			}
		}
		// the youngest lateral (DateIndex 1) appears at the second date
		assertEquals(1, laterals[0]);
		assertEquals(2, laterals[1]);
		assertEquals(2, laterals[2]);
	}

}
