/*
 * Models an internode whose potential length and diameter follow sigmoid expansion curves in
 * thermal time, while its actual size is driven by an accumulated volume. Each day
 * computePotentialExpansion turns the gap between the curves' values at today's and yesterday's
 * thermal time into a potential volume increment. computeCH2ODemand converts that increment into a
 * carbohydrate demand, and computeDimension_and_growth_delay adds the competition-scaled increment
 * to the volume and splits it back into diameter and length. Curve parameters and potential final
 * sizes are set in init for visible phytomers and refreshed only while the phytomer's rank is at
 * most 1; later calls reuse the stored values.
 */
package jeeb.workspace.xpalm;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * The Class XPInternode.
 */
public class XPInternode extends XPOrgan{

	/** The xpinternode type. */
	public static final ArchiType XPINTERNODE_TYPE=new ArchiType("Internode", 4);
	
	/** The volume. */
	private double volume;
	
	/** The potential final internode diameter. */
	private double potentialFinalInternodeDiameter;
	
	/** The potential final internode length. */
	private double potentialFinalInternodeLength;
	
	/** The potential diameter day. */
	private double potentialDiameterDay;
	
	/** The potential length day. */
	private double potentialLengthDay;

	/** The expansion function length. */
	private XPDefaultExpansionFunction expansionFunctionLength;
	
	/** The expansion function width. */
	private XPDefaultExpansionFunction expansionFunctionWidth;
	
	/** The length inflexion. */
	private double lengthInflexion;
	
	/** The width inflexion. */
	private double widthInflexion;
	
	/** The length curvature. */
	private double lengthCurvature;
	
	/** The width curvature. */
	private double widthCurvature;
	
	/** The daily potential expansion. */
	private double dailyPotentialExpansion;
	
	/** The diameter. */
	private double diameter;
	
	/** The length. */
	private double length;

	/**
	 * Instantiates a new internode of the plant.
	 *
	 * @param p the plant
	 */
	public XPInternode(XPPlant p) {
		super(XPINTERNODE_TYPE, p);
	}

	/**
	 * Compute potential final internode length.
	 *
	 * @param treeAgeAtEmergence
	 * 			the tree age at emergence
	 */
	private void computePotentialFinalInternodeLength(double treeAgeAtEmergence) {
		// Compute adimensional length
		double normPotentialInternodeLength = plant.getParameters().normMinInternodeLength * 
				plant.getParameters().potentialInternodeLengthMax +
				XPMathFunction.sigmoid(treeAgeAtEmergence,
						plant.getParameters().potentialInternodeLengthMax *
						(1.0 - plant.getParameters().normMinInternodeLength),
						plant.getParameters().internodeLenghtMaxInflexion,
						plant.getParameters().internodeLengthMaxCurvature);
		//Potential final internode length in meter
		this.potentialFinalInternodeLength = normPotentialInternodeLength;
	}

	/**
	 * Compute potential final internode diameter.
	 *
	 * @param treeAgeAtEmergence
	 * 			the tree age at emergence
	 */
	private void computePotentialFinalInternodeDiameter(double treeAgeAtEmergence) {
		//Compute the adimensional diameter
		double normPotentialInternodeDiameter = plant.getParameters().normMinInternodeDiameter * 
				plant.getParameters().potentialInternodeDiameterMax +
				XPMathFunction.sigmoid(treeAgeAtEmergence,
						plant.getParameters().potentialInternodeDiameterMax  *
						(1.0 - plant.getParameters().normMinInternodeDiameter),
						plant.getParameters().internodeDiameterMaxInflexion,
						plant.getParameters().internodeDiameterMaxCurvature);
		//Potential final Internode width in meter
		this.potentialFinalInternodeDiameter = normPotentialInternodeDiameter;
	}


	@Override
	protected void computePotentialExpansion(double daily_efficient_thermal_time) {

		// The owning phytomer supplies the rank and tree age at emergence used below.
		XPPhytomer phyto = ((XPPhytomer) this.getComplex());
		
		// Only at rank 1 or below are the curve shape and final sizes recomputed from the plant's
		// current phyllochrone; higher ranks keep the values last set here or in init.
		if (phyto.rank <= 1) {
			// Inflexion and curvature scale with the ratio of current to reference phyllochrone,
			// so a phyllochrone twice the reference delays and stretches the expansion curves
			// twice as much.
			this.lengthInflexion = plant.getParameters().eInternodeLengthInflexion *
					plant.getPhyllochrone() / plant.getParameters().refPhyllochrone;
			this.widthInflexion = plant.getParameters().eInternodeWidthInflexion *
					plant.getPhyllochrone() / plant.getParameters().refPhyllochrone;
			this.lengthCurvature = plant.getParameters().eInternodeLengthCurvature *
					plant.getPhyllochrone() /plant.getParameters().refPhyllochrone ;
			this.widthCurvature = plant.getParameters().eInternodeWidthCurvature *
					plant.getPhyllochrone() / plant.getParameters().refPhyllochrone;
			// Final size is a floor of normMin times the maximum plus a sigmoid of tree age
			// carrying the rest; e.g. max 0.05 m, normMin 0.2 and an age at the inflexion give
			// 0.01 + 0.04 / 2 = 0.03 m.
			this.computePotentialFinalInternodeDiameter(phyto.treeAgeAtEmergence);
			this.computePotentialFinalInternodeLength(phyto.treeAgeAtEmergence);
		}
		
		// The curves are rebuilt on every call so they always match the current inflexion,
		// curvature and final-size fields.
		this.expansionFunctionLength = new XPDefaultExpansionFunction(this.lengthInflexion,
	 this.lengthCurvature, this.potentialFinalInternodeLength);
		this.expansionFunctionWidth = new XPDefaultExpansionFunction(this.widthInflexion,
				this.widthCurvature, this.potentialFinalInternodeDiameter);
		
		// Evaluating at thermal time minus today's step gives yesterday's potential size on the
		// same curve.
		double potentialDiameterTTdaybefore = this.expansionFunctionWidth.computeExpansion(
				this.thermalTimeStageFromEmergence - daily_efficient_thermal_time);
		double potentialLengthTTdaybefore  = this.expansionFunctionLength.computeExpansion(
				this.thermalTimeStageFromEmergence - daily_efficient_thermal_time);
		this.potentialDiameterDay = this.expansionFunctionWidth.computeExpansion(
				this.thermalTimeStageFromEmergence);
		this.potentialLengthDay  = this.expansionFunctionLength.computeExpansion(
				this.thermalTimeStageFromEmergence);
		// Potential volume is that of a cylinder, pi times radius squared times length.
		double potential_volume_TT_before = Math.PI * Math.pow((potentialDiameterTTdaybefore / 2), 2)
				* potentialLengthTTdaybefore;
		double potential_volume_day = Math.PI * Math.pow((potentialDiameterDay / 2), 2)
				* potentialLengthDay;
		// E.g. 0.1 m by 0.5 m today is about 0.003927 m3 and 0.08 m by 0.4 m yesterday about
		// 0.002011 m3, so the increment is about 0.001916 m3.
		this.dailyPotentialExpansion = potential_volume_day - potential_volume_TT_before;
		// Publishes the current accumulated volume; this method does not change the volume itself.
		this.set("Volume", this.volume);
		// A negative difference becomes zero, so the demand derived from it is never negative.
		if (this.dailyPotentialExpansion < 0) {
			this.dailyPotentialExpansion=0;
		}

	}

	
	/**
	 * Scales the metre dimensions by 100 for the length and width attributes.
	 */
	@Override
	protected void computeAllometry() {

		set(ArchiNode.defaultLengthAttribute, this.length * 100);
		set(ArchiNode.defaultWidthAttribute, this.diameter * 100);

	}

	@Override
	protected void computeCH2ODemand() {

		// Demand is the potential volume increment times minimum wood density, growth respiratory
		// cost and 1000; it reads dailyPotentialExpansion, so computePotentialExpansion must run
		// first, as computeDemand in XPOrgan orders it.
		this.organDemand = this.dailyPotentialExpansion *plant.getParameters().woodDensityMin *
				plant.getParameters().internodeGrowthRespiratoryCost * 1000;
		this.set("Demand",this.organDemand);

	}

	@Override
	protected void computeReserveBiomass() {

	}

	@Override
	protected void computeStructuralBiomass() {

		// Uses the same density and factor as the demand, without the respiratory cost, applied to
		// the whole accumulated volume.
		this.structuralBiomass = this.volume * plant.getParameters().woodDensityMin * 1000;

	}

	@Override
	protected void computeDimension_and_growth_delay(double organ_competition_index, double daily_efficient_thermal_time) {

		// The competition index is capped at 1, so the organ never gains more than its potential
		// increment; an index of 0.5 adds half of it.
		this.volume = this.volume + this.dailyPotentialExpansion * compute_real_competition_index(organ_competition_index);
		// Geometry must follow the volume update because it divides the new volume into diameter
		// and length.
		this.computeDiameterandLengthfromvolume(this.volume);
		// Slows the organ's thermal-time stage: with index 0.5 and plasticity 2 it advances 0.5
		// squared = 0.25 of today's thermal time, which shifts where tomorrow's curves are read.
		this.computeCorrectedThermalTimeStage(organ_competition_index, daily_efficient_thermal_time, plant.getParameters().internode_plasticity_index);
		this.computeAssimilateSupply(organ_competition_index);
		this.set("Volume", this.volume);
		
		this.set("potentialInternodeLength", this.potentialFinalInternodeLength);
		this.set("potentialInternodeDiam", this.potentialFinalInternodeDiameter);
	}

	/**
	 * Compute diameterand length fromvolume.
	 *
	 * @param vol
	 * 			the vol
	 */
	protected void computeDiameterandLengthfromvolume(double vol) {

		// Yesterday's dimensions are kept so that neither the diameter nor the length can shrink.
		double radius_day_before = this.diameter / 2;
		double length_day_before = this.length;
		double potentialRadius = this.potentialDiameterDay / 2;
		// Potential volume at today's potential size, used to express the actual volume as a
		// fraction of it.
		double potentialVolume = Math.PI * Math.pow((this.potentialDiameterDay / 2), 2) * potentialLengthDay;

		double radius=Double.NaN;
		// The radius candidate is the power 0.333 (near cube root) of volume fraction times
		// potential radius cubed times the allometry coefficient; a fraction of 1/8 with
		// coefficient 1 gives about half the potential radius. Above the potential radius, the
		// radius is capped and all extra volume goes into length.
		if (Math.pow((this.volume / potentialVolume)*Math.pow(potentialRadius, 3)*plant.getParameters().internode_diameter_lenght_allometry, 0.333) > potentialRadius) {
			radius = potentialRadius;
			this.length = volume / (Math.PI * Math.pow(radius, 2));
		}
		else {
			radius = Math.pow((this.volume/potentialVolume)*Math.pow(potentialRadius, 3)*plant.getParameters().internode_diameter_lenght_allometry, 0.333);
			// Length implied by the candidate radius; continuing the example, Vpot/8 over
			// pi(Rpot/2)^2 gives half the potential length. If it exceeds the potential length,
			// the length is capped and the radius widened to hold the volume.
			if ((volume / (Math.PI * Math.pow(radius, 2))) > this.potentialLengthDay) {
				this.length = potentialLengthDay;
				radius = Math.pow((volume /(Math.PI * this.length)), 0.5);
			}
			else {
				this.length = volume / (Math.PI * Math.pow(radius, 2));
			}
		}
		// A radius below yesterday's is held at yesterday's, and the length is recomputed from the
		// volume.
		if (radius < radius_day_before) {
			radius = radius_day_before;
			this.length = volume / (Math.PI * Math.pow(radius, 2));
		}
		// Checked last, so a held length overrides the previous step; the radius is then
		// recomputed so the cylinder still matches the volume.
		if (this.length < length_day_before) {
			this.length = length_day_before;
			radius = Math.pow((this.volume / (Math.PI * this.length)), 0.5);

		}

		this.diameter = radius * 2;
		// Publishes the new length and diameter as attributes.
		this.computeAllometry();
	}

	@Override
	protected void computePruning() {

	}

	@Override
	protected void init(double thermalTimeEllapseFromEmergence) {
		
		XPPhytomer phyto = ((XPPhytomer) this.getComplex());
		// Uses the phyllochrone at the tree age when the phytomer emerged, not the plant's current
		// phyllochrone that computePotentialExpansion uses.
		double phylloPhytoAtEmergence = plant.getParameters().phyllochrone.evaluate(phyto.treeAgeAtEmergence);
				
		// Only visible phytomers get an initial size; otherwise dimensions, volume and biomass
		// keep their default zeros.
		if (phyto.phenoStage == XPPhytomer.PhenologicalStage.VISIBLE) {
			
			this.lengthInflexion = plant.getParameters().eInternodeLengthInflexion *
					phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
			this.widthInflexion = plant.getParameters().eInternodeWidthInflexion *
					phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
			this.lengthCurvature = plant.getParameters().eInternodeLengthCurvature *
					phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
			this.widthCurvature = plant.getParameters().eInternodeWidthCurvature *
					phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
			this.computePotentialFinalInternodeLength(phyto.treeAgeAtEmergence);
			this.computePotentialFinalInternodeDiameter(phyto.treeAgeAtEmergence);
			this.expansionFunctionLength = new XPDefaultExpansionFunction(this.lengthInflexion,
					 this.lengthCurvature, this.potentialFinalInternodeLength);
			this.expansionFunctionWidth = new XPDefaultExpansionFunction(this.widthInflexion,
					this.widthCurvature, this.potentialFinalInternodeDiameter);
			// The initial size is read from the curves at the phytomer's elapsed thermal time, so
			// an internode created late starts partly grown.
			this.diameter = this.expansionFunctionWidth.computeExpansion(phyto.thermalTimeEllapseFromEmergence);
			this.length = this.expansionFunctionLength.computeExpansion(phyto.thermalTimeEllapseFromEmergence);
			this.volume = Math.pow((diameter / 2), 2) * Math.PI * length;
			this.set("Volume", this.volume);
			// Aligns the organ's thermal-time stage with its phytomer so that later daily steps
			// continue from there.
			this.thermalTimeStageFromEmergence =  phyto.thermalTimeEllapseFromEmergence;
			this.structuralBiomass = this.volume * plant.getParameters().woodDensityMin * 1000;
		}
		
		// Published for every internode, including non-visible ones whose stage was not set here.
		this.set("thermalTimeStageFromEmergence", this.thermalTimeStageFromEmergence);
		this.computeAllometry();
	}

}
