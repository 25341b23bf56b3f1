package jeeb.xplo.module.planteditor.model;

import java.util.List;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene of the plant editor: its plants are ArchiTrees, which the user may edit.
 */
public class PEScene extends XploScene<ArchiTree> {

	private static final long serialVersionUID = 1L;

	public PEScene() {
	}

	public PEScene(List<ArchiTree> plants) {
		for (ArchiTree plant : plants) {
			addPlant(plant);
		}
	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		return plant;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

}
