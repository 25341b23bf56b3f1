package jeeb.workspace.archimedes.instrument.emitters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.raytracing.ray.Ray;
import org.junit.jupiter.api.Test;

class HemisphericalEmitterTest {

	/**
	 * On a 5-cell fisheye looking up, cells opposite across the centre, those of the central
	 * row and column included, send their rays in opposite horizontal directions.
	 */
	@Test
	void oppositeCellsLookOppositeWays() {
		int n = 5;
		HemisphericalEmitter emitter = new HemisphericalEmitter(new Point3f(), new Vector3f(0, 0, 1), Math.PI, n);
		Vector3f[][] dirs = new Vector3f[n][n];
		for (Ray r = emitter.getRay(); r != null; r = emitter.getRay()) {
			Point2i c = emitter.getCurrentIndices();
			dirs[c.x][c.y] = r.getLineSupport().getDirection();
		}
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (dirs[i][j] == null) continue;
				Vector3f o = dirs[n - 1 - i][n - 1 - j];
				assertEquals(-o.x, dirs[i][j].x, 1e-5, "cell " + i + " " + j);
				assertEquals(-o.y, dirs[i][j].y, 1e-5, "cell " + i + " " + j);
			}
		}
	}

	/** A clone of a fisheye or of a scanner emits all its rays, whatever the original emits. */
	@Test
	void cloneEmitsItsOwnRays() throws CloneNotSupportedException {
		Emitter[] emitters = {new HemisphericalEmitter(new Point3f(), new Vector3f(0, 0, 1), Math.PI, 5),
				new TlsEmitter(new Point3f(), 0, 1, 0.25, 0, 1, 0.25)};
		for (Emitter emitter : emitters) {
			Emitter copy = (Emitter) emitter.clone();
			while (emitter.getRay() != null) {}
			int n = 0;
			while (copy.getRay() != null) n++;
			assertEquals(emitter.getNumberOfRays(), n, emitter.getClass().getSimpleName());
		}
	}
}
