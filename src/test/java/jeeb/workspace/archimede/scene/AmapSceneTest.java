package jeeb.workspace.archimede.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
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
import jeeb.workspace.archimede.geom.BoundingBox;
import jeeb.workspace.archimede.rayTracing.Beam;
import jeeb.workspace.archimede.rayTracing.Ray;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AMAP scene (plot, stand, plants, radiative models) that the old ray tracer reads. */
public class AmapSceneTest {

	@TempDir
	Path dir;

	/**
	 * Writes Plants/tree.opf, a plant (cm) of one leaf of 40 x 20 at height 50, off its foot by 30 along x,
	 * and the plot Scenes/name.plot; returns the Scenes folder.
	 */
	public static Path leafPlot(Path dir, String name) throws Exception {
		Path scenes = dir.resolve("Scenes"), plants = dir.resolve("Plants");
		Files.createDirectories(scenes);
		Files.createDirectories(plants);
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
		Files.write(scenes.resolve(name + ".plot"), (name + " 1\n0 0 0\n2.5 3 1.5\n10 10 5\nx\n45 0 0\n").getBytes());
		return scenes;
	}

	@Test
	void plantsStandAtTheirPositions() throws Exception {
		Path scenes = leafPlot(dir, "elaeis");
		// the second plant is twisted by 90 degrees around its foot
		Files.write(scenes.resolve("elaeis.scn"), "2\ntree.opf\n1.0 1.3 0\n0 0 0.01\ntree.opf\n1.6 1.8 0\n90 0 0.01\n".getBytes());
		Files.write(scenes.resolve("elaeis_radModels0.txt"), "soil 0 0 0 Lambertian 0.2 0\n".getBytes());
		ArchimedConfig.getInstance().dirConfig.setDefault(dir.toString());

		Scene scn = new Scene().loadAmapScene("elaeis");
		scn.readRadModels(0);

		assertEquals(2, scn.stand.size());
		BoundingBox b0 = scn.stand.get(0).organList.get(0).shape.getBBox();
		BoundingBox b1 = scn.stand.get(1).organList.get(0).shape.getBBox();
		// untwisted: the leaf spans x 1.1 to 1.5 at y 1.3
		assertEquals(1.1, b0.min.x, 1e-4);
		assertEquals(1.5, b0.max.x, 1e-4);
		// twisted: the leaf turns around the foot (1.6, 1.8) and spans y 1.9 to 2.3
		assertEquals(1.6, (b1.min.x + b1.max.x) / 2, 1e-4);
		assertEquals(1.9, b1.min.y, 1e-4);
		assertEquals(2.3, b1.max.y, 1e-4);
		assertEquals(0.2f, scn.soil.material.radModel.getReflectance(0), 1e-6);

		File layout = scn.LayoutBB2(scn);
		assertTrue(layout.length() > 0);
	}

	/** The lidar beam's grid of rays lies over the plot, also where the plot does not start at 0. */
	@Test
	void lidarRaysFallOnAPlotAwayFromTheOrigin() {
		Beam beam = new Beam(new Point3f(0, 0, -1), null, 1);
		beam.setParallelRaysfromTop(new BoundingBox(new Point3f(10, 20, 0), new Point3f(12, 22, 1)), beam.getDirection(), 4);
		Ray ray = new Ray(null, null, 1, 0, 0f, null);
		beam.getRay(0, ray);
		// the first of the 2 x 2 cells is centred on (10.5, 20.5)
		assertEquals(10.5, ray.getOrigin().x, 1e-4);
		assertEquals(20.5, ray.getOrigin().y, 1e-4);
	}
}
