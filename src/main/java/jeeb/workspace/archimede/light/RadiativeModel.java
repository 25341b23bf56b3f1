package jeeb.workspace.archimede.light;

import jeeb.workspace.archimede.util.ModelUI;

/**
 * Radiative properties of a scene component.
 */
public interface RadiativeModel {

	public String getName();

	/** The editor of the model, null if it has no parameter. */
	public ModelUI getUI();

	public double getReflectance();

	public double getTransmittance();

	/** The fraction of the light that is not absorbed. */
	public double getScatteringFactor();

	public RadiativeModel getCopy();

}
