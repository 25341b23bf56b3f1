package jeeb.xplo.module.principes.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.principes.PTPlant;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene of the PalmTree module, holding PTPlant objects.
 */
public class PTScene extends XploScene<PTPlant> {

	/**
	 * PTScene default constructor.
	 */
	public PTScene() {
		super();
	}

	/**
	 * Builds a scene holding only the given plant, one per evolution step.
	 */
	public PTScene(PTPlant p) {
		super();
		addPlant(p);
	}

	@Override
	public ArchiTree getArchiTreeIn(PTPlant plant) {
		return plant.getArchiTree();
	}

}
