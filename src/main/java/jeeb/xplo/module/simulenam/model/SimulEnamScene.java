/*
 * Wraps one ArchiTree plant with the parameters it belongs to; getArchiTreeIn hands back the given
 * plant itself.
 */
package jeeb.xplo.module.simulenam.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

public class SimulEnamScene extends XploScene<ArchiTree> {
	private SimulEnamInitialParameters param;

	public SimulEnamScene() {
	}

	public SimulEnamScene(ArchiTree plant, SimulEnamInitialParameters p) {
		this.addPlant(plant);
		this.param = p;
	}

	/**
	 * @return the param
	 */
	public SimulEnamInitialParameters getParam() {
		return param;
	}

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree plant) {
		return plant;
	}

	/**
	 * Overwrites the parameters given at construction; initializeModel uses it to store a copy of
	 * the settings.
	 */
	public void setInitialParameters(SimulEnamInitialParameters drp) {
		param = drp;
	}
}
