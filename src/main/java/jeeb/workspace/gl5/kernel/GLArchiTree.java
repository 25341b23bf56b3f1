package jeeb.workspace.gl5.kernel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.gl5.app.GLAppSpecific;
import jeeb.workspace.gl5.gui.GLSettingsAuto;

/**
 * The GLArchiTree class extends the ArchiTree class with specific variables.<p>
 * 
 *
 */
public class GLArchiTree extends ArchiTree {
	private int chronoAge; // * the actual tree age
	private double spCm2; //the surface projected, unit: cm2  
	private double globalBiomass; //the overall simulated biomass of the tree (g dry matter)
	private HashMap<GLType, Double> compartmentBiomass; //the biomass of specific organ types (g dry matter)
	private double aliveLeavesArea; //the total leaves surface of the up-most axis
	private double commonPoolIncrement; //the increment of the common pool (unit:  g)
	
	private double q_d; // the variabe of quality needed to create a new organ, specifly used in mode of waitPoolQuality

	/**
	 * Constructor for initial GLArchiTree
	 * @param chronoAge initial age of the simulated tree
	 * @param sp the horizontal surface 
	 */
	public GLArchiTree(int chronoAge, double sp) {
		
		this.chronoAge = chronoAge;
		this.setSpCm2(sp);
		
		this.globalBiomass = 0d;
		// Insertion order is kept, so organ types are listed in the order they were first set.
		this.compartmentBiomass = new LinkedHashMap<GLType, Double>();
		this.aliveLeavesArea = 0.0;
		this.commonPoolIncrement = 0;
	}
	
	/**
	 * Constructor for copy a GLArchiTree
	 * @param chronoAge initial age of the simulated tree
	 * @param sp the horizontal surface 
	 * @param biomass the global biomass of the tree
	 * @param compartmentBiomass the map of organ type plus of biomass of this organ type
	 * @param commonPoolIncrement the common pool increment
	 * @param sa aliveLeavesArea of the up-most axis
	 */
	public GLArchiTree(int chronoAge, double sp, double biomass, HashMap<GLType, Double> compartmentBiomass, double commonPoolIncrement, double sa) {
		this.chronoAge = chronoAge;
		this.setSpCm2(sp);
		
		this.globalBiomass = biomass;
		// The entries are copied into a new map, so later puts on either tree do not affect the
		// other. A null argument makes putAll throw.
		this.compartmentBiomass = new LinkedHashMap<GLType, Double>();
		this.compartmentBiomass.putAll(compartmentBiomass);
		this.aliveLeavesArea = sa;
		this.commonPoolIncrement = commonPoolIncrement;
	}

	/**
	 * set the tree age
	 * @param chronoAge
	 */	
	public void setChronoAge(int chronoAge) {
		this.chronoAge = chronoAge;
	}
	/**
	 * get the tree age
	 * @return the current tree age 
	 */	
	public int getChronoAge() {
		return this.chronoAge;
	}
	/**
	 * get <K, V> for statistic metamer number, 
	 * K- organ type, V- int[0] age of metamer, int[1] birth Growing Cycle of metamer
	 * @param maxPhyAge maximum age of metamer
	 * @param currentGC current tree age
	 * @return
	 */
	public LinkedHashMap<GLType, int[][]> statisticMetamerNb(int maxPhyAge, int currentGC) {  
		// Every organ type in GLMetamerOrganOrder gets a zero-filled maxPhyAge by currentGC array.
		// The keys are therefore present even when the tree has no metamers.
		LinkedHashMap<GLType, int[][]> mapStatistic = new LinkedHashMap<GLType, int[][]>(); 

		for (GLType organType : GLUtil.GLMetamerOrganOrder) {
			mapStatistic.put(organType, new int[maxPhyAge][currentGC]); 
		}
		// scan the archi-tree and do the statistic process
		Collection<Item> itemCollection = getNodes(GLType.Metamer);
		if (itemCollection!= null && itemCollection.size() > 0) {
			Iterator<Item> item_it = itemCollection.iterator();
			while (item_it.hasNext()) {
				Item item = item_it.next();
				// Items that are not GLMetNode are skipped and add nothing.
				if (item instanceof GLMetNode) {
					GLMetNode met = ((GLMetNode) item);
					for (GLType organType : GLUtil.GLMetamerOrganOrder) {
						int[][] statisticArray = mapStatistic.get(organType);
						// The birth growing cycle is 1-based, so birthGC must lie in 1..currentGC.
						// The phy age index must be below maxPhyAge, or the array write fails. For
						// example, a metamer born in cycle 3 adds its organ count to column 2 of
						// its phy age row. Every organ type in the order must have an entry in
						// organNbInMetamer.
						statisticArray[GLUtil.convertPhyAgeToIndex(met.getPhyAge())][met.getBirthGC() - 1] += 
							GLPlantParameter.getInstance().organNbInMetamer.get(organType)[GLUtil.convertPhyAgeToIndex(met.getPhyAge())];
					}
				}
			}
		}
		
		return mapStatistic; 
	}   
	/**
	 * get <K, T> for statistic internode number, 
	 * K- age of metamer, T<K- birth Growing Cycle of metamer, V<T- rank, V- number>>
	 * @param maxPhyAge
	 * @return
	 */
	public TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Integer>>> statisticInternodeNb(int maxPhyAge) {
		TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Integer>>> mapStatisticInternode 
		           = new TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, Integer>>>(); 
		
		// scan the archi-tree and do the statistic process
		Collection<Item> itemCollection = this.getNodes(GLType.Internode);
		if (itemCollection!= null && itemCollection.size() > 0) {
			Iterator<Item> item_it = itemCollection.iterator();
			while (item_it.hasNext()) {
				// Every Internode item is assumed to be a GLArchiNode, and the cast fails
				// otherwise.
				GLArchiNode nodeInt = (GLArchiNode) item_it.next();
				int rankOfAxis = nodeInt.getRankOfAxis();
				int birthGC = nodeInt.getBirthGC();
				int phyAge = nodeInt.getPhyAge();

				// Nested maps are created on first use and keyed phyAge, then birthGC, then rank,
				// each in ascending order. Three internodes sharing all three keys end with a
				// count of 3.
				if (mapStatisticInternode.get(phyAge) == null) {
					mapStatisticInternode.put(phyAge, new TreeMap<Integer, TreeMap<Integer, Integer>>());
				}
				if (mapStatisticInternode.get(phyAge).get(birthGC)== null) {
					mapStatisticInternode.get(phyAge).put(birthGC, new TreeMap<Integer, Integer>());
				}
				if (mapStatisticInternode.get(phyAge).get(birthGC).get(rankOfAxis)== null) {
					mapStatisticInternode.get(phyAge).get(birthGC).put(rankOfAxis, 1);
				} else {
					int nb = mapStatisticInternode.get(phyAge).get(birthGC).get(rankOfAxis);
					mapStatisticInternode.get(phyAge).get(birthGC).put(rankOfAxis, nb + 1);
				}
			}
		}
		
		return mapStatisticInternode; 
	} 
	/**
	 * scan the archi-tree and do the statistic process about leaves.
	 * The result is saved in internode 
	 * @param maxTreeAge
	 * @throws Exception 
	 */
	public void statisticUpperLeaves(int maxTreeAge) throws Exception {
		// scan the archi-tree and do the statistic process about leaves.
		Collection<Item> itemCollection = this.getNodes(GLType.Metamer);
		if (itemCollection!= null && itemCollection.size() > 0) {
			Iterator<Item> item_it = itemCollection.iterator();
			while (item_it.hasNext()) {
				// A metamer with no first component is skipped. Otherwise its first component
				// receives one upper-leaf count per tree age.
				GLArchiNode met = (GLArchiNode) item_it.next();
				GLArchiNode internode = (GLArchiNode) met.getFirstComponent();

				if (met != null && internode!= null) {
					// Tree ages run from 1 to maxTreeAge inclusive. Each age rescans all
					// descendants of the metamer.
					for (int treeAge = 1; treeAge <= maxTreeAge; treeAge++) {
						int upperLeavesNb = obtainUpperLeavesCount(met, treeAge);
						internode.setNbUpperLeavesAtTreeAge(treeAge, upperLeavesNb);
					}
				}
			}
		}
	} 
	/**
	 * get the leaves count which is upper to the internode
	 * @param archiNode Internode
	 * @param treeAge
	 * @return
	 * @throws Exception 
	 */
	public int obtainUpperLeavesCount( GLArchiNode archiNode, int treeAge) throws Exception {
		// counting the number of leaves which is upper to the internode (belongs to the metamer)            
		int count = 0;

		// Only Blade nodes among the descendants that are in function at the given tree age are
		// counted.
		Iterator<ArchiNode> archiNodeIt = archiNode.getDescendants().iterator();
		while (archiNodeIt.hasNext()) {
			final GLArchiNode tempNode = (GLArchiNode) archiNodeIt.next();
			if (tempNode.getType() == GLType.Blade) {
				if (tempNode.inFunctionAtTreeAge(treeAge)) {
					count++;
				}
			}
		}		
		return count;
	}
	
	/**
	 * Common utility method.
	 * Use getItems to get all nodes from the tree and clieck nodes by type.
	 * @param t type of searched node
	 * @return a copy of node collection
	 */
	public Collection<Item> getNodes(GLType t) {
		// The returned list is never null. If getItems throws, the trace is printed and the list
		// holds whatever was matched before the failure.
		Collection<Item> nodesCollection = null;
		nodesCollection = new ArrayList<Item>();
		try {
			Collection<Item> nodes = getItems();
			for(Item i : nodes) {
				// Types are compared by identity.
				if (i.getType() == t)
					nodesCollection.add(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nodesCollection;
	}
	/**
	 * get Main Axis
	 * @return the ArchiNode 
	 */
	public ArchiNode getMainAxis() {
		ArchiNode mainaxis = null; 
		// Only direct ramifications of the root are searched. The first one that is an Axis and a
		// GLArchiNode wins, and null is returned when none matches.
		Collection<ArchiNode> rootSons = this.getRoot().getRamifications();
		for (ArchiNode elem: rootSons) {
			if (elem.getType() == GLType.Axis && elem instanceof GLArchiNode) {
				return elem;
			}
		}
		return mainaxis;
	}

	/**
	 * print to string archi tree, each elements 
	 * @param node
	 * @param tab
	 * @return the string of archi tree
	 */
	public String prints(ArchiNode node, String tab) throws Exception {
		// Nodes that are not GLArchiNode add no text of their own, only the markers of their
		// children.
		String print = "";
		if (node instanceof GLArchiNode) {
			print = node.toString() + " phA=" +  ((GLArchiNode) node).getPhyAge()
			         + ", birthGC=" + ((GLArchiNode) node).getBirthGC() + "\n";
		}
		
		// search firstSon        
		if (node.getFirstComponent() != null) {
			// The first component is printed at the same indent after "/". Ramifications get one
			// extra tab and "+". The successor keeps the indent after "<". Recursion depth follows
			// the longest chain of links.
			print += tab + "/";
			print += prints(node.getFirstComponent(), tab);
		}

		// search Ramifications
		if (node.getLinkedRamifications() != null) {
			for (ArchiNode currentNode : node.getLinkedRamifications()) {
				print += "\t" + tab + "+";
				print += prints(currentNode, "\t" + tab);
			}
		}

		// search NextSon
		if (node.getLinkedSuccessor() != null) {
			print += tab + "<";
			print += prints(node.getLinkedSuccessor(), tab);
		}
		return print;
	}
	/**
	 * get SubTree at certain tree age
	 * @param age
	 * @param appSpecific
	 * @param gs
	 * @return
	 * @throws Exception 
	 */
	public GLArchiTree getSubTreeAt(int age, GLAppSpecific appSpecific, GLSettingsAuto gs) throws Exception {
		// Biomass, compartment biomass, pool increment and leaf area are carried over from this
		// tree at their current values. The surface comes from the plant parameters rather than
		// this tree. q_d is not copied.
		return this.copyAndExpand(age, appSpecific, gs);
	}
	/**
	 * copy archi Tree and expand
	 * @param age
	 * @param appSpecific
	 * @param gs
	 * @return
	 * @throws Exception 
	 */
	private GLArchiTree copyAndExpand(int age, GLAppSpecific appSpecific, GLSettingsAuto gs) throws Exception {
		// archi tree elemnets
		GLArchiTree copyTree = new GLArchiTree(age, GLPlantParameter.getInstance().projectiveSurface,
				this.globalBiomass, this.compartmentBiomass, this.commonPoolIncrement, this.aliveLeavesArea);

		// recursive copy from root
		ArchiNode copiedRoot = ((GLArchiNode) this.getRoot()).copyAndExpand(age, appSpecific, gs);
		copyTree.setRoot(copiedRoot);

		return copyTree;
	}
	/**
	 * calculate biomass of the plant
	 * @param type
	 * @param inFunction
	 * @return the biomass of certain type, or of the functioning leaves
	 * @throws Exception 
	 */
	public double calculateBiomass(GLType type, boolean inFunction) throws Exception {
		double biomass = 0;
		
		// When inFunction is true, type is ignored and only blades in function at chronoAge are
		// considered.
		if( inFunction ) {
			// summing over the functioning leaves (biomass, or count outside the normal biomass mode)
			Collection<Item> itemCollection = this.getNodes(GLType.Blade);
			if (GLPlantParameter.getInstance().biomassMode == GLUtil.GLBiomassMode.BiomassNormal) {
				for( Item item : itemCollection) {
					if( item instanceof GLArchiNode ) {
						GLArchiNode organNode = (GLArchiNode) item;
						if (organNode.inFunctionAtTreeAge(this.chronoAge)) {
							biomass += organNode.getBiomass();
						}
					}
				}
			} else {
				// Outside the normal biomass mode, each functioning blade adds 1, so the result is
				// a count, not grams.
				for (Item item : itemCollection){
					if( item instanceof GLArchiNode ) {
						GLArchiNode organNode = (GLArchiNode) item;
						if (organNode.inFunctionAtTreeAge(this.chronoAge)){
							biomass += 1;
						}
					}
				}
			}
		} else if( GLUtil.isValidInTypeArray(type, GLUtil.GLOrganTypeWithMeasure) )	{			 
			// Only organ types that have measures are summed. Any other type that is not Plant
			// yields 0.
			Collection<Item> itemCollection = this.getNodes(type);
			for( Item item : itemCollection) {
				if( item instanceof GLArchiNode ) {
					GLArchiNode organNode = (GLArchiNode) item;
					biomass += organNode.getBiomass();
				}
			}
		} else if ( type == GLType.Plant ) {			//la type est plant
			//a sommer toute les biomaa des organes entity

		      Collection<Item> nodeCollection = this.getItems();
		      // A Plant sum needs more than two items in the tree. With two or fewer, an exception
		      // is thrown instead of returning 0.
		      if (nodeCollection.size() > 2) {
		        for( Item item : nodeCollection) {
				  if( item instanceof GLArchiNode &&
					  GLUtil.isValidInTypeArray(item.getType(), GLUtil.GLOrganTypeWithMeasure) ) {
					GLArchiNode organNode = (GLArchiNode) item;
					biomass += organNode.getBiomass();
				  }
				}
		      } else {
		        throw new Exception("calculateBiomass() has " + nodeCollection.size() + " nodes, that is abnormal");
		      }
		}
		return biomass;
	}
	/**
	 * set Projectived Surface
	 * @param sp the value
	 */	
	public void setSpCm2(double sp) {
	  this.spCm2 = sp;
	}
	/**
	 * get Projectived Surface
	 * @return Projectived Surface
	 */		
	public double getSpCm2() {
	  return this.spCm2;
	}
	/**
	 * get accumulated global biomass of all organs
	 * @return accumulated global biomass of all organs
	 */		
	public double getGlobalBiomass() {
		return globalBiomass;
	}
	/**
	 * get CompartmentBiomass
	 * @return the compartment Biomass
	 */		
	public HashMap<GLType, Double> getCompartmentBiomass() {
		// The live map is returned, so changes made by the caller alter this tree.
		return compartmentBiomass;
	}
	/**
	 * set accumulated global biomass of all organs
	 * @param globalBiomass
	 */		
	public void setGlobalBiomass(double globalBiomass) {
		this.globalBiomass = globalBiomass;
	}
	/**
	 * set Compartment Biomass: for the specific organ
	 * @param type
	 * @param compBiomass
	 */		
	public void setCompartmentBiomass(GLType type, double compBiomass) {
		// This replaces any earlier value for the type.
		this.compartmentBiomass.put(type, compBiomass);
	}	
	/**
	 * get aliveLeavesArea of the upmost axis
	 * @return aliveLeavesArea
	 */		
	public double getAliveLeavesArea() {
		return aliveLeavesArea;
	}
	/**
	 * set aliveLeavesArea of the up-most axis
	 * @param aliveLeavesArea
	 */	
	public void setAliveLeavesArea(double aliveLeavesArea) {
		this.aliveLeavesArea = aliveLeavesArea;
	}
	/**
	 * get the producing/consuming increase of common pool
	 * @return
	 */
	public double getCommonPoolIncrement() {
		return commonPoolIncrement;
	}
	/**
	 * set the producing/consuming increase of common pool
	 * @param commonPoolIncrement
	 */
	public void setCommonPoolIncrement(double commonPoolIncrement) {
		this.commonPoolIncrement = commonPoolIncrement;
	}

	public void setQ_d(double qD) {
		this.q_d = qD;
	}

	public double getQ_d() {
		return this.q_d;
	}
}
