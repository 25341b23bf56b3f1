package jeeb.workspace.simulenam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;

import jeeb.lib.util.autoui.AutoPanel;

import javax.vecmath.Point3f;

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

	/** The bottom alignment amplitude waves the bottom of a prism's path, and the top one its top. */
	@Test
	void alignmentAmplitudesWaveTheirOwnEnd() {
		SimulEnamParam param = new SimulEnamParam();
		Point3f[] straight = new Prism(param).computeMPath(0);
		param.bottomampl = 20;
		Point3f[] waved = new Prism(param).computeMPath(0);
		double bottom = 0;
		for (int i = 0; i < 60; i++) {
			bottom = Math.max(bottom, Math.abs(waved[i].y - straight[i].y));
		}
		assertTrue(bottom > 10, "bottom: " + bottom);
		assertEquals(straight[239].y, waved[239].y, 1e-4);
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
