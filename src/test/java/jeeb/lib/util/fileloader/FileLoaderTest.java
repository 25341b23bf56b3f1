/*
 * Loads small command files with ScriptRaphael2013FileLoader. "key = value" lines set the loader's
 * fields of the same name, and tab-separated lines become its simRecords. A load fails when the
 * loader's own checks reject the result, such as no sim records or a plantAge of 0, and when a
 * line can be read as neither a value nor a record.
 */
package jeeb.lib.util.fileloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.simeo.module.edito.scripts.ScriptRaphael2013FileLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileLoaderTest {

	@Test
	void valuesSetTheFieldsAndOtherLinesAreRecords(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("cmd.txt");
		// The blank line and the comment line are skipped; the two tab lines are the sim records.
		Files.writeString(file, "# Principes commands\n" + "parameterFileName = params.txt\n" + "plantAge = 12\n"
				+ "plantSeed = 3\n" + "pattern = 10x10\n\n" + "sim1\tleafArea=2\n" + "sim2\tleafArea=3\n");

		ScriptRaphael2013FileLoader l = new ScriptRaphael2013FileLoader();
		l.load(file.toString());

		assertEquals("params.txt", l.parameterFileName);
		assertEquals(12, l.plantAge);
		assertEquals(3, l.plantSeed);
		assertEquals("10x10", l.pattern);
		assertEquals(2, l.simRecords.size());
		assertEquals("sim2", l.simRecords.get(1).simName);
		// The text after the tab is kept as the parameters of the record.
		assertEquals("leafArea=3", l.simRecords.get(1).simulationParameters);
	}

	@Test
	void theChecksOfTheLoaderAndUnreadableLinesFailTheLoad(@TempDir Path dir) throws Exception {
		Path noRecord = dir.resolve("a.txt");
		Files.writeString(noRecord, "plantAge = 12\nplantSeed = 3\n");
		// With no tab line the list of sim records is empty, and the error names that field.
		Exception e = assertThrows(Exception.class, () -> new ScriptRaphael2013FileLoader().load(noRecord.toString()));
		assertTrue(e.getMessage().contains("simRecords"), e.getMessage());

		Path badAge = dir.resolve("b.txt");
		Files.writeString(badAge, "plantAge = 0\nplantSeed = 3\nsim1\tx=1\n");
		// plantAge 0 is rejected by the loader's check, whose message names the field.
		e = assertThrows(Exception.class, () -> new ScriptRaphael2013FileLoader().load(badAge.toString()));
		assertTrue(e.getMessage().contains("plantAge"), e.getMessage());

		Path badLine = dir.resolve("c.txt");
		Files.writeString(badLine, "plantAge = 2\nplantSeed = 3\none two three\n");
		// Three words separated by blanks fit no record form, so this line fails the load.
		assertThrows(Exception.class, () -> new ScriptRaphael2013FileLoader().load(badLine.toString()));
	}
}
