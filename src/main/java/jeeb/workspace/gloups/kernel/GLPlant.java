/*
 * Simulates a plant cycle by cycle from a shared biomass pool. Each cycle adds the pool to a
 * running total and lets the topology builder add growth units. It then splits the pool among
 * metamers, roots and cambium in proportion to their demand, sizes the organs, and refills the
 * pool from leaf area. Parameters come from the GLPlantParameter singleton, which initialPlant
 * captures and every cycle restores, so initialPlant must run before computeGrowthCycle. growth
 * runs a plain simulation, getTargetOf runs one while copying outputs into fitting target arrays,
 * and computeGeometry turns the final topology into geometry and meshes.
 */
package jeeb.workspace.gloups.kernel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.util.Log;
import jeeb.workspace.gloups.kernel.GLFittingTargetManager.GLTargetDataType;

public class GLPlant implements Serializable {

	/**
	 * Biomass waiting to be partitioned: the seed biomass before cycle 1, then zeroed after organs
	 * update and refilled by photosynthesis at the end of each cycle.
	 */
	private double biomassCommonPool;

	/**
	 * Running sum of every pool that entered a cycle, seed biomass included; getLaiMass reports it
	 * as the first pilote value.
	 */
	private double totalBiomass;
	public GLCambium cambium;

	/**
	 * Total sink demand of the latest partition; it is reset and summed again every cycle.
	 */
	private double plantDemand = 0;

	/**
	 * Number of the cycle being computed, set first in computeGrowthCycle; it stays 0 until the
	 * first cycle.
	 */
	private int chronoAge;

	private GLTopologyBuilder topoBuilder;
	private DefaultGeometryBuilder geomBuilder;
	private MeshBuilder meshBuilder;
	/**
	 * Parameter set captured by initialPlant and restored as the singleton on each cycle; it is
	 * null until initialPlant runs.
	 */
	private GLPlantParameter parameter;

	public GLPlant() {
		biomassCommonPool = GLPlantParameter.getInstance().seedBiomass;
		totalBiomass = 0;
		chronoAge = 0;
		topoBuilder = new GLCornerTopologyBuilder();
		geomBuilder = new DefaultGeometryBuilder();
		// The mesh builder is created only here, so it is kept across initialPlant calls while the
		// other builders and the cambium are replaced.
		meshBuilder = new MeshBuilder();
		cambium = new GLCambium();
	}

	/**
	 * Clears the old topology, then returns the plant to its seed state with fresh builders and
	 * cambium. It captures whatever parameter set is the singleton at this moment.
	 */
	public void initialPlant() throws Exception {
		if (topoBuilder != null) {
			topoBuilder.clear();
		}
		parameter = GLPlantParameter.getInstance();
		topoBuilder = new GLCornerTopologyBuilder();
		geomBuilder = new DefaultGeometryBuilder();
		cambium = new GLCambium();
		biomassCommonPool = GLPlantParameter.getInstance().seedBiomass;
		totalBiomass = 0;
		chronoAge = 0;
		GLSink.computeSink();
	}

	public DefaultGeometryBuilder getGeomBuilder() {
		return geomBuilder;
	}

	public MeshBuilder getMeshBuilder() {
		return meshBuilder;
	}

	/**
	 * Restarts from seed and runs cycles 1 to age in order; an age of 0 runs no cycle. The arrays
	 * record, per cycle, the demand and the pool that was produced for the next cycle.
	 */
	public void growth(int age) throws Exception {
		initialPlant();
		double[] biomassTotal = new double[age];
		double[] plantDemanding = new double[age];

		for (int currentAge = 1; currentAge <= age; currentAge++) {
			computeGrowthCycle(currentAge);
			plantDemanding[currentAge - 1] = plantDemand;
			biomassTotal[currentAge - 1] = biomassCommonPool;
		}
	}

	/**
	 * The order is fixed: partition needs the topology just built, organ sizes need the new
	 * biomass, and photosynthesis needs the updated leaves to produce the next pool.
	 */
	public void computeGrowthCycle(int currentAge) {
		chronoAge = currentAge;
		GLPlantParameter.setInstance(parameter);
		// Both rhythm calls run before build, so they see the growth unit count left by the
		// previous cycle.
		boolean inRhythm = inRhythm() > 0 ? true : false;
		int leafNb = getCurrentLeafNb();

		// On cycle 1 this adds the seed biomass; afterwards it adds the pool made by the previous
		// cycle's photosynthesis.
		totalBiomass += biomassCommonPool;

		topoBuilder.build(currentAge, inRhythm());

		computeBiomassPartition(inRhythm, leafNb);

		computeOrganSize();

		// This zeroes the pool before photosynthesis refills it, so biomass not handed out by the
		// partition is not carried over.
		updateAfterGrowthCycle();

		computePhotosynthesis();
	}

	/**
	 * Places organs using the captured parameters and their random seed.
	 */
	public void computeGeometry() {
		GLPlantParameter.setInstance(parameter);
		GLGeometry geometry = new GLGeometry(GLPlantParameter.getInstance().randomSeed);
		geometry.compute(this.topoBuilder.getTopology(), this.geomBuilder, this.meshBuilder);
	}

	/**
	 * Empties the pool, then lets each metamer and root advance its own state for the finished
	 * cycle.
	 */
	private void updateAfterGrowthCycle() {
		biomassCommonPool = 0;
		Collection<ArchiNode> archiNodes = topoBuilder.getTopology().getNodes();
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				metamer.updateAfterGrowthCycle();
			}
			if (item instanceof GLRoot) {
				GLRoot root = (GLRoot) item;
				root.updateAfterGrowthCycle();
			}
		}
	}

	private void computePhotosynthesis() {
		double leavesArea = 0;
		Collection<ArchiNode> archiNodes = topoBuilder.getTopology().getNodes();
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				leavesArea += metamer.computeLeavesArea();
			}
		}

		// Pool = (projectiveSurface / resistance) * (1 - exp(-extinctionFactor * leafArea /
		// projectiveSurface)). With the defaults 100000, 30 and 1, a leaf area of 100000 gives
		// 3333.3 * (1 - e^-1) ≈ 2107, and a leaf area of 0 gives 0.
		biomassCommonPool = (GLPlantParameter.getInstance().projectiveSurface / GLPlantParameter.getInstance().resistance)
				* (1 - Math.exp(-1 * GLPlantParameter.getInstance().extinctionFactor * leavesArea
						/ GLPlantParameter.getInstance().projectiveSurface));

	}

	private void computeOrganSize() {
		Collection<ArchiNode> archiNodes = topoBuilder.getTopology().getNodes();
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				metamer.computeOrganSize();
			}
			if (item instanceof GLRoot) {
				GLRoot root = (GLRoot) item;
				root.computeOrganSize();
			}
		}
		// The cambium updates internode sizes after every metamer and root has sized its organs.
		cambium.updateInternodeSize();
	}

	private double getStemLengthToBase() {
		return 0;
	}

	/**
	 * Adds the lengths of every internode linked to any metamer in the topology.
	 */
	private double computeCurrentStemTotalLength() {
		double stemTotalLength = 0;
		Collection<ArchiNode> archiNodes = topoBuilder.getTopology().getNodes();
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				Collection<ArchiNode> nodes = null;
				try {
					nodes = metamer.getLinkedComponents();
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (ArchiNode node : nodes) {
					if (node instanceof GLInternode) {
						GLInternode internode = (GLInternode) node;
						stemTotalLength += internode.getInternodeLength();
					}
				}
			}
		}
		return stemTotalLength;
	}

	/**
	 * Expected growth units minus built ones. With rythmOfGrowth 1 at cycle 3 and 2 units built,
	 * round(1 + 1*2) - 2 = 1, which means in rhythm. With rythmOfGrowth 0.5, round(1 + 0.5*2) - 2
	 * = 0, which means not in rhythm.
	 */
	public int inRhythm() {
		return (int) (Math.round(1 + GLPlantParameter.getInstance().rythmOfGrowth * (chronoAge - 1)) - topoBuilder.getGUNumber());
	}

	/**
	 * Uses two passes, because every organ needs the whole plant's demand before it can take its
	 * share of the pool.
	 */
	private void computeBiomassPartition(boolean inRhythm, int functionLeafNb) {
		Collection<ArchiNode> archiNodes = topoBuilder.getTopology().getNodes();
		plantDemand = 0;
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				plantDemand += metamer.computeOrgansSinks();
				// In rhythm, each metamer older than one cycle gets one cambium layer dated to
				// this cycle; the map check keeps a metamer from getting a second layer.
				if (inRhythm && metamer.getChronoAge() > 1) {
					if (!cambium.getMapLayer().containsKey(metamer)) {
						cambium.addNewLayer(metamer, new GLLayer(chronoAge));
					}
				}
			}
			if (item instanceof GLRoot) {
				GLRoot root = (GLRoot) item;
				plantDemand += root.getSinkAt(chronoAge);
			}
		}
		// The cambium's sink depends on the functional leaf count passed in.
		plantDemand += cambium.computeSinks(functionLeafNb);
		// Stores the total on the topology root under the key "Demand".
		topoBuilder.getTopology().getRoot().set("Demand", plantDemand);

		// Second pass: each metamer, root and cambium receives the same pool and the same total
		// demand to compute its share.
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				metamer.computeBiomassPartition(biomassCommonPool, plantDemand);
			}
			if (item instanceof GLRoot) {
				GLRoot root = (GLRoot) item;
				root.computePartition(biomassCommonPool, plantDemand);
			}
		}
		cambium.computePartition(biomassCommonPool, plantDemand);
	}

	public GLTopologyBuilder getTopoBuilder() {
		return topoBuilder;
	}


	public void setSeed(int l) {
		GLPlantParameter.getInstance().randomSeed = l;
	}

	public int getSeed() {
		return GLPlantParameter.getInstance().randomSeed;
	}

	/**
	 * Fills six slots, in this order: total biomass of blades, petioles, internodes, female
	 * fruits, male fruits and roots.
	 */
	private void getCompData(double[] data) {
		if (data == null || data.length < 6) {
			Log.println("Error in get CompData(): data is null or wrong size!");
		}
		data[0] = getCompDataof(GLType.Blade);
		data[1] = getCompDataof(GLType.Petiole);
		data[2] = getCompDataof(GLType.Internode);
		data[3] = getCompDataof(GLType.FruitFemale);
		data[4] = getCompDataof(GLType.FruitMale);
		data[5] = getCompDataof(GLType.Root);
	}

	public int getCurrentLeafNb() {
		return topoBuilder.getFunctionalLeafNumber();
	}

	/**
	 * Sums the biomass field over all nodes of the given type; every node of that type is cast to
	 * GLOrgan.
	 */
	private double getCompDataof(GLType type) {
		double compBiomass = 0;
		Collection<ArchiNode> subjects = topoBuilder.getTopology().getNodes();
		for (Item subject : subjects) {
			ArchiNode currentNode = (ArchiNode) subject;

			if (currentNode.getType() == type) {
				GLOrgan organ = (GLOrgan) currentNode;
				compBiomass += organ.biomass;
			}
		}
		return compBiomass;
	}

	/**
	 * Fills one 8-value row per metamer, starting at beginIndex and following the order of the
	 * axes linked to the plant's first component. Root axes are skipped.
	 */
	private void getMetData(double[][] data, int beginIndex) {
		if (data == null || data.length - beginIndex < topoBuilder.getGUNumber() || data[beginIndex].length < 8) {
			Log.println("Error in getMetData(double[][] data(): data size is wrong!");
		}
		int i = 0;
		ArchiNode plant = topoBuilder.getTopology().getRoot().getFirstComponent();
		Collection<ArchiNode> archiNodes = plant.getLinkedRamifications();
		for (ArchiNode node : archiNodes) {
			if (!(node instanceof GLRoot)) {
				Collection<ArchiNode> metamers = null;
				try {
					metamers = node.getLinkedComponents();
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (ArchiNode item : metamers) {
					if (item instanceof GLMetamer) {
						GLMetamer metamer = (GLMetamer) item;
						metamer.getOrganMet(data[beginIndex + i]);
						i++;
					}
				}
			}
		}
	}

	/**
	 * Runs a fresh simulation and writes selected outputs into the arrays in mapData, which the
	 * caller sizes per target key. Keys that are absent or empty are left alone.
	 */
	public void getTargetOf(GLFittingTargetManager manager, HashMap<GLFittingTargetManager.GLTargetDataType, double[]> mapData) {
		try {
			initialPlant();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		int[] gc = manager.targetGC;
		// The run covers the largest of maxAge, the last target cycle and maxChronoAge. For
		// example, maxAge 15, targets {5, 10, 20} and maxChronoAge 20 run 20 cycles.
		int age = Math.max(Math.max(manager.maxAge, gc != null && gc.length > 0 ? gc[gc.length - 1] : 0),
				GLPlantParameter.getInstance().maxChronoAge);

		double[] biomassTotal = new double[age];
		double[] plantDemanding = new double[age];
		for (int i = 1; i <= age; i++) {
			int currentGCIdx;
			plantDemanding[i - 1] = plantDemand;
			biomassTotal[i - 1] = biomassCommonPool;
			computeGrowthCycle(i);

			double[] compData = new double[6];
			// Holds one row per growth unit, at most i for cycle i, capped at maxGrowthUnitNumber.
			double[][] metData = new double[Math.min(i, GLPlantParameter.getInstance().maxGrowthUnitNumber)][8];
			if (manager.isStandardTarget()) {
				// gc must be sorted ascending for the search to work. A hit gives the target's
				// position, which is used as the column of each compartment array.
				if ((currentGCIdx = Arrays.binarySearch(gc, i)) >= 0) {
					getCompData(compData);
					getMetData(metData, 0);

					for (GLTargetDataType key : GLFittingTargetManager.COMPORDER) {
						double[] values = mapData.get(key);
						if (values != null && values.length > 0) {
							// Arrays.binarySearch on an enum array compares by declaration order,
							// so COMPORDER must be sorted that way for the found position to match
							// the compData slot.
							values[currentGCIdx] = compData[Arrays.binarySearch(GLFittingTargetManager.COMPORDER, key)];
						}
					}
					for (GLTargetDataType key : GLFittingTargetManager.METORDER) {
						double[] values = mapData.get(key);
						if (values != null && values.length > 0) {
							// Per-metamer values for target k go to the range from
							// sumGUNumberToIndex(k-1) up to sumGUNumberToIndex(k), taking rows
							// from metData in order.
							for (int j = manager.sumGUNumberToIndex(currentGCIdx - 1), k = 0; j < manager
									.sumGUNumberToIndex(currentGCIdx); j++, k++) {
								values[j] = metData[k][Arrays.binarySearch(GLFittingTargetManager.METORDER, key)];
							}
						}
					}
				}
			} else if (manager.isPiloteTarget() && i <= manager.getMaxAge()) {
				// Has one slot fewer than PILOTEORDER, because the yield key is filled separately
				// and skipped below.
				double[] piloteData = new double[GLFittingTargetManager.PILOTEORDER.length - 1];
				getCompData(compData);
				getLaiMass(piloteData);

				for (GLTargetDataType key : GLFittingTargetManager.PILOTEORDER) {
					if (key == GLFittingTargetManager.GLTargetDataType.YEILD) {
						// Yield is written only at the final observed cycle, into the first slot
						// of its array.
						if (i == manager.maxAge) {
							getGrainYeildAt(i, mapData.get(GLTargetDataType.YEILD));
						}
						continue;
					}
					double[] values = mapData.get(key);
					if (values != null && values.length > 0) {
						values[i - 1] = piloteData[Arrays.binarySearch(GLFittingTargetManager.PILOTEORDER, key)];
					}
				}
				for (GLTargetDataType key : GLFittingTargetManager.COMPORDER) {
					double[] values = mapData.get(key);
					if (values != null && values.length > 0) {
						values[i - 1] = compData[Arrays.binarySearch(GLFittingTargetManager.COMPORDER, key)];
					}
				}
			}
			plantDemanding[i - 1] = plantDemand;
			biomassTotal[i - 1] = biomassCommonPool;
		}

	}

	/**
	 * Adds up the biomass of every female fruit.
	 */
	private void getGrainYeildAt(int iGC, double[] yeild) {
		yeild[0] = 0;
		Collection<ArchiNode> subjects = topoBuilder.getTopology().getNodes();
		for (Item subject : subjects) {
			if (subject.getType() == GLType.FruitFemale) {
				GLOrgan femaleFruit = (GLOrgan) subject;
				yeild[0] += femaleFruit.biomass;
			}
		}
	}

	/**
	 * Slot 0 takes the cumulated biomass, and slot 1 the summed leaf area divided by
	 * projectiveSurface.
	 */
	private void getLaiMass(double[] piloteData) {
		piloteData[0] = totalBiomass;
		piloteData[1] = 0;
		Collection<ArchiNode> archiNodes = topoBuilder.getTopology().getNodes();
		for (Item item : archiNodes) {
			if (item instanceof GLMetamer) {
				GLMetamer metamer = (GLMetamer) item;
				piloteData[1] += metamer.computeLeavesArea();
			}
		}
		piloteData[1] /= GLPlantParameter.getInstance().projectiveSurface;
	}

	@SuppressWarnings("unused")
	private static void OutputSimulationTest(String fileName, double[] biomassTotal, double[] plantDemanding) {
		BufferedOutputStream Buff = null;
		FileOutputStream ostr = null;
		try {
			ostr = new FileOutputStream(new File(fileName));
			Buff = new BufferedOutputStream(ostr);
			outputSimulation(Buff, biomassTotal, plantDemanding);
			Buff.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				Buff.close();
				ostr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one parameter line with values in the same order as the ids in
	 * GLPlantParameter.Update, then per-cycle biomass and demand. Numbers are formatted with up to
	 * six decimals.
	 */
	private static void outputSimulation(BufferedOutputStream buffer, double[] biomassTotal, double[] plantDemanding) {
		try {
			DecimalFormat df = new DecimalFormat("#.######");
			buffer.write("One simulation:\n".getBytes());
			buffer.write("parameters:\n".getBytes());
			buffer.write((new StringBuilder(df.format(GLPlantParameter.getInstance().resistance))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().projectiveSurface)).append(" ")
					.append(df.format(GLPlantParameter.getInstance().seedBiomass)).append(" ")
					.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Blade))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Petiole))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Petiole))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Internode))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Internode))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.FruitFemale))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitFemale))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.FruitMale))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.FruitMale))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Cambium))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().sinkFactor.get(GLType.Root))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().betaLawA.get(GLType.Root))).append(" ")
					.append(df.format(GLPlantParameter.getInstance().leafGrowthRate)).append(" ")
					.append(df.format(GLPlantParameter.getInstance().internodeGrowthRate)).append("\n").toString()
					.getBytes());
			buffer.write("biomassPerGC:\n".getBytes());
			for (int i = 0; i < biomassTotal.length; i++) {
				buffer.write((new StringBuilder(df.format(biomassTotal[i]))).append(" ").toString().getBytes());
			}
			buffer.write("\n".getBytes());
			buffer.write("demandPerGC:\n".getBytes());
			for (int i = 0; i < plantDemanding.length; i++) {
				buffer.write((new StringBuilder(df.format(plantDemanding[i]))).append(" ").toString().getBytes());
			}
			buffer.write("\n".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads a parameter file into the singleton, then grows one plant for maxChronoAge cycles.
	 */
	public static void main(String[] args) {
		String paraFilename = "..\\data\\GLOUPS\\ParaFile\\glcoton_para_test.xml";

		GLParameterParser xmlParser = new GLParameterParser(paraFilename);
		xmlParser.load();

		GLPlant plant = new GLPlant();
		try {
			plant.growth(GLPlantParameter.getInstance().maxChronoAge);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
