package jeeb.workspace.sunrapp.photovoltaics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.Mains;
import org.junit.jupiter.api.Test;

class PhotoVoltaicsTest {

	/** Photocurrent of the built-in module, (G / Gref) (Iref + alpha (T - Tref)) at 55.6 W/m2 and 21 C. */
	@Test
	void mainPrintsPhotocurrentAndSaturationCurrent() throws Exception {
		String out = Mains.run(PhotoVoltaics.class);
		double g = 0.1 / (0.5 * 3600 / 1e6);
		assertEquals(g / 1000 * (8.41 + 0.08 * (294.15 - 299.15)), Double.parseDouble(out.replaceAll("(?s).*PhotoCurrent = ([0-9.E-]+)A.*", "$1")), 1e-5);
		assertTrue(Mains.line(out, "The diode reverse stauration current =")[0] > 0);
	}

	/** At the NOCT conditions (800 W/m2, 20 C air) the cell is at its NOCT; the cover's share lowers it. */
	@Test
	void cellTemperatureRisesWithTheIrradiance() {
		assertEquals(273.15 + 45, PhotoVoltaics.getCellTemperature(293.15f, 45, 800), 1e-3);
		assertEquals(293.15 + 25 * 1.25 * (1 - 0.15 / 0.9), PhotoVoltaics.getCellTemperature(293.15f, 45, 1000, 0.15f, 0.9f, 1), 1e-3);
	}
}
