// A small replacement of the platform's Relay class, written for this project.
package capsis.kernel;

import java.io.Serializable;

import capsis.kernel.extensiontype.GenericExtensionStarter;

/**
 * The link between a model and the pilot: it asks the user for the initial and evolution
 * parameters and runs the model.
 */
public abstract class Relay implements Serializable {

	private static final long serialVersionUID = 1L;

	protected GModel model;

	public Relay(GModel model) {
		this.model = model;
	}

	public GModel getModel() {
		return model;
	}

	/** The parameters to start a project with, with their initial scene built; null if cancelled. */
	public abstract InitialParameters getInitialParameters() throws Exception;

	/** Called once the root step holds the initial scene; returns the last step made. */
	public Step initializeModel(InitialParameters p) throws Exception {
		return model.initializeModel(p);
	}

	/** The parameters of an evolution from stp; null if cancelled. */
	public abstract EvolutionParameters getEvolutionParameters(Step stp) throws Exception;

	/** Makes the project evolve from stp; returns the last step made. */
	public Step processEvolution(Step stp, EvolutionParameters p) throws Exception {
		return model.processEvolution(stp, p);
	}

	/** Called before an intervention on newScene. */
	public void processPreIntervention(GScene newScene, GenericExtensionStarter starter) {
	}

	/** Called after an intervention on newScene. */
	public void processPostIntervention(GScene newScene, GenericExtensionStarter starter) {
	}

}
