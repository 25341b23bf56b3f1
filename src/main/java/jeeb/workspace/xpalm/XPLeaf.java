/*
 * Models a leaf whose area grows along a sigmoid expansion curve in thermal time and which removes
 * itself once its phytomer passes the leaf life span. computePotentialExpansion derives the day's
 * potential area gain and computeCH2ODemand turns it into a carbohydrate demand.
 * computeDimension_and_growth_delay adds the competition-scaled gain to the area and slows the
 * leaf's thermal-time stage. Structural biomass follows the area through minimum specific leaf
 * weight and the leaflet-to-leaf ratio.
 */
package jeeb.workspace.xpalm;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * The Class XPLeaf.
 */
public class XPLeaf extends XPOrgan {

	/** The leaf type. */
	public static final ArchiType XPLEAF_TYPE = new ArchiType("Leaf", 4);

	/** The bearer Rank Threshold. */
	private static final double RANK_THRESHOLD = 0.8;

	/** The area. */
	private double area=0;
	
	/** The potential final leaf area. */
	private double potentialFinalLeafArea;
	
	/** The leaf inflexion. */
	protected double leafInflexion;
	
	/** The leaf life span. */
	protected double leafLifeSpan=Double.MAX_VALUE;
	
	/** The leaf curvature. */
	private double leafCurvature;
	
	/** The daily potential expansion. */
	private double dailyPotentialExpansion;
	
	/** The leaf growth reduction. */
	private double leafGrowthReduction=1;
	
	/** The day before area. */
	private double dayBeforeArea;
	
	/** The pot area. */
	private double pot_area;
	
	/** The leaf expansion function. */
	private XPDefaultExpansionFunction leaf_expansion_function;

	/**
	 * Instantiates a new leaf of the plant.
	 *
	 * @param p the plant
	 */
	public XPLeaf(XPPlant p) {
		super(XPLEAF_TYPE, p);
	}

	/**
	 * Gets the area.
	 *
	 * @return the area
	 */
	public double getArea() {
		return this.area;
	}

	@Override
	protected void init(double thermalTimeEllapseFromEmergence) {

		// The phytomer is reached through the bearer's complex, as in every method here.
		XPPhytomer phyto = ((XPPhytomer) this.getBearer().getComplex());
		
		leafLifeSpan = plant.getParameters().leafLifeSpan;
		// If the phytomer is already past the life span, the method clears the phytomer's leaf
		// reference, prunes this leaf and stops; if pruning throws, the trace is printed and
		// initialization continues.
		if (phyto.thermalTimeEllapseFromEmergence > leafLifeSpan) {
			try {
				((XPPhytomer) this.getBearer().getComplex()).leaf = null;
				selfPrune();
				return;
			} catch (ScaleException e) {
				e.printStackTrace();
			}
		}
		
		// Final area is normMin plus a sigmoid of tree age carrying the remaining fraction, times
		// the maximum area; at the inflexion with normMin 0.1 it is 0.1 + 0.45 = 0.55 of the
		// maximum.
		this.computePotentialFinalLeafArea(phyto.treeAgeAtEmergence);
		
		this.set("PotentialLeafArea", this.potentialFinalLeafArea);
		double phylloPhytoAtEmergence = plant.getParameters().phyllochrone.evaluate(phyto.treeAgeAtEmergence);
		// Only visible phytomers get an initial area, read from the curve at the phytomer's
		// elapsed thermal time; others keep zero area.
		if (phyto.phenoStage == XPPhytomer.PhenologicalStage.VISIBLE) {
			
			this.leafInflexion = plant.getParameters().eLeafInflexion *
					phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
			this.leafCurvature = plant.getParameters().eLeafCurvature *
					phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
			this.expansionFunction = new XPDefaultExpansionFunction(this.leafInflexion,
					 this.leafCurvature, this.potentialFinalLeafArea);
			this.area = this.expansionFunction.computeExpansion(phyto.thermalTimeEllapseFromEmergence);
			this.thermalTimeStageFromEmergence =  phyto.thermalTimeEllapseFromEmergence;
			// Area times minimum specific leaf weight times 10, divided by the leaflet-to-leaf
			// ratio, the same formula as computeStructuralBiomass.
			this.structuralBiomass = this.area * plant.getParameters().slwMin * 10 / plant.getParameters().leafletLeafRatio;
		}
		
		this.set("Area", this.area);
		this.computeAllometry();

	}

	/**
	 * Compute potential final leaf area.
	 *
	 * @param currentAge the current age
	 */
	private void computePotentialFinalLeafArea(double currentAge) {
		//Compute the adimensional area
		double normPotentialLeafArea = plant.getParameters().normMinLeafArea +
				XPMathFunction.sigmoid(currentAge,
						1 - plant.getParameters().normMinLeafArea,
						plant.getParameters().leafAreaMaxInflexion,
						plant.getParameters().leafAreaMaxCurvature);
		//Potential final leaf area
		this.potentialFinalLeafArea = normPotentialLeafArea * 
				plant.getParameters().potentialLeafAreaMax;
	}

	@Override
	protected void computePotentialExpansion(double daily_efficient_thermal_time) {

		XPPhytomer phyto = ((XPPhytomer) this.getBearer().getComplex());
		
		// Rank 1 or below refreshes the curve parameters and final area from the current
		// phyllochrone; only rank 1 also refreshes the life span.
		if (phyto.rank <= 1) {
			this.leafInflexion = plant.getParameters().eLeafInflexion *
					plant.getPhyllochrone() / plant.getParameters().refPhyllochrone;
			this.leafCurvature = plant.getParameters().eLeafCurvature *
					plant.getPhyllochrone() / plant.getParameters().refPhyllochrone;
			if (phyto.rank == 1) {
				// Goes through the overridable computeLeafLifeSpan, which here returns the
				// parameter value.
				this.leafLifeSpan = this.computeLeafLifeSpan();
			}
			this.computePotentialFinalLeafArea(phyto.treeAgeAtEmergence);
		}
		this.expansionFunction = new XPDefaultExpansionFunction(this.leafInflexion,
				 this.leafCurvature, this.potentialFinalLeafArea);

		// The daily gain is the curve's value today minus its value one thermal step earlier, used
		// as is without a floor at zero.
		this.dailyPotentialExpansion = this.expansionFunction.computeExpansion(this.thermalTimeStageFromEmergence)
				- this.expansionFunction.computeExpansion(this.thermalTimeStageFromEmergence - daily_efficient_thermal_time);
		
	}

	/**
	 * Compute leaf life span.
	 *
	 * @return the leaf life span (Thermal time)
	 */
	protected double computeLeafLifeSpan() {
		return plant.getParameters().leafLifeSpan;
	}

	@Override
	protected void computeCH2ODemand() {
		// Same area-to-biomass conversion as structural biomass, applied to the day's gain and
		// multiplied by the growth respiratory cost.
		this.organDemand = this.dailyPotentialExpansion * plant.getParameters().slwMin *
				plant.getParameters().leafGrowthRespiratoryCost * 10 / plant.getParameters().leafletLeafRatio;
		this.set("Demand",this.organDemand);
	}

	@Override
	protected void computeAllometry() {
		// Width and length multiply to exactly the area (0.3125 × 3.2 = 1), with the length 10.24
		// times the width; an area of 4 m2 gives 0.625 by 6.4, set as 62.5 and 640 after scaling
		// by 100.
		double	width = Math.sqrt(this.area) * 0.3125;
		double length = Math.sqrt(this.area) * 3.2;
		set(ArchiNode.defaultLengthAttribute, length * 100);
		set(ArchiNode.defaultWidthAttribute, width * 100);
		set(ArchiNode.defaultPhyllotaxyAttribute, 137.5);
		// Bearer rotation grows by 16/6 per rank, so rank 3 gives 8; the 137.5 phyllotaxy above is
		// the golden angle in degrees.
		XPPhytomer phyto = ((XPPhytomer) this.getBearer().getComplex());
		set(ArchiNode.defaultRotBearerYAttribute, 16.0 / 6 * phyto.rank);

	}

	@Override
	protected void computeReserveBiomass() {

	}

	@Override
	protected void computeStructuralBiomass() {
		this.structuralBiomass = this.area * plant.getParameters().slwMin * 10 / plant.getParameters().leafletLeafRatio;
	}

	@Override
	protected void computeDimension_and_growth_delay(
			double organ_competition_index,
			double daily_efficient_thermal_time) {

		// The competition index, capped at 1, scales the gain, so the area never grows faster than
		// its potential curve.
		this.area = this.area + this.dailyPotentialExpansion *
				compute_real_competition_index(organ_competition_index);
		this.set("Area", this.area);

		// Slows the leaf's thermal-time stage by the index raised to the leaf plasticity, as
		// XPOrgan does.
		this.computeCorrectedThermalTimeStage(organ_competition_index,
				daily_efficient_thermal_time, plant.getParameters().leaf_plasticity_index);
	}

	@Override
	protected void computePruning() {
		XPPhytomer phyto = ((XPPhytomer) this.getBearer().getComplex());
		// Same life-span test as init: the phytomer's leaf reference is cleared before
		// self-pruning, and a ScaleException only prints its trace.
		if (phyto.thermalTimeEllapseFromEmergence > leafLifeSpan) {
			try {
				((XPPhytomer) this.getBearer().getComplex()).leaf = null;
				selfPrune();
			} catch (ScaleException e) {
				e.printStackTrace();
			}
		}
		
	}

}
