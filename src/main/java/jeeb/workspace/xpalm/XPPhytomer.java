/*
 * Models one phytomer of a plant as an architecture node. It owns an internode component, and the
 * leaf and any inflorescence hang off that internode as ramifications. The plant supplies shared
 * daily state such as thermal time and IC values, and the phytomer forwards thermal time, demand,
 * growth and pruning calls to whichever organs exist. Growth and pruning run only in the VISIBLE
 * stage. Inflorescence sex is drawn at random, either at init for high ranks from a fixed ratio or
 * later from the mean plant IC gathered over a window of ranks.
 */
package jeeb.workspace.xpalm;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class XPPhytomer extends ArchiNode {

	protected enum PhenologicalStage {
		INITIATED, VISIBLE, DEATH
	}

	/**
	 * A single node type is shared by every phytomer, and both arguments pass straight to
	 * ArchiType.
	 */
	public static final ArchiType XPPHYTOMER_TYPE = new ArchiType("Phytomer", 3);

	/**
	 * Plant thermal time at creation, the origin for thermalTimeEllapseFromInit.
	 */
	private double treeThermalTimeAtInit;

	private double thermalTimeEllapseFromInit;

	/**
	 * Zero means no emergence has been recorded, and init depends on that when it skips the
	 * elapsed-since-emergence update.
	 */
	protected double treeThermalTimeAtEmergence = 0;

	protected double thermalTimeEllapseFromEmergence = 0;

	protected double treeAgeAtEmergence;

	/**
	 * Evaluated once at creation with plant age converted from days to years, so an age of 730
	 * days gives 2.0.
	 */
	protected double phylloAtInit;

	public PhenologicalStage phenoStage;

	protected XPLeaf leaf;

	protected XPInternode internode;

	protected XPInflorescence inflo;

	protected double rank;

	private XPPlantParameters params;

	public XPPlant plant;

	/**
	 * Mean of plant.ic over the days counted by computeICSexDetermination, later read by
	 * computeSexDetermination.
	 */
	private double icForSexDetermination;
	private int nbDayInCriticalPhaseForSexDetermination;
	private double cumulatedICForSexDetermination;

	public XPPhytomer(XPPlant plant, double treeThermalTimeBirth) {
		super(XPPHYTOMER_TYPE);

		this.treeThermalTimeAtInit = treeThermalTimeBirth;
		this.params = plant.getParameters();
		this.phylloAtInit = plant.getParameters().phyllochrone
				.evaluate(plant.currentPlantAge / 365.0);
		this.plant = plant;

		// The leaf is attached to the internode rather than to the phytomer, so the internode is
		// the phytomer's only direct component.
		leaf = new XPLeaf(plant);

		internode = new XPInternode(plant);
		try {
			this.addComponent(internode);
		} catch (ScaleException e) {
			e.printStackTrace();
		}
		internode.addRamification(leaf);

		phenoStage = PhenologicalStage.INITIATED;
	}

	public XPLeaf getLeaf() {
		return leaf;
	}

	public XPInternode getInternode() {
		return internode;
	}

	public XPInflorescence getInflo() {
		return inflo;
	}

	public void updateThermalTime(double treeThermalTime, double dailyThermalTime) {
		// Time since emergence advances only while VISIBLE, so after DEATH it keeps its last
		// value.
		if (phenoStage == PhenologicalStage.VISIBLE) {
			thermalTimeEllapseFromEmergence = treeThermalTime - treeThermalTimeAtEmergence;
		}
		thermalTimeEllapseFromInit = treeThermalTime - treeThermalTimeAtInit;

		// Leaf and inflorescence may be null, while the internode always exists from construction
		// onward.
		if (leaf != null)
			leaf.updateThermalTime(phenoStage, treeThermalTime, dailyThermalTime);
		internode.updateThermalTime(phenoStage, treeThermalTime, dailyThermalTime);
		if (inflo != null)
			inflo.updateThermalTime(phenoStage, treeThermalTime, dailyThermalTime);

		set("Rank", rank);
		set("treeThermalTimeAtInit", treeThermalTimeAtInit);
		set("treeThermalTimeAtEmergence", treeThermalTimeAtEmergence);
		set("phenoStage", phenoStage);
		set("treeAgeAtEmergence", treeAgeAtEmergence);
		set("thermalTimeEllapseFromEmergence", thermalTimeEllapseFromEmergence);
		set("thermalTimeEllapseFromInit", thermalTimeEllapseFromInit);
	}

	/**
	 * Demand is computed in every stage, unlike growth and pruning, which return early unless
	 * VISIBLE.
	 */
	public void computeDemand() {
		if (leaf != null)
			leaf.computeDemand(plant.dailyEfficientThermalTime);
		internode.computeDemand(plant.dailyEfficientThermalTime);
		if (inflo != null)
			inflo.computeDemand(plant.dailyEfficientThermalTime);
	}

	public void computeGrowth() {
		if (phenoStage != PhenologicalStage.VISIBLE)
			return;

		if (leaf != null)
			leaf.computeGrowth(plant.leafIC, plant.dailyEfficientThermalTime);
		internode.computeGrowth(plant.internodeIC, plant.dailyEfficientThermalTime);
		if (inflo != null)
			inflo.computeGrowth(plant.infloIC, plant.dailyEfficientThermalTime);
	}

	public void computePruning() {
		if (phenoStage != PhenologicalStage.VISIBLE)
			return;

		if (leaf != null)
			leaf.computePruning();
		if (inflo != null)
			inflo.computePruning();
	}

	public void init(double thermalTime) {
		// An emergence time of 0 counts as not emerged, so the elapsed time keeps its earlier
		// value, which is 0 for a new phytomer.
		if (treeThermalTimeAtEmergence != 0)
			thermalTimeEllapseFromEmergence = thermalTime - treeThermalTimeAtEmergence;
		thermalTimeEllapseFromInit = thermalTime - treeThermalTimeAtInit;

		if (leaf != null)
			leaf.init(thermalTimeEllapseFromEmergence);
		internode.init(thermalTimeEllapseFromEmergence);

		// Ranks at or above the final sex-determination rank get sex drawn from the initialization
		// ratio, so a ratio of 0.3 makes about 30% of draws female.
		if (rank >= plant.getParameters().finalRankForSexDetermination) {
			if (Math.random() < plant.getParameters().sexRatioAtInitialization)
				inflo = new XPFemaleInflorescence(plant);
			else
				inflo = new XPMaleInflorescence(plant);
			internode.addRamification(inflo);
		}
		if (inflo != null)
			inflo.init(thermalTimeEllapseFromEmergence);

		set("treeThermalTimeAtInit", treeThermalTimeAtInit);
		set("treeThermalTimeAtEmergence", treeThermalTimeAtEmergence);
		set("phenoStage", phenoStage);
		set("treeAgeAtEmergence", treeAgeAtEmergence);
		set("thermalTimeEllapseFromEmergence", thermalTimeEllapseFromEmergence);
		set("thermalTimeEllapseFromInit", thermalTimeEllapseFromInit);
	}

	/**
	 * Builds a new inflorescence and attaches it to the internode, replacing whatever inflo
	 * referenced before.
	 */
	public void computeSexDetermination() {
		// inflo is male or female according a probability depending on IC
		if (Math.random() < XPMathFunction.computeLinearProbability(icForSexDetermination,
				plant.getParameters().slopeForSexDetermination,
				plant.getParameters().interceptForSexDetermination,
				plant.getParameters().maxForSexDetermination)) {
			inflo = new XPFemaleInflorescence(plant);
		} else {
			inflo = new XPMaleInflorescence(plant);
		}
		internode.addRamification(inflo);
		
		set("IcForSexDetermination", icForSexDetermination);
		set("IcMeanForSexDetermination", icForSexDetermination);
	}

	public void computeICSexDetermination() {
		// Both bounds are strict, so ranks equal to either limit accumulate nothing. Each call
		// counts one day, so IC values of 0.8 then 0.6 give a mean of 0.7.
		if (rank < params.finalRankForSexDetermination
				&& rank > params.initialRankForSexDetermination) {
			cumulatedICForSexDetermination += plant.ic;
			nbDayInCriticalPhaseForSexDetermination++;
			icForSexDetermination = cumulatedICForSexDetermination
					/ nbDayInCriticalPhaseForSexDetermination;
		}
	}
}
