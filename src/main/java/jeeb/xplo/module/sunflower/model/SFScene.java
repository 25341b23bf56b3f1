package jeeb.xplo.module.sunflower.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.sunflower.SFPlant;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene of the sunflower module, holding one SFPlant per step.
 */
public class SFScene extends XploScene<SFPlant> {

	public SFScene(SFPlant plant) {
		addPlant(plant);
	}

	@Override
	public ArchiTree getArchiTreeIn(SFPlant plant) {
		return plant.getArchiTree();
	}

}
