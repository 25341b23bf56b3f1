package jeeb.lib.growth;

import jeeb.lib.structure.ArchiType;

/**
 * An internode, of type ArchiType.INTERNODE; it bears the leaves and the axes of the buds.
 */
public abstract class Internode extends PlantComponent {

	public Internode(double initTime) {
		super(ArchiType.INTERNODE, initTime);
	}

}
