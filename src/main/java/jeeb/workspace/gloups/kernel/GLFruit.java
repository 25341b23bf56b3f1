package jeeb.workspace.gloups.kernel;

/**
 * A fruit of a GLOUPS plant, female or male: its biomass fills a sphere of unit density.
 */
public class GLFruit extends GLOrgan {

	private double fruitRadium;

	public GLFruit(int itemId, boolean male, int birthGC) {
		super(itemId, birthGC);
		organType = male ? 4 : 3;
		setType(male ? GLType.FruitMale : GLType.FruitFemale);
	}

	@Override
	public void computeOrganSize() {
		super.computeOrganSize();
		fruitRadium = Math.pow(3.0 * biomass / (4.0 * Math.PI), 1.0 / 3.0);
		set("Volume", biomass);
	}

	public double getFruitRadium() {
		return fruitRadium;
	}
}
