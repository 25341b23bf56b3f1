/*
 * Checks that ProjectBuilder turns the rows of an OPS file into a chain of steps. The rows are
 * grouped by scene id, and the test expects that id to become the scene date. The SceneBuilder
 * makes one GScene per group, and the steps follow in increasing date, the first one being the
 * project root.
 */
package jeeb.lib.capsisprojectbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import capsis.kernel.GModel;
import capsis.kernel.GScene;
import capsis.kernel.MethodProvider;
import capsis.kernel.Project;
import capsis.kernel.Step;
import jeeb.lib.formats.OPSLoader;
import jeeb.lib.formats.OPSScene;

/**
 * ProjectBuilder makes one step per scene of an OPS file, in date order, each after the previous
 * one.
 */
public class ProjectBuilderTest {

	static class Scene extends GScene {
		/**
		 * Number of plant records in the OPS scene, so the test can tell which rows went into
		 * which step.
		 */
		int plants;
	}

	@Test
	public void oneStepPerSceneInDateOrder(@TempDir Path dir) throws Exception {
		File ops = dir.resolve("scene.ops").toFile();
		PrintWriter w = new PrintWriter(ops);
		w.println("# sceneId plantId file x y z scale azimuth angle twist");
		w.println("5 1 a.opf 0 0 0 1 0 0 0");
		w.println("2 2 b.opf 1 0 0 1 0 0 0");
		w.println("5 3 c.opf 2 0 0 1 0 0 0");
		// Closed before loading so the rows are flushed to the file.
		w.close();

		GModel model = new GModel() {
			@Override
			protected MethodProvider createMethodProvider() {
				// The model here only lets a Project be made; no method provider is needed.
				return null;
			}
		};
		Project project = new Project("p", model);
		Step root = ProjectBuilder.build(new OPSLoader(ops.getPath()), project, new SceneBuilder() {
			@Override
			public GScene createScene(OPSScene opsScene) {
				Scene s = new Scene();
				s.setDate(opsScene.date);
				s.plants = opsScene.plantRecords.size();
				return s;
			}
		});

		assertSame(project.getRoot(), root);
		// Scene 2 holds only plant 2 and comes first, although scene 5 is the first row of the
		// file.
		assertEquals(2, root.getScene().getDate());
		assertEquals(1, ((Scene) root.getScene()).plants);
		assertEquals(1, root.getSons().size());
		Step last = root.getSons().get(0);
		assertEquals(5, last.getScene().getDate());
		// Scene 5 gathers plants 1 and 3, two rows that are not next to each other.
		assertEquals(2, ((Scene) last.getScene()).plants);
		assertTrue(last.getSons().isEmpty());
	}
}
