package jeeb.lib.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jeeb.lib.structure.conditions.EqualScaleCondition;
import jeeb.lib.structure.conditions.EqualTypeNameCondition;

/**
 * The topology rules: components and ramifications, complex and bearer, node selection,
 * prune and remove.
 */
public class ArchiTopologyTest {

	private ArchiTree tree;
	private ArchiNode plant, axis, i1, i2, i3, leaf, branch, b1;

	@BeforeEach
	public void buildTree() {
		tree = new ArchiTree();
		plant = new ArchiNode(1, ArchiType.PLANT);
		tree.setRoot(plant);
		axis = new ArchiNode(2, ArchiType.AXIS);
		tree.addComponent(plant, axis);
		i1 = new ArchiNode(3, ArchiType.INTERNODE);
		i2 = new ArchiNode(4, ArchiType.INTERNODE);
		i3 = new ArchiNode(5, ArchiType.INTERNODE);
		axis.addComponent(i1);
		axis.addComponent(i2);
		axis.addComponent(i3);
		leaf = new ArchiNode(6, new ArchiType("Leaf", 5));
		i1.addRamification(leaf);
		// a branch axis borne by the second internode, with one internode
		branch = new ArchiNode(7, ArchiType.AXIS);
		tree.addRamification(i2, branch);
		b1 = new ArchiNode(8, ArchiType.INTERNODE);
		branch.addComponent(b1);
	}

	@Test
	public void componentsFollowEachOtherAndRamificationsBelongToTheBearersComplex() {
		assertEquals(Arrays.asList(i1, i2, i3), axis.getLinkedComponents());
		assertSame(i2, i1.getLinkedSuccessor());
		assertSame(i1, i2.getLinkedPredecessor());
		assertSame(axis, i3.getComplex());
		assertSame(plant, i3.getComplex(1));
		assertNull(i3.getComplex(3));
		// a ramification: borne by its bearer, in the first coarser complex of it
		assertSame(i1, leaf.getBearer());
		assertSame(axis, leaf.getComplex());
		assertSame(i2, branch.getBearer());
		assertSame(plant, branch.getComplex());
		// the first internode of the branch: its axis is borne by i2, one order up
		assertSame(branch, b1.getComplex());
		assertEquals(1, i3.getOrder());
		assertEquals(2, b1.getOrder());
		assertEquals(2, i3.getPositionInAxis());
		assertEquals(0, i3.getPositionInAxis(false));
		assertEquals(1, i2.getPositionInComplex());
		assertSame(plant, b1.getRoot());
	}

	/** A single scale with no complexes: a branch borne by a middle node of the main axis. */
	@Test
	public void aBranchOfASingleScaleAxisIsOfOrderTwo() throws Exception {
		ArchiNode n1 = new ArchiNode(1, ArchiType.INTERNODE);
		ArchiNode n2 = new ArchiNode(2, ArchiType.INTERNODE);
		ArchiNode n3 = new ArchiNode(3, ArchiType.INTERNODE);
		n1.addSuccessor(n2);
		n2.addRamification(n3);
		assertEquals(1, n2.getOrder());
		assertEquals(2, n3.getOrder());
	}

	@Test
	public void aComponentMustBeFinerThanItsComplex() {
		assertThrows(ArchiNode.ScaleException.class, () -> i1.addComponent(new ArchiNode(ArchiType.AXIS)));
		assertNull(i1.getLinkedComponents());
	}

	@Test
	public void nodesAreSelectedByTypeAndByCondition() {
		List<ArchiNode> all = tree.getNodes();
		assertEquals(8, all.size());
		assertSame(plant, all.get(0));
		// each complex before its components, each predecessor before its successor
		assertTrue(all.indexOf(axis) < all.indexOf(i1));
		assertTrue(all.indexOf(i1) < all.indexOf(i2));
		assertTrue(all.indexOf(i2) < all.indexOf(b1));
		assertEquals(Arrays.asList(i1, i2, b1, i3), sorted(tree.getNodes(ArchiType.INTERNODE), all));
		assertEquals(Arrays.asList(axis, branch), sorted(tree.getNodes(new EqualScaleCondition(2)), all));
		assertEquals(Arrays.asList(leaf), tree.getNodes(new EqualTypeNameCondition("Leaf")));
		assertEquals(Arrays.asList(leaf), i1.getRamifications());
		assertEquals(5, axis.getDescendants(new EqualScaleCondition(5)).size());
	}

	private static List<ArchiNode> sorted(List<ArchiNode> l, final List<ArchiNode> order) {
		l.sort((a, b) -> order.indexOf(a) - order.indexOf(b));
		return l;
	}

	@Test
	public void pruneDetachesTheNodeAndAllItBears() {
		Collection<ArchiNode> pruned = tree.pruneNode(i2);
		assertEquals(4, pruned.size());
		assertTrue(pruned.containsAll(Arrays.asList(i2, i3, branch, b1)));
		assertEquals(Arrays.asList(i1), axis.getLinkedComponents());
		assertNull(i1.getLinkedSuccessor());
		assertEquals(4, tree.getNodes().size());
	}

	@Test
	public void removeTakesTheNodeOutAndItsSuccessorTakesItsPlace() {
		tree.removeNode(i2);
		assertSame(i3, i1.getLinkedSuccessor());
		assertSame(i1, i3.getLinkedPredecessor());
		assertEquals(Arrays.asList(i1, i3), axis.getLinkedComponents());
		// the branch goes with the removed node
		assertEquals(5, tree.getNodes().size());
		// a removed first node of a ramified axis: its successor becomes the ramification
		ArchiNode b2 = new ArchiNode(9, ArchiType.INTERNODE);
		b1.addSuccessor(b2);
		ArchiNode leafAxis = new ArchiNode(10, ArchiType.INTERNODE);
		ArchiNode leafNext = new ArchiNode(11, ArchiType.INTERNODE);
		i3.addRamification(leafAxis);
		leafAxis.addSuccessor(leafNext);
		leafAxis.selfRemove();
		assertSame(i3, leafNext.getLinkedBearer());
		assertEquals(Arrays.asList(leafNext), i3.getRamifications());
	}

}
