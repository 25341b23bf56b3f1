/*
 * Wraps a single public, mutable step count as Capsis evolution parameters.
 */
package jeeb.simeo.module.edito.model;

import capsis.kernel.EvolutionParameters;

public class EditoEvolutionParameters implements EvolutionParameters {

	public int numberOfSteps;

	/**
	 * Stores the count unchanged, so zero or negative values are not rejected here.
	 */
	public EditoEvolutionParameters (int numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

}
