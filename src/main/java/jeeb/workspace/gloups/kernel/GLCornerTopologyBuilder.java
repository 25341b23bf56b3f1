/*
 * Builds the topology of a single-axis plant. The scene holds the plant, and the plant carries a
 * main axis and one root as ramifications. Each build call appends metamers to the main axis, each
 * with an internode bearing a leaf made of a petiole and a blade, plus any fruits due at that axis
 * position. All node ids come from one TicketDispenser per builder, so ids are unique within the
 * builder.
 */
package jeeb.workspace.gloups.kernel;

import java.util.Arrays;
import java.util.Collection;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.TicketDispenser;

/**
 * Class to build plant topology for the corner model.
 * @see GLPlantParameter
 */
public class GLCornerTopologyBuilder extends GLTopologyBuilder {

	private TicketDispenser uniqueIdDispenser;
	private ArchiNode mainAxis; 
	
	public GLCornerTopologyBuilder() {
		super();
		this.uniqueIdDispenser = new TicketDispenser();
		this.mainAxis = null;
		// initCorner needs the dispenser already created, because every node it makes draws an id
		// from it.
		initCorner();
	}
	
	@Override
	public int getGUNumber(){
		// Returns 0 before the axis exists, when it has no component list, or when an exception
		// occurs.
		try {
			if (this.mainAxis == null || this.mainAxis.getLinkedComponents() == null)
				return 0;
			else
				return this.mainAxis.getLinkedComponents().size();
		}catch (Exception e) {
	         e.printStackTrace();
	         return 0;
	     }
	}
	
	@Override
	public int getFunctionalLeafNumber(){
		int nLeaf = 0;
		Collection<ArchiNode> nodes = getTopology().getNodes();
		for(Item subject : nodes) {
			ArchiNode currentNode = (ArchiNode) subject;
			// The cast assumes every node typed Leaf is a GLLeaf, which buildMetamer guarantees
			// for the leaves it creates.
			if (currentNode.getType() == GLType.Leaf) {
				GLLeaf leaf = (GLLeaf) currentNode;
				if (leaf.inFunction()) nLeaf++;
			}
		}
		return nLeaf;
	}
	
	public GLCornerTopologyBuilder(GLPlantParameter param) {
		super(param);
		this.uniqueIdDispenser = new TicketDispenser();
		this.mainAxis = null;
		
		initCorner();
	}
	
	
	
	public void initCorner() {
		
		ArchiNode scene = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.SCENE);
		ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT);
		plant.setName("PlantCorner");
		this.mainAxis = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.AXIS);
		this.mainAxis.setName("MainAxis");
		mainAxis.set(ArchiNode.defaultRotBearerYAttribute, 0);
		
		topology.setRoot(scene);
		topology.addComponent(scene, plant);
		topology.addRamification(plant, mainAxis);
		
		// add a root
		GLRoot root = new GLRoot(uniqueIdDispenser.getNext(), 1);
		topology.addRamification(plant, root);
		
	}
	
	@Override
	public void build(int plantGC, int buildNb) {
		// The limit applies to the whole batch: with 8 units, a maximum of 10 and buildNb 3, 11
		// exceeds 10 and no metamer is added. Within a batch, a failing metamer is printed and the
		// loop continues.
		if (getGUNumber() + buildNb <= GLPlantParameter.getInstance().maxGrowthUnitNumber) {
			
			for (int i = 0; i < buildNb; i++) {
				try {
					this.buildMetamer(plantGC);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void buildMetamer(int plantGC) throws Exception {
		GLMetamer metamer = new GLMetamer(uniqueIdDispenser.getNext());
		GLInternode internode = new GLInternode(uniqueIdDispenser.getNext(), plantGC);
		GLLeaf leaf = new GLLeaf(uniqueIdDispenser.getNext(), plantGC);
		GLPetiole petiole = new GLPetiole(uniqueIdDispenser.getNext(), plantGC);
		GLBlade blade = new GLBlade(uniqueIdDispenser.getNext(), plantGC);
		
		topology.addComponent(this.mainAxis, metamer);
		topology.addComponent(metamer, internode);
		topology.addRamification(internode, leaf);
		topology.addComponent(leaf, petiole);
		topology.addComponent(leaf, blade);
		// The position tested is the axis size after this metamer is added, so the first metamer
		// is position 1. Both position arrays must be sorted, and a metamer can carry both a
		// female and a male fruit.
		if(Arrays.binarySearch(GLPlantParameter.getInstance().fruitFPosition, this.mainAxis.getLinkedComponents().size()) >= 0){
			GLFruit fruit = new GLFruit(uniqueIdDispenser.getNext(), false,plantGC);
			topology.addRamification(internode, fruit);
		}
		if(Arrays.binarySearch(GLPlantParameter.getInstance().fruitMPosition, this.mainAxis.getLinkedComponents().size()) >= 0){
			GLFruit fruit = new GLFruit(uniqueIdDispenser.getNext(), true,plantGC);
			topology.addRamification(internode, fruit);
		}
		
	}
	
}
