/*
 * Builds a digiplante01 scene from a text file of five x y points: the corners of a 10 × 10 square
 * and its centre. It exports the scene with Digiplante01Scene into two classes and reads back the
 * lines that are not comments, expecting one per plant. The centre plant's row is checked for its
 * id and its neighbour list.
 */
package jeeb.simeo.module.digiplante01.extension.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.app.SimeoScript;
import jeeb.simeo.module.digiplante01.model.Dig01InitialParameters;

import org.junit.jupiter.api.Test;

/** A digiplante01 project from an x y file, exported with the Voronoi areas and neighbours. */
class Digiplante01SceneTest {

	@Test
	void exportsThePlantsWithTheirVoronoiAreas() throws Exception {
		SimeoTestRoot.get();
		File dir = Files.createTempDirectory("dig01").toFile();
		File xy = new File(dir, "plants.txt");
		try (FileWriter w = new FileWriter(xy)) {
			// The fifth point, (5, 5), is the one the test later reads as plant 5.
			w.write("0 0\n10 0\n10 10\n0 10\n5 5\n");
		}
		SimeoScript script = new SimeoScript("jeeb.simeo.module.digiplante01");
		Dig01InitialParameters p = (Dig01InitialParameters) script.getModel().getSettings();
		p.initFileName = xy.getPath();
		script.init(p);

		assertTrue(Digiplante01Scene.matchWith(script.getRoot().getScene()));
		Digiplante01Scene export = new Digiplante01Scene();
		export.init(script.getRoot().getScene());
		export.fileName = new File(dir, "scene.txt").getPath();
		export.numberOfSPClasses = 2;
		assertEquals(0, export.execute());
		// Lines starting with # are dropped, which leaves only the plant rows.
		List<String> lines = Files.readAllLines(new File(dir, "scene.txt").toPath()).stream().filter(l -> !l.startsWith("#"))
				.collect(Collectors.toList());
		assertEquals(5, lines.size());
		// the central plant (id 5) has the four others as Delaunay neighbours
		String centre = lines.stream().filter(l -> l.startsWith("5\t")).findFirst().get();
		String[] f = centre.split("\t");
		// The third column also holds 5 for this plant.
		assertEquals("5", f[2]);
		// Column 10 is a comma-separated list, and the four entries are the corners.
		assertEquals(4, f[10].split(",").length);
	}

}
