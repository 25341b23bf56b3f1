package jeeb.workspace.gloups.kernel;

import jeeb.lib.structure.ArchiNode;

/**
 * An organ of a GLOUPS plant (blade, petiole, leaf, internode, fruit, root): a node of the
 * topology with a birth growth cycle, a chronological age and its biomass. Each growth cycle
 * its sink strength is read from GLSink at its age, it receives its share of the common pool
 * (computePartition), its size follows (computeOrganSize) and it gets one cycle older
 * (updateAfterGrowthCycle).
 */
public class GLOrgan extends ArchiNode {

	/** The organ index of GLSink: 0 blade, 1 petiole, 2 internode, 3 female fruit, 4 male fruit, 5 cambium, 6 root */
	protected int organType;
	protected int birthGC;
	protected int chronoAge;
	protected double biomass;
	/** The biomass received during the current growth cycle */
	protected double biomassDistribution;
	protected double currentSinkStrength;

	public GLOrgan(int itemId, int birthGC) {
		super(itemId);
		this.birthGC = birthGC;
		this.chronoAge = 1;
	}

	public double getSinkAt(int chronoAge) {
		this.chronoAge = chronoAge;
		currentSinkStrength = GLSink.getSinkAt(organType, birthGC, chronoAge);
		return currentSinkStrength;
	}

	/** Takes the share sink / plantDemand of the common pool. */
	public double computePartition(double commonPool, double plantDemand) {
		biomassDistribution = plantDemand > 0 ? commonPool / plantDemand * currentSinkStrength : 0;
		biomass += biomassDistribution;
		return biomassDistribution;
	}

	public void computeOrganSize() {
		set("Biomass", biomass);
	}

	public void updateAfterGrowthCycle() {
		biomassDistribution = 0;
		chronoAge++;
	}

	/** Whether the organ still works: its completed cycles do not pass its function time. */
	public boolean inFunction() {
		MultiStepValue functionTime = GLPlantParameter.getInstance().functionTime.get(getType());
		return functionTime != null && chronoAge - 1 <= functionTime.getIntegerValue(birthGC);
	}

	public int getChronoAge() {
		return chronoAge;
	}
}
