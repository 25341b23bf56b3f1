package jeeb.xplo.module.federe.model;

import jeeb.lib.formats.MTGLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

public class FDMTGLoader extends MTGLoader {

	public FDMTGLoader(String filename) {
		super(filename);
	}

	/*
	 * Overriding of the method to handle the density archinodes
	 */
	@Override
	protected ArchiNode createNode(String classeNode, int index, ArchiType currentType) {
		ArchiNode currentNode;
		// UTYPE and TTYPE nodes both become density nodes, each keeping its own type.
		if (currentType.equals(FDModel.UTYPE) || currentType.equals(FDModel.TTYPE)) {
			currentNode = new FDDensityArchiNode(currentType);
		}
		else
			currentNode = new ArchiNode(currentType);
		currentNode.setName(classeNode);
		// Stores the position passed in by the loader under the "Index" key.
		currentNode.set("Index", index);
		return currentNode;
	}

}
