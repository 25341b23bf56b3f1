package jeeb.simeo.module.edito.scripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jeeb.Mains;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.simeo.SimeoTestRoot;
import jeeb.workspace.palms.elaeis.ElaeisArchiTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Elaeis palm scripts: the frond report counts the leaflets borne by the rachis of each frond
 * (and sums their area and light), the leaflet report lists those of the reference frond, the
 * soil report sums the light of the cobblestones.
 */
class ScriptRaphaelPalmsTest {

	@TempDir
	Path dir;

	/** A palm of 3 fronds of about 20 leaflets, in data/palms/ElaeisParameters.txt and palm.txt. */
	private File parameters() throws Exception {
		Path palms = dir.resolve("data/palms");
		Files.createDirectories(palms);
		Path file = palms.resolve("ElaeisParameters.txt");
		try (InputStream in = ElaeisArchiTree.class.getResourceAsStream("ElaeisParameters.txt")) {
			Files.copy(in, file);
		}
		List<String> lines = Files.readAllLines(file);
		lines.replaceAll(l -> l.startsWith("int nbFronds_M") ? "int nbFronds_M = 3" : l.startsWith("int nbFronds_SD") ? "int nbFronds_SD = 0"
				: l.startsWith("double nbLeafletsIntercept") ? "double nbLeafletsIntercept = 20"
						: l.startsWith("double nbLeafletsSlope") ? "double nbLeafletsSlope = 0" : l);
		Files.write(file, lines);
		return Files.copy(file, dir.resolve("palm.txt")).toFile();
	}

	private File config() throws Exception {
		File config = dir.resolve("archimed1.config").toFile();
		Files.write(config.toPath(), ("latitude_deg = 43.6\nclearness = 0.75\ntime1 = 2012/172/6.00\ntime2 = 2012/172/18.00\n"
				+ "numberOfPixels = 2500\ninterceptionModel = TranslucentModel:0\n").getBytes());
		return config;
	}

	/** The leaflet number and leaf area of each frond, and the number of rows of the leaflet report. */
	private void checkFrondsAndLeaflets(String column) throws Exception {
		List<String> fronds = Files.readAllLines(dir.resolve("palm/palm_Fronds.txt"));
		assertEquals(4, fronds.size());
		List<String> header = List.of(fronds.get(0).split("\t"));
		for (String frond : fronds.subList(1, 4)) {
			String[] f = frond.split("\t");
			assertTrue(Integer.parseInt(f[header.indexOf("LeafletNumber")]) > 10, frond);
			assertTrue(Double.parseDouble(f[header.indexOf(column)]) > 0, frond);
		}
		assertTrue(Files.readAllLines(dir.resolve("palm/palm_Leaflets.txt")).size() > 5);
	}

	/** The pattern of ScriptRaphael2013: points by ';' or spaces, coordinates by ',' or spaces. */
	@Test
	void patternTakesSpacesBetweenCoordinates() throws Exception {
		List<jeeb.lib.util.Vertex2d> points = new ListOfPoints("(0, 0);(6 0) (3,5)").getPoints();
		assertEquals(3, points.size());
		assertEquals(6, points.get(1).x, 0);
		assertEquals(5, points.get(2).y, 0);
	}

	/** The forced parameters of a ScriptRaphael2013 record; a malformed one fails instead of being dropped. */
	@Test
	void forcedParametersOfAScript2013Record() throws Exception {
		assertEquals(Map.of("ArrowFrondInsertionAngle", 60.0, "SimulationAge", 5),
				ScriptRaphael2013.getForcedParameters("ArrowFrondInsertionAngle(F;60) ! SimulationAge(E;5)"));
		assertThrows(Exception.class, () -> ScriptRaphael2013.getForcedParameters("ArrowFrondInsertionAngle(F;6O) ! SimulationAge(E;5)"));
	}

	/** ScriptRaphael2014 palm.txt 1 1 (the palm of data/palms/ElaeisParameters.txt). */
	@Test
	void script2014ReportsTheLeaflets() throws Exception {
		parameters();
		Mains.runIn(dir, ScriptRaphael2014.class, "script", "palm.txt", "1", "1");
		checkFrondsAndLeaflets("LeafArea");
		String[] global = Files.readAllLines(dir.resolve("palm/palm_Global.txt")).get(1).split("\t");
		assertTrue(Double.parseDouble(global[1]) > 0); // TotalLeafArea
	}

	/** ScriptRaphael2015 palm.txt archimed1.config 1 1 in the folder of the files, the palm lit by Archimed1. */
	@Test
	void script2015ReportsTheLightOfTheLeaflets() throws Exception {
		parameters();
		config();
		Mains.runIn(dir, ScriptRaphael2015.class, "script", "palm.txt", "archimed1.config", "1", "1");
		checkFrondsAndLeaflets("interceptedLight_MJ");
	}

	/** ScriptRaphaelScene2015 scene.ops archimed1.config, a palm on a soil of one cobblestone. */
	@Test
	void scene2015ReportsTheSoil() throws Exception {
		SimeoTestRoot.get();
		ElaeisArchiTree tree = new ElaeisArchiTree(parameters().getPath());
		ElaeisArchiTree.computeTree(tree);
		ElaeisArchiTree.buildTree(tree);
		new OPFWriterV2(dir.resolve("palm.opf").toString()).save(tree);
		Files.write(dir.resolve("soil.gwa"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gwa version=\"1.0\">\n"
				+ "<node id=\"1\" name=\"Cobblestone\" scale=\"2\"><points>-500 -500 0 500 -500 0 500 500 0 -500 500 0</points>"
				+ "<face>0 1 2</face><face>0 2 3</face></node>\n</gwa>\n").getBytes());
		File ops = dir.resolve("scene.ops").toFile();
		Files.write(ops.toPath(), "1\t1\tpalm.opf\t0\t0\t0\t1\t0\t0\t0\n1\t2\tsoil.gwa\t0\t0\t0\t1\t0\t0\t0\n".getBytes());
		Mains.run(ScriptRaphaelScene2015.class, "script", ops.getPath(), config().getPath());

		List<String> fronds = Files.readAllLines(dir.resolve("scene/palm_Global.txt"));
		assertTrue(Integer.parseInt(fronds.get(1).split("\t")[7]) > 10, fronds.get(1)); // LeafletNumber
		String[] soil = Files.readAllLines(dir.resolve("scene/soil_Soil.txt")).get(1).split("\t");
		assertEquals(1000000, Double.parseDouble(soil[1]), 1);
		assertTrue(Double.parseDouble(soil[2]) > 0);
	}

}
