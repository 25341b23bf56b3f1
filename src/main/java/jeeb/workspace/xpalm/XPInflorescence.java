/*
 * Shared behaviour for male and female bunches: default geometry, start-up checks, harvest-time
 * pruning and IC-driven abortion. Harvest thermal time scales the parameter by the phytomer's
 * phyllochron at emergence over the reference phyllochron. A bunch is removed by clearing the
 * phytomer's inflo link and then calling selfPrune. This happens at init when the bunch is past
 * harvest or is randomly aborted at high rank, in computePruning when past harvest, and in
 * computeAbortion by chance. computeAbortion reads icForAbortion, which stays zero unless
 * computeICAbortion has run during the rank window.
 */
package jeeb.workspace.xpalm;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.builder.InsertionAnglesDelegate;

/**
 * For Bunch : male and female
 * 
 */
public abstract class XPInflorescence extends XPOrgan {
	public static final ArchiType XPUNKNOWNINFLORESCENCE_TYPE = new ArchiType("Unknown_Inflorescence", 4);

	private PhenologicalBunchStage phenologicalBunchStage = PhenologicalBunchStage.INITIATED;
	protected double harvestThermalTime;
    protected double icForAbortion;
	protected int nbDayInCriticalPhaseForAbortion;

    private double cumulatedICForAbortion;

	protected enum PhenologicalBunchStage {
		INITIATED, VISIBLE_FLOWERING, FLOWERING_HARVEST
	}

	public XPInflorescence(ArchiType type, XPPlant plant) {
		super(type, plant);
	}

	@Override
	protected void computeAllometry() {
		this.set(ArchiNode.defaultPhyllotaxyAttribute, 137.5);
		this.set(ArchiNode.defaultLengthAttribute, 50);
		this.set(ArchiNode.defaultWidthAttribute, 20);
		this.set(ArchiNode.defaultRotBearerYAttribute, 60);
        this.set(GeometryAttributeType.INSERTION_MODE.getName(), InsertionAnglesDelegate.InsertionMode.BORDER);
	}

    /**
     * Keeps a running mean of IC over the days when the phytomer's rank is strictly between the
     * abortion bounds; outside them the mean is left unchanged.
     */
    protected void computeICAbortion(){
        XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();

        if (phyto.rank < plant.getParameters().finalRankForInfloAbortion && phyto.rank > plant.getParameters().initialRankForInfloAbortion) {
            cumulatedICForAbortion = cumulatedICForAbortion + plant.ic;
            nbDayInCriticalPhaseForAbortion++;
            icForAbortion = cumulatedICForAbortion / nbDayInCriticalPhaseForAbortion;
        }
    }

	/**
	 * Removes the bunch at start-up if the phytomer is already past harvest, or, at high rank,
	 * with probability abortionRateAtInitialization. Otherwise it copies the phytomer's elapsed
	 * thermal time as the bunch's stage. If selfPrune throws, the trace is printed and init
	 * carries on to the next check.
	 */
	@Override
	protected void init(double thermalTimeEllapseFromEmergence) {
		XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();

		final double phylloPhytoAtEmergence = plant.getParameters().phyllochrone.evaluate(phyto.treeAgeAtEmergence);

		computeHarvestThermalTime(phylloPhytoAtEmergence);

		if (phyto.thermalTimeEllapseFromEmergence > harvestThermalTime) {
			try {
				phyto.inflo = null;
				selfPrune();
				return;
			} catch (ScaleException e) {
				e.printStackTrace();
			}
		}
		if (phyto.rank >= plant.getParameters().finalRankForInfloAbortion && Math.random() < plant.getParameters().abortionRateAtInitialization) {

			try {
				phyto.inflo = null;
				selfPrune();
				return;
			} catch (ScaleException e) {
				e.printStackTrace();
			}

		}
		thermalTimeStageFromEmergence = phyto.thermalTimeEllapseFromEmergence;
		this.set("thermalTimeStageFromEmergence", thermalTimeStageFromEmergence);

	}

	protected void computeHarvestThermalTime(final double phylloPhytoAtEmergence) {
		// Example: a harvest parameter of 3000, phyllochron 12 and reference 10 give 3600.
		harvestThermalTime = plant.getParameters().harvestThermalTime * phylloPhytoAtEmergence / plant.getParameters().refPhyllochrone;
	}

	@Override
	protected void computePruning() {
		XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();
		final double phylloPhytoAtEmergence = plant.getParameters().phyllochrone.evaluate(phyto.treeAgeAtEmergence);
		computeHarvestThermalTime(phylloPhytoAtEmergence);
		if (thermalTimeStageFromEmergence > harvestThermalTime) {
			try {
				phyto.inflo = null;
				selfPrune();
			} catch (ScaleException e) {
				e.printStackTrace();
			}
		}
	}
    public void computeAbortion(){
        XPPhytomer phyto = (XPPhytomer) this.getBearer().getComplex();

        // The bunch is removed only when the random draw exceeds proba, so it is kept with
        // probability proba and pruned otherwise.
        final double proba = XPMathFunction.computeLinearProbability(icForAbortion, plant.getParameters().slopeForAbortion, plant.getParameters().interceptForAbortion, plant.getParameters().maxForAbortion);
        if (Math.random() > proba) {
            try {
                phyto.inflo = null;
                selfPrune();
            } catch (ScaleException e) {
                e.printStackTrace();
            }
        }
    }
}
