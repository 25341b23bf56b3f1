/*
 * Comley & Jonauskas allometry: each component is coef * dbh^exp / 1000, with coefficients chosen
 * by the AVma or RHst species code. It returns -1 when the code has no equation for that
 * component.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

public class ComleyBiomassCalculator extends BiomassCalculator {

	public ComleyBiomassCalculator() {
		super("Comley & Jonauskas, 2000");
	}

	@Override
	public boolean acceptsSpecies(LManSpecies species) {
		// The accepted codes match the branches below, except that only RHst has a root equation.
		if (species.code.equals("AVma"))
			return true;
		if (species.code.equals("RHst"))
			return true;
		return false;
	}

	@Override
	public double getBtot_kg(LManStem stem) {
		// Codes are compared with equals on stem.getSpecies(), so the stem needs a species set.
		// For example, RHst at dbh 10 gives a total of 402.25366 * 10^2.2906 / 1000, about 78.5
		// kg.
		if (stem.getSpecies().code.equals("AVma")) return 1505.56670 * Math.pow(stem.getDbh(), 1.5945) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 402.25366 * Math.pow(stem.getDbh(), 2.2906) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBtrunk_kg(LManStem stem) {
		if (stem.getSpecies().code.equals("AVma")) return 168.18993 * Math.pow(stem.getDbh(), 2.0306) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 82.85143 * Math.pow(stem.getDbh(), 2.2860) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBbranches_kg(LManStem stem) {
		if (stem.getSpecies().code.equals("AVma")) return 61.20685 * Math.pow(stem.getDbh(), 2.4287) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 22.72480 * Math.pow(stem.getDbh(), 2.7761) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBleaves_kg(LManStem stem) {
		if (stem.getSpecies().code.equals("AVma")) return 90.90756 * Math.pow(stem.getDbh(), 1.3783) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 77.44618 * Math.pow(stem.getDbh(), 1.8460) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBroots_kg(LManStem stem) {
		// Only RHst has a root equation, so an accepted AVma stem still gets -1 here. For example,
		// RHst at dbh 10 gives about 22.6 kg.
		if (stem.getSpecies().code.equals("RHst")) return 55.41151 * Math.pow(stem.getDbh(), 2.6098) / 1000; 
		// Not defined for other species
		return -1;
	}
}
