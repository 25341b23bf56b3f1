/*
 * Reads OPS scene files with OPSLoader and turns a plant and a scene into sunflow files. The OPS
 * text holds tab-separated plant lines grouped by their first column and a terrain line starting
 * with T. scenesAreRead checks the grouping and the fields, and wrongLineIsRefused checks a short
 * line and a file with no terrain. The sunflow tests first write the OPF plant that the scene
 * lines name, because both writers load it. The last test builds, under a temporary working
 * directory, the data folders and files that the mains read.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OPS scenes, and the sunflow scenes written from a plant and from an OPS scene. */
class OPSFormatTest {

	/** Two scenes in the layout of the .ops files that the programs write. */
	static final String OPS = String.join("\n", "# Added a first column with the sceneId",
			"#sceneId\tplantId\topfFileName\tx\ty\tz\tscale\tinclinationAzimuth\tinclinationAngle\tstemTwist",
			"50\t1\topf/plant.opf\t1.5\t2.0\t0.0\t1\t0\t0\t45.0",
			"50\t2\topf/plant.opf\t3.5\t-1.0\t0.25\t1\t10\t5\t90.5", "", "60\t1\topf/plant.opf\t0\t0\t0\t1\t0\t0\t0",
			"T\t0\t0\t0\t10\t20\tflat", "");

	@TempDir
	Path dir;

	@Test
	void scenesAreRead() throws Exception {
		Path ops = dir.resolve("scene.ops");
		Files.write(ops, OPS.getBytes("UTF-8"));
		OPSLoader loader = new OPSLoader(ops.toString());

		// The two sceneId values, 50 and 60, give two scenes, while the plant records of both
		// scenes are counted together: 2 + 1 = 3.
		assertEquals(2, loader.getSceneNumber());
		assertEquals(3, loader.getPlantRecords().size());
		// The first scene that the map yields here is scene 50, and its date carries that sceneId.
		OPSScene scene = loader.getSceneMap().values().iterator().next();
		assertEquals(50, scene.date);
		assertEquals(2, scene.plantRecords.size());
		OPSPlantRecord r = scene.plantRecords.get(1);
		assertEquals(2, r.plantId);
		assertEquals(3.5, r.x, 0);
		assertEquals(0.25, r.z, 0);
		assertEquals(10, r.inclinationAzimut, 0);
		assertEquals(5, r.inclinationAngle, 0);
		assertEquals(90.5, r.stemTwist, 0);
		// Plant file names in the OPS are relative and are resolved against the folder of the .ops
		// file.
		assertEquals(dir.resolve("opf/plant.opf").toFile().getAbsolutePath(), scene.getAbsoluteFileName(r.plantFileName));
		// ySize is the fifth number after T on the terrain line, 20.
		assertEquals(20, loader.getTerrainRecord().ySize, 0);
	}

	@Test
	void wrongLineIsRefused() throws Exception {
		Path ops = dir.resolve("bad.ops");
		// A line with only four of the ten fields must make the constructor throw, and the message
		// must name the line.
		Files.write(ops, "50\t1\tplant.opf\t1.5\n".getBytes("UTF-8"));
		try {
			new OPSLoader(ops.toString());
			assertTrue(false, "no exception");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("line 1"));
		}
		// A complete plant line with no T line gives no terrain record, so null is returned.
		Files.write(ops, "50\t1\tplant.opf\t1\t2\t3\t1\t0\t0\t0\n".getBytes("UTF-8"));
		assertNull(new OPSLoader(ops.toString()).getTerrainRecord());
	}

	@Test
	void sunflowScenesAreWritten() throws Exception {
		dir.resolve("opf").toFile().mkdir();
		assertTrue(new OPFWriterV2(dir.resolve("opf/plant.opf").toString()).save(FormatTestTrees.plant()));
		Path ops = dir.resolve("scene.ops");
		Files.write(ops, OPS.getBytes("UTF-8"));

		SunflowWriter writer = new SunflowWriter(dir.resolve("plant.sc").toString());
		writer.setCamera(new Point3f(0, 500, 100), new Point3f(0, -5000, 0));
		writer.save(new OPFLoader(dir.resolve("opf/plant.opf").toString()).load());
		String sc = new String(Files.readAllBytes(dir.resolve("plant.sc")), "UTF-8");
		assertTrue(sc.contains("type generic-mesh"));
		assertTrue(sc.contains("name Internode"));

		SunflowWriterPine pine = new SunflowWriterPine(dir.resolve("scene.sc").toString());
		pine.setCamera(new Point3f(0, 500, 100), new Point3f(0, -5000, 0));
		pine.save(new OPSLoader(ops.toString()).getSceneMap().get(50));
		sc = new String(Files.readAllBytes(dir.resolve("scene.sc")), "UTF-8");
		assertTrue(sc.contains("name Plant1_Internode_2"));
		// The second plant of scene 50, at x 3.5, y -1.0, z 0.25, is written with 100 times its
		// position: 350, -100, 25.
		assertTrue(sc.contains("translate 350.0 -100.0 25.0"));
		// meshes without texture coordinates declare none, which the renderer reads
		assertTrue(sc.contains("uvs none"));
		assertTrue(new File(dir.toFile(), "scene.sc").length() > 0);
	}

	/** The mains write their scenes (the renders need ext/sunflow.jar, which is not here). */
	@Test
	void mainsWriteTheirScenes() throws Exception {
		Files.createDirectories(dir.resolve("data/Pine/scene50pre/opf"));
		Files.createDirectories(dir.resolve("data/Pine/scene50non/opf"));
		assertTrue(new OPFWriterV2(dir.resolve("data/Pine0.opf").toString()).save(FormatTestTrees.plant()));
		Files.copy(dir.resolve("data/Pine0.opf"), dir.resolve("data/Pine/scene50pre/opf/plant.opf"));
		Files.copy(dir.resolve("data/Pine0.opf"), dir.resolve("data/Pine/scene50non/opf/plant.opf"));
		// Both scene folders get the same one-plant scene, and only their .ops file names differ.
		byte[] ops = "50\t1\topf/plant.opf\t1.5\t2.0\t0.0\t1\t0\t0\t45.0\n".getBytes("UTF-8");
		Files.write(dir.resolve("data/Pine/scene50pre/50_6000_1.ops"), ops);
		Files.write(dir.resolve("data/Pine/scene50non/non_50_6000_1.ops"), ops);

		// The mains write into the working directory: output.sc from the plant, and one output
		// file per scene named after its .ops file.
		jeeb.Mains.runIn(dir, SunflowWriter.class);
		jeeb.Mains.runIn(dir, SunflowWriterPine.class);
		assertTrue(new String(Files.readAllBytes(dir.resolve("output.sc")), "UTF-8").contains("name Internode"));
		for (String sc : new String[] { "output50_6000_1.sc", "outputnon_50_6000_1.sc" }) {
			String text = new String(Files.readAllBytes(dir.resolve(sc)), "UTF-8");
			assertTrue(text.contains("name Plant1_Internode"), sc);
			assertTrue(text.contains("eye\t5003.58\t-3740.223"), text);
			// the ground's bump texture ships with the project (the tests run in target/), named so
			// that the renderer picks its reader
			String bump = text.replaceAll("(?s).*name bumpy_ground\ntype bump\ntexture (\\S+)\n.*", "$1");
			// The texture path written in the scene is relative to the parent of the working
			// directory, so it is resolved from there.
			File shipped = new File(new File(System.getProperty("user.dir")).getParentFile(), bump);
			assertTrue(bump.endsWith(".png") && javax.imageio.ImageIO.read(shipped) != null, bump);
		}
	}

}
