package jeeb.workspace.sunrapp.gui.editor.electricaldesign.pvmodel;

import jeeb.lib.util.AmapDialog;

/**
 * The dialog of the "edit model" button of PVModelChoice (the button is not created by the panel
 * today): an empty window titled for the PV specification.
 */
public class PVSpecificationDialog extends AmapDialog {

	private static final long serialVersionUID = 1L;

	public PVSpecificationDialog() {
		super();
		setTitle("PV specification");
	}

}
