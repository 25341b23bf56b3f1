/*
 * Checks that the shape modelers move and scale their meshes by comparing bounding boxes taken
 * before and after each change. The same three shapes of this package are built in both tests. The
 * first test also covers the cylinder of the archimed2 package, which has its own ShapeModel type.
 */
package jeeb.workspace.archimedes.geometry.shapes.shapemodeler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.geometry.util.BoundingBox3f;

import org.junit.jupiter.api.Test;

class ShapeModelTest {

	/** A shape moved by translateMesh gives its mesh moved by as much, in either shape package. */
	@Test
	void translateMeshMovesTheMesh() {
		// These are two profiles that differ only in their last value, enough for SilhouettesShape
		// to build a mesh with some extent.
		ArrayList<Float[]> profiles = new ArrayList<Float[]>();
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 0f});
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 1f});
		List<Point3f> square = Arrays.asList(new Point3f(0, 0, 0), new Point3f(1, 0, 0), new Point3f(1, 1, 0), new Point3f(0, 1, 0));
		// The array is typed Object because the last shape comes from the archimed2 package, so
		// the loop needs the else branch to cast it to that package's ShapeModel.
		Object[] shapes = {new SilhouettesShape(profiles), new RevolutionShape().cylinder(), new ExtrudedShape(square),
				new jeeb.lib.archimed2.geometry.shapes.shapemodeler.RevolutionShape().cylinder()};
		for (Object s : shapes) {
			if (s instanceof ShapeModel) {
				ShapeModel shape = (ShapeModel) s;
				// Only min.x is compared, because a translation along x shifts the whole box by
				// exactly 10 on that axis.
				float x = shape.getMesh().getBBox3f().min.x;
				shape.translateMesh(new Point3f(10, 0, 0));
				assertEquals(x + 10, shape.getMesh().getBBox3f().min.x, 1e-3, s.getClass().getName());
			} else {
				jeeb.lib.archimed2.geometry.shapes.shapemodeler.ShapeModel shape = (jeeb.lib.archimed2.geometry.shapes.shapemodeler.ShapeModel) s;
				float x = shape.getMesh().getBBox3f().min.x;
				shape.translateMesh(new Point3f(10, 0, 0));
				assertEquals(x + 10, shape.getMesh().getBBox3f().min.x, 1e-3, s.getClass().getName());
			}
		}
	}

	/** A shape moved, then scaled by extendMesh gives its moved mesh scaled, in this shape package. */
	@Test
	void extendMeshScalesTheMesh() {
		ArrayList<Float[]> profiles = new ArrayList<Float[]>();
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 0f});
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 1f});
		List<Point3f> square = Arrays.asList(new Point3f(0, 0, 0), new Point3f(1, 0, 0), new Point3f(1, 1, 0), new Point3f(0, 1, 0));
		ShapeModel[] shapes = {new SilhouettesShape(profiles), new RevolutionShape().cylinder(), new ExtrudedShape(square)};
		for (ShapeModel shape : shapes) {
			BoundingBox3f box = shape.getMesh().getBBox3f();
			shape.translateMesh(new Point3f(10, 0, 0));
			// extendMesh(2, 3, 1) is expected to scale x by 3 and z by 2, about the origin rather
			// than the mesh. For example, a box starting at x = 0 is moved to 10 and then expected
			// at 30. The z extent is unchanged by the move and is expected to double.
			shape.extendMesh(2, 3, 1);
			BoundingBox3f scaled = shape.getMesh().getBBox3f();
			assertEquals(3 * (box.min.x + 10), scaled.min.x, 1e-3, shape.getClass().getName());
			assertEquals(2 * (box.max.z - box.min.z), scaled.max.z - scaled.min.z, 1e-3, shape.getClass().getName());
		}
	}
}
