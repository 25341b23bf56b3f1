package jeeb.workspace.archimedes.ecophysio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.Mains;

import org.junit.jupiter.api.Test;

/** Leaf photosynthesis over relative humidity 10 to 100 %. */
class FarquharMainsTest {

	/**
	 * Yin and Struik's cubic gives the net assimilation where stomata, boundary layer and
	 * mesophyll fluxes meet: 37.75 at 10 % (solved apart from the cubic), rising with humidity.
	 */
	@Test
	void yinStruikAssimilation() throws Exception {
		String out = Mains.run(FarquharYinStruik.class);
		double a10 = Mains.line(out, "10.0")[0];
		double a100 = Mains.line(out, "100.0")[0];
		assertEquals(37.7485, a10, 1e-3);
		assertTrue(a100 > a10 && a100 < 45, out);
	}

	/**
	 * Where the stomata close, the palm leaf only respires (-Rd at 35 degC); at high humidity it
	 * assimilates.
	 */
	@Test
	void palmAssimilation() throws Exception {
		String out = Mains.run(FarquharPalm.class);
		double rd35 = 0.6 * Math.exp(46390 / 8.314 * (1 / 298.16 - 1 / 308.16));
		assertEquals(-rd35, Mains.line(out, "10.0")[0], 1e-6);
		assertEquals(29.3, Mains.line(out, "100.0")[0], 0.1);
	}
}
