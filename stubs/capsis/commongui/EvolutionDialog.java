// A small replacement of the platform's EvolutionDialog class, written for this project.
package capsis.commongui;

import capsis.kernel.EvolutionParameters;

import jeeb.lib.util.AmapDialog;

/**
 * The base of the dialogs that ask the user for the parameters of an evolution. A module's
 * dialog, named pkg.gui.&lt;Prefix&gt;EvolutionDialog, is built with the step to evolve from and
 * shows itself; the DefaultRelay then reads getEvolutionParameters () if it was validated.
 */
public class EvolutionDialog extends AmapDialog {

	private EvolutionParameters evolutionParameters;

	public EvolutionDialog() {
		super();
	}

	public EvolutionParameters getEvolutionParameters() {
		return evolutionParameters;
	}

	public void setEvolutionParameters(EvolutionParameters evolutionParameters) {
		this.evolutionParameters = evolutionParameters;
	}

}
