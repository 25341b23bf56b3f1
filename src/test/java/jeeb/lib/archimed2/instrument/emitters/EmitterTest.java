/*
 * Each test drains an emitter until getRemainingRays is zero and checks the ray origins. Their
 * mean must be the grid centre, and each origin must lie at a fixed offset from that centre.
 */
package jeeb.lib.archimed2.instrument.emitters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.structure.geometry.util.BoundingBox3f;

import org.junit.jupiter.api.Test;

/**
 * The ray grids of the emitters are centred on their target.
 */
public class EmitterTest {

	@Test
	void parallelGridIsCentredOnTheBox() {
		BoundingBox3f box = new BoundingBox3f(new Point3f(0, 0, 0), new Point3f(10, 10, 5));
		// 4 rays: a 2 x 2 grid of step 5, at 2.5 and 7.5
		HorizontalParallelEmitter e = new HorizontalParallelEmitter(box, new Vector3f(0, 0, -1), 4, 1f);
		assertEquals(4, e.getNumberOfRays());
		float sx = 0, sy = 0;
		while (e.getRemainingRays() > 0) {
			Ray r = e.getRay();
			Point3f o = r.getLineSupport().getOrigin();
			sx += o.x;
			sy += o.y;
			// Each origin is 2.5 from one side in x, so it sits at 2.5 or 7.5.
			assertEquals(2.5, Math.min(o.x, 10 - o.x), 1e-4);
		}
		assertEquals(5, sx / 4, 1e-4);
		assertEquals(5, sy / 4, 1e-4);
	}

	@Test
	void rectangularGridIsCentredOnItsAxis() {
		Point3f origin = new Point3f(1, 2, 10);
		// The asserted distance, 2.5 √2 ≈ 3.54, is that of a cell centre offset by 2.5 on both
		// axes, as in a 2 x 2 grid of step 5 over 10 x 10.
		RectangularEmitter e = new RectangularEmitter(origin, new Vector3f(0, 0, -1), 4, 0, 10, 10, 1f);
		Point3f sum = new Point3f();
		while (e.getRemainingRays() > 0) {
			Point3f o = e.getRay().getLineSupport().getOrigin();
			sum.add(o);
			assertEquals(2.5 * Math.sqrt(2), o.distance(origin), 1e-4);
		}
		// This is the mean of the four origins. It equals the given origin only if the grid is
		// symmetric around it.
		sum.scale(0.25f);
		assertEquals(0, sum.distance(origin), 1e-4);
	}
}
