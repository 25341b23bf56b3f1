/*
 * Carries a single year count, set once by the constructor and read through its getter, as the
 * evolution parameters for the kernel.
 */
package jeeb.simeo.module.lollymangrove.model;

import capsis.kernel.EvolutionParameters;

import jeeb.lib.util.Automatable;

/**
 * Evolution parameters for mangroves
 */
public class LManEvolutionParameters implements EvolutionParameters, Automatable {

	private int numberOfYears;

	public LManEvolutionParameters (int numberOfYears) {
		this.numberOfYears = numberOfYears;
	}
	
	public int getNumberOfYears () { return numberOfYears; }

}
