package jeeb.lib.archimed1.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Point2f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.util.Time;

import org.junit.jupiter.api.Test;

/**
 * The sky model: sun position, extraterrestrial radiation, turtle directions and the sharing of
 * the radiation over them.
 */
public class SkyModelTest {

	@Test
	void sunPositionAtKnownPlaceAndTime() {
		Sun sun = new Sun();
		float lat = (float) Math.toRadians(43.6); // Montpellier
		// summer solstice, solar noon: elevation 90 - 43.6 + 23.45, due south
		assertTrue(sun.position(lat, 172, 12f));
		assertEquals(69.85, Math.toDegrees(sun.elevation), 0.1);
		assertEquals(180, Math.toDegrees(sun.azimuth), 0.1);
		assertEquals(-Math.cos(sun.elevation), sun.direction.y, 1e-4);
		// morning sun in the east, afternoon sun in the west (azimuth counted westward from north)
		sun.position(lat, 172, 9f);
		float elevation9 = sun.elevation;
		assertTrue(Math.toDegrees(sun.azimuth) > 180 && sun.direction.x > 0);
		sun.position(lat, 172, 15f);
		assertEquals(elevation9, sun.elevation, 1e-4);
		assertTrue(Math.toDegrees(sun.azimuth) < 180 && sun.direction.x < 0);
		// at night the sun is below the horizon
		assertTrue(!sun.position(lat, 172, 0f));

		// equinox: 12 hours of day everywhere; solstice: longer days in the north
		Point2f eq = Sun.sunriseSunsetHours(lat, 80);
		assertEquals(12, eq.y - eq.x, 0.1);
		Point2f summer = Sun.sunriseSunsetHours(lat, 172);
		assertEquals(15.3, summer.y - summer.x, 0.2);
		assertEquals(24, summer.x + summer.y, 1e-4);
	}

	@Test
	void extraterrestrialRadiationOfADay() {
		// FAO-56 example: 20 degrees south, 3 September, 32.2 MJ/m2 over the day on the ground
		float day = SolarRadiation.extraTerrestrial((float) Math.toRadians(-20), 246, 0, 24, true);
		assertEquals(32.2, day, 0.5);
		// parts of the day add up to the day
		float am = SolarRadiation.extraTerrestrial((float) Math.toRadians(-20), 246, 0, 12, true);
		assertEquals(day / 2, am, 1e-3);
	}

	@Test
	void turtleDirections() {
		int[] sizes = {6, 16, 46, 136, 406};
		for (int scale = 0; scale < sizes.length; scale++) {
			Turtle t = new Turtle(scale, true);
			assertEquals(sizes[scale], t.directions.length);
			for (Vector3f d : t.directions) {
				assertEquals(1, d.length(), 1e-4);
				assertTrue(d.z > 0);
			}
		}
		assertEquals(46, new Turtle().directions.length);
		assertEquals(92, new Turtle(2, false).directions.length);
		// one sky sector per upward direction, under the root
		assertEquals(47, new Turtle().getSectorsGwa(2, true).getArchiTree().getNodes().size());
	}

	@Test
	void radiationSharedOverTheTurtle() {
		float lat = (float) Math.toRadians(43.6);
		float clearness = 0.6f;
		IncidentRadiation ir = IncidentRadiationFactory.createTurtle(lat, clearness, new Time(2012, 172, 0f),
				new Time(2012, 173, 0f));
		float ext = SolarRadiation.extraTerrestrial(lat, 172, 0, 24, true);
		assertEquals(clearness * ext, ir.global, 0.01 * ir.global);
		assertEquals(ir.global, ir.direct + ir.diffuse, 1e-3 * ir.global);
		float sum = 0;
		for (float v : ir.getDirectionalGlobals()) {
			sum += v;
		}
		assertEquals(ir.global, sum, 1e-3 * ir.global);
		assertEquals(46, ir.getSize());

		// direct kept apart: the last direction is the mean sun, near the noon sun
		IncidentRadiation sep = SolarRadiation.seperateDirectFromDiffuseTurtle(new Turtle(), lat, clearness, new Time(
				2012, 172, 11f), new Time(2012, 172, 13f), 0.1f);
		assertEquals(47, sep.getSize());
		assertEquals(sep.direct, sep.directionalGlobals[46], 1e-4);
		Sun noon = new Sun();
		noon.position(lat, 172, 12f);
		assertTrue(sep.directions[46].angle(noon.direction) < Math.toRadians(1));
		// an overcast sky is all diffuse, a clear one mostly direct
		Sun high = new Sun();
		high.position(lat, 172, 12f);
		assertEquals(1, SolarRadiation.skartveitAndOlseth1998(0.1f, high), 1e-6);
		assertTrue(SolarRadiation.skartveitAndOlseth1998(0.75f, high) < 0.3f);
	}
}
