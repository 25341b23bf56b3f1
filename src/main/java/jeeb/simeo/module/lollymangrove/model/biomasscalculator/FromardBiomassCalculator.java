/*
 * Gives fixed allometric equations for total, trunk, branch and leaf biomass of three species
 * groups, each a power of DBH divided by 1000. acceptsSpecies and every compartment method pick
 * the group the same way: code AVge, then code LAra, then a species name starting with "rhizo" in
 * any case; anything else gets -1. Only AVge uses a second set of coefficients above DBH 4.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * 
 * Biomass calculator after Fromard et al., 1998. Allometric equations ready to use.
 *
 */
public class FromardBiomassCalculator extends BiomassCalculator {

	public FromardBiomassCalculator () {
		super ("Fromard et al., 1998") ;
	}

	public boolean acceptsSpecies (LManSpecies s) {
		if (
				s.code.equals ("AVge")	||
				s.code.equals ("LAra")	|| 
				s.name.toLowerCase ().startsWith ("rhizo")
				) 
			return true ;
		return false ;
	}

	public double getBtot_kg (LManStem t) {
		// The code tests come first, so an AVge or LAra species whose name starts with rhizo still
		// gets its code's equation. Example: LAra at DBH 10 gives 100.23 * 10^2.53 / 1000, about
		// 33.96.
		if (t.getSpecies ().code.equals ("AVge"))
			if (t.getDbh () <= 4)
				return 200.4 * Math.pow (t.getDbh (), 2.09) / 1000 ;
			else
				return 140 * Math.pow (t.getDbh (), 2.44) / 1000 ;
		else
			if (t.getSpecies ().code.equals ("LAra"))
				return 100.23 * Math.pow (t.getDbh (), 2.53) / 1000 ;
			else
				if (t.getSpecies ().name.toLowerCase ().startsWith ("rhizo"))
					return 128.2 * Math.pow (t.getDbh (), 2.61) / 1000 ;
		return -1 ;
	}
	
	public double getBtrunk_kg (LManStem t) {
		if (t.getSpecies ().code.equals ("AVge"))
			if (t.getDbh () <= 4)
				return 149.97 * Math.pow (t.getDbh (), 2) / 1000 ;
			else
				return 70 * Math.pow (t.getDbh (), 2.59) / 1000 ;
		else
			if (t.getSpecies ().code.equals ("LAra"))
				return 72.95 * Math.pow (t.getDbh (), 2.56) / 1000 ;
			else
				if (t.getSpecies ().name.toLowerCase ().startsWith ("rhizo"))
					return 58.75 * Math.pow (t.getDbh (), 2.62) / 1000 ;
		return -1 ;
	}

	public double getBbranches_kg (LManStem t) {
		if (t.getSpecies ().code.equals ("AVge"))
			if (t.getDbh () <= 4)
				return 66.07 * Math.pow (t.getDbh (), 1.66) / 1000 ;
			else
				return 33.11 * Math.pow (t.getDbh (), 2.33) / 1000 ;
		else
			if (t.getSpecies ().code.equals ("LAra"))
				return 24.49 * Math.pow (t.getDbh (), 2.22) / 1000 ;
			else
				if (t.getSpecies ().name.toLowerCase ().startsWith ("rhizo"))
					return 54.83 * Math.pow (t.getDbh (), 2.5) / 1000 ;
		return -1 ;
	}

	public double getBleaves_kg (LManStem t) {
		if (t.getSpecies ().code.equals ("AVge"))
			if (t.getDbh () <= 4)
				return 40.27 * Math.pow (t.getDbh (), 1.5) / 1000 ;
			else
				return 40.55 * Math.pow (t.getDbh (), 1.77) / 1000 ;
	else
			if (t.getSpecies ().code.equals ("LAra"))
				return 18.07 * Math.pow (t.getDbh (), 1.89) / 1000 ;
			else
				if (t.getSpecies ().name.toLowerCase ().startsWith ("rhizo"))
					return 27.35 * Math.pow (t.getDbh (), 2) / 1000 ;
		return -1 ;
	}
	
	public double getBroots_kg (LManStem t) {
		// There is no root equation here, so roots are -1 for every species.
		return -1 ;
	}

}
