package jeeb.simeo.extension.export.archimed1;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jeeb.Mains;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.module.edito.scripts.ScriptTristan2012;

import org.junit.jupiter.api.Test;

/**
 * ScriptTristan2012: an .ops scene lit by Archimed1 with the parameters of a config file; the
 * mockups get the light attributes and the scene is written in tmp/archimed1Export.
 */
class Archimed1ExportScriptStarterTest {

	@Test
	void scriptLightsTheScene() throws Exception {
		File root = SimeoTestRoot.get();
		File dir = Files.createTempDirectory("archimed1").toFile();
		File ops = SimeoTestRoot.opsScene(dir);
		File config = new File(dir, "archimed1.config");
		try (FileWriter w = new FileWriter(config)) {
			w.write("# Archimed1 config\nlatitude_deg = 43.6\nclearness = 0.75\ntime1 = 2012/172/6.00\ntime2 = 2012/172/18.00\n"
					+ "numberOfPixels = 2500\ninterceptionModel = TranslucentModel:0\n");
		}
		String out = Mains.run(ScriptTristan2012.class, "script", ops.getPath(), config.getPath());
		assertTrue(out.contains("-- Archimed1Export done --"), out);
		String gwa = new String(Files.readAllBytes(new File(dir, "pin.gwa").toPath()));
		assertTrue(gwa.contains("irradiance_MJ_m2"));
		String scene = new String(Files.readAllBytes(new File(root, "tmp/archimed1Export/archimed1Export.ops").toPath()));
		assertTrue(scene.contains("pin.gwa\t5.0\t5.0"));
	}

}
