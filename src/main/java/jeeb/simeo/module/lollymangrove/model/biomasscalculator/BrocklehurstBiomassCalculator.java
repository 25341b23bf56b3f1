/*
 * Brocklehurst allometry: each biomass component is a power law of the stem's dbh, coef * dbh^exp
 * / 1000, with separate coefficients for the AVma and RHst species codes. It returns -1 wherever
 * no equation applies.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

public class BrocklehurstBiomassCalculator extends BiomassCalculator {

	public BrocklehurstBiomassCalculator() {
		super("Brocklehurst et al., 1994");
	}

	@Override
	public boolean acceptsSpecies(LManSpecies species) {
		// Only these two codes are accepted, which matches the only branches the getters below
		// handle.
		if (species.code.equals("AVma"))
			return true;
		if (species.code.equals("RHst"))
			return true;
		return false;
	}

	@Override
	public double getBtot_kg(LManStem stem) {
		// The species comes from getSpecies(), so setSpecies must have been called on the stem
		// first. For example, AVma at dbh 10 gives 306.19634 * 10^2.118 / 1000, about 40.2 kg.
		if (stem.getSpecies().code.equals("AVma")) return 306.19634 * Math.pow(stem.getDbh(), 2.118) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 200.81678 * Math.pow(stem.getDbh(), 2.465) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBtrunk_kg(LManStem stem) {
		if (stem.getSpecies().code.equals("AVma")) return 166.03514 * Math.pow(stem.getDbh(), 2.0365) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 82.66088 * Math.pow(stem.getDbh(), 2.2899) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBbranches_kg(LManStem stem) {
		if (stem.getSpecies().code.equals("AVma")) return 60.78550 * Math.pow(stem.getDbh(), 2.4317) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 22.79817 * Math.pow(stem.getDbh(), 2.7774) / 1000; 
		// Not defined for other species
		return -1;
	}

	@Override
	public double getBleaves_kg(LManStem stem) {
		if (stem.getSpecies().code.equals("AVma")) return 90.24019 * Math.pow(stem.getDbh(), 1.3822) / 1000; 
		if (stem.getSpecies().code.equals("RHst")) return 76.33083 * Math.pow(stem.getDbh(), 1.8561) / 1000; 
		// Not defined for other species
		return -1;
	}

	/**
	 * There is no root equation here, so every species gets -1, including the two accepted ones.
	 */
	@Override
	public double getBroots_kg(LManStem stem) {
		// Not defined for brocklehurst
		return -1;
	}
}
