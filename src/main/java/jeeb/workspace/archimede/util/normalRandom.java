package jeeb.workspace.archimede.util;

import jeeb.workspace.palms.elaeis.MathFunctions;

/**
 * Draws from the standard normal distribution (mean 0, standard deviation 1), the polar method
 * of the palms' MathFunctions.
 */
public class normalRandom {

	public static double draw() {
		return MathFunctions.normalRandomDraw();
	}
}
