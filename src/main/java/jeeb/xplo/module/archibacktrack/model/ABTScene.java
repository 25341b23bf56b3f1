package jeeb.xplo.module.archibacktrack.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene for ArchiBackTrack. Contains an ArchiTree representing the plant.
 *
 */
public class ABTScene extends XploScene<ArchiTree> {



	/**
	 * Constructor 
	 */
	public ABTScene(ArchiTree plant) {
		// The scene holds exactly this one plant.
		addPlant(plant);
	}



	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		// The plant is its own architecture tree.
		return plant;
	}


}
