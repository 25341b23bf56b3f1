package jeeb.workspace.gl5.gui;

import jeeb.workspace.gl5.kernel.GLUtil;

/**
 * Edits an inflorescence parameter, for each physiological age and each organ type of
 * GLUtil.GLInfloOrganType.
 */
public class GLInfloParamEditor extends GLAutomatonMatrixEditor {

	@Override
	protected String getColumnName(int column) {
		return column < GLUtil.GLInfloOrganType.length ? GLUtil.GLInfloOrganType[column].getName() : "";
	}
}
