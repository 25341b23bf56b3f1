package jeeb.workspace.archimede.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jeeb.Mains;

import org.junit.jupiter.api.Test;

/** The half-chords of a unit disc cut in 100 shells. */
class CrownTest {

	/** Over the shells, a slice's half-chords add up to the half-chord of the whole disc. */
	@Test
	void shellChordsAddUp() throws Exception {
		String out = Mains.run(Crown.class);
		double[] sum = new double[100];
		for (int l = 50; l < 100; l++) {
			double[] row = Mains.line(out, "Layer[" + l + "]:");
			for (int s = 0; s < 100; s++) sum[s] += row[s];
		}
		// slices beyond radius 0.5 lie only in the printed outer shells
		for (int s = 50; s < 100; s++) {
			double d = (s + 0.5) / 100;
			assertEquals(Math.sqrt(1 - d * d), sum[s], 1e-5, "slice " + s);
		}
	}
}
