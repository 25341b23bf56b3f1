/*
 * Runs GLBlackPine's main in a temporary folder, giving it an empty OPF and a stand list at the
 * paths the main uses, resolved against that folder. It then checks the plant lines of the OPS
 * scene the main writes.
 */
package jeeb.workspace.gl5.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import jeeb.Mains;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GLBlackPineTest {

	@TempDir
	Path dir;

	/** The main places a random OPF of its folder at each tree of the stand list at age 50, in an OPS file. */
	@Test
	void mainWritesTheScene() throws Exception {
		Path opf = Files.createDirectories(dir.resolve("F:\\Backup\\Jeeb\\trunk\\data\\simeo\\AmapScene\\user1\\scene50pre\\opf50"));
		Files.write(opf.resolve("a.opf"), new byte[0]);
		// The rows are separated by semicolons. Only the two rows whose first field is 50.0 belong
		// to age 50; the 49.0 and 51.0 rows check that other ages are left out.
		Files.write(dir.resolve("E:\\Work\\2010\\ProjectA\\20101214_new data\\FullTreeList\\exp__ (n2_6000_prethg_thg).csv"),
				"header\n# CARACTERISTIQUES des ARBRES\n49.0;1;1;1;x\n50.0;7;12.5;3.25;x\n50.0;8;2;4;x\n51.0;1;1;1;x\n".getBytes("UTF-8"));
		Mains.runIn(dir, GLBlackPine.class);

		// Plant lines are the non-empty lines that do not start with '#', split on tabs.
		List<String[]> plants = Files.readAllLines(dir.resolve("F:\\Backup\\Jeeb\\trunk\\data\\simeo\\AmapScene\\user1\\scene50pre\\pre_50_6000_3.ops"))
				.stream().filter(l -> !l.isEmpty() && !l.startsWith("#")).map(l -> l.split("\t")).collect(Collectors.toList());
		assertEquals(2, plants.size());
		assertEquals("50", plants.get(1)[0]);
		// The second kept tree, from row 50.0;8;2;4, gets 2 here rather than the row's 8.
		assertEquals("2", plants.get(1)[1]);
		assertEquals(2.0, Double.parseDouble(plants.get(1)[3]), 0);
		assertEquals(4.0, Double.parseDouble(plants.get(1)[4]), 0);
		// A delta of 180 around 180 accepts any value from 0 to 360.
		assertEquals(180, Double.parseDouble(plants.get(1)[9]), 180);
	}
}
