/*
 * Checks that translateMesh shifts a shape's mesh bounding box and that extendMesh then scales the
 * moved mesh. Both tests run on a silhouette shape and a revolution cylinder, and the class name
 * goes into each assertion message.
 */
package jeeb.workspace.sunrapp.geometry.shapes.shapemodeler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;

import org.junit.jupiter.api.Test;

class ShapeModelTest {

	/**
	 * Builds new shapes on each call, so the moves made by one test never carry into another.
	 */
	private static ShapeModel[] shapes() {
		ArrayList<Float[]> profiles = new ArrayList<Float[]>();
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 0f});
		// The two profiles differ only in their last value.
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 1f});
		return new ShapeModel[] {new SilhouettesShape(profiles), new RevolutionShape().cylinder()};
	}

	/** A shape moved by translateMesh gives its mesh moved by as much. */
	@Test
	void translateMeshMovesTheMesh() {
		for (ShapeModel shape : shapes()) {
			float x = shape.getMesh().getBBox3f().min.x;
			shape.translateMesh(new Point3f(10, 0, 0));
			assertEquals(x + 10, shape.getMesh().getBBox3f().min.x, 1e-3, shape.getClass().getName());
		}
	}

	/** A shape moved, then scaled by extendMesh gives its moved mesh scaled. */
	@Test
	void extendMeshScalesTheMesh() {
		for (ShapeModel shape : shapes()) {
			BoundingBox3f box = shape.getMesh().getBBox3f();
			shape.translateMesh(new Point3f(10, 0, 0));
			shape.extendMesh(2, 3, 1);
			BoundingBox3f scaled = shape.getMesh().getBBox3f();
			// The test shows extendMesh scaling x by its second argument after the move: a min.x
			// of -1 becomes 9, then 27.
			assertEquals(3 * (box.min.x + 10), scaled.min.x, 1e-3, shape.getClass().getName());
			// The z extent scales by the first argument; the x move leaves it unchanged.
			assertEquals(2 * (box.max.z - box.min.z), scaled.max.z - scaled.min.z, 1e-3, shape.getClass().getName());
		}
	}
}
