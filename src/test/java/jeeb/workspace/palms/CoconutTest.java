package jeeb.workspace.palms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.Mains;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.EqualTypeNameCondition;
import jeeb.workspace.archimede.geom.YoungModulus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

	/** The date palm's leaflets, typed at the leaf scale, each hold an "ll" part of scale 3. */
	@Test
	void datePalmComputeBuildsLeaflets() throws Exception {
		DatePalm palm = new DatePalm();
		palm.compute(new CoconutParameters());
		ArchiTree tree = palm.getTree();
		int leaflets = tree.getNodes(new EqualTypeNameCondition("Leaf")).size();
		assertTrue(leaflets > 0);
		assertEquals(leaflets, tree.getNodes(new EqualTypeNameCondition("ll")).size());
	}

	/** Archimede's coconut main writes its trunk, 20 fronds and their leaflets to monCoco.opf. */
	@Test
	void archimedeCoconutMainWritesLeaflets(@TempDir Path dir) throws Exception {
		Mains.runIn(dir, jeeb.workspace.archimede.palms.Coconut.class);
		String opf = new String(Files.readAllBytes(dir.resolve("D:\\Mes Donnees\\Simuls\\Outputs\\monCoco.opf")), "UTF-8");
		assertEquals(21, opf.split("class=\"Axis\"", -1).length - 1);
		assertTrue(opf.split("class=\"ll\"", -1).length > 1000);
	}

	/** Each rachis bends from its C point (insertion plus petiole) down to its final angle, no further. */
	@Test
	void archimedeCoconutRachisBendsToItsFinalAngle(@TempDir Path dir) throws Exception {
		Mains.runIn(dir, jeeb.workspace.archimede.palms.Coconut.class);
		ArchiTree t = new OPFLoader(dir.resolve("D:\\Mes Donnees\\Simuls\\Outputs\\monCoco.opf").toString()).load();
		for (ArchiNode frond : t.getNodes(new EqualTypeNameCondition("Axis"))) {
			if (frond.get("YInsert") == null) continue; // the trunk
			double c = (Double) frond.get("YInsert"), bend = 0;
			for (ArchiNode n : frond.getLinkedComponents()) {
				if (n.getType().getName().equals("Petiole")) c += (Double) n.get("YEuler");
				else bend += (Double) n.get("YEuler");
			}
			// Young modulus 20000, span 100 and conicity 0.5, as the main builds them
			double last = Math.toDegrees(YoungModulus.finalAngle(20000, Math.toRadians(c), 100, 0.5));
			assertEquals(last - c, bend, 0.5);
		}
	}

	/** Each rachis takes the frond length the petiole leaves, and bends from its C point to its final angle, no further. */
	@Test
	void rachisLengthAndBend() throws Exception {
		CoconutParameters p = new CoconutParameters();
		Coconut coconut = new Coconut();
		coconut.compute(p);
		for (ArchiNode frond : coconut.getTree().getNodes(Coconut.FROND)) {
			double c = (Double) frond.get(ArchiNode.defaultRotBearerYAttribute), bend = 0, petiole = 0, rachis = 0;
			for (ArchiNode n : frond.getLinkedComponents()) {
				double a = ((Number) n.get(ArchiNode.defaultRotLocalYAttribute)).doubleValue(), l = ((Number) n.get("Length")).doubleValue();
				if (n.getType().getName().equals("Petiole")) { c += a; petiole += l; } else { bend += a; rachis += l; }
			}
			assertEquals(petiole * (1 - p.petioleFrondLengthRatio) / p.petioleFrondLengthRatio, rachis, 1e-3 * rachis);
			double last = Math.toDegrees(YoungModulus.finalAngle(p.frondYoung_modulus, Math.toRadians(c), 100, p.frondConicity));
			assertEquals(last - c, bend, 0.5);
		}
	}
}
