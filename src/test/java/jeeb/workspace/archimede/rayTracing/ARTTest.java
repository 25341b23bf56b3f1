package jeeb.workspace.archimede.rayTracing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point3f;

import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.old.Organ;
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
		Path scenes = dir.resolve("Scenes"), plants = dir.resolve("Plants");
		Files.createDirectories(scenes);
		Files.createDirectories(plants);
		// one plant (cm) with one leaf of 40 x 20 at height 50
		ArchiTree t = new ArchiTree();
		ArchiNode root = new ArchiNode(1, ArchiType.PLANT);
		t.setRoot(root);
		ArchiNode leaf = new ArchiNode(2, ArchiType.LEAF);
		MeshGeometry g = new MeshGeometry();
		g.setMesh(new Mesh(new Point3f[] {new Point3f(10, -10, 50), new Point3f(50, -10, 50), new Point3f(50, 10, 50),
				new Point3f(10, 10, 50)}, new int[][] {{0, 1, 2, 3}}));
		leaf.setGeometry(g);
		t.addComponent(root, leaf);
		new OPFWriterV2(plants.resolve("tree.opf").toString()).save(t);
		Files.write(scenes.resolve("s.plot"), "s 1\n0 0 0\n2.5 3 1.5\n10 10 5\nx\n45 0 0\n".getBytes());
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
