package jeeb.lib.growth;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * A bud and the axis it grows, of type ArchiType.AXIS. The axis takes the init time of the bud.
 */
public class VegetativeBud {

	private GArchiNode axis;

	public VegetativeBud() {
		axis = new GArchiNode(ArchiType.AXIS, 0);
	}

	public ArchiNode getAxis() {
		return axis;
	}

	public void setInitTime(double initTime) {
		axis.initTime = initTime;
	}

}
