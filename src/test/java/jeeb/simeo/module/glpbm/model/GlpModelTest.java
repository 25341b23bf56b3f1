package jeeb.simeo.module.glpbm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import capsis.commongui.command.CommandManager;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

import org.junit.jupiter.api.Test;

/** A GLpbm project from an x y file: its terrain and the Voronoi areas of its plants. */
class GlpModelTest {

	@Test
	void voronoiAreasCoverTheTerrain() throws Exception {
		SimeoTestRoot.get();
		new CommandManager(null, "simeo");
		File xy = new File(Files.createTempDirectory("glp").toFile(), "plants.txt");
		try (FileWriter w = new FileWriter(xy)) {
			w.write("0 0\n10 0\n10 10\n0 10\n5 5\n");
		}
		SimeoScript script = new SimeoScript("jeeb.simeo.module.glpbm");
		GlpModel model = (GlpModel) script.getModel();
		GlpInitialParameters p = model.getSettings();
		p.initFileName = xy.getPath();
		p.greenlabSettings = new GLSettingsAuto();
		script.init(p);
		GlpScene scene = (GlpScene) script.getRoot().getScene();
		assertEquals(5, scene.getPlants().size());
		assertEquals(100, scene.getArea(), 1e-9);

		model.calculateVoronoiAreas(scene);
		double sum = 0;
		for (GlpPlant plant : scene.getPlants()) {
			sum += plant.getVoronoiArea();
		}
		assertEquals(100, sum, 1e-6);
		assertEquals(100, scene.getUsedArea(), 1e-6);
	}

}
