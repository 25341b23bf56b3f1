package jeeb.xplo.gui.adder;

import jeeb.lib.sketch.archi.kernel.ArchiAddInfo;

/**
 * How the nodes added by the AddTopologyPanel are linked to each selected node.
 */
public enum RELATION_TYPES {

	SUCCESSION(ArchiAddInfo.Mode.SUCCESSION_AFTER),
	RAMIFICATION(ArchiAddInfo.Mode.RAMIFACTION),
	DECOMPOSITION(ArchiAddInfo.Mode.COMPOSITION_LAST),
	PLANTATION(ArchiAddInfo.Mode.PLANTATION);

	public final ArchiAddInfo.Mode mode;

	private RELATION_TYPES(ArchiAddInfo.Mode mode) {
		this.mode = mode;
	}

}
