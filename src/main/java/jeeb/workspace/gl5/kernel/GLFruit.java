package jeeb.workspace.gl5.kernel;

import java.util.TreeMap;

/**
 * A fruit (female or male) of a GL plant. Its biomass fills a sphere of unit density, whose
 * diameter gives both its length and its width.
 */
public class GLFruit extends GLOrgan {

	/** The default size (length, width) of a fruit of the given diameter. */
	public static double[] computeDefaultSize(double parameter) {
		return new double[] { parameter, parameter };
	}

	public GLFruit(int birthGC, int phyAge, int growthGC, int id, boolean female) {
		super(birthGC, phyAge, growthGC, id);
		setType(female ? GLType.FruitFemale : GLType.FruitMale);
		sizes.put(GLSizeType.D, new TreeMap<Integer, Double>());
	}

	@Override
	public void computeOrganSize(int age) {
		double biomass = biomassDynamic.get(age) != null ? biomassDynamic.get(age) : 0;
		sizes.get(GLSizeType.D).put(age, 2 * Math.pow(3d * biomass / (4d * Math.PI), 1 / 3d));
	}

	@Override
	public double getLengthAtAge(int ca) {
		return getSize(GLSizeType.D, ca);
	}

	@Override
	public double getWidthAtAge(int ca) {
		return getSize(GLSizeType.D, ca);
	}
}
