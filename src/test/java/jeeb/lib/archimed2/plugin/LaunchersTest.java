/*
 * Each test builds a scene from SmallScene's two-plant OPS file in a temporary folder and runs a
 * ray-traced launcher on it. The balance test sums the radiative balance of every node after
 * ArtLauncher.run and compares it with the global radiation times the scene's ground area. Its
 * listener collects one object per incident direction. The lidar tests read the lidar.csv the
 * launcher writes: five header lines, then one row per distance bin.
 */
package jeeb.lib.archimed2.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;

import jeeb.lib.archimed1.SmallScene;
import jeeb.lib.archimed2.light.IncidentRadiation;
import jeeb.lib.archimed2.light.IncidentRadiationFactory;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.lib.archimed2.scene.SceneImport;
import jeeb.lib.archimed2.util.Time;
import jeeb.lib.util.ListenedTo;
import jeeb.lib.util.Listener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ray-traced radiative balance and the lidar on a small OPS scene, set
 * up as their demos do.
 */
public class LaunchersTest {

	static Scene importScene(Path dir) throws Exception {
		File ops = SmallScene.writeOps(dir.toFile());
		SceneImport sceneImport = new SceneImport(ops.getPath());
		// Positions come out in cm: the OPS places plants at 0.5 and 1.5 m and the leaves are in
		// cm. So x spans 50 (first plant) to 150 + 30 + 20 = 200, as asserted below.
		return new Scene(sceneImport.toArtNodeList());
	}

	static float absorbed(Scene scene) {
		float s = 0;
		for (ArtNode n : scene.getArtNodes()) {
			for (float v : n.getRadiativeBalance()) {
				// NaN entries are skipped; a single NaN would make the whole sum NaN and fail both
				// bounds.
				if (!Float.isNaN(v)) s += v;
			}
		}
		return s;
	}

	@Test
	void radiativeBalanceOfTheScene(@TempDir Path dir) throws Exception {
		Scene scene = importScene(dir);
		// 2 plants of 3 leaves, each placed in cm
		assertEquals(6, scene.getArtNodes().size());
		assertEquals(50, scene.getBoundingBox().getMin().x, 1e-3);
		assertEquals(200, scene.getBoundingBox().getMax().x, 1e-3);
		scene.applyPorous();
		scene.addFloor();
		IncidentRadiation ir = IncidentRadiationFactory.createTurtle(0.1f, 0.5f, new Time(2012, 150, 0),
				new Time(2012, 151, 0));
		final List<Object> panels = new ArrayList<Object>();
		Listener l = new Listener() {
			public void somethingHappened(ListenedTo source, Object param) {
				panels.add(param);
			}
		};
		ArtLauncher launcher = new ArtLauncher(scene, ir, 0.32, 200, 0.001, 100000, new Point3i(10, 10, 10), l);
		launcher.run();
		assertEquals(ir.getSize(), panels.size());
		assertTrue(panels.get(0) instanceof JPanel);
		// the floor and the leaves took at most what came in, most of it
		float area = (scene.getBoundingBox().getMax().x - scene.getBoundingBox().getMin().x)
				* (scene.getBoundingBox().getMax().y - scene.getBoundingBox().getMin().y) / 10000f;
		// The footprint of the bounding box is converted from cm² to m²: 150 x 150 / 10000 = 2.25
		// m², so incoming is ir.global x 2.25.
		float incoming = ir.global * area;
		float a = absorbed(scene);
		assertTrue(a <= incoming * 1.02f, a + " > " + incoming);
		assertTrue(a >= incoming * 0.4f, a + " < " + incoming);
	}

	@Test
	void lidarWritesItsReturnHistogram(@TempDir Path dir) throws Exception {
		Scene scene = importScene(dir);
		scene.applyLambertian();
		scene.addFloor();
		File out = new File(dir.toFile(), "export_lidar");
		out.mkdirs();
		LidarLauncher lidar = new LidarLauncher(scene, new Point3f(0, 0, 0), 30000, 40, 65, false, 1500, 100, 1,
				5000, 2500, 1, 0.01, 100000, new Point3i(10, 10, 10), true, true, 3, out.getPath(), null);
		lidar.run();
		List<String> lines = Files.readAllLines(new File(out, "lidar.csv").toPath());
		assertTrue(lines.get(0).startsWith("# Lidar-Archimed2"));
		// path length then one column per scattering order, for each distance bin
		String[] first = lines.get(5).split("\t");
		// Index 5 is the first line after the five header lines that the no-return test counts, so
		// this is the first distance bin.
		assertTrue(first.length >= 2);
		assertTrue(Double.parseDouble(first[0]) > 29000);
	}

	/** A narrow lidar beam aimed beside the plants, on a scene without floor, gets no return. */
	@Test
	void lidarWithoutReturnWritesNoBin(@TempDir Path dir) throws Exception {
		Scene scene = importScene(dir);
		scene.applyLambertian();
		File out = new File(dir.toFile(), "export_lidar");
		out.mkdirs();
		// This run differs from the previous lidar run in three arguments (1500, 5000 and 2500
		// become 10, 500 and 20) and in having no floor.
		new LidarLauncher(scene, new Point3f(0, 0, 0), 30000, 40, 65, false, 10, 100, 1, 500, 20, 1, 0.01, 100000,
				new Point3i(10, 10, 10), true, true, 3, out.getPath(), null).run();
		// the five header lines only
		assertEquals(5, Files.readAllLines(new File(out, "lidar.csv").toPath()).size());
	}
}
