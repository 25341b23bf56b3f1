package jeeb.workspace.gl5.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.NodeAttribute;
import jeeb.lib.structure.conditions.EqualTypeCondition;
import jeeb.workspace.gl5.app.GLAppSpecific;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

/**
 * <code>GLArchiNode </code> extends <code>ArchiNode</code> for GL data. A
 * <code>GLArchiNode </code> is like an ArchiNode with specific GL properties. It can contain an
 * organ instance implementing <code>GLOrgan</code>. It has in addition a chrono-age CA .
 * 
 * @see jeeb.lib.structure.ArchiNode
 * @see jeeb.lib.structure.ArchiType
 * @see jeeb.workspace.gl5.kernel.GLOrgan
 */

public class GLArchiNode extends ArchiNode {

	/**
	 * The organ instance
	 */
	protected GLOrgan organInstance;

	/**
	 * Upper-leaf counts keyed by node age (treeAge - birthGC + 1). TreeMap keeps the keys in
	 * ascending age order.
	 */
	protected TreeMap<Integer, Integer> nbUpperLeaves;

	/** A default name of a node attribute for InstanceId */
	public static String defaultInstanceIdAttribute = "InstanceId";

	/** A default name of a node attribute for Biomass */
	public static String defaultBiomassAttribute = "Biomass";

	/** A default name of a node attribute for PhyAge */
	public static String defaultPhyAgeAttribute = "PhyAge";

	/** A default name of a node attribute for ChronoAge */
	public static String defaultChronoAgeAttribute = "CA";

	/** A default name of a node attribute for Birth Growth Cycle */
	public static String defaultBirthGCAttribute = "BirthGC";

	/**
	 * A default name of a node attribute for start GC from which the current unit starts to grow.
	 */
	public static String defaultGrowthGCAttribute = "GrowthGC";

	/** A default name of a node attribute for RankInAxis */
	public static String defaultRankInAxisAttribute = "RankInAxis";

	/** A default name of a node attribute for RankOfAxis */
	public static String defaultRankOfAxisAttribute = "RankOfAxis";

	/** A default name of a node attribute for RelativeCA */
	public static String defaultRelativeCAAttribute = "RelativeCA";

	/** A flag that marks the organ whose function will end */
	public static String defaultEndFunctionFlag = "EndFunction";

	/** A attribute on each axis to store the rank of its bearer */
	public static String defaultRankOfAxisBearer = "BearerRank";

	/**
	 * A attribute on each axis to store the id of its bearer
	 */
	public static String defaultAxisBearerId = "BearerId";

	// **************************************************************************************
	// CONSTRUCTORS & INITIALISATION
	// **************************************************************************************

	/**
	 * Create a new empty node.
	 */
	public GLArchiNode() {

		nbUpperLeaves = new TreeMap<Integer, Integer>();
	}

	/**
	 * Create a new node of a given type.
	 * 
	 * @param type The type of the node.
	 */
	public GLArchiNode(ArchiType type) {

		super(type);
		// Every constructor creates its own map, so nodes never share upper-leaf counts.
		nbUpperLeaves = new TreeMap<Integer, Integer>();
	}

	/**
	 * Create a node with a given type and a proper age.
	 * 
	 * @param type The type of the node
	 * @param ca The proper age
	 */
	public GLArchiNode(ArchiType type, int ca) {

		super(type);
		this.setRelativeCA(ca);
		nbUpperLeaves = new TreeMap<Integer, Integer>();
	}

	/**
	 * Create a new node with a given physical age(phyAge) and a given chrono age(ca)
	 * 
	 * @param phyAge
	 * @param ca
	 */
	public GLArchiNode(int phyAge, int ca) {

		// Without a type, this only sets the physical and relative chrono ages.
		this.setPhyAge(phyAge);
		this.setRelativeCA(ca);
		nbUpperLeaves = new TreeMap<Integer, Integer>();
	}

	/**
	 * Create a form node with a given ramification order(phyAge), chronoAge(ca) and type
	 * 
	 * @param phyAge
	 * @param ca
	 * @param type
	 */
	public GLArchiNode(int phyAge, int ca, GLType type) {

		super(type);
		this.setPhyAge(phyAge);
		this.setRelativeCA(ca);
		nbUpperLeaves = new TreeMap<Integer, Integer>();
	}

	/**
	 * Create a form node with a given ramification order(phyAge), chronoAge(ca), organ type and
	 * rank within the axis.
	 * 
	 * @param phyAge
	 * @param ca
	 * @param type
	 * @param rankInAxis
	 */
	public GLArchiNode(int phyAge, int ca, GLType type, int rankInAxis) {

		super(type);
		this.setPhyAge(phyAge);
		this.setRelativeCA(ca);
		this.setRankInAxis(rankInAxis);
		nbUpperLeaves = new TreeMap<Integer, Integer>();
	}

	// ***************************************************************************
	// GETTERS AND SETTERS
	// ***************************************************************************

	/**
	 * Get the ID (integer) that identifies the instance of the organ (i.e. the organ of a plant or
	 * organ of a form)
	 * 
	 * @return value of the instance Id
	 */
	public int getInstanceId(int treeAge) {

		// Retrieve the component's id
		if (organInstance != null)
			if (organInstance != null)
				return organInstance.getInstanceId();
		return -1;
	}

	/**
	 * Set the ID (integer)
	 * 
	 * @param instanceId
	 */
	public void setInstanceId(int instanceId) {

		set(GLArchiNode.defaultInstanceIdAttribute, instanceId);
	}

	/**
	 * Set the rank of the bearer of an Axis
	 * 
	 * @param value
	 */
	public void setBearerRank(int value) {

		set(GLArchiNode.defaultRankOfAxisBearer, value);
	}

	/**
	 * get the rank of the bearer of an Axis
	 * 
	 * @return value of the Bearer Rank
	 */
	public int getBearerRank() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultRankOfAxisBearer);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Set id of the axisBearer
	 * 
	 * @param axisBearerId
	 */
	public void setAxisBearerId(int axisBearerId) {

		set(GLArchiNode.defaultAxisBearerId, axisBearerId);
	}

	/**
	 * Get the id of the axis Bearer
	 * 
	 * @return value of axisBearer Id
	 */
	public int getAxisBearerId() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultAxisBearerId);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * @param flag
	 */
	public void setEndFunctionFlag(boolean flag) {

		set(GLArchiNode.defaultEndFunctionFlag, flag);
	}

	/**
	 * get the binary variable of end function
	 * 
	 * @return the value of End Function Flag
	 */
	public boolean getEndFunctionFlag() {

		boolean result = false;
		NodeAttribute attribute = getAttribute(GLArchiNode.defaultEndFunctionFlag);
		// The flag is false when it was never set.
		if (attribute != null)
			result = (Boolean) attribute.getValue();
		return result;
	}

	/**
	 * Set the biomass of an archiNode
	 * 
	 * @param value the value of biomass
	 */
	public void setBiomass(double value) {

		set(GLArchiNode.defaultBiomassAttribute, value);
	}

	/**
	 * Get the biomass of an archiNode
	 * 
	 * @return the value of biomass
	 */
	public double getBiomass() {

		double result = 0.0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultBiomassAttribute);
		// The stored value must be a Double, otherwise the cast throws ClassCastException. The
		// integer getters need an Integer in the same way.
		if (va != null)
			result = (Double) va.getValue();

		return result;
	}

	/**
	 * Set the chrono age of an archiNode
	 * 
	 * @param value the value of proper age
	 */
	public void setRelativeCA(int value) {

		set(GLArchiNode.defaultRelativeCAAttribute, value);
	}

	/**
	 * Get the chrono age of an archiNode
	 * 
	 * @return the value of proper age
	 */
	public int getRelativeCA() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultRelativeCAAttribute);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Set rank of the archiNode e.g. the rank of metamer in an axis or rank of archiAxe in its
	 * bearer element.
	 * 
	 * @param value
	 */
	public void setRankInAxis(int value) {

		set(GLArchiNode.defaultRankInAxisAttribute, value);
	}

	/**
	 * Get the rank of metamer on an axis
	 * 
	 * @return rank of the archiNode in an axis
	 */
	public int getRankInAxis() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultRankInAxisAttribute);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Set rank of an axis.
	 * 
	 * @param value
	 */
	public void setRankOfAxis(int value) {

		set(GLArchiNode.defaultRankOfAxisAttribute, value);
	}

	/**
	 * Get rank of an axis.
	 * 
	 * @return
	 */
	public int getRankOfAxis() {

		// Unlike the other getters, this one defaults to -1 when the attribute is absent.
		int result = -1;
		NodeAttribute va = getAttribute(GLArchiNode.defaultRankOfAxisAttribute);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Set the beginning of the growth cycle at which the buds or axes expand
	 * 
	 * @param value
	 */
	public void setGrowthGC(int value) {

		set(GLArchiNode.defaultGrowthGCAttribute, value);
	}

	/**
	 * Get the beginning of the growth cycle at which the buds or axes expand
	 * 
	 * @return
	 */
	public int getGrowthGC() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultGrowthGCAttribute);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Set the physical age of an archiNode
	 * 
	 * @param value (e.i.phyAge)
	 */
	public void setPhyAge(int value) {

		set(GLArchiNode.defaultPhyAgeAttribute, value);
	}

	/**
	 * Get the physical age of an element
	 * 
	 * @return the value of physical age.
	 */
	public int getPhyAge() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultPhyAgeAttribute);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Set Growth Cycle at birth time of the node
	 * 
	 * @param value
	 */
	public void setBirthGC(int value) {

		set(GLArchiNode.defaultBirthGCAttribute, value);
	}

	/**
	 * Get Growth Cycle at birth time of the node.
	 * 
	 * @return the growth cycle at the birth time.
	 */
	public int getBirthGC() {

		int result = 0;
		NodeAttribute va = getAttribute(GLArchiNode.defaultBirthGCAttribute);
		if (va != null)
			result = (Integer) va.getValue();
		return result;
	}

	/**
	 * Get the length of an organ at a given tree age
	 * 
	 * @param treeAge : calendar instant
	 * @return double
	 */
	public double getOrganLengthAtTreeAge(int treeAge) {

		// This uses the same node age as getNodeAgeAtTreeAge, so the birth cycle is organ age 1.
		return getOrganLengthAtAge((treeAge - this.getBirthGC() + 1));
	}

	/**
	 * Get the length of an organ at chronoAge
	 * 
	 * @param age: chronology time of the organ
	 * @return double (length)
	 */
	public double getOrganLengthAtAge(int age) {

		// retrieve the new Value of the element from managers
		if (organInstance != null)
			if (organInstance != null)
				return organInstance.getLengthAtAge(age);
		return 0.0;
	}

	/**
	 * Get the biomass of an organ at a given tree age
	 * 
	 * @param treeAge
	 * @return double (biomass)
	 */
	public double getOrganBiomassAtTreeAge(int treeAge) {

		// retrieve the new Value of the element from managers
		if (organInstance != null)
			if (organInstance != null)
				return organInstance.getBiomassAtTreeAge(treeAge);
		return 0.0;
	}

	/**
	 * Get the width of an organ at a given tree age
	 * 
	 * @param treeAge: calendar instant
	 * @return double (width)
	 */
	public double getOrganWidthAtTreeAge(int treeAge) {

		// retrieve the new Value of the element from managers
		if (organInstance != null) {
			// An internode reads its width including cambium, using the rank of its axis. This
			// needs the organ instance to be a GLInternode.
			if (this.getType() == GLType.Internode) {
				GLInternode internode = (GLInternode) organInstance;
				return internode.getWidthWithCambiumAtTreeAge(this.getRankOfAxis(), treeAge);
			} else
				return organInstance.getWidthAtTreeAge(treeAge);
		}
		return 0;
	}

	/**
	 * Modify the organ instance associated to this element.
	 * 
	 * @param organ <code>GLOrgan</code> object
	 */
	public void setOrgan(GLOrgan organ) {

		this.organInstance = organ;
	}

	/**
	 * Get the organ instance associated to this element.
	 */
	public GLOrgan getOrgan() {

		return organInstance;
	}

	/**
	 * Set the number of upper leaves for each metamer-age within an axis
	 * 
	 * @param treeAge
	 * @param nbUpperLeaves
	 */
	public void setNbUpperLeavesAtTreeAge(int treeAge, int nbUpperLeaves) {

		// The count is stored under node age. For example, treeAge 7 and birthGC 5 store it under
		// key 3.
		int age = treeAge - this.getBirthGC() + 1;
		this.nbUpperLeaves.put(age, nbUpperLeaves);
	}

	/**
	 * Get the number of upper leaves at a given tree age
	 * 
	 * @param treeAge : age of the plant
	 * @return
	 */
	public int getNbUpperLeavesAtTreeAge(int treeAge) {

		// The map is keyed by node age, not tree age. If no count was stored for that age,
		// unboxing the missing value throws NullPointerException.
		return nbUpperLeaves.get(treeAge - this.getBirthGC() + 1);
	}

	/**
	 * Get a list of number of upper leaves (GL-unit)
	 * 
	 * @return
	 */
	public TreeMap<Integer, Integer> getNbUpperLeaves() {

		// This returns the live map, so changes made by callers affect this node.
		return nbUpperLeaves;
	}

	/**
	 * Print a GLArchiNode
	 */
	@Override
	public String printNodes(String tab) throws ScaleException {

		String print = "";
		if (this == null)
			return "";
		// Blades and petioles are left out of the printed tree, along with everything below them.
		if (this.getType() == GLType.Blade || this.getType() == GLType.Petiole)
			return "";
		print = this.getType().getName() + " Pa=" + getPhyAge() + " birthGC="
				+ getBirthGC() + " scale=" + this.getScale() + "\n";
		if (this.getFirstComponent() != null) {
			print += tab + "/";
			print += getFirstComponent().printNodes(tab);
		}

		if (this.getLinkedRamifications() != null) {
			for (ArchiNode currentNode : this
					.getLinkedRamifications()) {
				// Each ramification is indented one more tab than its bearer. Successors and
				// components keep the same tab.
				print = print + "\t" + tab + "+";
				// update the tabulation
				print = print + currentNode.printNodes("\t" + tab);
			}
		}
		if (this.getLinkedSuccessor() != null) {
			print += tab + "<";
			print += getLinkedSuccessor().printNodes(tab);
		}
		return print;
	}

	/**
	 * Copy and expand a GLArchiNode
	 * 
	 * @param treeAge
	 * 
	 * @return copy of {@link GLArchiNode}
	 * @throws Exception
	 */
	public GLArchiNode copyAndExpand(int treeAge, GLAppSpecific appSpecific,
			jeeb.workspace.gl5.gui.GLSettingsAuto gs) throws Exception {

		// Firstly, we consider whether the current node exists in a calendar instant
		if(this.getBirthGC()>treeAge)
			return null;

		// In perennial mode a node whose function has ended is dropped together with its whole
		// subtree, just like a node born after treeAge, because the recursion never reaches its
		// children.
		if(gs.perennial && this.getEndFunctionFlag())
			return null;

		// The copy starts with only the type. Its attributes, size and children are added below.
		GLArchiNode copyNode = new GLArchiNode(this.type);
		double biomass = 0.0;
		if (GLOrgan.biomassMode) {
			biomass = this.getOrganBiomassAtTreeAge(treeAge);
			this.setBiomass(biomass);
		}
		set("OriginalId", getItemId());

		// nodal age
		set(GLArchiNode.defaultChronoAgeAttribute, getNodeAgeAtTreeAge(treeAge));

		// The id is only written when it is positive. getInstanceId returns -1 when there is no
		// organ instance.
		int organInstanceId = getInstanceId(treeAge);
		if (organInstanceId > 0) {
			setInstanceId(organInstanceId);
		}
		// copy all attributes
		Collection<NodeAttribute> attributes = getAllAttributeValues();
		if (attributes != null)
			for (NodeAttribute attribute : attributes) {
				copyNode.setAttribute(attribute
						.clone());
			}

		// compute the size of the organ
		int newAxisAge = this.getRankInAxis() + (treeAge - this.getBirthGC() + 1);
		// Organs with a size take length and width from their organ instance. All other nodes, or
		// every node when biomass is off, use the sizes computed by GLUtil.
		if (GLPlantParameter.getInstance().biomassMode != GLUtil.GLBiomassMode.NoBiomass
				&& GLUtil.isValidInTypeArray(this.getType(), GLUtil.GLOrganWithSize)) {
			setLength(getOrganLengthAtTreeAge(treeAge));
			setWidth(getOrganWidthAtTreeAge(treeAge));
		} else {
			double[] result = GLUtil.computeArchiSize((GLType) this.getType(),
					getPhyAge(), getNodeAgeAtTreeAge(treeAge), treeAge, gs);
			double length = result[0];
			double width = result[1];
			if (GLPlantParameter.getInstance().modelType == GLUtil.GLModelType.EFM_PNN
					&& this.getType() == GLType.Internode && appSpecific != null) {
				int[] posOfBearer = null;
				posOfBearer = getPosOfBearerAxis(treeAge);
				double internodeLength = appSpecific
						.getInternodeLength(getPhyAge(), getRankInAxis(), posOfBearer);
				double internodeWidth = appSpecific
						.getInternodeDiameter(getPhyAge(), newAxisAge, getRankInAxis(), posOfBearer);
				// A negative value from appSpecific means no override, so the GLUtil size is kept.
				length = internodeLength >= 0 ? internodeLength : length;
				width = internodeWidth >= 0 ? internodeWidth : width;
			}
			setLength(length);
			setWidth(width);
		}
		// Length and width are computed after the attribute copy, so they are passed to the copy
		// explicitly here.
		copyNode.setLength(getLength());
		copyNode.setWidth(getWidth());

		// add ramifications
		Collection<ArchiNode> ramifications = getLinkedRamifications();
		if (ramifications != null && !ramifications.isEmpty())
			for (ArchiNode ramification : ramifications) {
				if (ramification instanceof GLArchiAxis) {
					int r = -1;
					if (appSpecific != null) {
						r = appSpecific.getDeathBoudary(getPhyAge(), newAxisAge);
					}
					// A ramification axis is kept when there is no boundary (-1) or the bearer's
					// rank plus one exceeds it. For example, with r = 3, rank 2 gives 3 > 3, which
					// is false, so the axis is dropped; rank 3 keeps it.
					if (r == -1 || (this.getRankInAxis() + 1 > r))
						copyNode.addRamification(((GLArchiNode) ramification).copyAndExpand(treeAge,
								appSpecific, gs));

				} else {
					copyNode.addRamification(((GLArchiNode) ramification).copyAndExpand(treeAge,
							appSpecific, gs));
				}
			}

		// add successor
		ArchiNode successor = getLinkedSuccessor();
		if (successor != null) {
			copyNode.addSuccessor(((GLArchiNode) successor).copyAndExpand(treeAge,
					appSpecific, gs));
		}

		// First component
		ArchiNode decomposition = getFirstComponent();
		if (decomposition != null) {
			copyNode.addComponent(((GLArchiNode) decomposition).copyAndExpand(treeAge,
					appSpecific, gs));
		}

		return copyNode;
	}

	/**
	 * Get the function of the pattern of metamers on a bearer axis
	 * 
	 * @param treeAge : age of plant
	 * @return
	 */
	private int[] getPosOfBearerAxis(int treeAge) {

		if (this.getPhyAge() > 1) {
			// There is one entry per bearer level below this physical age. For example, phyAge 3
			// with axis birth GC 5 gives [3, 1]. A physical age of 1 or less returns null.
			int[] posBearer = new int[this.getPhyAge() - 1];

			int idx = posBearer.length - 1;

			int axisBirthGC = 0;
			ArchiNode currentAxis = this.getAxis();
			// If the axis is not a GLArchiAxis, its birth GC is taken as 0.
			if (currentAxis instanceof GLArchiAxis) {
				axisBirthGC = ((GLArchiNode) currentAxis).getBirthGC();
			}
			for (int i = 0; i <= idx; i++) {
				if (i == 0)
					posBearer[i] = axisBirthGC - (this.getPhyAge() - 1);
				else
					posBearer[i] = 1;
			}
			return posBearer;
		}
		return null;
	}

	/**
	 * Get the node age of current node at treeAge
	 * 
	 * @param treeAge
	 * @return
	 */
	public int getNodeAgeAtTreeAge(int treeAge) {

		// The birth cycle counts as age 1. For example, treeAge 5 and birthGC 3 give node age 3.
		return treeAge - this.getBirthGC() + 1;
	}

	/**
	 * Get flag showing whether this organ is in expansion or not
	 * 
	 * @param gc Growth cycle
	 * @return
	 */
	public boolean inExpansionAtTreeAge(int gc) {

		if (this.getBirthGC() <= gc) {
			// Expansion is measured from the growth GC, not the birth GC. The allowed duration is
			// looked up by the birth GC.
			int relativeCa = gc - this.getGrowthGC() + 1;
			if (relativeCa <= GLPlantParameter.getInstance().expansionDuration
					.get(this.getType()).getIntegerValue(this.getBirthGC()))
				return true;
		}
		return false;
	}

	/**
	 * Get flag showing whether this organ is in function or not
	 * 
	 * @param gc Growth cycle
	 * @return
	 */
	public boolean inFunctionAtTreeAge(int gc) {

		GLType deterType = GLType.Blade;
		// A Leaf takes its function duration from the Blade entry. Every other type uses its own
		// entry.
		if (this.getType() != GLType.Leaf)
			deterType = (GLType) this.getType();

		if (this.getBirthGC() <= gc) {
			int relativeCa = gc - this.getGrowthGC() + 1;
			if (relativeCa <= GLPlantParameter.getInstance().functionDuration
					.get(deterType).getIntegerValue(this.getBirthGC()))
				return true;
		}
		return false;
	}

	/**
	 * Derive the birth and growth cycles of this node from the tree age and its relative chrono
	 * age
	 * 
	 * @param treeAge
	 */
	public void initializeLaunchingGCByTreeAge(int treeAge) {

		// This inverts the node-age formula. For example, treeAge 10 and relativeCA 3 give birthGC
		// 8, which is node age 3 at tree age 10.
		int birthGC = treeAge - this.getRelativeCA() + 1;
		this.setBirthGC(birthGC);
		int indexOrgan = GLUtil.convertOrganTypeToIndex(this.getType());
		if (indexOrgan >= 0)
			this.setGrowthGC(birthGC
					+ GLPlantParameter.getInstance().delayBetaExpansion[indexOrgan]);
		else
			this.setGrowthGC(birthGC);
		// Axes ignore the organ-type delay set above. Their growth GC is birth GC plus the delay
		// for their physical age.
		if (this.getType() == GLType.Axis) {
			int idxPhyAge = GLUtil.convertPhyAgeToIndex(getPhyAge());
			this.setGrowthGC(birthGC
					+ GLPlantParameter.getInstance().delayAxisDev[idxPhyAge]);
		}
	}

	/**
	 * Apex dominance influence the growth of ramifications on a plant
	 * 
	 * @param growthGC
	 */
	public void setGrowthGCByApexDominance(int growthGC) {

		int indexOrgan = GLUtil.convertOrganTypeToIndex(this.getType());
		// Types without an organ index keep their current growth GC.
		if (indexOrgan >= 0) {
			this.setGrowthGC(growthGC
					+ GLPlantParameter.getInstance().delayBetaExpansion[indexOrgan]);
		}

	}

	/**
	 * @return node's Component size (branch of metamer(-age))
	 * @throws Exception
	 */
	public int getComponentsSize() throws Exception {

		return getLinkedComponents().size();
	}

	/**
	 * Get the top element (apex) of Axis by giving the type of element.
	 * 
	 * @param type (Petiole, Axis, Internode etc)
	 * @return
	 */
	public GLArchiNode getTopElementOfAxis(GLType type) {

		ArchiNode successor = null;
		GLArchiNode endMetamer = null;
		GLArchiNode endElement = null;
		try {
			if (this.getType() != GLType.Axis) {
				return null;
			}

			// Find the end element which is the successor of this element
			if (this.getLinkedSuccessor() != null) {
				successor = this.getLinkedSuccessor();
				while (successor.getLinkedSuccessor() != null)
					successor = successor.getLinkedSuccessor();
				// The apex is found in the last component of the last successor in the chain.
				// Without successors, this axis's own last component is used.
				endMetamer = (GLArchiNode) successor.getLastComponent();
			}// or the endMetamer is by itself;
			else {
				endMetamer = (GLArchiNode) this.getLastComponent();
			}

			// Find the apex element of this axis e.g the final unit of
			// metamer-age.

			endElement = (GLArchiNode) ((ArrayList) endMetamer.getDescendants(new EqualTypeCondition(
					type))).get(0);

			return endElement;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get length of axis which is defined by its number of component
	 * 
	 * @return length of axis
	 */
	public int getAxisSize() {

		ArchiNode successor = null;
		int axisSize = 0;
		try {
			if (this.getType() != GLType.Axis) {
				return 0;
			}
			// The size is the number of components summed over this axis and every successor in
			// its chain.
			axisSize += this.getComponentsSize();
			if (this.getLinkedSuccessor() != null) {
				successor = this.getLinkedSuccessor();
				axisSize += successor.getLinkedComponents().size();
				while (successor.getLinkedSuccessor() != null) {
					successor = successor.getLinkedSuccessor();
					axisSize += successor.getLinkedComponents().size();
				}
				return axisSize;
			}
			return axisSize;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * copyAndExpand hands on null for a part that does not exist at the age asked for: it is
	 * not added.
	 */
	@Override
	public void addComponent(ArchiNode node) throws ScaleException {
		if (node != null)
			super.addComponent(node);
	}

	@Override
	public void addRamification(ArchiNode node) throws ScaleException {
		if (node != null)
			super.addRamification(node);
	}

	@Override
	public void addSuccessor(ArchiNode node) throws ScaleException {
		if (node != null)
			super.addSuccessor(node);
	}

	/** The axis this node is part of: the nearest complex of type Axis, null if none. */
	public ArchiNode getAxis() {
		ArchiNode complex = getLinkedComplex();
		while (complex != null && complex.getType() != GLType.Axis)
			complex = complex.getLinkedComplex();
		return complex;
	}
}
