package jeeb.xplo.module.amapsim.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.xplo.kernel.XploScene;

/**
 * The scene for the Architree model
 * 
 */
public class AmapSimScene extends XploScene<ArchiTree> {
	/**
	 * Set from computeInitialScene, this may be the live settings object until initializeModel
	 * replaces it with a copy.
	 */
	private AmapSimInitialParameters param;

	/**
	 * Leaves the scene with no plant and a null param.
	 */
	public AmapSimScene() {

	}

	public AmapSimScene(ArchiTree t, AmapSimInitialParameters p) {
		addPlant(t);
		this.param = p;
	}
	public AmapSimInitialParameters getParam() {
		return param;
	}	

	@Override
	public ArchiTree getArchiTreeIn(ArchiTree t) {
		return t;
	}

	/**
	 * Allows to set initial parameters (used by Xplo)
	 */
	public void setInitialParameters(AmapSimInitialParameters drp) {
		param = drp;
	}

}
