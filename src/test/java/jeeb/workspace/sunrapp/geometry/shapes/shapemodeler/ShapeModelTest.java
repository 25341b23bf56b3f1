package jeeb.workspace.sunrapp.geometry.shapes.shapemodeler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

class ShapeModelTest {

	private static ShapeModel[] shapes() {
		ArrayList<Float[]> profiles = new ArrayList<Float[]>();
		profiles.add(new Float[] {-1f, 1f, -1f, 1f, 0f});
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
}
