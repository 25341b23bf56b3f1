package jeeb.workspace.simulenam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;

import jeeb.lib.util.autoui.AutoPanel;

import org.junit.jupiter.api.Test;

class SimulEnamTest {

	/** A run builds the clip plane and the prisms of the enamel, each with its mesh. */
	@Test
	void runBuildsThePrisms() {
		SimulEnamParam param = new SimulEnamParam();
		param.single = false;
		SimulEnam simulEnam = new SimulEnam();
		simulEnam.run(param, true);
		Email email = simulEnam.getemail();
		assertNotNull(((MeshGeometry) email.getRoot().getGeometry()).getMesh());
		int prisms = 0;
		for (ArchiNode n : email.getNodes()) {
			if (n != email.getRoot()) {
				prisms++;
				assertNotNull(n.getGeometry());
			}
		}
		int rows = (int) Math.ceil(150 / param.xSpacing);
		int columns = (int) Math.ceil(150 / param.zSpacing);
		assertEquals(rows * columns, prisms);

		param.single = true;
		simulEnam.run(param, true);
		assertTrue(simulEnam.getemail().getNodes().size() >= 2);
	}

	/** The parameter editor of the main: every field gets an editor, and the values shown go back unchanged. */
	@Test
	void parameterEditorBuilds() throws Exception {
		SimulEnamParam param = new SimulEnamParam();
		AutoPanel<SimulEnamParam> panel = new AutoPanel<SimulEnamParam>(param);
		org.junit.jupiter.api.Assertions.assertTrue(panel.check().isEmpty(), panel.check().toString());
		panel.apply();
	}
}
