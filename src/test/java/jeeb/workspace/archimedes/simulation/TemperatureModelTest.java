package jeeb.workspace.archimedes.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jeeb.Mains;
import org.junit.jupiter.api.Test;

class TemperatureModelTest {

	/** The main prints each half hour of 5 days; the day's minimum, maximum and sunset values. */
	@Test
	void mainPrintsTheDailyCycle() throws Exception {
		String out = Mains.run(TemperatureModel.class);
		assertEquals(5 * 48, out.trim().split("\\R").length);
		assertEquals(6, Mains.line(out, "6.0\t")[0], 1e-4); // tmin at hmin
		assertEquals(15, Mains.line(out, "15.0\t")[0], 1e-4); // tmax at hmax
		// at sunset: tmax - c * (tmax - next day's tmin) = 15 - 0.3 * (15 - 8)
		assertEquals(12.9, Mains.line(out, "19.0\t")[0], 1e-4);
		// the night goes down to the next day's minimum at its hour (day 1: 8 at 8 h)
		assertEquals(8, Mains.line(out, "32.0\t")[0], 1e-4);
	}
}
