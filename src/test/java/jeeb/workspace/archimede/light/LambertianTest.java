package jeeb.workspace.archimede.light;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LambertianTest {

	/** The editor of a Lambertian starts from its values, and its copy keeps them. */
	@Test
	void editorAndCopyKeepTheValues() {
		Lambertian model = new Lambertian(0.5f, 0.25f);
		RadiativeModel[] models = {model.getUI().getModel(), model.getCopy()};
		for (RadiativeModel m : models) {
			assertEquals(0.5, m.getReflectance(), 1e-6);
			assertEquals(0.25, m.getTransmittance(), 1e-6);
		}
	}
}
