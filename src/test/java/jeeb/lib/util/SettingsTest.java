/*
 * Checks the static Settings store. Values of each type set and saved to a property file come back
 * with their type after later changes and a reload. A missing key, or a value that cannot be read
 * as the type of the default, gives the default. The store is shared by the whole program, so
 * every key is prefixed with the test name.
 */
package jeeb.lib.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

	@Test
	void typedValuesComeBackFromThePropertyFile(@TempDir Path dir) {
		String file = new File(dir.toFile(), "test.properties").getPath();
		Settings.setProperty("SettingsTest.int", 12);
		Settings.setProperty("SettingsTest.double", 0.45);
		Settings.setProperty("SettingsTest.boolean", true);
		Settings.setProperty("SettingsTest.string", "tsoin-tsoin");
		Settings.setProperty("SettingsTest.color", new SmartColor(10, 20, 30));
		// The file holds the values as they are at this point; the changes below are made only
		// after the save.
		Settings.savePropertyFile(file);

		// Changed after the save: loading the file gives the saved values back.
		Settings.setProperty("SettingsTest.int", 99);
		Settings.setProperty("SettingsTest.boolean", false);
		Settings.setProperty("SettingsTest.string", "other");
		Settings.setProperty("SettingsTest.color", new SmartColor(0, 0, 0));
		// Loading replaces the changed values with the saved ones; the double was not changed, so
		// it checks the plain round trip.
		Settings.loadPropertyFile(file);

		assertEquals(12, Settings.getProperty("SettingsTest.int", -1));
		// The type of the default chooses the reading: the same stored 0.45 comes back as a double
		// here and as a float on the next line.
		assertEquals(0.45, Settings.getProperty("SettingsTest.double", -1d));
		assertEquals(0.45f, Settings.getProperty("SettingsTest.double", -1f));
		assertTrue(Settings.getProperty("SettingsTest.boolean", false));
		assertEquals("tsoin-tsoin", Settings.getProperty("SettingsTest.string", ""));
		// A SmartColor default makes the stored text read back as a colour, with its three
		// channels restored.
		SmartColor c = Settings.getProperty("SettingsTest.color", new SmartColor(0, 0, 0));
		assertEquals(10, c.getRed());
		assertEquals(20, c.getGreen());
		assertEquals(30, c.getBlue());
	}

	@Test
	void absentOrUnreadableValuesGiveTheDefault() {
		assertEquals("vraiment pas", Settings.getProperty("SettingsTest.absent", "vraiment pas"));
		Settings.setProperty("SettingsTest.text", "abc");
		// "abc" cannot be read as an int, a double or a boolean, so each of these calls returns
		// the default given to it.
		assertEquals(7, Settings.getProperty("SettingsTest.text", 7));
		assertEquals(1.5, Settings.getProperty("SettingsTest.text", 1.5));
		assertFalse(Settings.getProperty("SettingsTest.text", false));
	}

}
