/*
 * Models a female bunch as a growing organ whose carbohydrate demand is split into three pools:
 * peduncle and spikelets, the non-oil part of the fruits, and the oil part. Stage thresholds
 * (flowering, harvest, start of oil synthesis, start of peduncle growth, fruit set window) are
 * scaled once from adult parameters by the phytomer's phyllochron ratio and cached as node
 * attributes. Each pool's potential final weight is spread linearly over its thermal-time window.
 * computeCH2ODemand turns that into a daily demand, and computeAssimilateSupply adds the demand,
 * scaled by the competition index, to the actual weights. Peduncle weight and fruit number are
 * reshaped by mean IC over critical windows, and init back-fills weights along the same linear
 * curves for a bunch that starts part-way through its life.
 */
package jeeb.workspace.xpalm;

import java.awt.Color;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * For FemaleBunch
 * 
 */
public class XPFemaleInflorescence extends XPInflorescence {
	public static final ArchiType XPFEMALEINFLORESCENCE_TYPE = new ArchiType("Bunch", 4);

	/**
	 * Mean IC over the peduncle/spikelet critical window; it becomes a factor in fruit number once
	 * that window has run for at least one day.
	 */
	private double icForPeduncleSpikeletDetermination;
	private int nbDayInCriticalPhaseForPeduncleSpikeletDetermination;
	/**
	 * Target dry weight of peduncle and spikelets at harvest; it starts from the age-based mean
	 * and is rescaled by IC during the determination window.
	 */
	private double peduncleSpikeletFinalPotentialWeight;
	private double thermalTimeFlowering;
	private double thermalTimeHarvest;
	private double oleoSynthesisDuration;
	private double thermalTimeBeginingOfPeduncleGrowth;
	private double peduncleSpikeletDemand;
	private double peduncleSpikeletPotentialWeight;
	private double initialthermalTimeForFruitSet;
	private double finalthermalTimeForFruitSet;
	/**
	 * This running sum and the day count below give the mean IC over the fruit set window; both
	 * only ever grow.
	 */
	private double cumulatedICForFruitSetDetermination;
	private int nbDayInCriticalPhaseForFruitSetDetermination;
	/**
	 * Can be fractional, since it is a mean value multiplied by IC factors.
	 */
	private double fruitNumber;
	private double icForFruitSetDetermination;
	private double cumulatedICForPeduncleSpikeletDetermination;
	private double nonOilFruitDemand;
	private double oilFruitDemand;
	private double nonOilFruitWeight;
	private double oilFruitWeight;
	private double totalFruitWeight;
	private double peduncleSpikeletWeight;
	private double nonOilFruitPotentialWeight;
	private double oilFruitPotentialWeight;
	private double oilFruitPotentialFinalWeight;
	private double nonOilFruitPotentialFinalWeight;
	private double totalBiomass;

	public XPFemaleInflorescence(XPPlant plant) {
		super(XPFEMALEINFLORESCENCE_TYPE, plant);
		this.set(ArchiNode.defaultColorAttribute, Color.PINK);

		// Provisional values from the plant's current age; init replaces them with values for the
		// phytomer's age at emergence when the bunch starts with elapsed thermal time.
		peduncleSpikeletFinalPotentialWeight = plant.getParameters().meanPeduncleSpikeletWeight.evaluate(plant.currentPlantAge);
		fruitNumber = plant.getParameters().meanFruitNumber.evaluate(plant.currentPlantAge);

	}

	/**
	 * Runs the parent's start-up, which sets the stage from the phytomer unless it prunes the
	 * bunch. Then, for a bunch that already has elapsed thermal time, it places each weight on its
	 * linear growth curve as if growth had been unconstrained. Example for the peduncle: final
	 * weight 10, growth start 100, harvest 600 and stage 350 give 10 / 500 * 250 = 5.
	 */
	@Override
	protected void init(double thermalTimeEllapseFromEmergence) {
		super.init(thermalTimeEllapseFromEmergence);
		if (thermalTimeStageFromEmergence > 0) {
			XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();

			peduncleSpikeletFinalPotentialWeight = plant.getParameters().meanPeduncleSpikeletWeight.evaluate(phyto.treeAgeAtEmergence);
			fruitNumber = plant.getParameters().meanFruitNumber.evaluate(phyto.treeAgeAtEmergence);

			// The stage thresholds must exist before the comparisons below use them.
			this.computeCriticalThermalTime();
			this.set("fruitNumber", fruitNumber);
			this.set("peduncleSpikeletFinalPotentialWeight", peduncleSpikeletFinalPotentialWeight);

			if (thermalTimeStageFromEmergence > thermalTimeBeginingOfPeduncleGrowth) {
				peduncleSpikeletWeight = peduncleSpikeletFinalPotentialWeight / (thermalTimeHarvest - thermalTimeBeginingOfPeduncleGrowth) * (thermalTimeStageFromEmergence - thermalTimeBeginingOfPeduncleGrowth);
				this.set("peduncleSpikeletWeight", peduncleSpikeletWeight);
			}
			if (thermalTimeStageFromEmergence > thermalTimeFlowering && thermalTimeStageFromEmergence < thermalTimeHarvest) {
				// Non-oil share of fruit dry matter (mesocarp and nut, each minus its oil content)
				// times fruit number, potential fruit weight and respiration cost.
				nonOilFruitPotentialFinalWeight = ((1 - plant.getParameters().mesocarpOilContent) * plant.getParameters().fruitMesocarpRatio + (1 - plant.getParameters().nutOilContent)
						* (1 - plant.getParameters().fruitMesocarpRatio))
						* fruitNumber * plant.getParameters().potentialFruitDryWeight * plant.getParameters().nonOilRespirationCost;
				nonOilFruitWeight = nonOilFruitPotentialFinalWeight / (thermalTimeHarvest - thermalTimeFlowering) * (thermalTimeStageFromEmergence - thermalTimeFlowering);
				this.set("nonOilFruitWeight", nonOilFruitWeight);

			}
			// Oil accrues only in the last oleoSynthesisDuration before harvest; outside this
			// strict window the field keeps its default of zero.
			if (thermalTimeStageFromEmergence > thermalTimeHarvest - oleoSynthesisDuration && thermalTimeStageFromEmergence < thermalTimeHarvest) {
				oilFruitPotentialFinalWeight = (plant.getParameters().mesocarpOilContent * plant.getParameters().fruitMesocarpRatio + plant.getParameters().nutOilContent
						* (1 - plant.getParameters().fruitMesocarpRatio))
						* fruitNumber * plant.getParameters().potentialFruitDryWeight * plant.getParameters().oilRespirationCost;
				oilFruitWeight = (oilFruitPotentialFinalWeight / oleoSynthesisDuration * (thermalTimeStageFromEmergence - (thermalTimeHarvest - oleoSynthesisDuration)));
				this.set("oilFruitWeight", oilFruitWeight);

			}
			// Oil is kept out of structural biomass, the same split that computeStructuralBiomass
			// uses.
			structuralBiomass = peduncleSpikeletWeight + nonOilFruitWeight;
			totalBiomass = structuralBiomass + oilFruitWeight;
		}
	}

	/**
	 * Updates the IC-driven targets first, then sets each pool's daily demand as its final
	 * potential weight divided by its window length, times today's efficient thermal time. Demand
	 * fields are written only inside their windows, so outside them they hold their last value,
	 * which is zero before the first window day. organDemand sums all three pools.
	 */
	@Override
	protected void computeCH2ODemand() {
		XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();
		// The peduncle target is reshaped only while the bearing phytomer's rank is strictly
		// inside the determination range.
		if (phyto.rank > plant.getParameters().initialRankForSpikeletDetermination && phyto.rank < plant.getParameters().finalRankForSpikeletDetermination) {
			computePeduncleSpikeletPotentialWeight();
		}
		computeCriticalThermalTime();
		// Fruit number is updated daily only strictly inside the fruit set window.
		if (thermalTimeStageFromEmergence > initialthermalTimeForFruitSet && thermalTimeStageFromEmergence < finalthermalTimeForFruitSet) {
			computeFruitNumber();
		}
		if (thermalTimeStageFromEmergence > thermalTimeFlowering && thermalTimeStageFromEmergence < thermalTimeHarvest) {
			nonOilFruitPotentialFinalWeight = ((1 - plant.getParameters().mesocarpOilContent) * plant.getParameters().fruitMesocarpRatio + (1 - plant.getParameters().nutOilContent)
					* (1 - plant.getParameters().fruitMesocarpRatio))
					* fruitNumber * plant.getParameters().potentialFruitDryWeight * plant.getParameters().nonOilRespirationCost;
			// Example: a final weight of 900 over a 300 degree-day window with 10 efficient
			// degree-days today gives a demand of 30.
			nonOilFruitDemand = nonOilFruitPotentialFinalWeight / (thermalTimeHarvest - thermalTimeFlowering) * plant.dailyEfficientThermalTime;
			nonOilFruitPotentialWeight = nonOilFruitPotentialFinalWeight / (thermalTimeHarvest - thermalTimeFlowering) * (thermalTimeStageFromEmergence - thermalTimeFlowering);
		}
		if (thermalTimeStageFromEmergence > thermalTimeHarvest - oleoSynthesisDuration && thermalTimeStageFromEmergence < thermalTimeHarvest) {
			oilFruitPotentialFinalWeight = (plant.getParameters().mesocarpOilContent * plant.getParameters().fruitMesocarpRatio + plant.getParameters().nutOilContent
					* (1 - plant.getParameters().fruitMesocarpRatio))
					* fruitNumber * plant.getParameters().potentialFruitDryWeight * plant.getParameters().oilRespirationCost;
			oilFruitDemand = oilFruitPotentialFinalWeight / oleoSynthesisDuration * plant.dailyEfficientThermalTime;
			oilFruitPotentialWeight = oilFruitPotentialFinalWeight / oleoSynthesisDuration * (thermalTimeStageFromEmergence - (thermalTimeHarvest - oleoSynthesisDuration));
		}
		// Uses weights from the previous supply step, so this total lags today's allocation.
		totalFruitWeight = oilFruitWeight + nonOilFruitWeight;
		if (thermalTimeStageFromEmergence > thermalTimeBeginingOfPeduncleGrowth) {
			peduncleSpikeletDemand = (peduncleSpikeletFinalPotentialWeight / (thermalTimeHarvest - thermalTimeBeginingOfPeduncleGrowth)) * plant.dailyEfficientThermalTime;
			peduncleSpikeletPotentialWeight = (peduncleSpikeletFinalPotentialWeight / (thermalTimeHarvest - thermalTimeBeginingOfPeduncleGrowth))
					* (thermalTimeStageFromEmergence - thermalTimeBeginingOfPeduncleGrowth);
		}
		organDemand = peduncleSpikeletDemand + oilFruitDemand + nonOilFruitDemand;
		this.set("totalFruitWeight", totalFruitWeight);
		this.set("fruitNumber", fruitNumber);
		this.set("peduncleSpikeletWeight", peduncleSpikeletWeight);
		this.set("peduncleSpikeletPotentialWeight", peduncleSpikeletPotentialWeight);
		this.set("peduncleSpikeletFinalPotentialWeight", peduncleSpikeletFinalPotentialWeight);
		this.set("Demand", organDemand);
		this.set("nonOilFruitPotentialFinalWeight", nonOilFruitPotentialFinalWeight);
		this.set("nonOilFruitPotentialWeight", nonOilFruitPotentialWeight);
		this.set("oilFruitPotentialFinalWeight", oilFruitPotentialFinalWeight);
		this.set("oilFruitPotentialWeight", oilFruitPotentialWeight);
	}

	/**
	 * Averages IC over the days spent in the fruit set window and raises it to the fruit set
	 * sensitivity. If the peduncle window has run, its mean IC raised to its own sensitivity
	 * multiplies in as well. Example: mean IC 0.8, sensitivity 1 and mean fruit number 1000 give
	 * 800.
	 */
	private void computeFruitNumber() {

		cumulatedICForFruitSetDetermination = cumulatedICForFruitSetDetermination + plant.ic;
		nbDayInCriticalPhaseForFruitSetDetermination++;
		icForFruitSetDetermination = cumulatedICForFruitSetDetermination / nbDayInCriticalPhaseForFruitSetDetermination;
		if (nbDayInCriticalPhaseForPeduncleSpikeletDetermination == 0)
			fruitNumber = Math.pow(icForFruitSetDetermination, plant.getParameters().sensitivityFruitSet) * plant.getParameters().meanFruitNumber.evaluate(plant.currentPlantAge);
		else
			fruitNumber = Math.pow(icForPeduncleSpikeletDetermination, plant.getParameters().sensitivityPeduncleSpikelet) * Math.pow(icForFruitSetDetermination, plant.getParameters().sensitivityFruitSet)
					* plant.getParameters().meanFruitNumber.evaluate(plant.currentPlantAge);

	}

	/**
	 * Computes the thresholds once per bunch, because the attribute set below marks them as done
	 * and later calls rely on the fields. p scales every adult time by the phytomer's phyllochron
	 * relative to the reference: with phyllochron 20 and reference 10, p = 2 and every stage takes
	 * twice the adult thermal time.
	 */
	private void computeCriticalThermalTime() {
		if (this.get("thermalTimeFlowering") == null) {
			XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();
			double p = phyto.phylloAtInit / plant.getParameters().refPhyllochrone;
			thermalTimeFlowering = plant.getParameters().thermalTimeFloweringAdult * p;
			thermalTimeHarvest = plant.getParameters().thermalTimeHarvestAdult * p;
			oleoSynthesisDuration = plant.getParameters().oleoSynthesisDurationAdult * p;
			thermalTimeBeginingOfPeduncleGrowth = plant.getParameters().thermalTimeBeginingOfPeduncleGrowthAdult * p;
			initialthermalTimeForFruitSet = plant.getParameters().initialthermalTimeForFruitSetAdult * p;
			finalthermalTimeForFruitSet = plant.getParameters().finalthermalTimeForFruitSetAdult * p;

			this.set("thermalTimeFlowering", thermalTimeFlowering);
			this.set("thermalTimeHarvest", thermalTimeHarvest);
			this.set("thermalTimeForOleoSynthesisBegin", (thermalTimeHarvest - oleoSynthesisDuration));

		}
	}

	/**
	 * Uses the same running-mean scheme as fruit number: mean IC over the rank window, raised to
	 * its sensitivity, scales the age-based mean weight.
	 */
	private void computePeduncleSpikeletPotentialWeight() {

		cumulatedICForPeduncleSpikeletDetermination = cumulatedICForPeduncleSpikeletDetermination + plant.ic;
		nbDayInCriticalPhaseForPeduncleSpikeletDetermination++;
		icForPeduncleSpikeletDetermination = cumulatedICForPeduncleSpikeletDetermination / nbDayInCriticalPhaseForPeduncleSpikeletDetermination;
		peduncleSpikeletFinalPotentialWeight = Math.pow(icForPeduncleSpikeletDetermination, plant.getParameters().sensitivityPeduncleSpikelet)
				* plant.getParameters().meanPeduncleSpikeletWeight.evaluate(plant.currentPlantAge);
	}

	private void computeFruitDemand() {

	}

	/**
	 * While all weights are still zero, totalOilContent is 0/0, which is NaN in double arithmetic.
	 */
	@Override
	protected void computeStructuralBiomass() {
		structuralBiomass = peduncleSpikeletWeight + nonOilFruitWeight;
		totalBiomass = structuralBiomass + oilFruitWeight;
		this.set("totalBiomass", totalBiomass);
		this.set("totalOilContent", oilFruitWeight / totalBiomass);

	}

	@Override
	protected void computeReserveBiomass() {

	}

	/**
	 * Adds each pool's demand scaled by the value from compute_real_competition_index, so that
	 * value decides what share of demand is met this step.
	 */
	@Override
	protected void computeAssimilateSupply(double organ_index_of_competition) {

		peduncleSpikeletWeight = peduncleSpikeletWeight + peduncleSpikeletDemand * compute_real_competition_index(organ_index_of_competition);
		oilFruitWeight = oilFruitWeight + oilFruitDemand * compute_real_competition_index(organ_index_of_competition);
		nonOilFruitWeight = nonOilFruitWeight + nonOilFruitDemand * compute_real_competition_index(organ_index_of_competition);
		this.set("peduncleSpikeletWeight", peduncleSpikeletWeight);
		this.set("oilFruitWeight", oilFruitWeight);
		this.set("nonOilFruitWeight", nonOilFruitWeight);

	}

	/**
	 * Width and length both scale with the cube root of structural biomass: biomass 8 gives 2 *
	 * 0.3 = 0.6, stored as 60 after the * 100. The insertion angle on the bearer grows with rank,
	 * so rank 30 gives 80. The parent version is not called, so its insertion mode is not set
	 * here.
	 */
	@Override
	protected void computeAllometry() {

		final double width = Math.pow(structuralBiomass, 1./3.) * 0.3;
		final double length = Math.pow(structuralBiomass, 1./3.) * 0.3;

		this.set(ArchiNode.defaultLengthAttribute, length * 100);
		this.set(ArchiNode.defaultWidthAttribute, width * 100);

		this.set(ArchiNode.defaultPhyllotaxyAttribute, 137.5);
		XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();
		this.set(ArchiNode.defaultRotBearerYAttribute, 8./3. * phyto.rank);

	}

	@Override
	protected void computePotentialExpansion(double daily_efficient_thermal_time) {

	}

	/**
	 * Chooses the plasticity index by phase: the pre-flowering index before flowering, and the
	 * post-flowering index from flowering onward.
	 */
	@Override
	protected void computeDimension_and_growth_delay(double organ_competition_index, double daily_efficient_thermal_time) {
		if (thermalTimeStageFromEmergence < thermalTimeFlowering)
			computeCorrectedThermalTimeStage(organ_competition_index, daily_efficient_thermal_time, plant.getParameters().bunch_before_flower_plasticity_index);
		else
			computeCorrectedThermalTimeStage(organ_competition_index, daily_efficient_thermal_time, plant.getParameters().bunch_after_flower_plasticity_index);
	}

}
