package jeeb.lib.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

/**
 * Values of piecewise and spline functions between, at and beyond their control points.
 */
public class PiecewiseFunctionTest {

	@Test
	public void linearBetweenPointsAndConstantBeyondThem() {
		PiecewiseFunction f = new PiecewiseFunction(true);
		f.addControlPoint(10, 0);
		f.addControlPoint(0, 60);
		f.addControlPoint(new Point2D.Double(5, 40));
		assertEquals(0, f.getControlPoints()[0].x, 0);
		assertEquals(60, f.evaluate(-3), 0);
		assertEquals(50, f.evaluate(2.5), 1e-9);
		assertEquals(20, f.evaluate(7.5), 1e-9);
		assertEquals(0, f.evaluate(12), 0);
		assertEquals(0, new PiecewiseFunction(false).evaluate(1), 0);
	}

	@Test
	public void theSplinePassesThroughItsPointsWithTheGivenEndSlopes() {
		Point2D.Double[] pts = { new Point2D.Double(0, 0), new Point2D.Double(1, 1), new Point2D.Double(2, 0) };
		CubicSplineFunction s = new CubicSplineFunction(pts, 0.0, 0.0);
		assertEquals(1, s.evaluate(1), 1e-9);
		assertEquals(0, s.evaluate(2), 1e-9);
		// flat at the start: close to 0 just after it
		assertEquals(0, (s.evaluate(1e-4) - s.evaluate(0)) / 1e-4, 1e-2);
		// symmetric points give a symmetric curve
		assertEquals(s.evaluate(0.5), s.evaluate(1.5), 1e-9);
	}

}
