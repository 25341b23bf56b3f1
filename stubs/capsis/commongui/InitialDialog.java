// A small replacement of the platform's InitialDialog class, written for this project.
package capsis.commongui;

import capsis.kernel.InitialParameters;

import jeeb.lib.util.AmapDialog;

/**
 * The base of the dialogs that ask the user for the initial parameters of a module. A module's
 * dialog, named pkg.gui.&lt;Prefix&gt;InitialDialog, is built with its model and shows itself; the
 * DefaultRelay then reads getInitialParameters () if the dialog was validated.
 */
public class InitialDialog extends AmapDialog {

	private InitialParameters initialParameters;

	public InitialDialog() {
		super();
	}

	public InitialParameters getInitialParameters() {
		return initialParameters;
	}

	public void setInitialParameters(InitialParameters initialParameters) {
		this.initialParameters = initialParameters;
	}

}
