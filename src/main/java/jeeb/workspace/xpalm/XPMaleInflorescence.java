package jeeb.workspace.xpalm;

import java.awt.Color;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * The Class XPMaleInflorescence.
 */
public class XPMaleInflorescence extends XPInflorescence {

	/** The male inflorescence type. */
	public static final ArchiType XPMALEINFLORESCENCE_TYPE = new ArchiType("Male_Inflorescence", 4);
	
	/**
	 * Instantiates a new male inflorescence of the plant.
	 *
	 * @param p the plant
	 */
	public XPMaleInflorescence(XPPlant p) {
		super(XPMALEINFLORESCENCE_TYPE, p);
		set(ArchiNode.defaultColorAttribute, Color.BLUE);
	}

	/**
	 * All growth hooks are empty, so this organ keeps zero demand, supply and biomass.
	 */
	@Override
	protected void computeCH2ODemand() {
		
	}

	@Override
	protected void computePotentialExpansion(double daily_efficient_thermal_time) {

	}

	@Override
	protected void computeReserveBiomass() {

	}

	@Override
	protected void computeStructuralBiomass() {

	}

	@Override
	protected void computeDimension_and_growth_delay(double organ_competition_index,
			double daily_efficient_thermal_time) {
		
	}


}
