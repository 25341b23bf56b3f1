package jeeb.scan.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.Mains;

import org.junit.jupiter.api.Test;

class CircleFinderTest {

	/** On random points around a circle of diameter 50 (+/-10%), the best diameter is in [45, 55]. */
	@Test
	void mainFindsTheDiameter() throws Exception {
		String out = Mains.run(CircleFinder.class);
		String key = "[CircleFinder getBestDiameter] best diameter (ignoring 0): ";
		int i = out.indexOf(key);
		assertTrue(i >= 0, out);
		double d = Double.parseDouble(out.substring(i + key.length()).split(" ")[0]);
		assertTrue(d >= 45 && d <= 55, "diameter " + d);
	}

}
