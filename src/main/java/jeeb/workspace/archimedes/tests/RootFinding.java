/*
 * Finds where a polynomial built from node ages crosses zero, using a bracketing Brent solver from
 * Commons Math on [0.9, 1.5]; PhylloFit turns the ages into coefficients and prints each
 * evaluation.
 */
package jeeb.workspace.archimedes.tests;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BracketingNthOrderBrentSolver;
import org.apache.commons.math3.analysis.solvers.UnivariateSolver;

public class RootFinding {

	
	private static class MyFunction implements UnivariateFunction {
		int delta = 5;
		int steps = 10;
		
		public MyFunction(int delta, int steps){
			this.delta = delta;
			this.steps = steps;
		}

		@Override
		public double value(double x) {
			// Zero where the geometric sum 1 + x + ... + x^steps equals delta+1; at x = 1 the
			// quotient is 0/0, giving NaN.
			return delta+1 - ((1.0-Math.pow(x, steps+1))/(1.0-x));
		}
		
	}
	
	private static class PhylloFit implements UnivariateFunction {
		ArrayList<Double> phyllo;
		double ageInit;
		
		public PhylloFit(double[] age){
			ageInit = age[0];
			phyllo = new ArrayList<Double>();
			for (int i=1; i<age.length; i++) {
				// Gaps between successive ages; for main's decreasing ages each is positive.
				phyllo.add(age[i-1]-age[i]);
			}
			System.out.println(phyllo);
		}

		@Override
		public double value(double x) {
			// Terms start at x^2. At x = 1 the gaps telescope, so f(1) is minus the last age,
			// about -13.68 here, and with positive gaps f rises with x, putting the root above 1.
			double y = -ageInit;
			int r = 2;
			for (double p : phyllo) {
				y += p* Math.pow(x, r);
				r++;
			}
			System.out.println(ageInit+"\t"+x+"\t"+y);
			return y;
		}
		
		
	}
	
	public static void main(String[] args) {

		// Calendering test:
		// sequence of internal nodes ages:
		double[] age = {  
				30.000000000000000,
				29.595781863816068,
				29.191563727632133,
				28.400493022195292,
				27.479603659348513,
				26.558714296501734,
				25.637824933654950,
				24.722803028418213,
				23.809824016438967,
				22.896845004459724,
				21.983865992480478,
				21.070886980501236,
				20.157907968521990,
				19.244928956542747,
				18.140431919019054,
				17.026022198473280,
				15.911612477927513,
				14.797202757381742,
				13.682793036835971 };

		// create f(r,x) function:
		UnivariateFunction function = new PhylloFit(age);
		
		// steps to f(x)=0:
		double  relativeAccuracy = 1.0e-12;
		double  absoluteAccuracy = 1.0e-8;
		int maxOrder             = 5;
		UnivariateSolver solver  = new 
				BracketingNthOrderBrentSolver(relativeAccuracy,
						absoluteAccuracy,
						maxOrder);

		int maxEval              = 100;
		double min               = 0.9;
		double max               = 1.5;
		double startValue        = 1.0;
		// Throws if the endpoints do not bracket a sign change or 100 evaluations are used up.
		double c = solver.solve(maxEval, function, min, max, startValue);

		

		System.out.println(c);
	}

}
