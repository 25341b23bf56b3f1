/*
 * Builds a leaf node whose children are archi-nodes of the given component types, each sharing the
 * leaf's physiological and relative age. A delayed growth cycle set on the leaf is passed down
 * only to its blade and petiole components. Exceptions raised while doing so are printed rather
 * than thrown.
 */
package jeeb.workspace.gl5.kernel;

import jeeb.lib.structure.ArchiNode;

public class GLLeafNode extends GLArchiNode
{

	public GLLeafNode(int phyAge, int age, GLType[] componentsType) throws Exception
	{
		super(phyAge, age, GLType.Leaf);
		if (componentsType != null)
		{
			buildLeafNode(componentsType);
		}
	}

	private void buildLeafNode(GLType[] componentsType) throws Exception
	{
		for (GLType type : componentsType)
		{
			this.addComponent(new GLArchiNode(this.getPhyAge(), this.getRelativeCA(), type));
		}
	}

	@Override
	public void setGrowthGCByApexDominance(int growthGC)
	{
		try
		{
			for (ArchiNode bladeOrPetiole : this.getLinkedComponents())
			{
				if (bladeOrPetiole.getType() == GLType.Blade | bladeOrPetiole.getType() == GLType.Petiole)
				{
					GLArchiNode leafElement = (GLArchiNode) bladeOrPetiole;
					leafElement.setGrowthGCByApexDominance(growthGC);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
