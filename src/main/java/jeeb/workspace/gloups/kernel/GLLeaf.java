package jeeb.workspace.gloups.kernel;

import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.structure.ArchiNode;

/**
 * A leaf has no size of its own; sink, partition, size and update are taken from its linked
 * components, such as petiole and blade, each of which must be a GLOrgan.
 */
public class GLLeaf extends GLOrgan
{	
	public GLLeaf(final int itemId, final int birthGC)
	{
		super(itemId,birthGC);
		organType=0;		
		setType(GLType.Leaf);		
	}	
	
	@Override
	public String getName()
	{ return "Leaf"; }
	
	@Override
	public double getSinkAt(final int chronoAge)
	{		
		// Sink is the sum of the components' sinks: petiole 1.5 and blade 3 give 4.5.
		this.chronoAge=chronoAge;
		
		//We compute the sink of the Leaf as the sum of all sinks
		//of the linked components: blade, petiole
		double sinkStrength=0;
		
		Collection<ArchiNode> petioleAndBlade=null;
		try { petioleAndBlade= getLinkedComponents();}catch(Exception e){e.printStackTrace();}

		//Iterate over Sub Node to calculate sink of the leaf including blade
		for (final ArchiNode node : petioleAndBlade)
		{	       	
			GLOrgan organ=(GLOrgan)node;
			sinkStrength+=organ.getSinkAt(chronoAge);
		}
		
		return sinkStrength;
	}
	
	@Override
	public double computePartition(final double commonPool,final double plantDemand)
	{
		//We get all linked components of this node
		//usually the axis iterator gets all node in the axis
		//but here we want all nodes of the complex part
		Collection<ArchiNode> petioleAndBlade=null;
		try { petioleAndBlade= getLinkedComponents();}catch(Exception e){e.printStackTrace();}

		//Iterate over Sub Node to pondrate the biomass by their current sink strength
		for (final ArchiNode node : petioleAndBlade)
		{	       	
			GLOrgan organ=(GLOrgan)node;
			// Adds onto biomassDistribution as it stands on entry, then adds the total to the
			// leaf's biomass.
			biomassDistribution+=organ.computePartition(commonPool,plantDemand);
		}
		biomass+=biomassDistribution;		
		return biomassDistribution;
	}	
	
	
	@Override
	public void computeOrganSize()
	{ 
		// The leaf's own size is computed before its components'.
		super.computeOrganSize();
		Collection<ArchiNode> petioleAndBlade=null;
		try { petioleAndBlade= getLinkedComponents();}catch(Exception e){e.printStackTrace();}

		//Iterate over Sub Node to computeSize
		for (final ArchiNode node : petioleAndBlade)
		{	       	
			GLOrgan organ=(GLOrgan)node;
			organ.computeOrganSize();
		}
	}
	
	/**
	 * Area of the first blade found; 0.0 when there is none.
	 */
	public double getCurrentArea()
	{
		Collection<ArchiNode> petioleAndBlade=null;
		try { petioleAndBlade= getLinkedComponents();}catch(Exception e){e.printStackTrace();}

		ArchiNode node;
		for (final Iterator iterator = petioleAndBlade.iterator(); iterator.hasNext();){
			node = (ArchiNode) iterator.next();
			if (node instanceof GLBlade){
				final GLBlade blade = (GLBlade) node;
		        return blade.getCurrentArea();}
			}
		return 0.0;
	}
	
	/**
	 * A leaf is in function exactly when its first blade is; false with no blade.
	 */
	@Override
	public boolean inFunction()
	{
		Collection<ArchiNode> petioleAndBlade=null;
		try { petioleAndBlade= getLinkedComponents();}catch(Exception e){e.printStackTrace();}

		ArchiNode node;
		for (final Iterator iterator = petioleAndBlade.iterator(); iterator.hasNext();){
			node = (ArchiNode) iterator.next();
			
			if (node instanceof GLBlade)
			{
				final GLBlade blade = (GLBlade) node;
				return blade.inFunction();
			}
		}
		return false;
	}
	
	@Override
	public void updateAfterGrowthCycle()
	{
		Collection<ArchiNode> petioleAndBlade=null;
		try { petioleAndBlade= getLinkedComponents();}catch(Exception e){e.printStackTrace();}

		//Iterate over Sub Node to update each of them
		for (final ArchiNode node : petioleAndBlade)
		{	       	
			GLOrgan organ=(GLOrgan)node;
			organ.updateAfterGrowthCycle();
		}
	}	
}
