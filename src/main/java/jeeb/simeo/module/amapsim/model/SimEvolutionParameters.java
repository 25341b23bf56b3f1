package jeeb.simeo.module.amapsim.model;

import capsis.kernel.EvolutionParameters;

/**
 * Evolution parameters: the target age.
 */
public class SimEvolutionParameters implements EvolutionParameters {

	/**
	 * The age to reach, taken from the evolution dialog's integer field.
	 */
	public int targetAge;
	
}
