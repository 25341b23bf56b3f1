/*
 * Scene holding one simulated plant and the parameters that produced it. The model builds one per
 * loaded year, each with its own parameter copy.
 */
package jeeb.xplo.module.profs.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

public class ProfsScene extends XploScene<ArchiTree> {
	private ProfsInitialParameters param;

	public ProfsScene() {
	}

	public ProfsScene(ArchiTree plant, ProfsInitialParameters p) {
		addPlant(plant);
		param = p;
	}

	public ProfsInitialParameters getParam() {
		return param;
	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		// There's no translation between GScene and ArchiTree here.
		return plant;
	}

	/**
	 * initializeModel uses this to swap the shared settings for a deep copy.
	 */
	public void setInitialParameters(ProfsInitialParameters drp) {
		param=drp;
	}

}
//// END ProfsScene ////
