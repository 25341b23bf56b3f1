/*
 * Biomass calculator that delegates every compartment, including roots, to an
 * Imbert1BiomassCalculator. The total is the sum of trunk, branches and leaves only, so roots are
 * excluded. Species acceptance is the delegate's.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * Biomass calculator after Imbert & Rollet, 1989, dry biomass: the compartment equations of
 * Imbert1BiomassCalculator, the total being the sum of the trunk, branches and leaves.
 */
public class Imbert2BiomassCalculator extends BiomassCalculator {

	private Imbert1BiomassCalculator compartments = new Imbert1BiomassCalculator();

	public Imbert2BiomassCalculator() {
		super("Imbert & Rollet, 1989 (2), dry biomass, sum of compartments");
	}

	@Override
	public boolean acceptsSpecies(LManSpecies s) {
		return compartments.acceptsSpecies(s);
	}

	@Override
	public double getBtot_kg(LManStem t) {
		// An unaccepted species gives -1 for the total. The compartment methods below do no check
		// of their own and return whatever the delegate gives.
		if (!acceptsSpecies(t.getSpecies())) {
			return -1;
		}
		return getBtrunk_kg(t) + getBbranches_kg(t) + getBleaves_kg(t);
	}

	@Override
	public double getBtrunk_kg(LManStem t) {
		return compartments.getBtrunk_kg(t);
	}

	@Override
	public double getBbranches_kg(LManStem t) {
		return compartments.getBbranches_kg(t);
	}

	@Override
	public double getBleaves_kg(LManStem t) {
		return compartments.getBleaves_kg(t);
	}

	@Override
	public double getBroots_kg(LManStem t) {
		return compartments.getBroots_kg(t);
	}

}
