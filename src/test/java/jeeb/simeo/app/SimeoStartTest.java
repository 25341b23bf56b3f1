package jeeb.simeo.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import capsis.kernel.Engine;
import jeeb.simeo.SimeoTestRoot;
import jeeb.simeo.module.edito.scripts.Ops2Obj;
import jeeb.simeo.script.Pilot;

import org.junit.jupiter.api.Test;

/** The start with the script pilot: "-p script Ops2Obj scene.ops" writes the scene in .obj. */
class SimeoStartTest {

	@Test
	void scriptPilotRunsOps2Obj() throws Exception {
		File root = SimeoTestRoot.get();
		File ops = SimeoTestRoot.opsScene(new File(root, "ops2obj"));

		SimeoStarter.main(new String[] {"-p", "script", Ops2Obj.class.getName(), ops.getAbsolutePath()});

		assertEquals(Pilot.class, Engine.getInstance().getPilot().getClass());
		File obj = new File(ops.getParentFile(), "scene.obj");
		assertTrue(obj.exists());
		List<String> lines = Files.readAllLines(obj.toPath());
		List<String> groups = lines.stream().filter(l -> l.startsWith("g ")).collect(Collectors.toList());
		// the terrain, then the two meshes (stem and head) of each pin
		assertEquals(List.of("g terrain", "g e1_1", "g e1_2", "g e2_1", "g e2_2"), groups);
		// the stem of pin 1 is a 4 cm wide prism standing at (1, 2): its first vertex is in m
		String first = lines.get(lines.indexOf("g e1_1") + 1);
		String[] v = first.split(" ");
		assertEquals(0.98, Double.parseDouble(v[1]), 1e-6);
		assertEquals(1.98, Double.parseDouble(v[2]), 1e-6);
		assertTrue(new File(root, "var").isDirectory() && new File(root, "tmp").isDirectory());
	}

}
