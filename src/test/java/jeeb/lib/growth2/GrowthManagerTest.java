/*
 * Builds a plant from two bud rules through the BudFactory singleton. A Seed bud grows a trunk
 * with leaves and Branch buds, and a Branch bud grows plagiotropic branches. A Manager then grows
 * the plant on the default simulator, and the test checks its structure, saves it as OPF and
 * reloads it. The second test runs Manager's main in a temporary directory and checks the trunk
 * that it saved. The simulator is reached through a static method, so init is called before
 * building.
 */
package jeeb.lib.growth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.util.scheduler.Scheduler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rule-based growth as Manager.main sets it up: a trunk whose internodes bear leaves and branch buds. */
class GrowthManagerTest {

	@TempDir
	Path dir;

	@Test
	void plantGrowsByItsRulesAndIsSaved() throws Exception {
		Scheduler.getDefaultSimulator().init();
		Plant plant = new Plant();
		BudFactory budFactory = BudFactory.getInstance();

		budFactory.setNewBud("Seed");
		SubStructureFactory trunk = new SubStructureFactory("Trunk");
		trunk.setAxis(new ConstantDoubleAgeValue(91.5), false);
		trunk.setInternode(new LogisticDoubleValue(5, 0.4, 12), new LogisticDoubleValue(1.5, 0.4, 6));
		Leaf.LeafFactoryFunctions leafF = new Leaf.LeafFactoryFunctions();
		leafF.lengthFunction = new LogisticDoubleValue(7, 0.4, 12);
		leafF.widthFunction = new LogisticDoubleValue(7, 0.4, 12);
		leafF.insertionAngleFunction = new ConstantDoubleAgeValue(70);
		trunk.addLeaf(leafF);
		trunk.addBud("Branch", null, new AsymptoticDoubleValue(90, 15));
		budFactory.setSubStructureFactory("Seed", trunk);
		budFactory.setPlastochron("Seed", new ConstantDoubleAgeValue(1));
		budFactory.setDormancy("Seed", new ConstantDoubleAgeValue(0));

		budFactory.setNewBud("Branch");
		SubStructureFactory branch = new SubStructureFactory("Branch");
		Axis.AxisFactoryFunctions axisF = new Axis.AxisFactoryFunctions();
		axisF.phyllotaxyFunction = new ConstantDoubleAgeValue(180);
		axisF.isPlagiotrop = true;
		branch.setAxis(axisF);
		branch.setInternode(new LogisticDoubleValue(4, 0.4, 12), new LogisticDoubleValue(1.5, 0.4, 12));
		budFactory.setSubStructureFactory("Branch", branch);
		budFactory.setPlastochron("Branch", new ConstantDoubleAgeValue(2));
		budFactory.setDormancy("Branch", new ConstantDoubleAgeValue(3));

		plant.setSeedBud(budFactory.createBud("Seed", 0));
		Manager manager = new Manager();
		manager.addPlant(plant);
		manager.setUpdateRate(3);
		manager.computeTo(10);

		ArchiTree tree = plant.getTopology();
		// the trunk grows one internode a time unit, at 1, 2 ... 10
		Axis seedAxis = (Axis) tree.getRoot().getFirstComponent();
		assertEquals(10, seedAxis.getLinkedComponentsNumber());
		Internode first = (Internode) seedAxis.getFirstComponent();
		// The first internode, born at 1, is 9 time units old at 10, so its length is the trunk
		// internode function taken at age 9.
		assertEquals(new LogisticDoubleValue(5, 0.4, 12).getValue(9), first.getLength(), 1e-9);
		// The trunk has a single leaf function, so each internode bears one leaf beside its
		// branch.
		assertEquals(1, first.getLinkedRamifications().stream().filter(n -> n instanceof Leaf).count());
		// the branch of the first internode, born at 1, grows at 1 + 3 + 2, then every 2
		Axis firstBranch = (Axis) first.getLinkedRamifications().stream().filter(n -> n instanceof Axis).findFirst().get();
		assertEquals(Axis.AXIS_TYPE, firstBranch.getType());
		// 1 + 3 + 2 = 6, then 8 and 10: three internodes by time 10.
		assertEquals(3, firstBranch.getLinkedComponentsNumber());
		assertEquals(Boolean.TRUE, firstBranch.get(ArchiNode.defaultPlagiotropyAttribute));

		String file = dir.resolve("growthtest.opf").toString();
		assertTrue(new OPFWriterV2(file).save(tree));
		// The reloaded tree must keep every node, leaves and branch axes included.
		assertEquals(tree.getNodes().size(), new OPFLoader(file).load().getNodes().size());
	}

	/** The main grows its plant to 45 and saves it: the trunk tube is as high as its internodes. */
	@Test
	void mainSavesThePlant() throws Exception {
		java.nio.file.Files.createDirectories(dir.resolve("tmp"));
		jeeb.Mains.runIn(dir, Manager.class);
		ArchiTree tree = new OPFLoader(dir.resolve("tmp/growthtest.opf").toString()).load();
		ArchiNode trunk = tree.getRoot().getFirstComponent();
		// The trunk is the root's first component, and it must hold 45 internodes after growth to
		// 45.
		assertEquals(45, trunk.getLinkedComponentsNumber());
		double height = 0;
		for (ArchiNode n : trunk.getLinkedComponents()) {
			height += n.getLength();
		}
		float top = 0;
		// top starts at 0, so the trunk tube is taken to rise from the ground along z, and its
		// highest z must match the summed lengths within 1 percent.
		for (javax.vecmath.Point3f p : ((jeeb.lib.structure.MeshGeometry) trunk.getGeometry()).getTransformedMesh().getPoints()) {
			top = Math.max(top, p.z);
		}
		assertEquals(height, top, 0.01 * height);
	}

}
