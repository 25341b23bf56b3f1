/*
 * Finds the current at one voltage point of a photovoltaic I-V curve by minimizing, with a
 * Nelder-Mead simplex, the relative gap between a trial current and the current
 * ElectricityProduction.getIVcurve returns for that trial. ConstructorData holds the fixed voltage
 * and diode parameters. FrondModel wraps them as a one-parameter objective whose value comes from
 * estimeError. getGoodIForIVCurve builds both, centers the search on the short-circuit current and
 * clamps the result to [0, iSC]. main runs the same fit at the maximum power point voltage of a
 * sample module and prints the current found.
 */
package jeeb.workspace.sunrapp.util;

import java.awt.geom.Point2D;
import java.io.IOException;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.workspace.sunrapp.photovoltaics.ElectricityProduction;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.SimpleBounds;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.BOBYQAOptimizer;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 *  For a given Point (v,i) in the IV-curve, try to get a 
 *  accurate i current to fit the intensity realative to the v
 */
public class IntensityFitting {
    
    /**
     * Fixed inputs of one fit: v is the voltage whose current is sought, and the rest are the
     * diode model parameters; the float arguments are widened to double.
     */
    public static class ConstructorData{
    	public ConstructorData(float v, float iL, float a, float rSH, float rS, float i0){
    		this.v = v;
    		this.iL = iL;
    		this.a = a;
    		this.rSH = rSH;
    		this.rS = rS;
    		this.i0 = i0;
    	}
    	public double v;
    	public double iL;
    	public double a;
    	public double rSH;
    	public double rS;
    	public double i0;
    }
    
    public static class FrondData{
    	float i;
    	public FrondData(float i){
    		this.i = i;
    	}
    }
    
    /**
     * Objective function with a single parameter, the trial current; the optimizer calls value
     * repeatedly while the dataSet stays fixed.
     */
    public static class FrondModel implements MultivariateFunction{
    
    	private int count;

    	ConstructorData dataSet;
    	
    	/**
    	 * One-element array holding the initial guess; it is handed to the optimizer as the start
    	 * point.
    	 */
    	double[] params;

    	boolean fitAngles;

    	
    	/**
    	 * Use the data set
    	 * @param dataSet
    	 * @param i initial guess of the current
    	 */
    	public FrondModel(ConstructorData dataSet, float i) {
    	
    		this.dataSet = dataSet;
    		
    		// init params
    		params = new double[1];
    		params[0] = i;
    	}

    	
    	/**
    	 * Relative error between the given current and the one computed on the IV curve
    	 */
    	@Override
    	public double value(double[] parameters) {

    		// Only the first element is read, matching the one-element start point the optimizer
    		// was given.
    		double i = parameters[0];
    		
    		double iL = dataSet.iL; 
    		double a = dataSet.a; 
    		double rSH = dataSet.rSH; 
    		double rS = dataSet.rS;  
    		double v = dataSet.v;  
    		double i0 = dataSet.i0;  
    		
    		// The returned value is the absolute relative error of a single point, so the
    		// optimizer drives it toward 0.
    		double mse = estimeError(i, i0, iL, a, rSH, rS,v);
    		
    		return mse;
    	}

    	
    	/**
    	 * Return a scaled piecewise
    	 * @param pf
    	 * @param scaling
    	 * @return
    	 */
    	public static PiecewiseFunction scalePiecewiseFunction(PiecewiseFunction pf, double scaling) {

    		// Both x and y of every control point are multiplied by the same factor, e.g. (2, 3)
    		// with scaling 0.5 becomes (1, 1.5); new points go into a new function.
    		Point2D.Double[] points = pf.getControlPoints();

    		Point2D.Double[] scaledPoints = new Point2D.Double[points.length];

    		for (int p = 0; p < points.length; p++) {
    			double x = points[p].x*scaling;
    			double y = points[p].y*scaling;
    	
    			scaledPoints[p] = new Point2D.Double(x, y);
    		}
    		
    		return new PiecewiseFunction(scaledPoints);
    	}
    	
    	

    	int getCounts() {
    		return count;
    	}

    	
    	public double[] getParameters() {
    		return params;
    	}
    }
    
    
    /**
     * calcul de l'erreur de la courbre i-v calcule avec le modele
     * @return
     */
    public static double estimeError(double i, double i0, double iL, 
    		double a, double rSH, double rS, double v){
    	// Only one (v, i) point is evaluated, so the sum holds a single term.
    	double mse = 0.0f;//error for (v,i) point
    	
    	float iCalcu = ElectricityProduction.getIVcurve(i, v, i0, iL, rSH, rS, a);

		// Relative error against the trial current, e.g. i = 4.0 and iCalcu = 3.8 gives 0.05; with
		// i = 0 the double division gives an infinite or NaN value.
		mse += Math.abs((iCalcu - i)/i);

    	return mse;
    }
    
	
	/**
	 * Runs BOBYQA, unbounded when boundaries is null, otherwise bounded by boundaries[0] (lower)
	 * and boundaries[1] (upper); it prints the evaluation count before returning.
	 */
	private static PointValuePair bobyqaOptimizer( MultivariateFunction function, 
			double[] startPoint, double[][] boundaries,
			GoalType goalType, double fTol, double pointTol, int maxEvaluations) {

		int dim = startPoint.length;
		int additionalInterpolationPoints = 0;
		// 2n + 1 interpolation points, e.g. 3 for one parameter; commons-math requires a count
		// between n + 2 and (n + 1)(n + 2) / 2, which for n = 1 allows only 3.
		int numIterpolationPoints = 2*dim + 1 + additionalInterpolationPoints; 
		
		BOBYQAOptimizer optim = 
				new BOBYQAOptimizer(numIterpolationPoints);

		PointValuePair result;
		if ( boundaries == null) {
			result = optim.optimize(

					new MaxEval(maxEvaluations),
					new ObjectiveFunction(function),
					goalType,
					SimpleBounds.unbounded(dim),
					new InitialGuess(startPoint));
		} else {
			result = optim.optimize(
					new MaxEval(maxEvaluations),
					new ObjectiveFunction(function), 
					goalType,
					new InitialGuess(startPoint), 
					new SimpleBounds(boundaries[0], boundaries[1]) );
		}

		System.out.println("\n=============== BOBYQAOptimizer ===============");
		System.out.println("nb iters:\t" + optim.getEvaluations());

		return result;

	}

	  /**
	   * boundaries must be non-null with lower bounds in row 0 and upper bounds in row 1; they
	   * only size the starting simplex and do not constrain the search.
	   */
	  public static PointValuePair simplexOptimizer( MultivariateFunction function, 
	    		double[] startPoint, double[][] boundaries,
	    		GoalType goalType, double fTol, double pointTol, int maxEvaluations   ) {
	    			
		int nbParams = startPoint.length; 
		double [][] simplex = new double[nbParams + 1][nbParams];
		double[] minMaxStep = new double[nbParams];
		for ( int p = 0; p < nbParams; p ++) {
			// Bound width per parameter, the scale of the random spread of the extra vertices.
			minMaxStep[p] = boundaries[1][p] - boundaries[0][p];
		}
		// first vertex is the start point, the others are randomly spread within the bounds width
		int s = 0; 
		while ( s < simplex.length) {
			for ( int p = 0; p < nbParams; p ++) {
				simplex[s][p] = startPoint[p]; 
				// Each vertex after the first shifts by up to half the width either way, e.g.
				// start 4.5 with bounds 3.15..5.4 gives a vertex in [3.375, 5.625); Math.random
				// makes repeated runs differ.
				if ( s > 0)
					simplex[s][p] += minMaxStep[p]*(Math.random() - 0.5d);
			}
			s++; 
		}

		final SimplexOptimizer optimizer = 
				new SimplexOptimizer(fTol, pointTol);
		
	       PointValuePair result = optimizer.optimize(

					new MaxEval(maxEvaluations),
					new ObjectiveFunction(function),
					goalType,
					new InitialGuess(startPoint),
					new NelderMeadSimplex(simplex)
					);
		
		   return result;
	  }
	
	  
	  /**
	   * V/I => i  min = 0
	   * @param v
	   * @return
	   */
	  public static float getGoodIForIVCurve(float v, float i0, float iL, float a, float rSH, float rS, float iSC, float vOC){

			// The bounds only spread the simplex: with iSC = 4.5 they are 3.15 and 5.4, a width of
			// 2.25.
			float coeffMin = 0.7f;
		    float coeffMax = 1.2f;
		    
		    // The search starts at the short-circuit current, the top of the valid range.
		    float iGuess = iSC;

			ConstructorData dataSet = new ConstructorData( v,  iL,  a,  rSH,  rS,  i0);
		    FrondModel model = new FrondModel( dataSet, iGuess );
		    
			double fTol = 1.e-13; //Function value accuracy.
			double pointTol = 1.e-6; //Point measure accuracy.

			// A voltage above vOC only prints a warning; the fit still runs.
			if (v>vOC){
				System.out.println(" v > vOC => Wrong result");			
			}
			   		
    		double[][] boundaries = new double[2][1];
    		boundaries[0][0] = iGuess* coeffMin;
    		boundaries[1][0] = iGuess* coeffMax;

	    	// Up to one million evaluations are allowed; fTol and pointTol set the simplex
	    	// convergence checks.
	    	PointValuePair resultSimplex = simplexOptimizer( model, model.getParameters(), boundaries, 
					GoalType.MINIMIZE, fTol, pointTol, 1000000);		
			
			float i = (float)resultSimplex.getPoint()[0];
			// The fitted current is clamped to [0, iSC], e.g. 4.7 with iSC = 4.5 returns 4.5 and
			// -0.1 returns 0.
			i = Math.max(0, i);			
			i = Math.min(iSC, i);
			if( i > iSC) {
				System.out.println(resultSimplex.getPoint()[0]);
				return 0;
			}
			return i;

	  }
	  
	  
	/**
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {

		// Sample module parameters: series and shunt resistance, saturation and photo currents,
		// and the ideality term a.
		float rS = 0.567f; 
		float i0 = 4.782E-10f;  
		float iL = 4.549f; 
		float a = 0.9352f *1.0f; 
		
		/*
		 *  Id = i0[ exp (Vd/m1) - 1]+ Vd/m2
		 */
		
		float rSH = 52.4f;
		float iMPP = 3.95f;
		float vMPP = 16.5f;
		float iSC = 4.5f;
		float vOC = 21.4f; 
		
		// Wider bounds than getGoodIForIVCurve: with iSC = 4.5 they are 2.25 and 6.75, a width of
		// 4.5.
		float coeffMin = 0.5f;
	    float coeffMax = 1.5f;
	    float iGuess = iSC;


		// The fit is run at the maximum power point voltage, 16.5.
		float v = vMPP;
		 ConstructorData dataSet = new ConstructorData( v,  iL,  a,  rSH,  rS,  i0);
		    FrondModel model = new FrondModel( dataSet, iGuess );
		    
			double fTol = 1.e-13; //Function value accuracy.
			double pointTol = 1.e-6; //Point measure accuracy.

			System.out.println("Fitting.............");
			   		
    		double[][] boundaries = new double[2][1];
    		boundaries[0][0] = iGuess* coeffMin;
    		boundaries[1][0] = iGuess* coeffMax;

	    	PointValuePair resultSimplex = simplexOptimizer( model, model.getParameters(), boundaries, 
					GoalType.MINIMIZE, fTol, pointTol, 1000000);		
			System.out.println("Simplexe METHOD : ");
			System.out.println("i = " + resultSimplex.getPoint()[0]);
		
			float i = (float)resultSimplex.getPoint()[0];

	}

}
