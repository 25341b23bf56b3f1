package jeeb.workspace.archimedes.leafinclination;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class LidfErectophileTest {

	/**
	 * Random inclinations come from the classes 0.5 .. 89.5 degrees; the steepest class, the
	 * most likely one, is drawn and no draw falls outside to 0.
	 */
	@Test
	void drawsReachTheSteepestClass() {
		ArrayList<Float> angles = new LidfErectophile().randomInclinations(5000);
		assertTrue(angles.contains(89.5f));
		assertFalse(angles.contains(0f));
	}
}
