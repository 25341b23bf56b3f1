/*
 * Checks that extendMesh scales the mesh as it stands after translateMesh, not the original one.
 */
package jeeb.lib.archimed2.geometry.shapes.shapemodeler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;

import org.junit.jupiter.api.Test;

class ShapeModelTest {

	/** A shape moved, then scaled by extendMesh gives its moved mesh scaled. */
	@Test
	void extendMeshScalesTheMesh() {
		RevolutionShape shape = new RevolutionShape().cylinder();
		BoundingBox3f box = shape.getMesh().getBBox3f();
		shape.translateMesh(new Point3f(10, 0, 0));
		// As the asserts read it, 3 scales x and 2 scales z, and the shift of 10 in x is scaled
		// along with the mesh.
		shape.extendMesh(2, 3, 1);
		BoundingBox3f scaled = shape.getMesh().getBBox3f();
		assertEquals(3 * (box.min.x + 10), scaled.min.x, 1e-3);
		assertEquals(2 * (box.max.z - box.min.z), scaled.max.z - scaled.min.z, 1e-3);
	}
}
