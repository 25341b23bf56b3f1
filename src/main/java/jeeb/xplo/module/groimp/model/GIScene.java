package jeeb.xplo.module.groimp.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

/**
 * A GScene whichs contains ArchiNode tree structures.
 */
public class GIScene extends XploScene<ArchiTree> {

	/**
	 * Constructor for serialized files.
	 */
	public GIScene () {
		super ();
	}
	
	/**
	 * Constructor of a scene for one archi tree structure.
	 * @param plant : an archi tree structure
	 */
	public GIScene (ArchiTree plant) {
		super ();
		// The scene holds exactly this one plant.
		addPlant(plant);
	}

	@Override
	public ArchiTree getArchiTreeIn (ArchiTree plant) {
		// Each plant is its own ArchiTree, so it is returned unchanged.
		return plant;
	}

}
