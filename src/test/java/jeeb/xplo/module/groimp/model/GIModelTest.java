package jeeb.xplo.module.groimp.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import jeeb.lib.structure.ArchiTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GIModelTest {

	/** A model in plain Java: each run, every apex gets a successor F and a branch RU(30) F. */
	static final String MODEL = String.join("\n", "import java.util.ArrayList;", "import java.util.List;",
			"import de.grogra.graph.impl.Node;", "import de.grogra.rgg.RGG;", "import de.grogra.turtle.F;",
			"import de.grogra.turtle.RU;", "", "public class Tree extends RGG {",
			"	private List<Node> apices = new ArrayList<Node>();", "	protected void init() {",
			"		F f = new F(1, 0.1f);", "		getGraph().getRoot().addEdgeBitsTo(f, 512);", "		apices.add(f);", "	}",
			"	public void run() {", "		List<Node> next = new ArrayList<Node>();", "		for (Node a : apices) {",
			"			F s = new F(1, 0.1f);", "			a.addEdgeBitsTo(s, 256);", "			RU ru = new RU(30);",
			"			F b = new F(0.5f, 0.05f);", "			a.addEdgeBitsTo(ru, 512);", "			ru.addEdgeBitsTo(b, 256);",
			"			next.add(s);", "			next.add(b);", "		}", "		apices = next;", "	}", "}", "");

	@TempDir
	Path dir;

	@Test
	void xlModelRunEachStep() throws Exception {
		Step last = initialize("GI-1", MODEL);

		List<Step> steps = last.getProject().getStepsFromRoot(last);
		assertEquals(4, steps.size());
		int[] fs = { 1, 3, 7, 15 };
		for (int i = 0; i < 4; i++) {
			GIScene s = (GIScene) steps.get(i).getScene();
			assertEquals(i, s.getDate());
			ArchiTree t = s.getPlant(0);
			int count = 0;
			for (ArchiNode n : t.getRoot().getDescendants()) {
				if (n.getType().getName().equals("F")) count++;
			}
			assertEquals(fs[i], count);
		}
		// the first F of the plant, its successor at its top (z = 1), its branch turned by RU
		ArchiTree t = ((GIScene) last.getScene()).getPlant(0);
		ArchiNode plant = t.getRoot().getFirstComponent();
		ArchiNode f = plant.getFirstComponent();
		assertEquals(1, f.getLength(), 1e-6);
		assertEquals(1, f.getLinkedSuccessor().getGeometry().getTransformation().m23, 1e-5);
		ArchiNode ru = f.getLinkedRamifications().get(0);
		assertEquals("RU", ru.getType().getName());
		// heading (x of the archi frame) turned by 30 degrees from the vertical
		assertEquals(0.5, ru.getLinkedSuccessor().getGeometry().getTransformation().m00, 1e-5);
		assertEquals(1, ru.getLinkedSuccessor().getGeometry().getTransformation().m23, 1e-5);
	}

	@Test
	void aFailingRunRecordsNoFurtherStep() throws Exception {
		// the second run throws
		Step root = initialize("GI-2", MODEL.replace("public void run() {",
				"public void run() {\n		if (apices.size() > 1) throw new IllegalStateException();"));

		// the root scene and the first run only
		assertEquals(2, root.getProject().getStepsFromRoot(root.getProject().getLastStep()).size());
	}

	/** A project of the model source in a folder, grown to age 3 by steps of 1. */
	private Step initialize(String name, String source) throws Exception {
		Path folder = dir.resolve("model");
		Files.createDirectories(folder);
		Files.write(folder.resolve("Tree.rgg"), source.getBytes("UTF-8"));
		if (CommandManager.getInstance() == null) new CommandManager(null, "xplo");

		GModel model = new ModelManager(null).loadModel("jeeb.xplo.module.groimp");
		model.setRelay(NewProject.createRelay(model));
		GIInitialParameters p = (GIInitialParameters) model.getSettings();
		p.parameterFolder = folder.toString();
		p.age = 3;
		p.outputStep = 1;
		return InitializeTask.initializeProject(name, p, model);
	}

}
