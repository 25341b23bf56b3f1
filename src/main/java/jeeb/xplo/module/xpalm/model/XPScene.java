package jeeb.xplo.module.xpalm.model;

import jeeb.lib.structure.ArchiTree;
import jeeb.workspace.xpalm.XPPlant;
import jeeb.xplo.kernel.XploScene;

/**
 * Scene of the XPalm module, holding one XPPlant per step; its date is the day of the weather.
 */
public class XPScene extends XploScene<XPPlant> {

	public XPScene(XPPlant plant) {
		addPlant(plant);
	}

	@Override
	public ArchiTree getArchiTreeIn(XPPlant plant) {
		return plant;
	}

}
