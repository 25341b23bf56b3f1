package jeeb.workspace.archimede.light;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import jeeb.lib.archimed1.util.Time;
import jeeb.workspace.archimede.old.IncidentRadiation;

import org.junit.jupiter.api.Test;

/** The radiation of a period over the turtle sectors, for a latitude and a clearness. */
class IncidentLightTest {

	@Test
	void sectorsShareTheGlobalRadiation() throws Exception {
		Time t1 = new Time(2012, 172, 0, 0);
		Time t2 = new Time(2012, 172, 24, 0);
		IncidentLight light = new IncidentLight(45f, 0.5f, t1, t2);
		light.run();
		IncidentLight.CumulatedRadiation c = light.cumulatedRadiation;
		assertEquals(46, c.globalTurtle.length);
		double sum = 0;
		for (Float v : c.globalTurtle) sum += v;
		assertEquals(c.globalH, sum, 1e-3 * c.globalH);
		// a clear half of the summer extraterrestrial radiation at 45N (about 41.7 MJ m-2)
		assertEquals(0.5 * 41.7, c.globalH, 1.0);
		// in winter the sun stays south at 45N: more light from the south than the north
		IncidentLight winter = new IncidentLight(45f, 0.7f, new Time(2012, 355, 0, 0), new Time(2012, 355, 24, 0));
		winter.run();
		float south = 0, north = 0;
		for (int s = 0; s < 46; s++) {
			float y = new Turtle().directions.get(s).y;
			if (y < -0.3f) south += winter.cumulatedRadiation.globalTurtle[s];
			if (y > 0.3f) north += winter.cumulatedRadiation.globalTurtle[s];
		}
		assertTrue(south > 2 * north, south + " " + north);

		// the older dialog integrates the same sky over the same sectors
		Float[] old = new IncidentRadiation().turtleIntegration(45f, 0.5f, t1, t2, false);
		assertArrayEquals(c.globalTurtle, old);

		BufferedImage map = light.getSkyMap();
		assertEquals(256, map.getWidth());
	}
}
