package jeeb.workspace.sunrapp.util;

import java.awt.geom.Point2D;
import java.io.IOException;

import jeeb.lib.math.PiecewiseFunction;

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

/** This class solves Vmpp and Impp for a single solar cell.
 */
public class ImppVmppSolver {

	/**
	 * A data class holding a current value.
	 */
	static public class ElectricityData
	{
		float i;

		public ElectricityData(float i) {
			this.i=i;
		}
	}

	/**
	 * Data class for the constructor of the model
	 */
	static  public class ConstructorData{

		/**
		 * Values arrive as float and are widened to double.
		 */
		public double i;
		public double iL;
		public double a;
		public double rSH;
		public double rS;
		public double i0;

		public ConstructorData(float i,float iL,float a,float rSH,float rS,float i0)
		{
			this.i=i;
			this.iL=iL;
			this.a=a;
			this.rSH=rSH;
			this.rS=rS;
			this.i0=i0;
		}
	}

	/**
	 * A class which stores the model (utility function) evaluated by the
	 * optimizer, and the parameter to optimize
	 */
	static public class ElectricityModel implements MultivariateFunction
	{
		private int count;
		ConstructorData dataSet;
		double [] params;// the parameter to optimize
		boolean fitAngles;


		/**Construct a utility function with the current model and the input data set.
		 * The model is evaluated at dataSet.
		 * @param dataSet The data for the optimization
		 * @param  i The initial value of the parameter.
		 */
		public ElectricityModel(ConstructorData dataSet, float i){
			this.dataSet = dataSet;
			this.params = new double[1];
			this.params[0] = i;
		}


		/** Compute the utility, i.e the distance
		 * between the model and the data in return for a given parameter set.
		 * @param parameters the array holding the voltage v.
		 * @return the relative error of the model for this parameter array.
		 */
		@Override
		public double value(double[] parameters){

			double v = parameters[0];
			double iL=this.dataSet.iL;
			double a=this.dataSet.a;
			double rSH=this.dataSet.rSH;
			double rS=this.dataSet.rS;
			double i=this.dataSet.i;
			double i0=this.dataSet.i0;
			// Despite the name, this is a relative absolute error, not a squared one.
			double mse = ImppVmppSolver.estimeError(v,i0,iL,a,rSH,rS,i);
			return mse;
		}

		/** A help function to scale a PiecewiseFunction.
		 * @param pf the input PieceWiseFunction
		 * @param scaling the scaling value
		 * @return the scaled PiecewiseFunction pf.
		 */
		public static PiecewiseFunction scalePiecewiseFunction(PiecewiseFunction pf, double scaling)
		{
			// Both x and y are scaled by the same factor. For example, (2, 3) with scaling 2
			// becomes (4, 6).
			Point2D.Double[] points = pf.getControlPoints();
			Point2D.Double[] scaledPoints = new Point2D.Double[points.length];
			for(int p=0; p<points.length; p++)
			{
				double x = points[p].x*scaling;
				double y = points[p].y*scaling;
				scaledPoints[p] = new Point2D.Double(x,y);
			}
			return new PiecewiseFunction(scaledPoints);
		}


		int getCounts(){
			return this.count;
		}

		/**
		 * @return  the values for the parameters.
		 */
		public double[] getParameters(){
			// Returns the internal array, which is also used as the optimizer's start point.
			return this.params;
		}
	}


	public static double estimeError(double v,double i0,double iL,double a,double rSH,double rS,double i){
		
		// The model value passes through float, so relative errors below about 1e-7 are not
		// resolved.
		float vCalcu=getVmPPOniMPP(v,i,i0,iL,rSH,rS,a);
		
		// When v is 0, this divides by zero and gives infinity or NaN.
		double mse=Math.abs((vCalcu-v)/v);
		
		return mse;
	
	}

	/**
	 * Evaluates the model voltage for current i at voltage v.
	 * @param a the diode factor
	 */
	public static float getVmPPOniMPP(double v,double i, double i0,double iL,double rSH,double rS,double a){
		// The denominator is |dI/dV| of the single-diode equation, so the result is i/|dI/dV|.
		// That equals v where dP/dV = 0. iL does not appear in this expression.
		double result=1*i/((i0/a*Math.exp((v+i*rS)/a)+1/rSH)/(1+rS/rSH+(i0*rS)/a*Math.exp((v+i*rS)/a)));
		return (float)result;
	}
	
	/** Uses BOBYQA optimization.
			*
			* @param function the Multivariate function to be optimized.
			*
			* @param startPoint the start point coordinates around which the optimization should begin
			*
			* @param boundaries search domain, or null for an unbounded search
			*
			* @param fTol unused
			*
			* @param pointTol unused
			*
			* @param maxEvaluations maximum number of function evaluations
			*
			* @return returns a point value pair which gives the point at which the opitmum is achieved and the function evaluated at the point
		*/

	private static PointValuePair bobyqaOptimizer(MultivariateFunction function, double[] startPoint, double[][] boundaries, GoalType goalType, double fTol, double pointTol, int maxEvaluations){

		int dim = startPoint.length;

		int additionalInterpolationPoints = 0;

		// Commons Math BOBYQA requires a dimension of at least 2 and between dim+2 and
		// (dim+1)(dim+2)/2 interpolation points.
		int numIterpolationPoints = 2*dim + 1 + additionalInterpolationPoints;

		BOBYQAOptimizer optim = new BOBYQAOptimizer(numIterpolationPoints);

		// fTol and pointTol are not used here. boundaries[0] holds the lower bounds and
		// boundaries[1] the upper bounds.
		PointValuePair result = boundaries == null ? optim.optimize(
				new MaxEval(maxEvaluations),
				new ObjectiveFunction(function),
				goalType,
				SimpleBounds.unbounded(dim),
				new InitialGuess(startPoint)):
				optim.optimize(
					new MaxEval(maxEvaluations),
					new ObjectiveFunction(function),
					goalType,
					new InitialGuess(startPoint),
					new SimpleBounds(boundaries[0],boundaries[1]));

		

		System.out.println("\n=============== BOBYQAOptimizer ===============");

		System.out.println("nb iters:\t" + optim.getEvaluations());

		return result;

	}

	
		/** Nelder-Mead simplex optimization; the initial simplex is spread randomly
		 * around startPoint within the width of the boundaries.
		 */
		public static PointValuePair simplexOptimizer(MultivariateFunction function, double[] startPoint, double[][] boundaries, GoalType goalType, double fTol, double pointTol, int maxEvaluations)
		{
			
			int nbParams = startPoint.length;
			double simplex[][] = new double[nbParams+1][nbParams];
		
			double minMaxStep[]=new double[nbParams];
			// boundaries must be non-null. They only set the spread of the initial simplex and are
			// not enforced during the search.
			for(int p=0; p<nbParams; p++) minMaxStep[p] = boundaries[1][p]-boundaries[0][p];
			
			for(int s = 0; s<simplex.length; s++)
				for(int p=0; p<nbParams; p++)
				{
					simplex[s][p] = startPoint[p];
					// Vertex 0 is the start point. The other vertices are offset uniformly within
					// ±half the width, so results can vary between runs.
					if(s>0)simplex[s][p] = simplex[s][p]+minMaxStep[p]*(Math.random()-.5);
				}
			
			// Both tolerances are relative and absolute thresholds on the objective value, not on
			// the point.
			SimplexOptimizer optimizer = new SimplexOptimizer(fTol,pointTol);
			
			return optimizer.optimize(
					new MaxEval(maxEvaluations),
					new ObjectiveFunction(function),
					goalType,
					new InitialGuess(startPoint),
					new NelderMeadSimplex(simplex));
		}
		
		
		
		/**
		 * Solves the model for the voltage v at the given current i;
		 * the result is clamped to [0, vOC], and 0 is returned when i > iSC.
		 */
		public static float getGoodV(float i,float i0,float iL,float a,float rSH,float rS,float iSC,float vOC){

			// With vOC = 21.4, the spread is 0.7 to 1.2 times that, giving 14.98 to 25.68, a width of
			// 10.7.
			float coeffMin=0.7f,coeffMax=1.2f;
			float iGuess=vOC;

			ConstructorData dataSet = new ConstructorData(i,iL,a,rSH,rS,i0);
			ElectricityModel model = new ElectricityModel(dataSet,iGuess);

			double fTol = 1e-13, pointTol = 1e-6;
			
			// The optimization still runs when i > iSC, and the result is then replaced by 0
			// below.
			if(i>iSC)System.out.println(" i > iSC => Wrong result");

			double[][] boundaries = new double[2][1];
			boundaries[0][0] = iGuess*coeffMin;
			boundaries[1][0] = iGuess*coeffMax;
			
			// If the 1,000,000-evaluation cap is reached, Commons Math throws
			// TooManyEvaluationsException.
			PointValuePair resultSimplex =  simplexOptimizer(model,model.getParameters(), boundaries,GoalType.MINIMIZE, fTol, pointTol, 1000000);
			
			float v =  (float) resultSimplex.getPoint()[0];
			
			// Clamps the result to [0, vOC]. For example, with vOC = 21.4, a solution of 23
			// returns 21.4.
			v = Math.max(0,v);
			v=Math.min(vOC, v);

			if(i>iSC)
			{
				System.out.println(resultSimplex.getPoint()[0]);
				return 0;
			}
			else return v;

		}
		

	/**
	 * Demo run with fixed module constants that prints the fitted value.
	 */
	public static void main(String[] args) throws IOException {



		float rS=0.567f;
		float i0=4.782e-10f;
		float iL=4.549f;
		float a=0.9352f;
		float rSH=52.4f;
		float iMPP=3.95f;
		float vMPP=16.5f;
		float iSC=4.5f;
		float vOC=21.4f;

		float coeffMin=0.5f,coeffMax=1.5f;
			float iGuess=iSC;
			float v=vMPP;

		// the fitted parameter is the voltage at the current iMPP, seeded with vMPP
		ConstructorData dataSet = new ConstructorData(iMPP,iL,a,rSH,rS,i0);
		ElectricityModel model = new ElectricityModel(dataSet,v);

		double fTol = 1e-13, pointTol = 1e-6;

		System.out.println("Fitting.............");


		double[][] boundaries = new double[2][1];
		// The bounds 0.5 to 1.5 times 16.5 give 8.25 to 24.75, so the simplex spread is ±8.25.
		boundaries[0][0] = v*coeffMin;
		boundaries[1][0] = v*coeffMax;

		PointValuePair resultSimplex =  simplexOptimizer(model,model.getParameters(), boundaries,GoalType.MINIMIZE, fTol, pointTol, 1000000);
		System.out.println("Simplexe METHOD : ");
		System.out.println("i = " + resultSimplex.getPoint()[0]);
			float i = (float) resultSimplex.getPoint()[0];

		

	}

}
