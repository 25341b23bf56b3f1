/*
 * Builds a scene of one translucent cube lit from a single direction, then runs SimpleHitLauncher
 * and MirLauncher on that same scene and radiation. After each run it asks the launcher for its
 * images with argument 1 and expects exactly one.
 */
package jeeb.workspace.archimedes.mmr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.light.IncidentRadiation;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;
import jeeb.workspace.archimedes.radiativemodel.TranslucentModel;
import org.junit.jupiter.api.Test;

class MirLaunchersTest {

	/** Once run, both launchers draw their images again in another colouring. */
	@Test
	void imagesAreDrawnAgainAfterTheRun() throws Exception {
		List<Node> nodes = new ArrayList<Node>();
		nodes.add(new Node(1, 1, SimpleMeshFactory.makeCube(), new TranslucentModel(0)));
		Scene scene = new Scene(nodes);
		// The sky has one direction, straight up, with weight 1, wrapped from the archimed1 form
		// into the archimed2 IncidentRadiation.
		IncidentRadiation ir = new IncidentRadiation(new jeeb.lib.archimed1.light.IncidentRadiation(
				new Vector3f[] {new Vector3f(0, 0, 1)}, new float[] {1}, 1, 0, 1));
		SimpleHitLauncher simpleHits = new SimpleHitLauncher(scene, ir, 10, 10, false, 0, null, null);
		simpleHits.run();
		assertEquals(1, simpleHits.getImages(1).size());
		MirLauncher mirs = new MirLauncher(scene, ir, 10, 10, false, 0, null, null);
		mirs.run();
		assertEquals(1, mirs.getImages(1).size());
	}
}
