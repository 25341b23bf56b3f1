package jeeb.workspace.archimede.geom;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** What a shape gives for the members its subclass does not have. */
class Shape3DTest {

	/** A sphere has its box through getBBox only; getBoundingBox says so instead of calling itself. */
	@Test
	void sphereHasNoOwnBoundingBox() {
		assertThrows(UnsupportedOperationException.class, () -> new Sphere(1).getBoundingBox());
	}

	/** A sphere has no area of its own either. */
	@Test
	void sphereHasNoArea() {
		assertThrows(UnsupportedOperationException.class, () -> new Sphere(1).getArea());
	}
}
