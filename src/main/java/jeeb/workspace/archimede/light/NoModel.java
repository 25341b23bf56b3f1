/*
 * Radiative model without parameters: reflectance, transmittance and scattering factor are all
 * zero, so nothing is scattered, and it offers no editor.
 */
package jeeb.workspace.archimede.light;

import jeeb.workspace.archimede.util.ModelUI;

/**
 * No radiative model: the component absorbs all the light it receives.
 */
public class NoModel implements RadiativeModel {

	@Override
	public String getName() {
		return "NoModel";
	}

	@Override
	public ModelUI getUI() {
		return null;
	}

	@Override
	public double getReflectance() {
		return 0;
	}

	@Override
	public double getTransmittance() {
		return 0;
	}

	@Override
	public double getScatteringFactor() {
		return 0;
	}

	@Override
	public RadiativeModel getCopy() {
		// No state is held, so a fresh instance is an equivalent copy.
		return new NoModel();
	}

	@Override
	public String toString() {
		return "NoModel";
	}

}
