package jeeb.simeo.module.digiplante01.model;

import capsis.kernel.EvolutionParameters;

/**
 * A dummy parameter class. Dig01 model does not grow, it does not have
 * parameters for filling the dialog.
 */
public class Dig01EvolutionParameters implements EvolutionParameters {


}
