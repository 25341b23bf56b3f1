package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

import org.junit.jupiter.api.Test;

/**
 * Imbert & Rollet 1989: log10 (B) = a log10 (D) + b. At D = 10 cm the totals are close to those
 * of Fromard et al. 1998 for the same species.
 */
class Imbert1BiomassCalculatorTest {

	private static LManStem stem(String code, double dbh) {
		LManStem s = new LManStem(1, 1, null, true, dbh, 0, 0, 0, 1, 5, 0, 1, 1, 0, 0, 0, 0, 0);
		s.setSpecies(new LManSpecies(code, code.startsWith("RH") ? "Rhizophora" : code, Color.GREEN, 900));
		return s;
	}

	@Test
	void totalsAtTenCentimetres() {
		Imbert1BiomassCalculator c = new Imbert1BiomassCalculator();
		assertEquals(32.4, c.getBtot_kg(stem("AVge", 10)), 0.1);
		assertEquals(36.2, c.getBtot_kg(stem("LAra", 10)), 0.1);
		assertEquals(52.7, c.getBtot_kg(stem("RHma", 10)), 0.1);
		FromardBiomassCalculator f = new FromardBiomassCalculator();
		assertEquals(f.getBtot_kg(stem("RHma", 10)), c.getBtot_kg(stem("RHma", 10)), 1);
	}

	@Test
	void komiyamaAndImbert2() {
		LManStem s = stem("AVge", 10);
		assertEquals(0.251 * 0.9 * Math.pow(10, 2.46), new KomiyamaBiomassCalculator().getBtot_kg(s), 1e-9);
		Imbert1BiomassCalculator c = new Imbert1BiomassCalculator();
		assertEquals(c.getBtrunk_kg(s) + c.getBbranches_kg(s) + c.getBleaves_kg(s), new Imbert2BiomassCalculator().getBtot_kg(s),
				1e-9);
	}

	/** The general equation (natural logarithm) with the coefficients of the Chave calculator gives its biomass. */
	@Test
	void generalEquationWithChaveCoefficients() {
		ConfigurableAGB_General g = new ConfigurableAGB_General("AVge");
		g.a0 = -1.349;
		g.a1 = 1.980;
		g.a2 = 0.207;
		g.a3 = -0.0281;
		LManStem s = stem("AVge", 10);
		assertEquals(new ChaveBiomassCalculator().getBtot_kg(s), g.getBtot_kg(s), 1e-9);
	}

}
