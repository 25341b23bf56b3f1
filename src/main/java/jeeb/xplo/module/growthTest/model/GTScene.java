/*
 * Scene holding a single ArchiTree plant, which it also returns as the architecture of any plant
 * passed in.
 */
package jeeb.xplo.module.growthTest.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

public class GTScene extends XploScene<ArchiTree> {
	
	/**
	 * Default constructor.
	 */
	public GTScene() {}

	public GTScene (ArchiTree plant) {
		this.addPlant(plant);
	}
	
	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		return plant;
	}

}
