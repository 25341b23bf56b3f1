package jeeb.lib.growth.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jeeb.lib.growth.GArchiNode;
import jeeb.lib.growth.VegetativeBud;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.scheduler.Scheduler;

import org.junit.jupiter.api.Test;

/** Coffee metamers grown by the expansion and pruning processes on the default simulator. */
class CoffeeGrowthTest {

	/** An internode bearing two leaves and a bud. */
	static class CoffeeMetamer extends Metamer {
		CoffeeMetamer(double initTime) {
			super(new ArchiType("CoffeeMetamer", 4), initTime);
		}

		@Override
		protected void build() {
			addInternode(new InternodeCoffee(initTime));
			addLeaf(new LeafCoffee(initTime));
			addLeaf(new LeafCoffee(initTime));
			addBud(new VegetativeBud());
		}
	}

	static ArchiTree plant() throws Exception {
		ArchiTree tree = new ArchiTree(new ArchiNode(ArchiType.PLANT));
		GArchiNode axis = new GArchiNode(ArchiType.AXIS, 0);
		tree.getRoot().addComponent(axis);
		axis.addComponent(new CoffeeMetamer(0));
		axis.addComponent(new CoffeeMetamer(10));
		return tree;
	}

	@Test
	void metamersGrowAndLoseTheirLeaves() throws Exception {
		Scheduler.getDefaultSimulator().init();
		ArchiTree tree = plant();
		assertEquals(4, tree.getNodes(ArchiType.LEAF).size());
		assertEquals(3, tree.getNodes(ArchiType.AXIS).size());
		assertEquals(10.0, ((GArchiNode) tree.getNodes(ArchiType.AXIS).get(2)).getInitTime(), 0);

		new Resume(tree);
		new PruningProcess2(tree);
		Scheduler.getDefaultSimulator().startTo(25);
		// the last update, at 20: the internode of age 20 is longer than the one of age 10
		double l1 = tree.getNodes(ArchiType.INTERNODE).get(0).getLength();
		double l2 = tree.getNodes(ArchiType.INTERNODE).get(1).getLength();
		assertEquals(Logistic.getValue(1, .4, 12, 20), l1, 1e-9);
		assertTrue(l2 < l1);
		assertEquals(4, tree.getNodes(ArchiType.LEAF).size());

		// leaves aged 30 are pruned at 30, the others at 40
		Scheduler.getDefaultSimulator().startTo(35);
		assertEquals(2, tree.getNodes(ArchiType.LEAF).size());
		Scheduler.getDefaultSimulator().startTo(45);
		assertEquals(0, tree.getNodes(ArchiType.LEAF).size());

		// the last expansion time passes
		Scheduler.getDefaultSimulator().startTo(130);
	}

}
