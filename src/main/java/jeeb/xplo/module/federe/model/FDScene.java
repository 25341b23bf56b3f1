/*
 * A scene of ArchiTree plants that is editable and maps any tree to itself as its architecture.
 */
package jeeb.xplo.module.federe.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

public class FDScene extends XploScene<ArchiTree> {

	public FDScene() {

	}

	public FDScene(ArchiTree arch) {
		addPlant(arch);
	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree t) {
		return t;
	}

	@Override
	public boolean isEditable() {
		return true;
	}
}
