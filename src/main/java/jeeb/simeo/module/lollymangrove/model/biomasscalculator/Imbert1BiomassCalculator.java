/*
 * Gives fixed dry-biomass equations of the form log10(B) = a log10(DBH) + b, one coefficient pair
 * per species code and compartment. The codes covered are AVge, RHma and LAra, the same three
 * acceptsSpecies admits. Species are matched by exact code, and unmatched species get -1.
 */
package jeeb.simeo.module.lollymangrove.model.biomasscalculator;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;
import jeeb.simeo.module.lollymangrove.model.LManStem;

/**
 * 
 * Biomass calculator after Imbert & Rollet, 1989.
 * This version deals only with dry biomass.
 * Allometric equations ready to use.
 *
 */
public class Imbert1BiomassCalculator extends BiomassCalculator {

	public Imbert1BiomassCalculator () {
		super ("Imbert & Rollet, 1989 (1), dry biomass") ;
	}

	@Override
	public boolean acceptsSpecies (LManSpecies s) {
		if (
				s.code.equals ("AVge")	||
				s.code.equals ("RHma")	||
				s.code.equals ("LAra")
				) 
			return true ;
		return false ;
	}

	@Override
	public double getBtot_kg (LManStem t) {
		// log10 (B) = a log10 (DBH) + b, so DBH must be positive. Example: AVge at DBH 10 gives
		// 10^(2.5367 - 1.0259), about 32.4.
		if (t.getSpecies ().code.equals ("AVge"))
			return Math.pow (10, 2.5367 * Math.log10 (t.getDbh ()) - 1.0259) ;
		else if (t.getSpecies ().code.equals ("RHma"))
			return Math.pow (10, 2.4716 * Math.log10 (t.getDbh ()) - 0.7498) ;
		else if (t.getSpecies ().code.equals ("LAra"))
			return Math.pow (10, 2.239 * Math.log10 (t.getDbh ()) - 0.6803) ;
		return -1 ;
	}
	
	@Override
	public double getBtrunk_kg (LManStem t) {
		// Each compartment has its own coefficients and is computed independently of the total.
		// Example: RHma at DBH 10 gives 10^(4.0315 - 3.0271), about 10.1.
		if (t.getSpecies ().code.equals ("AVge"))
			return Math.pow (10, 3.2013 * Math.log10 (t.getDbh ()) - 2.0091) ;
		else if (t.getSpecies ().code.equals ("RHma"))
			return Math.pow (10, 4.0315 * Math.log10 (t.getDbh ()) - 3.0271) ; 
		else if (t.getSpecies ().code.equals ("LAra"))
			return Math.pow (10, 2.5125 * Math.log10 (t.getDbh ()) - 1.1178) ; 
		return -1 ;
	}

	@Override
	public double getBbranches_kg (LManStem t) {
		// Example: AVge at DBH 10 gives 10^(1.4354 - 0.406), about 10.7.
		if (t.getSpecies ().code.equals ("AVge"))
			return Math.pow (10, 1.4354 * Math.log10 (t.getDbh ()) - 0.406) ;
		else if (t.getSpecies ().code.equals ("RHma"))
			return Math.pow (10, 1.3931 * Math.log10 (t.getDbh ()) - 0.125) ;
		else if (t.getSpecies ().code.equals ("LAra"))
			return Math.pow (10, 1.5855 * Math.log10 (t.getDbh ()) - 0.6492) ;
		return -1 ;
	}
	
	@Override
	public double getBleaves_kg (LManStem t) {
		// Example: AVge at DBH 10 gives 10^(1.8244 - 1.6266), about 1.58.
		if (t.getSpecies ().code.equals ("AVge"))
			return Math.pow (10, 1.8244 * Math.log10 (t.getDbh ()) - 1.6266) ;
		else if (t.getSpecies ().code.equals ("RHma"))
			return Math.pow (10, 1.2477 * Math.log10 (t.getDbh ()) - 0.5218) ;
		else if (t.getSpecies ().code.equals ("LAra"))
			return Math.pow (10, 2.0181 * Math.log10 (t.getDbh ()) - 1.9726) ;
		return -1 ;
	}
	
	@Override
	public double getBroots_kg (LManStem t) {
		// Only RHma has a root equation; AVge and LAra, though accepted, get -1. Example: RHma at
		// DBH 10 gives 10^(2.9748 - 1.8987), about 11.9.
		if (t.getSpecies ().code.equals ("RHma"))
			return Math.pow (10, 2.9748 * Math.log10 (t.getDbh ()) - 1.8987) ;
		return -1 ;
	}

}
