/*
 * Static numeric helpers for the palm model: sigmoid and logistic curves with a derivative, a
 * linear form, a cubic polynomial, normal deviates drawn by the polar Box-Muller method, a
 * normalised beta-shaped curve with a summed area, and the trapezoid area under a piecewise
 * function's control points. The draw helpers build on each other: a standard normal deviate is
 * scaled by a standard deviation, and the percent variants scale that again by one hundredth of a
 * mean. The only state used is Math.random or the Random the caller passes.
 */
package jeeb.workspace.palms.elaeis;

import java.awt.geom.Point2D;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;

public class MathFunctions {

	/**
	 * Gives max/2 at x = inflexion; curvature sets the x scale, so x = inflexion + curvature gives
	 * max/(1+e^-1), about 0.731·max.
	 */
	public static double sigmoid(double x, double max, double inflexion, double curvature) {
		return (max / (1 + Math.exp(-(x - inflexion) / curvature)));
	}

	public static double derivatedSigmoid(double x, double max, double inflexion, double curvature) {
		// Closed form of the sigmoid's slope, max·e^-u/(curvature·(1+e^-u)^2) with u =
		// (x-inflexion)/curvature, highest at x = inflexion where it equals max/(4·curvature).
		return (-max * (-Math.exp(-(x - inflexion) / curvature) / curvature) / Math.pow(1 + Math.exp(-(x - inflexion) / curvature), 2));
	}

	public static double logistic(double x, double max, double b, double inflexion) {
		// The factor 4 makes b the slope at the inflexion as a share of max: there the derivative
		// is max·4b/4 = max·b.
		return (max / (1 + Math.exp(-4 * b * (x - inflexion))));
	}

	public static double logisticMod(double x, double a, double b) {
		double e = Math.exp(4 * a * b);
		double c = -(1 + e) / e;
		// At x = 0 the two terms cancel, since c/(1+e) = -1/e, so the curve passes through the
		// origin.
		return (1 / e + c / (1 + Math.exp(4 * a * (b - x))));
	}

	public static float linear(double x, double intercept, double slope) {
		return (float) (intercept + slope * x);
	}

	/**
	 * Inner, non-static class, so it needs an enclosing MathFunctions instance; p holds at least
	 * four coefficients in ascending powers and keeps the caller's array reference.
	 */
	public class Cubic {
		float[] p;

		public Cubic(float[] parameters) {
			p = parameters;
		}

		public float getVal(float x) {
			float x2 = x * x;
			float x3 = x2 * x;
			return p[0] + p[1] * x + p[2] * x2 + p[3] * x3;
		}

	}

	// polar Box-Muller method
	public static double normalRandomDraw() {
		// Points are drawn in the square [-1,1]² and rejected until inside the unit disc; only
		// x1·w is returned and the second deviate is dropped.
		double x1, x2, w, y1;

		do {
			x1 = 2.0 * Math.random() - 1.0;
			x2 = 2.0 * Math.random() - 1.0;
			w = x1 * x1 + x2 * x2;
		} while (w > 1.0);

		w = Math.sqrt((-2.0 * Math.log(w)) / w);
		y1 = x1 * w;

		return (y1);
	}

	// polar Box-Muller method
	public static double normalRandomDraw(Random rnd) {
		// Same method on the supplied Random, so a seeded generator repeats the sequence.
		double x1, x2, w, y1;

		do {
			x1 = 2.0 * rnd.nextDouble() - 1.0;
			x2 = 2.0 * rnd.nextDouble() - 1.0;
			w = x1 * x1 + x2 * x2;

		} while (w > 1.0);

		w = Math.sqrt((-2.0 * Math.log(w)) / w);
		y1 = x1 * w;

		return (y1);
	}

	public static double betaDistributionNorm(double x, double xm, double ym) {
		double q, p;
		q = ((1 - xm) * Math.log(ym * xm * (1 - xm)) + (2 * xm - 1) * Math.log(xm)) / (xm * Math.log(xm) + (1 - xm) * Math.log(1 - xm));

		// p is derived from q so the mode (p-1)/(p+q-2) of x^(p-1)(1-x)^(q-1) equals xm; q also
		// depends on ym, and xm is expected inside (0,1).
		p = (1 - 2 * xm + q * xm) / (1 - xm);

		return 1 / ym * (Math.pow(x, p - 1) * Math.pow((1 - x), q - 1));
	}

	public static double betaDistributionNormIntegral(double xm, double ym) {
		double area = 0;
		// Right-endpoint sum over x = 0.01 … 1.00 with step 0.01; x = 0 is never evaluated.
		for (int i = 1; i <= 100; i++) {
			double x = (double) i / 100;
			area += betaDistributionNorm(x, xm, ym);
		}
		return area / 100;
	}

	public static double normalDeviationDraw(double standDev) {
		return standDev * normalRandomDraw();
	}

	public static double normalDeviationDraw(double standDev, Random rnd) {
		return standDev * normalRandomDraw(rnd);
	}

	public static double normalDeviationPercentDraw(double meanValue, double standDevPercent) {
		// Returns only the deviation, not mean plus deviation: meanValue 5 and standDevPercent 30
		// give a deviate with standard deviation 1.5.
		return normalDeviationDraw(standDevPercent) * (meanValue / 100);
	}

	public static double normalDeviationPercentDraw(double meanValue, double standDevPercent, Random rnd) {
		return normalDeviationDraw(standDevPercent, rnd) * (meanValue / 100);
	}

	public static double PiecewiseFunctionArea(PiecewiseFunction pf) {
		Point2D.Double[] pts = pf.getControlPoints();
		double area = 0;
		// Trapezoid rule over consecutive control points; fewer than two points give 0.
		for (int i = 1; i < pts.length; i++)
			area += (pts[i].x - pts[i - 1].x) * (pts[i].y + pts[i - 1].y) / 2;
		return area;
	}

	public static void main(String[] args) {

		for (int i = 0; i < 1000; i++) {
			System.out.println(normalDeviationDraw(10));

		}

	}
}
