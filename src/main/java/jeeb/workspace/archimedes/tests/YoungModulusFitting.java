/*
 * Recovers the three parameters of a bent fibre (Young modulus, tapering, initial angle) by
 * fitting a simulated curve to points sampled from a curve simulated with known values. main
 * simulates the reference curve, samples eleven points from it, gives them to MyModel, then runs
 * BOBYQA and Nelder-Mead from the same start point and bounds. Each optimizer evaluation goes
 * through MyModel.value, which runs simul and scores the curve with meanSquareErrors. viewRes then
 * simulates the best point again and prints it beside the data. setData must be called before any
 * evaluation, because meanSquareErrors reads data.
 */
package jeeb.workspace.archimedes.tests;

import java.awt.geom.Point2D;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

import jeeb.lib.math.PiecewiseFunction;
import jeeb.workspace.archimede.geom.YoungModulus;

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
 * Test the optimisation for finding Young modulus parameters, from a data series
 *  
 *
 */
public class YoungModulusFitting {

	/**
	 * Class to contains the parameters and the data points
	 * that implements the multivariate function
	 *
	 */
	public static class MyModel implements MultivariateFunction {

		/**
		 * Parameters used only by simulate(); the optimizers pass their own arrays to value().
		 */
		double[] params;

		Point2d[] data;

		/**
		 * Evaluation counter; it is never reset, so after both optimizers run on the same model it
		 * holds their combined total.
		 */
		private int count =0;

		public int getCount(){
			return count;
		}

		@Override
		public double value(double[] param) {

			PiecewiseFunction pf = simul(param);

			double mse = meanSquareErrors(pf);

			count++;

			return mse;
		}

		public void setInitialParameters(double[] parameters){
			this.params = parameters;
		}

		public void setData(Point2d[] dataSet){
			this.data = dataSet;
		}

		public PiecewiseFunction simulate(){
			return simul(params);
		}

		/**
		 * Sums squared vertical errors at every data point except the last, adds the last point's
		 * x and y errors against the curve's end point weighted by 10, then divides by the number
		 * of points (eleven in main, not ten).
		 */
		public double meanSquareErrors(PiecewiseFunction pf){
			double mse=0;

			// The last point is skipped here because it is scored against the end control point
			// below, not by evaluating the curve at its x.
			for(int p=0; p<data.length-1; p++){
				double x = data[p].x;
				double y = pf.evaluate(x);

				mse += Math.pow(y - data[p].y, 2);
			}

			/// add the last point with bigger weight

			Point2D.Double lp = pf.getControlPoints()[pf.getControlPoints().length-1];

			double weight =10;

			mse += Math.pow(lp.x - data[data.length-1].x, 2) * weight;
			mse += Math.pow(lp.y - data[data.length-1].y, 2) * weight;

			mse/=data.length;

			return mse;
		}

	}

	/**
	 * Main simulation call for a set of parameters </br>
	 * Create a piecewise function from a set of parameters and flexion functions
	 * 
	 * @param params
	 * @return
	 * 		the piecewise function of the simulated fibre
	 */
	static PiecewiseFunction simul(double[] params) {
		// Order is fixed: young, tapering, initial angle in radians, matching startPoint and the
		// boundary rows.
		double young = params[0];
		double tapering = params[1];
		double zAngle = params[2];

		float length = 100;

		// The total deflection is computed once and passed to every localFlexion call as the
		// curve's overall target.
		double totalDeflection = YoungModulus.finalAngle(young, zAngle, length, tapering);

		int nbSections = 100;

		Point2D.Double[] curve = new Point2D.Double[nbSections+1];     

		float x=0, y=0;
		curve[0] = new Point2D.Double(x, y);

		double currentAngle = zAngle;
		float sectionLength = length / nbSections;
		float curvilinearLength = 0;

		for(int s=1; s<=nbSections; s++){
			curvilinearLength += sectionLength;
			// The angle builds up section by section; the last argument is the relative position
			// along the fibre, running 0.01, 0.02, ..., 1.0.
			currentAngle += YoungModulus.localFlexion(currentAngle, totalDeflection, young, tapering, curvilinearLength / length);

			// Angles are measured from the y axis, so a zero angle grows the curve straight along
			// y.
			x += sectionLength * Math.sin(currentAngle);
			y += sectionLength * Math.cos(currentAngle);

			curve[s] = new Point2D.Double(x, y);
		}

		return new PiecewiseFunction(curve, true);

	} 

	private static PointValuePair bobyOptimizer(MultivariateFunction function, double[] startPoint, double[][] boundaries, GoalType goalType, double fTol, double pointTol, int maxEvaluations){

		int dim = startPoint.length;
		int additionalInterpolationPoints = 0;
		// With 3 parameters this gives 2*3+1 = 7 interpolation points, the smallest count BOBYQA
		// accepts.
		int numIterpolationPoints = 2*dim + 1+ additionalInterpolationPoints;

		BOBYQAOptimizer optimizer = new BOBYQAOptimizer(numIterpolationPoints);

		PointValuePair result = null;

		// A null boundaries array means the search is unbounded; otherwise row 0 holds the lower
		// bounds and row 1 the upper bounds.
		if(boundaries == null){
			result = optimizer.optimize(new MaxEval(maxEvaluations),
					new ObjectiveFunction(function),
					goalType, 
					SimpleBounds.unbounded(dim), new InitialGuess(startPoint));
		}
		else{

			result = optimizer.optimize(new MaxEval(maxEvaluations),
					new ObjectiveFunction(function),
					goalType, 
					new InitialGuess(startPoint), 						
					new SimpleBounds(boundaries[0], boundaries[1]));
		}

		System.out.println("\nBOBYQA");
		System.out.println("nb iters:\t"+optimizer.getEvaluations());

		return result;
	}

	public static PointValuePair simplexOptimizer(MultivariateFunction function, 
			double[] startPoint, double[][] boundaries,
			GoalType goalType, double fTol, double pointTol, int maxEvaluations){

		int nbParams = startPoint.length;

		double[][] simplex = new double[nbParams+1][nbParams];
		double[] minMaxStep = new double[nbParams];

		for(int p=0; p<nbParams; p++){
			// The step is the parameter range divided by 50 times the parameter count; with main's
			// bounds, 3 parameters give about 1332.67 for young, 0.00667 for tapering and 0.0209
			// for the angle. The boundaries must not be null here.
			minMaxStep[p] = (boundaries[1][p] - boundaries[0][p]) / (nbParams*50);
		}

		int sign =1;

		// Vertex s moves parameter s-1 by s steps from startPoint, with signs alternating per
		// parameter and per vertex; vertex 0 is startPoint itself.
		for(int s=0; s<simplex.length; s++){
			int plusMinus=1;
			for(int p=0; p<nbParams; p++){
				// With main's values, vertex 1 is young 10500-1332.67, vertex 2 is tapering
				// 0.95-2*0.00667 and vertex 3 is the angle minus 3*0.0209.
				simplex[s][p] = startPoint[p]	+ (p == s-1 ? minMaxStep[p] * s * sign * plusMinus : 0)  ;
				plusMinus *= -1;
			}
			sign *=-1;
		}

		for(int s=0; s<simplex.length; s++){
			System.out.println();
			for(int p=0; p<nbParams; p++){
				System.out.print(((float) simplex[s][p])+"\t");
			}
		}

		SimplexOptimizer optimizer = new SimplexOptimizer(fTol, pointTol);
		PointValuePair result = optimizer.optimize(new MaxEval(maxEvaluations),
				new ObjectiveFunction(function),
				goalType, new InitialGuess(startPoint), new NelderMeadSimplex(simplex));

		System.out.println("\nSIMPLEX");
		System.out.println("nb iters:\t"+optimizer.getEvaluations());

		return result;
	}

	public static void main(String[] args) {
		/// parameters of the simulation
		double young = 10000;
		double tapering = 0.99;
		double zAngle = Math.toRadians(5);

		double[] params = { young, tapering, zAngle };

		MyModel model = new MyModel();
		model.setInitialParameters(params);

		/// simulate the function with initial values, available for data fitting
		PiecewiseFunction pf = model.simulate();

		// Eleven samples taken from control points 0, 10, ..., 100, which covers all 101 points of
		// a 100-section curve.
		Point2d[] data = new Point2d[11];

		Point2D.Double[] controlPoints = pf.getControlPoints();

		for(int i=0; i<data.length; i++){
			Point2D.Double pt = controlPoints[i*10];
			double x = pt.x;
			double y = pf.evaluate(x);
			System.out.println(x+"\t"+y);
			data[i] = new Point2d(x,y);
		}

		model.setData(data);

		/// Start point for the optimiser
		double[] startPoint = new double[params.length];

		startPoint[0] = 10500; 
		startPoint[1] = 0.95;
		Vector2d section0 = new Vector2d(data[1].x, data[1].y);
		section0.normalize();
		// The start angle comes from the direction of the second sample: acos of its normalized y
		// component gives its angle from the y axis, reduced by 10 percent so that the search does
		// not begin at the true value.
		startPoint[2] = Math.acos(section0.y) * 0.9;

		/// 2d array -> first = minim, second = max
		double[][] boundaries = null;

		boundaries = new double[2][];
		for(int par=0; par< boundaries.length;par++){
			boundaries[par] = new double[params.length];
		}		

		boundaries[0][0] = 100; /// min ktheta
		boundaries[0][1] = 0; /// min tapering
		boundaries[0][2] = 0; /// min zAngle

		boundaries[1][0] = 200000; /// max ktheta
		boundaries[1][1] = 1; /// max tapering
		boundaries[1][2] = Math.PI; /// max zAngle


		// Both optimizers start from the same point and bounds, so their results can be compared
		// directly.
		PointValuePair resultBoby = bobyOptimizer(model, 
				startPoint, boundaries,
				GoalType.MINIMIZE, 1e-13, 1e-6, 20000);

		viewRes("BOBY", data, params, resultBoby);

		PointValuePair resultSimplex = simplexOptimizer(model, 
				startPoint, boundaries,
				GoalType.MINIMIZE, 1e-13, 1e-6, 20000);

		viewRes("NELDER", data, params, resultSimplex);
	}

	public static void viewRes(String label, Point2d[] data, double[] params, PointValuePair result){
		System.out.println("\n\n================"+label+"=================");

		// The curve is simulated again from the best point so that its fit can be printed at each
		// data x.
		PiecewiseFunction fit = simul(result.getPoint());

		double[] paramsSim = result.getPoint();

		System.out.println("\nparameters\tinitial\tfitted");
		System.out.println("young:   \t"+params[0]+"\t"+(float) paramsSim[0]);
		System.out.println("tapering:\t"+params[1]+"\t"+(float) paramsSim[1]);
		System.out.println("angle:   \t"+(float) Math.toDegrees(params[2])+"\t"+
				(float) Math.toDegrees(paramsSim[2]));

		System.out.println("\nSCE:\t"+result.getValue().floatValue()+"\n");

		for(int d=0; d< data.length; d++){
			double yFit = fit.evaluate(data[d].x);
			System.out.println(data[d].x + "\t"+data[d].y+"\t"+yFit);
		}
	}
}
