package jeeb.lib.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;

import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;

/**
 * A plant placed in a scene (position, inclination, twist) and put back.
 */
public class ArchiTreePlacementTest {

	private static void assertPoint(double x, double y, double z, Vector4f p) {
		assertEquals(x, p.x, 1e-3);
		assertEquals(y, p.y, 1e-3);
		assertEquals(z, p.z, 1e-3);
	}

	@Test
	public void aPlacedPlantIsMovedTiltedAndPutBack() {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(ArchiType.AXIS);
		plant.addComponent(axis);
		ArchiNode i1 = new ArchiNode(ArchiType.INTERNODE);
		i1.set(ArchiNode.defaultLengthAttribute, 10.0);
		axis.addComponent(i1);
		new DefaultGeometryBuilder().computeGeometry(tree);

		// a copy, tilted by 90 degrees towards the x axis and moved: the original stays
		ArchiTree copy = tree.setPositionAndRotation(100, 50, 0, 0, 90, 0, true);
		assertNotSame(tree, copy);
		ArchiNode c1 = copy.getRoot().getFirstComponent().getFirstComponent();
		assertPoint(100, 50, 0, c1.getGeometry().getPosition());
		assertPoint(110, 50, 0, c1.getGeometry().getTopPosition());
		assertPoint(0, 0, 10, i1.getGeometry().getTopPosition());

		// the tree itself, tilted towards y (azimuth 90), then put back
		tree.setPositionAndRotation(1, 2, 3, 90, 90, 0, false);
		assertPoint(1, 12, 3, i1.getGeometry().getTopPosition());
		tree.resetPositionAndRotation();
		assertPoint(0, 0, 0, i1.getGeometry().getPosition());
		assertPoint(0, 0, 10, i1.getGeometry().getTopPosition());
	}

}
