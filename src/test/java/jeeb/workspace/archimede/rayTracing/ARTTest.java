package jeeb.workspace.archimede.rayTracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point3f;

import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.old.Organ;
import jeeb.workspace.archimede.scene.AmapSceneTest;
import jeeb.workspace.archimede.scene.Plant;
import jeeb.workspace.archimede.scene.Scene;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ARTTest {

	@TempDir
	Path dir;

	/** On the trace reused from ray to ray, a leaf hit that follows a soil hit is not taken for soil. */
	@Test
	void leafHitAfterSoilHitIsNotSoil() throws Exception {
		// one plant (cm) with one leaf of 40 x 20 at height 50
		Path scenes = AmapSceneTest.leafPlot(dir, "s");
		Files.write(scenes.resolve("s.scn"), "1\ntree.opf\n1.0 1.3 0\n0 0 0.01\n".getBytes());
		ArchimedConfig.getInstance().dirConfig.setDefault(dir.toString());
		Scene scn = new Scene().loadAmapScene("s");
		scn.plot.voxSpace.setDefaultSpliting(1000);
		for (Plant plant : scn.stand)
			for (Organ organ : plant.organList)
				scn.plot.voxSpace.addObjectToVoxelsToric(organ, organ.shape.getBoundingBox());
		ART art = new ART(scn.plot.voxSpace, null, 1, 1, "s", false, scn);

		TraceOfRay trace = new TraceOfRay("trace");
		Ray ray = new Ray(new Point3f(0.3f, 0.3f, 1.4f), new Point3f(0, 0, -1), 1, 1, 1f, null);
		assertTrue(art.castOneRay(ray, trace, false));
		assertEquals("soil", trace.getNature());
		// the leaf spans x 1.1 to 1.5 and y 1.2 to 1.4 at height 0.5
		ray = new Ray(new Point3f(1.3f, 1.3f, 1.4f), new Point3f(0, 0, -1), 1, 1, 1f, null);
		assertTrue(art.castOneRay(ray, trace, false));
		assertEquals(0.5f, trace.getPointInters().z, 1e-4);
		assertNotEquals("soil", trace.getNature());
	}
}
