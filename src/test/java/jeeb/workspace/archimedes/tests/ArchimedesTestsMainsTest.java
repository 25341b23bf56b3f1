package jeeb.workspace.archimedes.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.Mains;
import org.junit.jupiter.api.Test;

class ArchimedesTestsMainsTest {

	/** A42: the root of the calendering function is found in [0.9, 1.5]. */
	@Test
	void rootFinding() throws Exception {
		String[] lines = Mains.run(RootFinding.class).trim().split("\\R");
		double c = Double.parseDouble(lines[lines.length - 1]);
		assertTrue(c > 0.9 && c < 1.5, "root " + c);
		// the last evaluations printed ("age rate f") are at the root, where f is about 0
		String[] f = lines[lines.length - 2].split("\t");
		assertEquals(c, Double.parseDouble(f[1]), 1e-6);
		assertEquals(0, Double.parseDouble(f[2]), 1e-4);
	}

	/** A43: the record is read through the header's column positions. */
	@Test
	void meteoParser() throws Exception {
		String out = Mains.run(MeteoParser.class);
		assertEquals(4.3, Mains.line(out, "Rgh=")[0], 1e-6);
		assertEquals(8, Mains.line(out, "Rdh=")[0], 1e-6);
		assertEquals(2, Mains.line(out, "Rext=")[0], 1e-6);
	}
}
