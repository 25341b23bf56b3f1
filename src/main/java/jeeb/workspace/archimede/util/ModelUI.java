package jeeb.workspace.archimede.util;

import javax.swing.JPanel;

import jeeb.workspace.archimede.light.RadiativeModel;

/**
 * The editor of a radiative model: a panel with its parameters, and the model they give.
 */
public abstract class ModelUI {

	/** The panel with the parameters of the model. */
	public abstract JPanel getPanel();

	/** The model, with the values of the panel. */
	public abstract RadiativeModel getModel();

	/** Reads the values of the panel into the model. */
	public abstract void getValues();

}
