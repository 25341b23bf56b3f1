package jeeb.workspace.gloups.kernel;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.UniformRandomGenerator;

/**
 * The special multi step values of a parameter file: the maize leaf phyllotaxy and the
 * insertion angles (as the GL5 GLMultiStepValue, for the plant of GLPlantParameter).
 */
public class GLMultiStepValue extends MultiStepValue {

	enum MSVSpecialType {
		MAIZE_PYLLOTAXY, INSERTION
	}

	public GLMultiStepValue(double value) {
		super(value);
	}

	/**
	 * @param para the seed (maize phyllotaxy), or the angles at the first and last growth cycles
	 *            (insertion)
	 * @return null for an unknown type
	 */
	public static MultiStepValue buildMultiStepValue(MSVSpecialType specialType, double[] para) {
		if (specialType == MSVSpecialType.MAIZE_PYLLOTAXY)
			return buildMaizeLeafPhyllotaxyAngles((int) para[0], GLPlantParameter.getInstance().maxGrowthUnitNumber);
		else if (specialType == MSVSpecialType.INSERTION)
			return buildInsertionAngles(para);
		else
			return null;
	}

	/** Linear from para[0] at the first growth cycle to para[1] at the last one. */
	private static MultiStepValue buildInsertionAngles(double[] para) {
		return new MultiStepValue(MSVComputeType.LINEAR_INTERPOLATION,
				new int[] { 1, Math.max(2, GLPlantParameter.getInstance().maxChronoAge) }, new double[] { para[0], para[1] });
	}

	/** Leaf rank thresholds and coefficients of the maize phyllotaxy module */
	protected final static int[] vonMisesStep = { 8, 12, 16 };
	protected final static double[] vonMisesAk = { 0.8803, 0.8596, 0.4807 };

	/** 180 degrees between leaves, deflected at random from the 8th leaf on. */
	protected static MultiStepValue buildMaizeLeafPhyllotaxyAngles(int seed, int metNb) {
		final JDKRandomGenerator randomGenerator = new JDKRandomGenerator();
		randomGenerator.setSeed(seed);
		UniformRandomGenerator normalGenerator = new UniformRandomGenerator(randomGenerator) {
			@Override
			public double nextNormalizedDouble() {
				return randomGenerator.nextGaussian();
			}
		};
		int sizeOfSteps = Math.max(vonMisesStep[vonMisesStep.length - 1], metNb) - vonMisesStep[0] + 1;
		int[] steps = new int[sizeOfSteps];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = vonMisesStep[0] + i;
		}
		double[] values = new double[sizeOfSteps + 1];
		values[0] = 180;
		for (int i = 1; i < values.length; i++) {
			values[i] = 180 + computeDeflectionAngle(steps[i - 1], normalGenerator) * 180 / Math.PI;
		}
		return new MultiStepValue(MSVComputeType.CONSTANT, steps, values);
	}

	protected static double computeDeflectionAngle(int rank, UniformRandomGenerator normalGenerator) {
		double value = 0.0;
		if (rank >= 8 && rank < 12) {
			value = normalGenerator.nextNormalizedDouble() * -2.0 * Math.log(vonMisesAk[0]);
		} else if (rank >= 12 && rank < 16) {
			value = normalGenerator.nextNormalizedDouble() * -2.0 * Math.log(vonMisesAk[1]);
		} else if (rank >= 16) {
			value = normalGenerator.nextNormalizedDouble() * -2.0 * Math.log(vonMisesAk[2]);
		}
		return value;
	}
}
