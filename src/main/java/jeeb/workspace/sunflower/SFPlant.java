/*
 * Grows a sunflower architecture as thermal time passes. The constructor builds a plant node that
 * holds one stem axis. Each development call adds the internodes, leaves and finally the
 * inflorescence that have come due, then resizes every organ. Organs are kept in two parallel
 * lists, node and growth schedule, so sizes depend only on the accumulated thermal time and not on
 * how it was split into steps.
 */
package jeeb.workspace.sunflower;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

/**
 * A sunflower driven by thermal time. A phytomer (internode and leaf: petiole portions and
 * blade) is started every phyllochron up to nbLeaves; after the last one the inflorescence
 * starts: the peduncle portions, then the head (bracts, ligulated and tubulated flowers). Each
 * organ grows linearly from its start to its final size over its expansion duration.
 */
public class SFPlant implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final ArchiType PETIOLE_PORTION = new ArchiType("PetiolePortion", 6);
	public static final ArchiType INFLO_PORTION = new ArchiType("InfloPortion", 5);
	public static final ArchiType INFLO_BRACTE = new ArchiType("Bract", 6);
	public static final ArchiType INFLO_LIGU = new ArchiType("LigulatedFlower", 6);
	public static final ArchiType INFLO_TUBUL = new ArchiType("TubulatedFlower", 6);

	private SFParameter parameter = new SFParameter();
	private float computeDegreeStep = 10;
	private double currentThermalTime;
	private ArchiTree archiTree;
	private ArchiNode stem;
	/** The organs with their start (thermal time) and final length and width */
	private List<ArchiNode> organs = new ArrayList<ArchiNode>();
	/**
	 * growth.get(i) holds {start, duration, final length, final width} of organs.get(i); addOrgan
	 * appends to both lists together, which keeps the indices aligned.
	 */
	private List<double[]> growth = new ArrayList<double[]>();
	/**
	 * Number of phytomers created so far, which is also the index of the next one; its start is
	 * that index times the phyllochron.
	 */
	private int nbPhytomers;
	private boolean infloStarted;

	public SFPlant(String name) {
		archiTree = new ArchiTree();
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		plant.setName(name);
		stem = new ArchiNode(ArchiType.AXIS);
		plant.addComponent(stem);
		archiTree.setRoot(plant);
	}

	public SFParameter getParameter() {
		return parameter;
	}

	public void setComputeDegreeStep(float computeDegreeStep) {
		this.computeDegreeStep = computeDegreeStep;
	}

	public float getComputeDegreeStep() {
		return computeDegreeStep;
	}

	public double getCurrentThermalTime() {
		return currentThermalTime;
	}

	public ArchiTree getArchiTree() {
		return archiTree;
	}

	/** Develops the plant by the given thermal time (degree days). */
	public void development(double degrees) {
		currentThermalTime += degrees;
		SFParameter p = parameter;
		// Every phytomer whose start has passed is created in one call, each with its own
		// scheduled start. From 0 with a phyllochron of 20, development(45) creates the three due
		// at 0, 20 and 40.
		while (nbPhytomers < p.nbLeaves && nbPhytomers * p.phyllochron <= currentThermalTime) {
			newPhytomer(nbPhytomers * p.phyllochron);
			nbPhytomers++;
		}
		// The inflorescence is due one phyllochron after the last leaf's start, at 500 with the
		// defaults, and the flag ensures it is created only once.
		double infloStart = p.nbLeaves * p.phyllochron;
		if (!infloStarted && infloStart <= currentThermalTime) {
			newInflorescence(infloStart);
			infloStarted = true;
		}
		for (int i = 0; i < organs.size(); i++) {
			double[] g = growth.get(i);
			// The growth fraction is clamped to 0..1. A blade started at 40 with a duration of 300
			// is at 0.5 at time 190, so it has 12.5 of its 25 length.
			double fraction = Math.max(0, Math.min(1, (currentThermalTime - g[0]) / g[1]));
			organs.get(i).set(ArchiNode.defaultLengthAttribute, g[2] * fraction);
			organs.get(i).set(ArchiNode.defaultWidthAttribute, g[3] * fraction);
		}
	}

	private void addOrgan(ArchiNode node, double start, double duration, double length, double width) {
		organs.add(node);
		growth.add(new double[] { start, duration, length, width });
	}

	private void newPhytomer(double start) {
		SFParameter p = parameter;
		ArchiNode internode = new ArchiNode(ArchiType.INTERNODE);
		internode.set(ArchiNode.defaultPhyllotaxyAttribute, p.phyllotaxy);
		stem.addComponent(internode);
		addOrgan(internode, start, p.internodeExpansionDuration, p.internodeLength, p.internodeDiameter);

		ArchiNode leaf = new ArchiNode(ArchiType.LEAF);
		leaf.set(ArchiNode.defaultRotBearerYAttribute, p.leafInsertionAngle);
		internode.addRamification(leaf);
		// The petiole length is split evenly over the portions, which share the blade's start and
		// duration.
		for (int i = 0; i < p.nbPetiolePortions; i++) {
			ArchiNode portion = new ArchiNode(PETIOLE_PORTION);
			leaf.addComponent(portion);
			addOrgan(portion, start, p.leafExpansionDuration, p.petioleLength / p.nbPetiolePortions, p.petioleDiameter);
		}
		ArchiNode blade = new ArchiNode(ArchiType.BLADE);
		leaf.addComponent(blade);
		addOrgan(blade, start, p.leafExpansionDuration, p.bladeLength, p.bladeWidth);
	}

	private void newInflorescence(double start) {
		SFParameter p = parameter;
		ArchiNode portion = null;
		for (int i = 0; i < p.nbInfloPortions; i++) {
			portion = new ArchiNode(INFLO_PORTION);
			stem.addComponent(portion);
			addOrgan(portion, start, p.infloExpansionDuration, p.peduncleLength / p.nbInfloPortions, p.internodeDiameter);
		}
		// The florets hang on the last peduncle portion the loop created. With a head diameter of
		// 20 the radius is 10, so bracts are 5 by 2.5 and tubulated flowers 1 by 1.
		double radius = p.capitulumDiameter / 2;
		addFlorets(portion, INFLO_BRACTE, p.nbBracts, 90, start, radius / 2, radius / 4);
		addFlorets(portion, INFLO_LIGU, p.nbLigulatedFlowers, 80, start, p.ligulatedFlowerLength, p.ligulatedFlowerLength / 3);
		addFlorets(portion, INFLO_TUBUL, p.nbTubulatedFlowers, 0, start, radius / 10, radius / 10);
	}

	/** Florets around the top of the peduncle, one per golden angle. */
	private void addFlorets(ArchiNode bearer, ArchiType type, int nb, double insertion, double start, double length,
			double width) {
		// Floret i is turned i × 137.5 degrees about the bearer's X axis and tilted by insertion.
		// Every floret starts with the peduncle and grows over the inflorescence duration.
		for (int i = 0; i < nb; i++) {
			ArchiNode floret = new ArchiNode(type);
			floret.set(ArchiNode.defaultRotBearerXAttribute, i * 137.5);
			floret.set(ArchiNode.defaultRotBearerYAttribute, insertion);
			bearer.addRamification(floret);
			addOrgan(floret, start, parameter.infloExpansionDuration, length, width);
		}
	}
}
