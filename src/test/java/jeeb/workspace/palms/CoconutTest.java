package jeeb.workspace.palms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.lib.structure.ArchiTree;

import org.junit.jupiter.api.Test;

class CoconutTest {

	/** The palms module's coconut: a trunk bearing about nbFronds_M fronds, drawn with normal deviations. */
	@Test
	void computeBuildsTrunkAndFronds() throws Exception {
		CoconutParameters param = new CoconutParameters();
		Coconut coconut = new Coconut();
		coconut.compute(param);
		ArchiTree tree = coconut.getTree();
		int fronds = tree.getNodes(Coconut.FROND).size();
		assertTrue(Math.abs(fronds - param.nbFronds_M) <= 6 * param.nbFronds_SD + 1, "fronds: " + fronds);
		assertTrue(tree.getNodes(Coconut.TRUNK).size() == 1);
		assertTrue(tree.getNodes(Coconut.LEAFLET).size() > fronds);
	}
}
