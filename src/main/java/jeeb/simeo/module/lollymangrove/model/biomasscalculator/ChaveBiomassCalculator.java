package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * Chave et al., 2005 allometry, accepted for all species.
 */
public class ChaveBiomassCalculator extends BiomassCalculator {

	public ChaveBiomassCalculator() {
		super("Chave et al., 2005");
	}

	@Override
	public boolean acceptsSpecies(LManSpecies species) {
		// All species allowed
		return true;
	}

	@Override
	public double getBtot_kg(LManStem stem) {
		// The median wood density is divided by 1000 before use, so 900 becomes 0.9.
		double woodDensity = stem.getSpecies().woodDensityMedian / 1000d;
		// dbh must be positive. With dbh 0 the log terms give -inf + inf, and the result is NaN.
		double log_dbh = Math.log(stem.getDbh());
		// With dbh 10, the exponent is about 3.96 and exp gives about 52.7. Times a density of
		// 0.9, that is about 47.4 kg.
		return woodDensity * Math.exp(-1.349 + 1.980 * log_dbh + 0.207 * log_dbh * log_dbh - 0.0281 * log_dbh * log_dbh * log_dbh);
	}

	@Override
	public double getBtrunk_kg(LManStem stem) {
		// Not defined for chave
		return -1;
	}

	@Override
	public double getBbranches_kg(LManStem stem) {
		// Not defined for chave
		return -1;
	}

	@Override
	public double getBleaves_kg(LManStem stem) {
		// Not defined for chave
		return -1;
	}

	@Override
	public double getBroots_kg(LManStem stem) {
		// Not defined for chave
		return -1;
	}
}
