package jeeb.lib.growth;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiType;

/**
 * A node that grows: it keeps the time at which it was created.
 */
public class GArchiNode extends ArchiNode {

	protected double initTime;

	public GArchiNode(ArchiType type, double initTime) {
		super(type);
		this.initTime = initTime;
	}

	public double getInitTime() {
		return initTime;
	}

}
