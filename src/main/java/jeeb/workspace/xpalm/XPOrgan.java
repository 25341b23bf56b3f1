package jeeb.workspace.xpalm;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * The Class XPOrgan.
 */
public abstract class XPOrgan extends ArchiNode
{

	/** The thermal time stage from emergence. */
	protected double thermalTimeStageFromEmergence;

	/** The plant. */
	protected XPPlant plant;
 	
	/** The biomass. */
	protected double biomass;

	/** The expansion function. */
	protected XPExpansionFunction expansionFunction;

	/** The organ demand. */
	protected double organDemand;
	
	/** The structural biomass. */
	protected double structuralBiomass;
	
	/** The assimilate supply. */
	protected double assimilateSupply;
	
	/**
	 * Instantiates a new model organ.
	 *
	 * @param type
	 *            the organ type
	 * @param p
	 *            the plant
	 */
	public XPOrgan(ArchiType type, XPPlant p)
	{
		super(type);
		plant = p;
	}
	
	/**
	 * Increments the thermal time of the organ from emergence if the stage is visible.
	 *
	 * @param phenoStage
	 * 				The PhenologicalStage
	 * @param treeThermalTime the thermal time from sowing date of the phytomer the organ is attached to
	 * @param dailyThermalTime
	 *            the thermal time from the beginning of the day of the organ
	 */
	protected void updateThermalTime(XPPhytomer.PhenologicalStage phenoStage, double treeThermalTime, double dailyThermalTime)
	{
		// Thermal time accumulates only while the phytomer is visible.
		if (phenoStage == XPPhytomer.PhenologicalStage.VISIBLE)
			this.thermalTimeStageFromEmergence += dailyThermalTime;
	}

	/**
	 * Increments the corrected thermal time of the organ from emergence.
	 *
	 * @param organ_competition_index the normal competition index
	 * @param dailyThermalTime the thermal time from the beginning of the day of the organ
	 * @param sensitivity the sensitivity of the organ to the organ competition index
	 */	
	protected void computeCorrectedThermalTimeStage(double organ_competition_index, double dailyThermalTime,
			double sensitivity) {

		double real_organ_competition_index = compute_real_competition_index(organ_competition_index);
		
		double growthReduction = computethermaltimeGrowthReduction(real_organ_competition_index, sensitivity);
	
		// This expects today's increment to be included already. It swaps that increment for the
		// reduced one. A stage of 110, a daily value of 10, an index of 0.5 and a sensitivity of 2
		// give 102.5.
		double day_before_thermal_time = this.thermalTimeStageFromEmergence - dailyThermalTime;
		this.thermalTimeStageFromEmergence = day_before_thermal_time + 
				(dailyThermalTime) * growthReduction;
		
		this.set("thermalTimeStageFromEmergence", this.thermalTimeStageFromEmergence);

	}

	/**
	 * Prints the thermal time stage from emergence.
	 */
	protected void compute_daily_potential_expansion() {

			System.out.println(this.thermalTimeStageFromEmergence);		
		}
	
	/**
	 * Initialize the organ.
	 * @param thermalTimeEllapseFromEmergence
	 * 		Thermal Time from emergence of the phytomer
	 */
	protected abstract void init(double thermalTimeEllapseFromEmergence);
	
	/**
	 * Compute the allometry of the organ.
	 */
	protected abstract void computeAllometry();
	
	
	/**
	 * Computes the pruning of the organ.
	 */
	protected abstract void computePruning();
	

	/**
	 * Compute the organ demand.
	 * @param daily_efficient_thermal_time
	 * 		the daily efficient thermal in deg 
	 */
	protected void computeDemand(double daily_efficient_thermal_time) {
		// The potential expansion must be computed first, because the demand is derived from the
		// daily potential expansion.
		this.computePotentialExpansion(daily_efficient_thermal_time);
		this.computeCH2ODemand();
	}
	
	/**
	 * Return the Organ Demand.
	 * @return the demand of the organ in g(CH2O)
	 */
	protected double getOrganDemand() {
		return this.organDemand;
	}
	
	/**
	 * Return the organ  Structural Biomass.
	 * @return the structural biomass of the organ in g(CH2O)
	 */
	public double getStructuralBiomass() {
		return this.structuralBiomass;
	}
	
	/**
	 * Compute the organ demand of CH2O.
	 */
	protected abstract void computeCH2ODemand();
	
	/**
	 * Compute the potential growth.
	 * @param daily_efficient_thermal_time
	 * 		the daily efficient thermal in deg 
	 */
	protected abstract void computePotentialExpansion(double daily_efficient_thermal_time);
	
	/**
	 * Compute the organ growth.
	 * @param organ_competition_index
	 * 		the organ competition index
	 * @param daily_efficient_thermal_time
	 * 		the daily efficient thermal in deg 
	 */
	protected void computeGrowth(double organ_competition_index, double daily_efficient_thermal_time) {
		// Order matters: supply uses the demand from computeDemand, and structural biomass must
		// follow the dimension update that changes volume or area.
		this.computeAssimilateSupply(organ_competition_index);
		this.computeDimension_and_growth_delay(organ_competition_index, daily_efficient_thermal_time);
		this.computeStructuralBiomass();
		this.computeReserveBiomass();
		this.set("structuralBiomass",this.structuralBiomass);
		
	}
	
	/**
	 * Compute the organ reserveBiomass.
	 */
	protected abstract void computeReserveBiomass();
	
	/**
	 * Compute the organ Structural Biomass.
	 */
	protected abstract void computeStructuralBiomass();
		
	/**
	 * Compute the Organ dimension and growth delay due to competition.
	 * @param organ_competition_index
	 * 		the organ competition index
	 * @param daily_efficient_thermal_time
	 * 		the daily efficient thermal in deg
	 */
	protected abstract void computeDimension_and_growth_delay(double organ_competition_index, double daily_efficient_thermal_time);
	
	/**
	 * Compute the organ assimilate supply.
	 * @param organ_competition_index
	 * 		the organ competition index
	 */
	protected void computeAssimilateSupply(double organ_competition_index) {
		// The supply is the demand scaled by the index capped at 1, so it never exceeds the demand
		// for a non-negative index.
		this.assimilateSupply = this.organDemand * compute_real_competition_index(organ_competition_index);
	}
	
	/**
	 * The delay of N hidden phyllochrones.
	 *
	 * @param value
	 * @return the delayed output
	 */	
	protected double phyllochroneOffset(double value) {
		
		int nbHiddenLeaves = plant.getParameters().numberOfHiddenLeaves;
		
		// For example, 3 hidden leaves with a phyllochrone of 10 add 30.
		return value + nbHiddenLeaves*plant.getPhyllochrone();
		
	}
	
	/**
	 * Compute the real competition index, capped at 1.
	 * @param competition_index
	 * 		the organ competition index
	 * @return the real competition index
	 */
	 protected double compute_real_competition_index(double competition_index) {
		 	// Only the upper bound is enforced. Values below 1, including negative ones, pass
		 	// through unchanged.
		 	double real_organ_competition_index;
			if (competition_index > 1)
				real_organ_competition_index = 1;
			else
				real_organ_competition_index = competition_index;
			return 	real_organ_competition_index;
	 }
	/**
	 * Compute the thermal time growth reduction factor.
	 * @param real_organ_competition_index
	 * 		the real competition index
	 * @param sensitivity
	 * 		the sensitivity of the organ to the competition index
	 * @return the growth reduction factor
	 */
	 protected double computethermaltimeGrowthReduction(double real_organ_competition_index, double sensitivity) {
		 // A sensitivity of 0 gives 1 (no delay), even for an index of 0. An index of 0 with a
		 // positive sensitivity stops thermal time entirely.
		 return 	Math.pow(real_organ_competition_index, sensitivity);
	 }
}
