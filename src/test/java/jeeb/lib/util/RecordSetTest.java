/*
 * Checks RecordSet parsing on a small file. Comment lines, including those with an added comment
 * mark, and blank lines are dropped. "key = value" lines become KeyRecords. Other lines become the
 * first @Import record class whose public fields they fit, with tab separation letting the last
 * value keep its blanks. A line that fits no record fails the whole reading and names its line
 * number, and KeyRecord getters refuse values of the wrong form.
 */
package jeeb.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordSetTest {

	/** A reader as the loaders of the tree write them. */
	static class Reader extends RecordSet {
		@Import
		public static class XYRecord extends Record {
			public double x;
			public double y;

			public XYRecord(String line) throws Exception {
				super(line);
			}
		}

		@Import
		public static class SimRecord extends Record {
			public String simName;
			public int age;
			public String simulationParameters;

			public SimRecord(String line) throws Exception {
				super(line);
			}
		}

		Reader(String fileName) throws Exception {
			// The extra mark must be added before createRecordSet, or the "//" line would be read
			// as data and match no record.
			addAdditionalCommentMark("//");
			createRecordSet(fileName);
		}
	}

	private static String write(Path dir, String content) throws Exception {
		File f = new File(dir.toFile(), "records.txt");
		Files.write(f.toPath(), content.getBytes());
		return f.getPath();
	}

	@Test
	void linesBecomeImportRecordsAndKeyRecords(@TempDir Path dir) throws Exception {
		// Seven lines: two comments, one blank, two key lines, one line of two numbers and one
		// tab-separated line.
		String file = write(dir, "# comment\n" + "// other comment\n" + "\n" + "plantAge = 12\n"
				+ "edgeMin = (1.5, -2, 0)\n" + "1.5 2.5\n" + "sim1\t3\tetm_a(E;30) ! etm_b(F;5.0)\n");
		Reader r = new Reader(file);

		List<Record> records = new ArrayList<Record>();
		for (Record rec : r)
			records.add(rec);
		// 4 records: the two key lines, the number pair and the tab line; the comments and the
		// blank line make none.
		assertEquals(4, r.size());

		RecordSet.KeyRecord k = (RecordSet.KeyRecord) records.get(0);
		assertTrue(k.hasKey("plantAge"));
		assertEquals(12, k.getIntValue());
		// A value in parentheses with three numbers reads as a vertex: (1.5, -2, 0).
		Vertex3d v = ((RecordSet.KeyRecord) records.get(1)).getVertex3d();
		assertEquals(1.5, v.x);
		assertEquals(-2, v.y);

		Reader.XYRecord xy = (Reader.XYRecord) records.get(2);
		assertEquals(1.5, xy.x);
		assertEquals(2.5, xy.y);

		// Tab separated: the last value keeps its blanks.
		Reader.SimRecord sim = (Reader.SimRecord) records.get(3);
		assertEquals("sim1", sim.simName);
		assertEquals(3, sim.age);
		assertEquals("etm_a(E;30) ! etm_b(F;5.0)", sim.simulationParameters);
	}

	@Test
	void aLineMatchingNoRecordFailsTheReading(@TempDir Path dir) throws Exception {
		String file = write(dir, "1.5 2.5\n" + "1.5 abc\n");
		Exception e = assertThrows(Exception.class, () -> new Reader(file));
		assertTrue(e.getMessage().contains("line 2"), e.getMessage());
	}

	@Test
	void aKeyRecordRejectsAWrongValue() throws Exception {
		RecordSet.KeyRecord k = new RecordSet.KeyRecord("emitterConic = yes");
		// "yes" is not read as a boolean, and a vertex needs three coordinates, not two.
		assertThrows(Exception.class, () -> k.getBooleanValue());
		assertThrows(Exception.class, () -> new RecordSet.KeyRecord("target = (1, 2)").getVertex3d());
	}

}
