/*
 * Builds small plant trees, runs DefaultGeometryBuilder.computeGeometry on each, and checks the
 * computed positions and directions against values worked out by hand. Each test sets node
 * attributes before the computation. internode appends an internode of a given length and width 2
 * to an axis, so successive internodes stack upward from the origin along z. assertPoint compares
 * x, y and z within 1e-4 and ignores w.
 */
package jeeb.lib.structure.geometry.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;

/**
 * Node positions and directions computed from lengths, offsets, insertion angles and stiffness.
 */
public class DefaultGeometryBuilderTest {

	/**
	 * Width 2 matters for BORDER insertion, where a ramification starts 1 out from the bearer's
	 * axis, half this width.
	 */
	private static ArchiNode internode(ArchiNode axis, double length) {
		ArchiNode n = new ArchiNode(ArchiType.INTERNODE);
		n.set(ArchiNode.defaultLengthAttribute, length);
		n.set(ArchiNode.defaultWidthAttribute, 2.0);
		axis.addComponent(n);
		return n;
	}

	private static void assertPoint(double x, double y, double z, Vector4f p) {
		assertEquals(x, p.x, 1e-4);
		assertEquals(y, p.y, 1e-4);
		assertEquals(z, p.z, 1e-4);
	}

	@Test
	public void positionsFollowLengthsOffsetsAndInsertionAngles() {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(ArchiType.AXIS);
		plant.addComponent(axis);
		ArchiNode i1 = internode(axis, 10);
		ArchiNode i2 = internode(axis, 10);
		// a ramification 4 from the base of i1, at 90 degrees from it
		ArchiNode r = new ArchiNode(ArchiType.INTERNODE);
		// Offset 4 puts the base at z 4 on i1. A rotation of 90 about Y tips it from vertical to
		// +x, so its top is at (5,0,4).
		r.set(ArchiNode.defaultLengthAttribute, 5);
		r.set(ArchiNode.defaultOffsetAttribute, 4.0);
		r.set(ArchiNode.defaultRotBearerYAttribute, 90);
		i1.addRamification(r);
		// the same, turned by 90 degrees about the bearer and starting on its surface
		ArchiNode r2 = new ArchiNode(ArchiType.INTERNODE);
		r2.set(ArchiNode.defaultLengthAttribute, 5);
		r2.set(ArchiNode.defaultOffsetAttribute, 4.0);
		r2.set(ArchiNode.defaultRotBearerYAttribute, 90);
		// The extra 90 about X turns it towards +y. BORDER starts it on i1's surface, 1 out, so it
		// runs from (0,1,4) to (0,6,4).
		r2.set(ArchiNode.defaultRotBearerXAttribute, 90);
		r2.set(ArchiNode.defaultInsertionAttribute, InsertionAnglesDelegate.InsertionMode.BORDER);
		i1.addRamification(r2);

		new DefaultGeometryBuilder().computeGeometry(tree);

		assertPoint(0, 0, 0, i1.getGeometry().getPosition());
		assertPoint(0, 0, 10, i1.getGeometry().getTopPosition());
		assertPoint(0, 0, 10, i2.getGeometry().getPosition());
		assertPoint(0, 0, 20, i2.getGeometry().getTopPosition());
		// The axis spans its components, from the base of i1 at z 0 to the top of i2 at z 20.
		assertPoint(0, 0, 0, axis.getGeometry().getPosition());
		assertPoint(0, 0, 20, axis.getGeometry().getTopPosition());
		assertPoint(0, 0, 4, r.getGeometry().getPosition());
		assertPoint(5, 0, 4, r.getGeometry().getTopPosition());
		assertPoint(0, 1, 4, r2.getGeometry().getPosition());
		assertPoint(0, 6, 4, r2.getGeometry().getTopPosition());
	}

	/** Orthotropy larger than the angle to the vertical stops the node upright. */
	@Test
	public void orthotropyStopsAtTheVertical() {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(ArchiType.AXIS);
		plant.addComponent(axis);
		ArchiNode i1 = internode(axis, 10);
		ArchiNode r = new ArchiNode(ArchiType.INTERNODE);
		r.set(ArchiNode.defaultLengthAttribute, 5);
		r.set(ArchiNode.defaultOffsetAttribute, 4.0);
		r.set(ArchiNode.defaultRotBearerYAttribute, 10);
		// The node is tilted 10 degrees from vertical and given orthotropy 30. Since 30 exceeds
		// 10, it ends upright, with its top at offset 4 + length 5 = z 9 above the origin.
		r.set(ArchiNode.defaultOrthotropyAttribute, 30.0);
		i1.addRamification(r);

		new DefaultGeometryBuilder().computeGeometry(tree);

		assertPoint(0, 0, 9, r.getGeometry().getTopPosition());
	}

	@Test
	public void componentsWithoutLengthShareTheirComplexLength() {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode axis = new ArchiNode(ArchiType.AXIS);
		axis.set(ArchiNode.defaultLengthAttribute, 30.0);
		plant.addComponent(axis);
		ArchiNode[] parts = new ArchiNode[3];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = new ArchiNode(ArchiType.INTERNODE);
			axis.addComponent(parts[i]);
		}
		// The axis is 30 long and parts[1] is 12, so the other two share 18, 9 each. parts[0] runs
		// from 0 to 9, parts[1] from 9 to 21 and parts[2] from 21 to 30.
		parts[1].set(ArchiNode.defaultLengthAttribute, 12.0);

		new DefaultGeometryBuilder().computeGeometry(tree);

		// the two parts without length share the 18 that the part of 12 leaves
		assertPoint(0, 0, 9, parts[0].getGeometry().getTopPosition());
		assertPoint(0, 0, 30, parts[2].getGeometry().getTopPosition());
	}

	@Test
	public void aStiffAxisBendsUnderItsWeight() {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		ArchiTree tree = new ArchiTree(plant);
		ArchiNode trunk = new ArchiNode(ArchiType.AXIS);
		plant.addComponent(trunk);
		ArchiNode t1 = internode(trunk, 10);
		ArchiNode branch = new ArchiNode(ArchiType.AXIS);
		branch.set(ArchiNode.defaultRotBearerYAttribute, 90);
		branch.set(ArchiNode.defaultStiffnessAttribute, 2000);
		t1.addRamification(branch);
		ArchiNode[] parts = new ArchiNode[5];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = internode(branch, 10);
		}

		new DefaultGeometryBuilder().computeGeometry(tree);

		// starts horizontal at the top of t1, then each part points lower than the one before
		assertPoint(0, 0, 10, parts[0].getGeometry().getPosition());
		// Starting at 0 requires even the first part to point below horizontal, so bending starts
		// at once.
		double previous = 0;
		for (ArchiNode p : parts) {
			Vector4f d = p.getGeometry().getDirection(false);
			assertTrue(d.z < previous, "each part points lower: " + d.z);
			previous = d.z;
			// Each top equals base z plus length 10 times direction z, so each part stays straight
			// along its own direction.
			assertEquals(p.getGeometry().getTopPosition().z, p.getGeometry().getPosition().z + 10 * d.z, 1e-3);
		}
		assertTrue(parts[4].getGeometry().getTopPosition().z < 10);
		// the stiffness angle set on the parts is the angle of their direction from the vertical
		double angle = ((Number) parts[2].get(ArchiNode.defaultStiffnessAngleAttribute)).doubleValue();
		// The cosine of the stored angle equals direction z, so a part pointing below horizontal
		// (z < 0) has an angle above 90.
		assertEquals(Math.cos(Math.toRadians(angle)), parts[2].getGeometry().getDirection(false).z, 1e-4);
	}

}
