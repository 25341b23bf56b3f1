/*
 * Builds a clamped cubic spline: the constructor solves the tridiagonal system for the second
 * derivative at each control point once. evaluate finds the interval by bisection, interpolates
 * linearly, and adds the cubic correction from those second derivatives. With fewer than two
 * points, or at or beyond the end points, it uses the parent's value.
 */
package jeeb.lib.math;

import java.awt.geom.Point2D;

/**
 * A cubic spline through control points sorted by x, with the given first derivatives at
 * the first and the last point (a clamped spline). Constant beyond the end points.
 */
public class CubicSplineFunction extends PiecewiseFunction {

	private static final long serialVersionUID = 1L;

	/** Second derivatives at the control points. */
	private double[] y2;

	public CubicSplineFunction(Point2D.Double[] points, double startDerivative, double endDerivative) {
		// The points are kept sorted by x, which the elimination and the bisection both need.
		super(points, true);
		int n = controlPoints.size();
		y2 = new double[n];
		if (n < 2) {
			return;
		}
		double[] u = new double[n];
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = controlPoints.get(i).x;
			y[i] = controlPoints.get(i).y;
		}
		// The first row carries the start slope condition; y2[0] holds an elimination factor until
		// the back substitution.
		y2[0] = -0.5;
		u[0] = (3.0 / (x[1] - x[0])) * ((y[1] - y[0]) / (x[1] - x[0]) - startDerivative);
		// Forward elimination: sig is where x[i] lies between its neighbours, and y2[i] and u[i]
		// hold the reduced coefficients.
		for (int i = 1; i < n - 1; i++) {
			double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
			double p = sig * y2[i - 1] + 2.0;
			y2[i] = (sig - 1.0) / p;
			u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
			u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
		}
		double qn = 0.5;
		double un = (3.0 / (x[n - 1] - x[n - 2])) * (endDerivative - (y[n - 1] - y[n - 2]) / (x[n - 1] - x[n - 2]));
		y2[n - 1] = (un - qn * u[n - 2]) / (qn * y2[n - 2] + 1.0);
		// Back substitution turns the stored factors into the second derivatives.
		for (int k = n - 2; k >= 0; k--) {
			y2[k] = y2[k] * y2[k + 1] + u[k];
		}
	}

	@Override
	public double evaluate(double x) {
		int n = controlPoints.size();
		if (n < 2 || x <= controlPoints.get(0).x || x >= controlPoints.get(n - 1).x) {
			return super.evaluate(x);
		}
		int lo = 0, hi = n - 1;
		// Bisection keeps x between the x of lo and the x of hi until the two indices are
		// adjacent.
		while (hi - lo > 1) {
			int k = (hi + lo) / 2;
			if (controlPoints.get(k).x > x) {
				hi = k;
			} else {
				lo = k;
			}
		}
		double xl = controlPoints.get(lo).x, xh = controlPoints.get(hi).x;
		double h = xh - xl;
		if (h == 0) {
			return controlPoints.get(hi).y;
		}
		// At x = xl, a = 1 and b = 0, so the result is the y at lo with no correction; at the
		// midpoint, a = b = 0.5 and the correction is -0.0625 * (y2[lo] + y2[hi]) * h^2.
		double a = (xh - x) / h;
		double b = (x - xl) / h;
		return a * controlPoints.get(lo).y + b * controlPoints.get(hi).y
				+ ((a * a * a - a) * y2[lo] + (b * b * b - b) * y2[hi]) * (h * h) / 6.0;
	}

}
