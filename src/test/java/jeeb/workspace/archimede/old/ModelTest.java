/*
 * Checks that a plain Model throws UnsupportedOperationException for porosity, scattering
 * direction, reflectance, transmittance and scattering, with each call wrapped in its own lambda.
 */
package jeeb.workspace.archimede.old;

import static org.junit.jupiter.api.Assertions.assertThrows;

import jeeb.workspace.sunrapp.util.Vecteur3D;

import org.junit.jupiter.api.Test;

/** What a plain radiative model gives for the members that only a specific model has. */
class ModelTest {

	@Test
	void plainModelHasNoPorosity() {
		assertThrows(UnsupportedOperationException.class, () -> new Model().getPorosity());
	}

	@Test
	void plainModelHasNoScatteringDirection() {
		assertThrows(UnsupportedOperationException.class, () -> new Model().scatteringDirection(new Vecteur3D(0, 0, 1), 0));
	}

	@Test
	void plainModelHasNoOpticalConstants() {
		// The three assertions share one instance, and each checks its own call, so the first
		// throw does not hide the other two.
		Model model = new Model();
		assertThrows(UnsupportedOperationException.class, () -> model.getReflectance(0));
		assertThrows(UnsupportedOperationException.class, () -> model.getTransmittance(0));
		assertThrows(UnsupportedOperationException.class, () -> model.getScattering(0));
	}
}
