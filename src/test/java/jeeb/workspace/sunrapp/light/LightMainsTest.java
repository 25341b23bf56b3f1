package jeeb.workspace.sunrapp.light;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jeeb.Mains;

/** The sky mains, each showing its chart or image in a window. */
class LightMainsTest {

	/** The number of windows showing, after the event queue has run. */
	static int shown() throws Exception {
		SwingUtilities.invokeAndWait(() -> {});
		int n = 0;
		for (Window f : Window.getWindows())
			if (f.isShowing())
				n++;
		return n;
	}

	/** The sun path of day 180 at 45 degrees; at noon the sun is south, 68.4 degrees high. */
	@Test
	void sunPathPrintsTheDayAndShowsItsImage() throws Exception {
		int before = shown();
		String out = Mains.run(SunPath.class);
		double[] noon = Mains.line(out, "12h0m");
		assertEquals(90 - 45 + 23.4, noon[0], 0.5);
		assertEquals(180, noon[1], 1);
		double[] morning = Mains.line(out, "6h0m");
		assertTrue(morning[0] > 0 && morning[0] < noon[0]);
		// azimuth counted westward from north: the morning sun is drawn on the E side (x = -sin(azimuth))
		assertTrue(Math.sin(Math.toRadians(morning[1])) < 0);
		assertEquals(before + 1, shown());
	}

	/** The solar noon chart of the year at 43.1 degrees. */
	@Test
	void analemmaShowsItsChart() throws Exception {
		Analemma a = new Analemma();
		a.setValues(43.1f);
		assertEquals(1, a.getComponentCount());
		int before = shown();
		Mains.run(Analemma.class);
		assertEquals(before + 1, shown());
	}

	/** The sky map of the turtle sectors. */
	@Test
	void turtleCreationShowsTheSkyMap() throws Exception {
		int before = shown();
		Mains.run(TurtleCreation.class);
		assertEquals(before + 1, shown());
	}
}
