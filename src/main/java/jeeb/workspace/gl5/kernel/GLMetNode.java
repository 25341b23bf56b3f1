/*
 * Builds a metamer for a valid physiological age as an internode component carrying leaves, female
 * fruits and male fruits as ramifications, in the counts given by the module map; otherwise it
 * builds an empty metamer. setMetamerGrowth then delays the growth cycles of these organs by their
 * position in an inflorescence complex. It returns the times that the next metamer receives as its
 * tPre.
 */
package jeeb.workspace.gl5.kernel;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jeeb.lib.structure.ArchiNode;

public class GLMetNode extends GLArchiNode
{

	public GLMetNode()
	{
		this.setType(GLType.Metamer);
	}

	public GLMetNode(int phyAgeMet, int ageMet)
	{
		super(phyAgeMet, ageMet);
		// Physiological age 0 marks an empty metamer, as made by buildEmptyMetamer.
		if (phyAgeMet != 0)
			this.setType(GLType.Metamer);
		else
			this.setType(GLType.EmptyMetamer);
	}

	public GLMetNode(int phyAgeMet, int ageMet, HashMap<GLType, Integer> module, int rankInAxis, boolean isTopMet)
			throws Exception
	{
		super(phyAgeMet, ageMet);
		if (GLUtil.phyAgeIsValid(phyAgeMet))
		{
			this.setType(GLType.Metamer);
			this.setRankInAxis(rankInAxis);
			buildModule(module, rankInAxis, isTopMet);
		} else
			this.setType(GLType.EmptyMetamer);
	}

	/**
	 * The module map must hold counts for Internode, Leaf, FruitFemale and FruitMale. A zero
	 * internode count builds nothing, since the other organs hang off the internode.
	 */
	public void buildModule(HashMap<GLType, Integer> module, int rankInAxis, boolean isTopMet) throws Exception
	{
		if (lackInternode(module))
			return;

		int phyAge = this.getPhyAge();
		GLArchiNode internode = new GLArchiNode(phyAge, this.getRelativeCA(), GLType.Internode, rankInAxis);
		this.addComponent(internode);

		for (int nLeaf = 0; nLeaf < module.get(GLType.Leaf); nLeaf++)
		{
			if (GLAxisReference.leafConstituteFlag)
			{
				internode.addRamification(new GLLeafNode(phyAge, this.getRelativeCA(), new GLType[] { GLType.Petiole,
						GLType.Blade }));
			} else if (!GLAxisReference.leafConstituteFlag)
			{
				internode.addRamification(new GLLeafNode(phyAge, this.getRelativeCA(), new GLType[] { GLType.Blade }));
			}

			else
				internode.addRamification(new GLLeafNode(phyAge, this.getRelativeCA(), null));
		}
		// Female fruits are added only when topFlower is off or this is the top metamer; male
		// fruits are added regardless.
		if (!GLPlantParameter.getInstance().topFlower
				|| ((GLPlantParameter.getInstance().topFlower & isTopMet)) )
		{
			for (int nFemale = 0; nFemale < module.get(GLType.FruitFemale); nFemale++)
			{
				internode.addRamification(new GLArchiNode(phyAge, this.getRelativeCA(), GLType.FruitFemale));
			}
		}

		for (int nMale = 0; nMale < module.get(GLType.FruitMale); nMale++)
		{
			internode.addRamification(new GLArchiNode(phyAge, this.getRelativeCA(), GLType.FruitMale));
		}
	}

	private boolean lackInternode(HashMap<GLType, Integer> module)
	{
		if (module.get(GLType.Internode) == 0)
			return true;
		else
			return false;
	}

	public static GLMetNode buildEmptyMetamer()
	{
		return new GLMetNode(0, 0);
	}

	/**
	 * 
	 * @param topMet
	 * @param axisOrder
	 * @param trunkDominance
	 * @param tPre
	 * @param refGrowthGC
	 * @param complexSize
	 */
	public LinkedHashMap<GLType, Double> setMetamerGrowth(boolean topMet, int axisOrder, boolean trunkDominance,
			LinkedHashMap<GLType, Double> tPre, int refGrowthGC, int complexSize)
	{
		LinkedHashMap<GLType, Double> tPos = new LinkedHashMap<GLType, Double>();

		// The first component is expected to be the internode that buildModule adds.
		GLArchiNode internode = (GLArchiNode) this.getFirstComponent();
		// bPos is the 1-based position in the complex and uPos the number of metamers above. For
		// example, complexSize 5 and position 1 give bPos 2 and uPos 3, so pass is 3 when
		// upPassInvalid and 2+2*3 = 8 otherwise.
		int bPos = this.getPositionInComplex() + 1;
		int uPos = complexSize - bPos;
		boolean upPassInvalid = trunkDominance && axisOrder == 0 || (!trunkDominance);
		int pass = upPassInvalid ? uPos : bPos + 2 * uPos;

		// compute internode growth time
		double g0Int = GLPlantParameter.getInstance().InfloParamG0.get(GLType.Internode)[axisOrder];
		if (GLPlantParameter.getInstance().InfloOrgan.get(GLType.Internode)[axisOrder])
		{
			// The growth cycle is floored, e.g. refGrowthGC 10, tPre 0.5, bPos 2 and g0 1.2 give
			// 12.
			int upTime = (int) Math.floor(refGrowthGC + tPre.get(GLType.Internode) + bPos * g0Int);
			internode.setGrowthGCByApexDominance(upTime);
		}
		if (!topMet)
		{
			// The down time is carried to the next metamer; the top metamer stores none.
			double downTimeInt = (trunkDominance ? tPre.get(GLType.Internode) + pass * g0Int : uPos * g0Int);
			tPos.put(GLType.Internode, downTimeInt);
		}
		// =======leaf growth time========
		double g0Leaf = GLPlantParameter.getInstance().InfloParamG0.get(GLType.Leaf)[axisOrder];
		if (GLPlantParameter.getInstance().InfloOrgan.get(GLType.Leaf)[axisOrder])
		{
			int upTime = (int) Math.floor(refGrowthGC + tPre.get(GLType.Leaf) + bPos * g0Leaf);	
			// Only GLLeafNode ramifications receive the leaf delay; fruits are handled below by
			// type.
			for (ArchiNode leafOrFruit : internode.getLinkedRamifications())
			{
				if( leafOrFruit instanceof GLLeafNode)
				{
					GLLeafNode leafNode = (GLLeafNode)leafOrFruit;
					leafNode.setGrowthGCByApexDominance(upTime);					
				}
			}
		}
		if (!topMet)
		{
			double downTimeLeaf = (trunkDominance ? tPre.get(GLType.Leaf) + pass * g0Leaf : uPos * g0Leaf);
			tPos.put(GLType.Leaf, downTimeLeaf);
		}
		// ============Fruit growth time================
		double g0F = GLPlantParameter.getInstance().InfloParamG0.get(GLType.FruitFemale)[axisOrder];
		if (GLPlantParameter.getInstance().InfloOrgan.get(GLType.FruitFemale)[axisOrder])
		{
			int upTime = (int) Math.floor(refGrowthGC + tPre.get(GLType.FruitFemale) + bPos * g0F);
			for (ArchiNode leafOrFruit : internode.getLinkedRamifications())
			{
				if( leafOrFruit.getType() == GLType.FruitFemale)
				{
					GLArchiNode fruit = (GLArchiNode)leafOrFruit;
					fruit.setGrowthGCByApexDominance(upTime);					
				}
			}
		}
		if (!topMet)
		{
			double downTimeF = (trunkDominance ? tPre.get(GLType.FruitFemale) + pass * g0F : uPos * g0F);
			tPos.put(GLType.FruitFemale, downTimeF);
		}

		// tPos is empty only for the top metamer, which then passes tPre through unchanged.
		return tPos.size() == 0 ? tPre : tPos;

	}
}
