package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * Komiyama et al., 2005 common allometry of mangroves, accepted for all species: aboveground
 * biomass 0.251 * rho * DBH^2.46 and roots 0.199 * rho^0.899 * DBH^2.22 (kg, DBH in cm, rho the
 * wood density in g/cm3).
 */
public class KomiyamaBiomassCalculator extends BiomassCalculator {

	public KomiyamaBiomassCalculator() {
		super("Komiyama et al., 2005");
	}

	@Override
	public boolean acceptsSpecies(LManSpecies species) {
		return true;
	}

	@Override
	public double getBtot_kg(LManStem stem) {
		return 0.251 * stem.getSpecies().getRho() * Math.pow(stem.getDbh(), 2.46);
	}

	@Override
	public double getBtrunk_kg(LManStem stem) {
		return -1;
	}

	@Override
	public double getBbranches_kg(LManStem stem) {
		return -1;
	}

	@Override
	public double getBleaves_kg(LManStem stem) {
		return -1;
	}

	@Override
	public double getBroots_kg(LManStem stem) {
		return 0.199 * Math.pow(stem.getSpecies().getRho(), 0.899) * Math.pow(stem.getDbh(), 2.22);
	}

}
