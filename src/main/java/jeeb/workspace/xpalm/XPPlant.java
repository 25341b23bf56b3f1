package jeeb.workspace.xpalm;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;

/**
 * An XPalm oil palm: a plant node bearing one stem of phytomers (XPPhytomer, each with its
 * internode, leaf and inflorescence). A new phytomer is initiated every phyllochrone of
 * efficient thermal time. It stays hidden for numberOfHiddenLeaves phyllochrones: its rank runs
 * from -numberOfHiddenLeaves, and at rank 0 it emerges and becomes visible. Every day the plant
 * intercepts light, pays the maintenance respiration of its trunk, sums the demands of its
 * organs, balances supply, demand and reserve (XPCarbonBalance), and lets its organs grow with
 * the competition index ic = supply / demand.
 */
public class XPPlant extends ArchiTree {

	private static final long serialVersionUID = 1L;

	private XPPlantParameters parameters;
	private ArchiNode stem;
	/** The phytomers, oldest first. */
	private ArrayList<XPPhytomer> phytomers = new ArrayList<XPPhytomer>();
	private double thermalTime;
	private double thermalTimeSinceLastPhytomer;

	/** Daily state */
	public double ic = 1;
	public double leafIC = 1;
	public double infloIC = 1;
	public double internodeIC = 1;
	public double ch2O;
	public double netSupply;
	public double maintenanceRespiration;
	public double leafSupply;
	public double internodeSupply;
	public double infloSupply;
	public double leafTotalDemand;
	public double internodeTotalDemand;
	public double infloTotalDemand;
	public double totalDemand;
	public double internodeTotalStructuralBiomass;
	public double internodeTotalMaintenanceRespiration;
	public double leafTotalArea;
	public double dailyEfficientThermalTime;
	/** In days */
	public double currentPlantAge;
	public XPCarbonBalance carbonBalance;

	public XPPlant(int id, XPPlantParameters parameters, Point3f position) {
		this.parameters = parameters;
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		plant.setName("XPalm" + id);
		plant.set("X", position.x);
		plant.set("Y", position.y);
		plant.set("Z", position.z);
		stem = new ArchiNode(ArchiType.AXIS);
		try {
			plant.addComponent(stem);
		} catch (ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		setRoot(plant);
	}

	public XPPlantParameters getParameters() {
		return parameters;
	}

	/** The thermal time between two phytomers at the current age. */
	public double getPhyllochrone() {
		return parameters.phyllochrone.evaluate(currentPlantAge / 365.0);
	}

	public double getLeafArea() {
		return leafTotalArea;
	}

	/**
	 * Builds the plant at the age plantAgeAtInit (days) as if it had grown every day at the mean
	 * efficient thermal time of the weather, then sets up its reserve.
	 */
	public void init(XPMeteo meteo) {
		double dailyThermalTime = meteo.meanEfficientThermalTime;
		currentPlantAge = 0;
		thermalTime = 0;
		thermalTimeSinceLastPhytomer = 0;
		newPhytomer();
		for (int d = 0; d < (int) parameters.plantAgeAtInit; d++) {
			currentPlantAge++;
			advance(dailyThermalTime, false);
		}
		for (XPPhytomer p : phytomers)
			p.init(thermalTime);
		computeTotals();
		carbonBalance = new XPCarbonBalance(this);
	}

	/**
	 * One day of growth.
	 * @param md the weather of the day
	 * @param irGetter gives the radiation this plant intercepts
	 */
	public void compute(XPDailyMeteoData md, InterceptedRadiationGetter irGetter) {
		dailyEfficientThermalTime = md.dailyEfficientThermalTime;
		currentPlantAge++;
		advance(dailyEfficientThermalTime, true);
		for (XPPhytomer p : phytomers)
			p.updateThermalTime(thermalTime, dailyEfficientThermalTime);

		// source
		ch2O = new CH2OSource(parameters.ch2ORUE, parameters.climaticEfficiency).getCH2O(this, irGetter);
		internodeTotalMaintenanceRespiration = internodeTotalStructuralBiomass * parameters.internodeMaintenanceRespiration
				* XPMathFunction.q10((md.tMax + md.tMin) / 2., parameters.q10);
		maintenanceRespiration = internodeTotalMaintenanceRespiration;

		// demand
		leafTotalDemand = 0;
		internodeTotalDemand = 0;
		infloTotalDemand = 0;
		for (XPPhytomer p : phytomers) {
			p.computeDemand();
			if (p.leaf != null) leafTotalDemand += p.leaf.getOrganDemand();
			internodeTotalDemand += p.internode.getOrganDemand();
			if (p.inflo != null) infloTotalDemand += p.inflo.getOrganDemand();
		}
		totalDemand = leafTotalDemand + internodeTotalDemand + infloTotalDemand;

		// supply, reserve and competition index
		carbonBalance.computeReserveState();
		netSupply = carbonBalance.supplyForGrowth + carbonBalance.reserveSupply;
		ic = totalDemand > 0 ? netSupply / totalDemand : 1;
		leafIC = ic;
		internodeIC = ic;
		infloIC = ic;
		double share = Math.min(ic, 1);
		leafSupply = leafTotalDemand * share;
		internodeSupply = internodeTotalDemand * share;
		infloSupply = infloTotalDemand * share;

		for (XPPhytomer p : phytomers) {
			p.computeICSexDetermination();
			if (p.inflo != null) p.inflo.computeICAbortion();
		}

		// growth and pruning
		for (XPPhytomer p : phytomers)
			p.computeGrowth();
		for (XPPhytomer p : phytomers)
			p.computePruning();
		computeTotals();
	}

	/** Computes the geometry and the meshes of the plant. */
	public void computeGeometry() {
		new DefaultGeometryBuilder().computeGeometry(this);
		new MeshBuilder().computeMesh(this);
	}

	/** Adds a day of thermal time and initiates a phytomer when a phyllochrone is reached. */
	private void advance(double dailyThermalTime, boolean growing) {
		thermalTime += dailyThermalTime;
		thermalTimeSinceLastPhytomer += dailyThermalTime;
		double phyllochrone = getPhyllochrone();
		if (phyllochrone > 0 && thermalTimeSinceLastPhytomer >= phyllochrone) {
			thermalTimeSinceLastPhytomer -= phyllochrone;
			for (XPPhytomer p : phytomers) {
				p.rank++;
				emerge(p);
				if (growing) rankChanged(p);
			}
			newPhytomer();
		}
	}

	/** Initiates a new phytomer at the top of the stem. */
	private void newPhytomer() {
		XPPhytomer p = new XPPhytomer(this, thermalTime);
		p.rank = -parameters.numberOfHiddenLeaves;
		try {
			stem.addComponent(p);
		} catch (ArchiNode.ScaleException e) {
			e.printStackTrace();
		}
		phytomers.add(p);
		emerge(p);
	}

	/** A hidden phytomer reaching rank 0 emerges. */
	private void emerge(XPPhytomer p) {
		if (p.phenoStage == XPPhytomer.PhenologicalStage.INITIATED && p.rank >= 0) {
			p.phenoStage = XPPhytomer.PhenologicalStage.VISIBLE;
			p.treeThermalTimeAtEmergence = thermalTime;
			p.treeAgeAtEmergence = currentPlantAge / 365.0;
		}
	}

	/** Sex determination and abortion happen at given ranks. */
	private void rankChanged(XPPhytomer p) {
		if (p.inflo == null && p.rank == Math.ceil(parameters.finalRankForSexDetermination))
			p.computeSexDetermination();
		else if (p.inflo != null && p.rank == Math.ceil(parameters.finalRankForInfloAbortion))
			p.inflo.computeAbortion();
	}

	private void computeTotals() {
		leafTotalArea = 0;
		internodeTotalStructuralBiomass = 0;
		for (XPPhytomer p : phytomers) {
			if (p.leaf != null) leafTotalArea += p.leaf.getArea();
			internodeTotalStructuralBiomass += p.internode.getStructuralBiomass();
		}
	}
}
