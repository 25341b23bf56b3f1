/*
 * Accumulates biomass sums per species in a five-slot array (total, trunk, branches, leaves,
 * roots), filled through the add methods and read back with getSpecies and getSums.
 */
package jeeb.simeo.module.lollymangrove.extension.export;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jeeb.simeo.module.lollymangrove.model.LManSpecies;

public class LManSpeciesSums {

	// Sums per species, indices: 0 tot, 1 trunk, 2 branches, 3 leaves, 4 roots
	private Map<LManSpecies, double []> memo;

	public LManSpeciesSums () {
		memo = new HashMap<LManSpecies, double []>();
	}

	/**
	 * Values of zero or below are ignored and a species' array is created on its first positive
	 * value, so a species fed only non-positive values is absent and getSums returns null for it.
	 * Example: addBtrunk(sp, 3.5) then addBtrunk(sp, 1.5) leaves {0, 5.0, 0, 0, 0}.
	 */
	private void addValue (LManSpecies sp, double v, int index) {
		if (v <= 0) {return;}

		double [] rec = memo.get(sp);
		if (rec == null) {
			rec = new double [5];
			memo.put(sp, rec);
		}

		rec[index] += v;


	}

	/**
	 * The total slot is summed on its own and is never derived from the four part slots.
	 */
	public void addBtot (LManSpecies sp, double v) {
		this.addValue (sp, v, 0);
	}

	public void addBtrunk (LManSpecies sp, double v) {
		this.addValue (sp, v, 1);
	}

	public void addBbranches (LManSpecies sp, double v) {
		this.addValue (sp, v, 2);
	}

	public void addBleaves (LManSpecies sp, double v) {
		this.addValue (sp, v, 3);
	}

	public void addBroots (LManSpecies sp, double v) {
		this.addValue (sp, v, 4);
	}

	// ---

	public Set <LManSpecies> getSpecies() {
		// A new sorted copy, so callers can change it without touching the sums.
		return new TreeSet<LManSpecies>(memo.keySet());
	}

	/** <b.tot, b.trunk, b.branches, b.leaves, b.roots> */
	public double [] getSums (LManSpecies sp) {
		// Returns the stored array itself, so writing into it changes the accumulated sums.
		return memo.get(sp);
	}

}
