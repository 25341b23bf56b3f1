/*
 * Static helpers for a palm model, in three groups: closed-form curves (sigmoid, logistic,
 * exponential saturation, linear, cubic), random normal draws, and areas. The seeded draw methods
 * use a caller-supplied Random, so results repeat for a given seed; the other draws use
 * Math.random(). Deviation draws scale a unit normal deviate by a standard deviation, either given
 * directly or as a percent of a mean.
 */
package jeeb.workspace.palms.elaeisRaphael;

import java.awt.geom.Point2D;
import java.util.Random;

import jeeb.lib.math.PiecewiseFunction;

public class MathFunctions {

	// Mathematic function used
	public static double sigmoid(double x,double max, double inflexion, double curvature) {
		return (max/(1+Math.exp(-(x-inflexion)/curvature)));
	}
	
	public static double derivatedSigmoid(double x,double max, double inflexion, double curvature) {
		// Derivative of sigmoid with respect to x; at x = inflexion it equals max/(4*curvature).
		return (-max*((-Math.exp(-(x-inflexion)/curvature))/curvature)/Math.pow((1+Math.exp(-(x-inflexion)/curvature)),2)); 
	}
	
	public static double logistic(double x,double max, double slope, double inflexion) {
		// The gradient at inflexion is max*slope, since the factor 4 cancels the logistic's
		// quarter-height slope.
		return (max/(1+Math.exp(-4*slope*(x-inflexion))));
	}
	
	public static double expo(double x,double max, double coef) {
		return (max*(1-Math.exp(-coef*x)));
	}
	
	public static double logisticMod(double x,double a, double b){
		double e = Math.exp(4*a*b);
		double c = -(1+e)/e;
		// The constants make the curve pass through 0 at x = 0; it tends to -1 for large x when a
		// > 0.
		return (1/e + c/(1 + Math.exp(4*a*(b-x))));
	}
		
	public static float linear(double x,double intercept,double slope) {
		return (float)(intercept+slope*x);
	}
	
	/**
	 * Inner non-static class, so it needs an enclosing MathFunctions instance; p must hold at
	 * least four coefficients, constant term first.
	 */
	public class Cubic {
		float[] p;
		public Cubic(float[] parameters) {p = parameters;}
		public float getVal(float x) {
			float x2 = x*x;
			float x3 = x2*x;
			return p[0]+p[1]*x+p[2]*x2+p[3]*x3;
		}
	}
	
	// Statistic functions used
	public static double normalRandomDraw() {
		//Returns a normally distributed deviate with zero mean and unit variance, using Math.random() as the source of uniform deviates.
		double x1;
		double x2;
        double w;
        // Polar method: draw points in the square until one falls inside the unit disc, then turn
        // it into a deviate; only the x1 deviate is returned.
        do {
            x1 = 2.0 * Math.random() - 1.0;
            x2 = 2.0 * Math.random() - 1.0;
            w = x1 * x1 + x2 * x2;
        } while ( w > 1.0 );
        w = Math.sqrt( ( -2.0 * Math.log( w ) ) / w );
        return x1*w;
	}
	
	public static double normalRandomDraw(Random rnd) {
		// Returns a normally distributed deviate with zero mean and unit variance, using rnd as the source of uniform deviates.
		double x1;
		double x2;
        double w;
        do {
            x1 = 2.0 * rnd.nextDouble() - 1.0;
            x2 = 2.0 * rnd.nextDouble() - 1.0;
            w = x1 * x1 + x2 * x2;
        } while ( w > 1.0 );
        w = Math.sqrt( ( -2.0 * Math.log( w ) ) / w );
        return x1*w;
	}
	
	public static double betaDistributionNorm(double x, double xm, double ym) {
		// Exponents q and p are derived from xm and ym; the shape is then divided by ym.
		double q = ((1-xm)*Math.log(ym*xm*(1-xm)) + Math.log(xm)*(2*xm - 1))/(xm*Math.log(xm)+(1-xm)*Math.log(1-xm));
		double p = (1-2*xm+q*xm)/(1-xm);
		return (1/ym)*(Math.pow(x, p-1)*Math.pow((1-x), (q-1)));
	}
	
	public static double betaDistributionNormIntegral(double xm, double ym){
		double area = 0;
		// Right-endpoint sum over 100 equal steps on (0, 1]; dividing by 100 gives the step width.
		for(int i = 1; i <= 100; i++){
			double x = (double)i/(double)100;
			area += betaDistributionNorm(x,xm,ym);
		}
		return (area/100);
	}
	
	public static double normalDeviationDraw(double standDev) {
		return standDev*normalRandomDraw();
	}
	
	public static double normalDeviationDraw(double standDev, Random rnd) {
		return standDev*normalRandomDraw(rnd);
	}
	
	public static double normalDeviationPercentDraw(double meanValue, double standDevPercent) {
		// Returns only the deviation, not mean plus deviation; for example, meanValue 200 and 10
		// percent give a standard deviation of 20.
		return normalDeviationDraw(standDevPercent)*(meanValue/100);
	}
	
	public static double normalDeviationPercentDraw(double meanValue, double standDevPercent, Random rnd) {
		return normalDeviationDraw(standDevPercent, rnd)*(meanValue/100);
	}
	
	// Functions for geometry computing
	public static double PiecewiseFunctionArea(PiecewiseFunction pf){
		Point2D.Double[] pts = pf.getControlPoints();
		double area = 0;
		for(int i = 1; i < pts.length ; i++){
			// Trapezoid rule between consecutive control points; for example, (0,0) to (2,4) adds
			// 2*4/2 = 4. With fewer than two points the area stays 0.
			area += (pts[i].x-pts[i-1].x)*(pts[i].y+pts[i-1].y)/2;
		}
		return area;
	}
	
	/* test de fonctions */
	public static void main(String[] args) {
		for(int i=0;i<1000;i++)System.out.println(normalDeviationDraw(10));
	}
	
}
