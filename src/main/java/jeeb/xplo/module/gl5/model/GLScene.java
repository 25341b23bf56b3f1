package jeeb.xplo.module.gl5.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene of the GreenLab 5 module: the tree of the plant at the age of the scene.
 */
public class GLScene extends XploScene<ArchiTree> {

	public GLScene(ArchiTree plant) {
		addPlant(plant);
	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		return plant;
	}

}
