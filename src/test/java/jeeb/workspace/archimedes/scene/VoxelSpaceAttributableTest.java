package jeeb.workspace.archimedes.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.Mains;
import jeeb.lib.archimed1.SmallScene;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxelSpaceAttributableTest {

	/**
	 * Two 20 x 20 cm leaves 10 m apart at nearly one height (0.1 cm apart): the thin layer
	 * is one voxel high and holds their 800 cm2.
	 */
	@Test
	void aThinCanopyKeepsItsLeafArea(@TempDir Path dir) throws Exception {
		Path opf = dir.resolve("data/opf/mod_Rauh_14.opf");
		Files.createDirectories(opf.getParent());
		Files.write(opf, SmallScene.opf(new float[][] {{0, 0, 50}, {1000, 1000, 50.1f}}).getBytes("UTF-8"));
		double sum = 0;
		for (String l : Mains.runIn(dir, VoxelSpaceAttributable.class).split("\\R")) {
			String[] f = l.split("\t");
			if (f.length == 4) sum += Double.parseDouble(f[3]);
		}
		assertEquals(800, sum, 0.5);
	}
}
