package jeeb.workspace.gloups.kernel;

import java.util.ArrayList;
import java.util.List;

import jeeb.lib.structure.ArchiNode;

/**
 * A metamer of a GLOUPS plant: its internode (first component) bears its leaves and fruits.
 * The metamer drives its organs through a growth cycle, at its own chronological age.
 */
public class GLMetamer extends ArchiNode {

	private int chronoAge;

	public GLMetamer(int id) {
		super(id, GLType.Metamer);
		chronoAge = 1;
	}

	public int getChronoAge() {
		return chronoAge;
	}

	/** The internode and the organs it bears. */
	private List<GLOrgan> getOrgans() {
		List<GLOrgan> organs = new ArrayList<GLOrgan>();
		for (ArchiNode component : getLinkedComponents()) {
			if (component instanceof GLOrgan) {
				organs.add((GLOrgan) component);
				for (ArchiNode ramification : component.getLinkedRamifications()) {
					if (ramification instanceof GLOrgan) {
						organs.add((GLOrgan) ramification);
					}
				}
			}
		}
		return organs;
	}

	public double computeOrgansSinks() {
		double sink = 0;
		for (GLOrgan organ : getOrgans()) {
			sink += organ.getSinkAt(chronoAge);
		}
		return sink;
	}

	public void computeBiomassPartition(double commonPool, double plantDemand) {
		for (GLOrgan organ : getOrgans()) {
			organ.computePartition(commonPool, plantDemand);
		}
	}

	public void computeOrganSize() {
		for (GLOrgan organ : getOrgans()) {
			if (organ instanceof GLInternode) {
				((GLInternode) organ).computePithSize();
			} else {
				organ.computeOrganSize();
			}
		}
	}

	/** The area of the blades in function. */
	public double computeLeavesArea() {
		double area = 0;
		for (GLOrgan organ : getOrgans()) {
			if (organ instanceof GLLeaf && organ.inFunction()) {
				area += ((GLLeaf) organ).getCurrentArea();
			}
		}
		return area;
	}

	/**
	 * The biomass of the organs of this metamer, in the order of GLFittingTargetManager.METORDER:
	 * blade, petiole, internode, female fruit, male fruit.
	 */
	public void getOrganMet(double[] data) {
		for (GLOrgan organ : getOrgans()) {
			if (organ instanceof GLLeaf) {
				for (ArchiNode part : organ.getLinkedComponents()) {
					if (part instanceof GLBlade) {
						data[0] += ((GLOrgan) part).biomass;
					} else if (part instanceof GLPetiole) {
						data[1] += ((GLOrgan) part).biomass;
					}
				}
			} else if (organ instanceof GLInternode) {
				data[2] += organ.biomass;
			} else if (organ.getType() == GLType.FruitFemale) {
				data[3] += organ.biomass;
			} else if (organ.getType() == GLType.FruitMale) {
				data[4] += organ.biomass;
			}
		}
	}

	public void updateAfterGrowthCycle() {
		for (GLOrgan organ : getOrgans()) {
			organ.updateAfterGrowthCycle();
		}
		chronoAge++;
	}
}
