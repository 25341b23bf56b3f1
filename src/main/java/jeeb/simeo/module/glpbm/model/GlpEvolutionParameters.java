package jeeb.simeo.module.glpbm.model;

import capsis.kernel.EvolutionParameters;

/**
 * The evolution of a GLpbm scene: a number of growth cycles, with a step for each cycle or only
 * for the last one.
 */
public class GlpEvolutionParameters implements EvolutionParameters {

	public int numberOfGrowthCycles;
	public boolean finalStepOnly;

	public GlpEvolutionParameters(int numberOfGrowthCycles, boolean finalStepOnly) {
		this.numberOfGrowthCycles = numberOfGrowthCycles;
		this.finalStepOnly = finalStepOnly;
	}

}
