package jeeb.xplo.module.digr.model;

import jeeb.workspace.digr.DigRParam;
import jeeb.xplo.kernel.XploSettings;

/**
 * Settings of the DigR roots: the DigRParam whose root types the selective editor edits.
 */
public class DRInitialParameters extends XploSettings {

	private DigRParam param;

	public DRInitialParameters(DigRParam param) {
		this.param = param;
	}

	public DigRParam getParam() {
		return param;
	}
}
