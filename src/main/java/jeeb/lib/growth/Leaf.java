package jeeb.lib.growth;

import jeeb.lib.structure.ArchiType;

/**
 * A leaf, of type ArchiType.LEAF.
 */
public abstract class Leaf extends PlantComponent {

	public Leaf(double initTime) {
		super(ArchiType.LEAF, initTime);
	}

}
