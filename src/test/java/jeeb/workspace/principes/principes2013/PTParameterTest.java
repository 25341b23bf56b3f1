/*
 * Builds the parameter editor on a 2013 PTParameter. It reads a palm.csv resource to which palmCsv
 * appends rows the 2013 reader looks up. The helper is static and package visible so PTPlantTest
 * in this package can reuse it.
 */
package jeeb.workspace.principes.principes2013;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.lib.util.autoui.AutoPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PTParameterTest {

	@TempDir
	Path dir;

	/**
	 * The editor of PTParameter.main, on a 2013 parameter file: the 2014 test file with the rows
	 * that 2013 reads and 2014 does not.
	 */
	@Test
	void parameterEditorBuilds() throws Exception {
		AutoPanel<PTParameter> panel = new AutoPanel<PTParameter>(new PTParameter(palmCsv(dir).toString()));
		// The test fails if check finds any problem, and the text of check's result becomes the
		// failure message.
		assertTrue(panel.check().isEmpty(), panel.check().toString());
		// apply runs after check, so writing the shown values back into the PTParameter must also
		// succeed.
		panel.apply();
	}

	/** A 2013 parameter file in dir, shared with PTPlantTest. */
	static Path palmCsv(Path dir) throws Exception {
		Path csv = dir.resolve("palm.csv");
		try (InputStream in = PTParameterTest.class.getResourceAsStream("/jeeb/xplo/module/principes/palm.csv")) {
			Files.copy(in, csv);
		}
		StringBuilder rows = new StringBuilder();
		for (String k : new String[] { "FruitDiameter_1", "FruitDiameter_2", "FruitLength_1", "FruitLength_2", "PinnaeLocalisation_1",
				"PinnaeLocalisation_2", "PinnaeStiffness_3", "SpikeletLocalisation_1", "SpikeletLocalisation_2", "SpikeletStiffness_3",
				"StemInternodeDiameter_4", "StumpGeomFactor_1", "StumpGeomFactor_2" }) {
			// Each appended row is tab separated: an empty first column, the key, type 2D, then
			// the numeric columns 1, 2, 0, 1, 100 and 1.
			rows.append("\t" + k + "\t\t2D\t\t\t1\t2\t0\t1\t100\t1\n");
		}
		for (String k : new String[] { "PinnaePhasisAngle_1", "PinnaePhasisAngle_2", "PinnaePhasisAngle_3", "PinnaePhasisAngle_4" }) {
			// The phasis angle rows carry type F with a single value, and the two stiffness rows
			// below carry type E.
			rows.append("\t" + k + "\t\tF\t\t\t\t\t\t1\t\t\n");
		}
		rows.append("\tPinnaeStiffness_4\t\tE\t\t\t\t\t\t1\t\t\n\tSpikeletStiffness_4\t\tE\t\t\t\t\t\t1\t\t\n");
		// APPEND keeps the copied resource intact and adds these rows after its last line.
		Files.write(csv, rows.toString().getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
		return csv;
	}
}
