package jeeb.workspace.gl5.kernel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.NodeAttribute;
import jeeb.workspace.gl5.app.GLAppSpecific;
import jeeb.workspace.gl5.app.GLBlackPine;
import jeeb.workspace.gl5.gui.GLSettingsAuto;
import jeeb.workspace.gl5.kernel.GLFittingTargetManager.GLTargetDataType;

/**
 * The growth engine of GL5. The organogenesis comes from the automaton (GLAxisReference) and
 * the substructures (GLSubStructure): the plant at age n is the main axis of physiological
 * age 1 and chronological age n, whose identical sub-axes are shared. The agent expands it
 * into a tree, gives each organ (blade, petiole, internode, fruit) and the root an organ
 * instance, and, in a biomass mode, computes growth cycle after growth cycle:
 * <ul>
 * <li>the biomass production: the seed biomass at the first cycle, then
 * Q(n) = Sp / R * (1 - exp(-k * S(n-1) / Sp)), S being the area of the blades in function,</li>
 * <li>the demand: the sum of the sinks of the organs in expansion (GLSink) and of the cambium,</li>
 * <li>the allocation: each organ receives Q(n) * sink / demand; the cambium pool is shared
 * between the internodes, after Pressler's rule (upper leaves) for the part lambda and evenly
 * for the rest, in proportion to their length.</li>
 * </ul>
 * The tree at any age up to the computed one is then extracted with its organ sizes.
 */
public class GLPlantAgent {

	private GLSettingsAuto gs;
	private GLAppSpecific plantSpecific;
	private GLSubStructure subStructure;
	private boolean sinkBetaChanged;

	/** The expanded tree at the computed age and its organs */
	private GLArchiTree plantTree;
	private int computedAge;
	private List<GLArchiNode> organNodes;
	private List<GLInternode> cambiumInternodes;
	private GLRoot root;

	/** Per growth cycle: production, area of the blades in function, biomass by type */
	private TreeMap<Integer, Double> production;
	private TreeMap<Integer, Double> leafArea;
	private TreeMap<Integer, HashMap<GLType, Double>> compartmentBiomass;

	public GLPlantAgent(GLSettingsAuto gs) throws Exception {
		this.gs = gs;
		GLPlantParameter.settingParameter(gs);
		if (gs.modelType == GLUtil.GLModelType.EFM_PNN) {
			plantSpecific = new GLBlackPine(gs.specificFileName);
		}
	}

	public GLAppSpecific getPlantSpecific() {
		return plantSpecific;
	}

	/**
	 * Builds the development sequences, the substructures and the sink laws.
	 * @param fitWithVariance true when the fitting targets hold variances (the variances are not
	 *            simulated: their targets keep 0)
	 */
	public void initialize(boolean fitWithVariance) throws Exception {
		GLOrgan.biomassMode = GLPlantParameter.getInstance().biomassMode != GLUtil.GLBiomassMode.NoBiomass;
		GLAxisReference.getInstance().computeAxisReference(gs, plantSpecific);
		subStructure = new GLSubStructure(gs.maxPhyAge, gs.maxCUNb, gs);
		subStructure.computeSubStructures();
		if (GLOrgan.biomassMode) {
			GLSink.computeSink();
		}
		plantTree = null;
		computedAge = 0;
	}

	public void setSinkBetaChanged(boolean sinkBetaChanged) {
		this.sinkBetaChanged = sinkBetaChanged;
	}

	/** After a change of the parameters: the sink laws are computed again if they changed. */
	public void updateSink() throws Exception {
		if (sinkBetaChanged) {
			GLSink.computeSink();
		}
		computedAge = 0;
	}

	/**
	 * Grows the plant cuNb growth cycles beyond the age of the given tree (from the seed if it is
	 * null), within maxCUNb.
	 * @param outputs null for no tree, {-1} for the tree of each new cycle, {k} for the tree of
	 *            the k-th new cycle only
	 * @return the trees asked for
	 */
	public List<GLArchiTree> computeGrowth(GLArchiTree tree, int cuNb, int[] outputs) throws Exception {
		int startAge = tree != null ? tree.getChronoAge() : 0;
		int endAge = Math.min(startAge + cuNb, gs.maxCUNb);
		grow(endAge);
		List<GLArchiTree> trees = new ArrayList<GLArchiTree>();
		if (outputs == null || endAge <= 0) {
			return trees;
		}
		if (outputs[0] < 0) {
			for (int age = startAge + 1; age <= endAge; age++) {
				trees.add(getTreeAtAge(age));
			}
		} else {
			trees.add(getTreeAtAge(Math.min(startAge + outputs[0], endAge)));
		}
		return trees;
	}

	/** The tree at the given age (at most the computed one), with its organ sizes. */
	public GLArchiTree getTreeAtAge(int age) throws Exception {
		if (plantTree == null || age > computedAge) {
			grow(Math.min(age, gs.maxCUNb));
		}
		age = Math.min(age, computedAge);
		GLArchiTree tree = plantTree.getSubTreeAt(age, plantSpecific, gs);
		tree.setChronoAge(age);
		if (production.get(age) != null) {
			double total = 0;
			for (GLType type : compartmentBiomass.get(age).keySet()) {
				tree.setCompartmentBiomass(type, compartmentBiomass.get(age).get(type));
				total += compartmentBiomass.get(age).get(type);
			}
			tree.setGlobalBiomass(total);
			tree.setAliveLeavesArea(leafArea.get(age));
			tree.setCommonPoolIncrement(production.get(age));
		}
		return tree;
	}

	// ---- organogenesis ----------------------------------------------------------------------

	/** Expands the plant of the given age and computes its growth. */
	private void grow(int age) throws Exception {
		if (plantTree != null && computedAge == age) {
			return;
		}
		organNodes = new ArrayList<GLArchiNode>();
		cambiumInternodes = new ArrayList<GLInternode>();
		production = new TreeMap<Integer, Double>();
		leafArea = new TreeMap<Integer, Double>();
		compartmentBiomass = new TreeMap<Integer, HashMap<GLType, Double>>();

		GLArchiNode plant = new GLArchiNode(GLType.Plant);
		plant.setPhyAge(1);
		plant.setBirthGC(1);
		plantTree = new GLArchiTree(age, GLPlantParameter.getInstance().projectiveSurface);
		plantTree.setRoot(plant);
		computedAge = age;
		if (age <= 0) {
			return;
		}
		GLArchiNode mainAxis = subStructure.getMainAxisAtAge(age);
		if (mainAxis != null) {
			plant.addRamification(expand(mainAxis, age, 0));
		}
		root = null;
		if (GLOrgan.biomassMode && GLSink.isValidOrgan(GLType.Root)) {
			root = new GLRoot(0, 1);
			GLArchiNode rootNode = new GLArchiNode(GLType.Root);
			rootNode.setPhyAge(1);
			rootNode.setBirthGC(1);
			rootNode.setGrowthGC(1);
			rootNode.setOrgan(root);
			plant.addRamification(rootNode);
		}
		if (GLOrgan.biomassMode) {
			if (!cambiumInternodes.isEmpty()) {
				plantTree.statisticUpperLeaves(age);
				for (GLArchiNode node : organNodes) {
					if (node.getType() == GLType.Internode && node.getOrgan() != null) {
						GLInternode internode = (GLInternode) node.getOrgan();
						internode.setNbUpperLeaves(node.getRankOfAxis(), node.getNbUpperLeaves());
					}
				}
			}
			for (int gc = 1; gc <= age; gc++) {
				computeGrowthCycle(gc);
			}
		}
	}

	/** Copies a node of the substructures, with what it bears, for a plant of the given age. */
	private GLArchiNode expand(GLArchiNode src, int treeAge, int axisOrder) throws Exception {
		GLArchiNode copy;
		if (src instanceof GLArchiAxis) {
			copy = new GLArchiAxis(src.getPhyAge(), src.getRelativeCA());
		} else if (src instanceof GLLeafNode) {
			copy = new GLLeafNode(src.getPhyAge(), src.getRelativeCA(), null);
		} else if (src instanceof GLMetNode) {
			copy = new GLMetNode();
			copy.setType(src.getType());
		} else {
			copy = new GLArchiNode(src.getType());
		}
		for (NodeAttribute attribute : src.getAllAttributeValues()) {
			copy.setAttribute(attribute.clone());
		}
		copy.initializeLaunchingGCByTreeAge(treeAge);
		copy.setRankOfAxis(axisOrder);
		createOrgan(copy);

		if (src.hasLinkedComponents()) {
			for (ArchiNode component : src.getLinkedComponents()) {
				copy.addComponent(expand((GLArchiNode) component, treeAge, axisOrder));
			}
		}
		if (src.hasLinkedRamifications()) {
			for (ArchiNode ramification : src.getLinkedRamifications()) {
				int order = ramification.getType() == GLType.Axis ? axisOrder + 1 : axisOrder;
				copy.addRamification(expand((GLArchiNode) ramification, treeAge, order));
			}
		}
		// successors inside a complex are its next components; an axis goes on by mutation
		if (src.getLinkedComplex() == null && src.getLinkedSuccessor() != null) {
			copy.addSuccessor(expand((GLArchiNode) src.getLinkedSuccessor(), treeAge, axisOrder));
		}
		return copy;
	}

	/** Gives an organ node its organ instance. */
	private void createOrgan(GLArchiNode node) {
		GLType type = (GLType) node.getType();
		if (GLUtil.convertOrganTypeToIndex(type) < 0 || type == GLType.Root) {
			return;
		}
		int birthGC = node.getBirthGC();
		int growthGC = node.getGrowthGC();
		int phyAge = node.getPhyAge();
		int id = organNodes.size() + 1;
		GLOrgan organ;
		if (type == GLType.Blade) {
			organ = new GLBlade(birthGC, phyAge, growthGC, id);
		} else if (type == GLType.Petiole) {
			organ = new GLPetiole(birthGC, phyAge, growthGC, id);
		} else if (type == GLType.Internode) {
			boolean withCambium = GLOrgan.biomassMode && GLSink.isValidOrgan(GLType.Cambium)
					&& GLPlantParameter.getInstance().functionDuration.get(GLType.Cambium).getIntegerValue(birthGC) > 0;
			GLInternode internode = new GLInternode(birthGC, phyAge, growthGC, id, withCambium);
			internode.setRepeatNbByAxisRank(node.getRankOfAxis(), 1);
			if (withCambium) {
				internode.updateRank(node.getRankOfAxis());
				cambiumInternodes.add(internode);
			}
			organ = internode;
		} else {
			organ = new GLFruit(birthGC, phyAge, growthGC, id, type == GLType.FruitFemale);
		}
		organ.setRepeatNb(1);
		node.setOrgan(organ);
		organNodes.add(node);
	}

	// ---- functioning ------------------------------------------------------------------------

	/** Production, demand and allocation of one growth cycle. */
	private void computeGrowthCycle(int gc) {
		GLPlantParameter p = GLPlantParameter.getInstance();
		double area = gc > 1 ? leafArea.get(gc - 1) : 0;
		double q;
		if (gc == 1) {
			q = p.seedBiomass;
		} else {
			q = p.projectiveSurface / p.resistance * (1 - Math.exp(-p.extinctionFactor * area / p.projectiveSurface));
		}

		// demand of the organs and of the cambium
		double organDemand = 0;
		for (GLArchiNode node : organNodes) {
			organDemand += node.getOrgan().getSinkAtTreeAge(gc);
		}
		if (root != null) {
			organDemand += root.getSinkAtTreeAge(gc);
		}
		double cambiumDemand = 0;
		for (GLInternode internode : cambiumInternodes) {
			cambiumDemand += cambiumSink(internode, gc);
		}
		double totalDemand = organDemand + cambiumDemand;

		for (GLArchiNode node : organNodes) {
			allocate(node.getOrgan(), gc, q, totalDemand);
		}
		if (root != null) {
			allocate(root, gc, q, totalDemand);
		}
		if (!cambiumInternodes.isEmpty()) {
			allocateCambium(gc, totalDemand > 0 ? q * cambiumDemand / totalDemand : 0);
		}

		// state after the cycle
		HashMap<GLType, Double> biomass = new LinkedHashMap<GLType, Double>();
		double blades = 0;
		for (GLArchiNode node : organNodes) {
			GLOrgan organ = node.getOrgan();
			GLType type = organ.getType();
			double weight = organ instanceof GLInternode ? ((GLInternode) organ).getWeightAtTreeAge(gc)
					: organ.getBiomassAtTreeAge(gc);
			biomass.put(type, (biomass.get(type) != null ? biomass.get(type) : 0) + weight);
			if (organ instanceof GLBlade && organ.inFunctionAtTreeAge(gc)) {
				blades += ((GLBlade) organ).getLeafAreaAtTreeAge(gc);
			}
		}
		if (root != null) {
			biomass.put(GLType.Root, root.getBiomassAtTreeAge(gc));
		}
		production.put(gc, q);
		leafArea.put(gc, blades);
		compartmentBiomass.put(gc, biomass);
	}

	/** Adds the organ's share of the production and computes its size. */
	private void allocate(GLOrgan organ, int gc, double q, double totalDemand) {
		int age = organ.getCurrentAgeAtTreeAge(gc);
		if (age <= 0) {
			return;
		}
		double sink = organ.getSinkAtTreeAge(gc);
		double increment = totalDemand > 0 ? q * sink / totalDemand : 0;
		organ.setBiomassAtTreeAge(organ.getBiomassAtAge(age - 1) + increment, gc);
		organ.computeSizeAtTreeAge(gc);
	}

	/** The cambium sink of an internode: its cambium sink factor while the cambium works. */
	private double cambiumSink(GLInternode internode, int gc) {
		int age = internode.getCurrentAgeAtTreeAge(gc);
		int duration = GLPlantParameter.getInstance().functionDuration.get(GLType.Cambium).getIntegerValue(internode.getBirthGC());
		if (age < 2 || age - 1 > duration) {
			return 0;
		}
		double[] factors = GLPlantParameter.getInstance().sinkFactorByPhyAge.get(GLType.Cambium);
		int idx = Math.min(GLUtil.convertPhyAgeToIndex(internode.phyAge), factors.length - 1);
		return factors[idx];
	}

	/** Shares the cambium pool among the internodes after Pressler's rule. */
	private void allocateCambium(int gc, double pool) {
		double pressler = 0;
		double common = 0;
		List<GLInternode> working = new ArrayList<GLInternode>();
		for (GLInternode internode : cambiumInternodes) {
			int age = internode.getCurrentAgeAtTreeAge(gc);
			if (age >= 2 && cambiumSink(internode, gc) > 0) {
				working.add(internode);
				for (int rank : internode.cambiumBiomassDynamic.keySet()) {
					int upper = internode.getNbUpperLeaves(rank, age - 1);
					pressler += upper * internode.getLengthAtAge(age - 1);
					common += Math.signum(upper) * internode.getLengthAtAge(age - 1);
				}
			}
		}
		double lambda = GLPlantParameter.getInstance().lamdaCabium;
		for (GLInternode internode : cambiumInternodes) {
			int age = internode.getCurrentAgeAtTreeAge(gc);
			if (age < 2) {
				continue;
			}
			if (working.contains(internode) && pressler > 0 && common > 0) {
				internode.computeCambiumBiomass(age, lambda, pressler, common, pool);
			} else {
				// no new layer: the cambium keeps its biomass
				for (int rank : internode.cambiumBiomassDynamic.keySet()) {
					TreeMap<Integer, Double> layers = internode.cambiumBiomassDynamic.get(rank);
					Double prior = layers.get(age - 1);
					layers.put(age, prior != null ? prior : 0.0);
				}
			}
			internode.computeSizeAtTreeAge(gc);
		}
	}

	// ---- fitting ----------------------------------------------------------------------------

	/**
	 * Computes the plant up to the target's age and fills the simulated data of the selected
	 * targets: compartment biomasses (COMP), biomasses by physiological age (AXIS) and organ
	 * weights along the first axis of each physiological age (W).
	 */
	public void getTargetOf(GLFittingTargetManager targetManager,
			LinkedHashMap<GLTargetDataType, TreeMap<Integer, double[]>> simulatedData) throws Exception {
		// the parameters may have changed since the last growth
		if (sinkBetaChanged) {
			GLSink.computeSink();
		}
		plantTree = null;
		grow(Math.min(targetManager.getMaxAge(), gs.maxCUNb));
		int[] targetGC = targetManager.getTargetGC();
		for (GLTargetDataType key : simulatedData.keySet()) {
			GLType type = GLFittingTargetManager.dicoTargetModelType.get(key);
			for (int phyAge : simulatedData.get(key).keySet()) {
				double[] data = simulatedData.get(key).get(phyAge);
				if (GLUtil.isValidInTypeArray(key, GLFittingTargetManager.COMPORDER)) {
					for (int i = 0; i < targetGC.length && i < data.length; i++) {
						data[i] = compartment(type, 0, targetGC[i]);
					}
				} else if (GLUtil.isValidInTypeArray(key, GLFittingTargetManager.AXISORDER)) {
					for (int i = 0; i < targetGC.length && i < data.length; i++) {
						data[i] = compartment(type, phyAge, targetGC[i]);
					}
				} else if (GLUtil.isValidInTypeArray(key, GLFittingTargetManager.PHYTOMERORDER)) {
					for (int gc : targetGC) {
						int[] range = targetManager.computeIndexRangeOf(key, phyAge, gc);
						List<Double> weights = weightsAlongAxis(type, phyAge, gc);
						for (int i = range[0]; i < range[1] && i < data.length; i++) {
							int rank = i - range[0];
							data[i] = rank < weights.size() ? weights.get(rank) : 0;
						}
					}
				}
			}
		}
	}

	/** The biomass of the organs of a type (all for Plant) at an age, of a physiological age if not 0. */
	private double compartment(GLType type, int phyAge, int gc) {
		gc = Math.min(gc, computedAge);
		double sum = 0;
		for (GLArchiNode node : organNodes) {
			GLOrgan organ = node.getOrgan();
			if ((type == GLType.Plant || organ.getType() == type) && (phyAge == 0 || node.getPhyAge() == phyAge)) {
				sum += weight(organ, gc);
			}
		}
		if (root != null && (type == GLType.Plant || type == GLType.Root) && phyAge <= 1) {
			sum += root.getBiomassAtTreeAge(gc);
		}
		return sum;
	}

	private double weight(GLOrgan organ, int gc) {
		if (organ.getCurrentAgeAtTreeAge(gc) <= 0) {
			return 0;
		}
		return organ instanceof GLInternode ? ((GLInternode) organ).getWeightAtTreeAge(gc) : organ.getBiomassAtTreeAge(gc);
	}

	/** The weights of the organs of a type along the first axis of a physiological age, from its base. */
	private List<Double> weightsAlongAxis(GLType type, int phyAge, int gc) {
		List<Double> weights = new ArrayList<Double>();
		for (Object n : plantTree.getNodes(GLType.Axis)) {
			GLArchiNode axis = (GLArchiNode) n;
			if (axis.getPhyAge() != phyAge) {
				continue;
			}
			if (!axis.hasLinkedComponents()) {
				break;
			}
			for (ArchiNode met : axis.getLinkedComponents()) {
				double w = 0;
				for (ArchiNode organ : met.getDescendants()) {
					if (organ.getType() == type && ((GLArchiNode) organ).getOrgan() != null && belongsTo(organ, met)) {
						w += weight(((GLArchiNode) organ).getOrgan(), gc);
					}
				}
				if (((GLArchiNode) met).getBirthGC() <= gc) {
					weights.add(w);
				}
			}
			break;
		}
		return weights;
	}

	/** Whether the organ is part of the metamer itself, not of a branch it bears. */
	private boolean belongsTo(ArchiNode organ, ArchiNode met) {
		ArchiNode n = organ;
		while (n != null && n != met) {
			if (n.getType() == GLType.Axis) {
				return false;
			}
			n = n.getLinkedComplex() != null ? n.getLinkedComplex() : n.getLinkedBearer();
		}
		return n == met;
	}
}
