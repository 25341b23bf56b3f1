package jeeb.lib.archimed2.scene.leafinclination;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Point2f;

import org.junit.jupiter.api.Test;

/** Random leaf inclinations follow the discrete distribution they are drawn from. */
class LidfDiscreteTest {

	/** half the leaves at 30°, half at 70°, none in the 10° and 50° classes */
	@Test
	void drawsFallInTheClassesThatHoldLeaves() {
		Point2f[] lidf = {new Point2f(10, 0), new Point2f(30, 0.5f), new Point2f(50, 0), new Point2f(70, 0.5f)};
		int at30 = 0, at70 = 0;
		for (float angle : new LidfDiscrete(lidf).randomInclinations(1000)) {
			if (angle == 30) at30++;
			if (angle == 70) at70++;
		}
		assertEquals(1000, at30 + at70);
		assertTrue(at30 > 400 && at70 > 400, at30 + " at 30°, " + at70 + " at 70°");
	}
}
