package jeeb.xplo.module.gloups.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.gloups.kernel.GLPlant;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene of the Gloups module, holding one GLPlant per step.
 */
public class GLScene extends XploScene<GLPlant> {

	public GLScene(GLPlant plant) {
		addPlant(plant);
	}

	@Override
	public ArchiTree getArchiTreeIn(GLPlant plant) {
		return plant.getTopoBuilder().getTopology();
	}

}
