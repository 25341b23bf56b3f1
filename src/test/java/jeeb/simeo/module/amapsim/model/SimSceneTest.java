/*
 * Runs the amapsim module end to end. It points simeo.root at the project and the simulation files
 * at a temporary directory, builds a 20 × 20 bare-soil scene and adds one tree from merisier.fpa
 * at (5, 5, 0). addTree reports through a Notifiable, and a CountDownLatch makes the test wait for
 * that callback. The test then checks the tree's architecture and the model's output-directory
 * map.
 */
package jeeb.simeo.module.amapsim.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jeeb.lib.util.Notifiable;
import jeeb.lib.util.Settings;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;

import org.junit.jupiter.api.Test;

/** An amapsim project on bare soil: a tree simulated by gaspp (ext/linux/gaspp) and read back. */
class SimSceneTest {

	@Test
	void gasppGrowsATree() throws Exception {
		SimeoTestRoot.get();
		// The parent of user.dir is the project directory, and data/amapsim is resolved against it
		// below.
		File project = new File(System.getProperty("user.dir")).getParentFile(); // the tests run in target/
		Settings.setProperty("simeo.root", project.getAbsolutePath());
		Settings.setProperty("simeo.simulation.files", Files.createTempDirectory("amapsim").toFile().getPath());

		SimeoScript script = new SimeoScript("jeeb.simeo.module.amapsim");
		SimModel model = (SimModel) script.getModel();
		SimInitialParameters p = model.getSettings();
		p.initBareSoil = true;
		p.initXExtension = 20;
		p.initYExtension = 20;
		p.gasppCreatesOpf = true;
		script.init(p);
		SimScene scene = (SimScene) script.getRoot().getScene();
		assertTrue(new File(scene.getOutputDir()).isDirectory());

		SimItem tree = new SimItem(new File(project, "data/amapsim/merisier.fpa").getPath(), 3, 1);
		tree.setXYZ(5, 5, 0);
		final CountDownLatch done = new CountDownLatch(1);
		// A one-element array lets the anonymous Notifiable store the result for the test thread
		// to read.
		final boolean[] ok = new boolean[1];
		scene.addTree(tree, false, true, false, new Notifiable() {
			public void notify(Object source, boolean success, Object request, Object result) {
				ok[0] = success;
				done.countDown();
			}
		}, tree);
		// await returns false after 120 s without a callback, so a stuck simulation fails the test
		// instead of hanging it.
		assertTrue(done.await(120, TimeUnit.SECONDS));
		assertTrue(ok[0]);
		assertEquals(1, scene.getTrees().size());
		// A tree read back with more than one node has more than a root.
		assertTrue(tree.getArchiTree() != null && tree.getArchiTree().getNodes().size() > 1);
		// The model's directory map is keyed by item id and must give the tree's own output path.
		assertEquals(tree.getOutputPath(), model.getDirMap().get(tree.getItemId()));
	}

}
