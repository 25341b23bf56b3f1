package jeeb.lib.archimed2.raytracing.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Lambertian check: the scattered directions per class of zenith angle follow
 * sin(2 angle), so that count / cos(angle) grows as sin(angle).
 */
public class TestScatteringModelsTest {

	@Test
	void lambertianCheckPrintsALambertianLaw() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			TestScatteringModels.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		List<double[]> rows = new ArrayList<double[]>();
		for (String line : buf.toString().split("\n")) {
			String[] t = line.trim().split("\t");
			if (t.length == 3 && t[0].matches("[0-9.]+")) {
				rows.add(new double[] {Double.parseDouble(t[0]), Double.parseDouble(t[1]), Double.parseDouble(t[2])});
			}
		}
		assertEquals(36, rows.size());
		double total = 0;
		for (double[] r : rows) {
			total += r[1];
		}
		assertEquals(10000000, total, 0.5);
		for (double[] r : rows) {
			double angle = Math.toRadians(r[0]);
			// share of the class: cos^2 at its lower edge minus cos^2 at its upper edge
			double lo = angle - Math.toRadians(1.25), hi = angle + Math.toRadians(1.25);
			double expected = Math.pow(Math.cos(lo), 2) - Math.pow(Math.cos(hi), 2);
			assertEquals(expected, r[1] / total, 0.03 * expected + 2e-4);
		}
	}
}
