/*
 * A scene holding one DigR root system as its plant; the root system is its own architecture tree,
 * so getArchiTreeIn returns it as it is.
 */
package jeeb.xplo.module.digr.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.digr.RootSystem;
import jeeb.xplo.kernel.XploScene;

/**
 * A DigR root system at a date.
 */
public class DRScene extends XploScene<RootSystem> {

	public DRScene() {
	}

	public DRScene(RootSystem rootSystem) {
		this.addPlant(rootSystem);
	}

	@Override
	public ArchiTree getArchiTreeIn(RootSystem plant) {
		return plant;
	}

}
