/*
 * Builds special step-value series: insertion angles from two parameters, or maize leaf phyllotaxy
 * angles as seeded random deflections around 180 degrees. buildMultiStepValue picks the builder by
 * type and returns null for any other type.
 */
package jeeb.workspace.gl5.kernel;

import org.apache.commons.math.random.JDKRandomGenerator;
import org.apache.commons.math.random.UniformRandomGenerator;

public class GLMultiStepValue  extends MultiStepValue
{
	
	/**
	 * two types of special MultiStepValue
	 *
	 */
	enum MSVSpecialType
	{
		MAIZE_PYLLOTAXY, INSERTION
	}

	public GLMultiStepValue(double value)
	{
		super(value);
	}

	/**
	 * Build a special MultiStepValue
	 * @param specialType
	 * @param para
	 * @param metNb
	 * @return null for an unknown type
	 */
	public static MultiStepValue buildMultiStepValue(MSVSpecialType specialType, double[] para, int metNb)
	{
		if (specialType == MSVSpecialType.MAIZE_PYLLOTAXY)
			// maizePyllotaxyType
			return buildMaizeLeafPhyllotaxyAngles((int)para[0],metNb);
		else if (specialType == MSVSpecialType.INSERTION)
			return buildInsertionAngles(para);
		else
			return null;
	}
	
	private static MultiStepValue buildInsertionAngles(double[] para)
	{
		// Two points are set: para[0] at step 1 and para[1] at step maxCUNb.
		MultiStepValue msv = new MultiStepValue(2.0);
		msv.addValue(1, para[0]);
		msv.addValue(GLPlantParameter.getInstance().maxCUNb, para[1]);
		return msv;
	}
	
	/**
	 * Leaf rank thresholds and coefficients of the maize phyllotaxy module
	 */
	protected final static int[] vonMisesStep = {8,12,16};
	protected final static  double[] vonMisesAk = {0.8803, 0.8596, 0.4807};
	

	protected static MultiStepValue buildMaizeLeafPhyllotaxyAngles(int seed, int metNb) 
	{
		MSVComputeType maizeType = MSVComputeType.CONSTANT;
		final JDKRandomGenerator randomGenerator = new JDKRandomGenerator();
		// resolution use a fixed seed and a continue generator, the same sequence of t and alpha will be generated
		randomGenerator.setSeed(seed);
		// Overrides nextNormalizedDouble so each draw is a Gaussian from the seeded generator
		// rather than a uniform value.
		UniformRandomGenerator normalGenerator = new UniformRandomGenerator(randomGenerator) {
			@Override
			public double nextNormalizedDouble() {
				return randomGenerator.nextGaussian();
			}
		};
		// Steps run from leaf rank 8 to the larger of 16 and metNb; metNb 10 gives 9 steps
		// (8..16), and metNb 20 gives 13 steps (8..20).
		int sizeOfSteps = Math.max(vonMisesStep[vonMisesStep.length-1],metNb) - vonMisesStep[0]+1;
		int[] steps = new int[sizeOfSteps];
		for(int i=0;i<steps.length;i++){
			steps[i] = vonMisesStep[0]+i;
		}
		// values has one more entry than steps: values[0] is a fixed 180, and values[i] belongs to
		// steps[i-1].
		double[] values = new double[sizeOfSteps+1];
		values[0] = 180;
		for(int i=1;i<values.length;i++){
			values[i] = 180 + computeDeflectionAngle(steps[i-1],normalGenerator)*180/Math.PI;
		}

		return new MultiStepValue(maizeType, steps, values);
	}
	
	
	/**
	 * The Gaussian draw is scaled by -2*ln(ak), which is positive because each ak is below 1; for
	 * example, ak 0.4807 gives a factor of about 1.47. The result is in radians, and ranks below 8
	 * return 0.
	 */
	protected static double computeDeflectionAngle(int rank, UniformRandomGenerator normalGenerator)
	{
		double value=0.0;
		if(rank>=8 && rank<12)
		{
			value = normalGenerator.nextNormalizedDouble() * -2.0 * Math.log(vonMisesAk[0]);
		}else
		if(rank>=12 && rank<16)
		{
			value = normalGenerator.nextNormalizedDouble() * -2.0 * Math.log(vonMisesAk[1]);
		}else
		if(rank>=16)
		{
			value = normalGenerator.nextNormalizedDouble() * -2.0 * Math.log(vonMisesAk[2]);
		}
		return value;
	}

}
