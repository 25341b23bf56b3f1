package jeeb.workspace.archimedes.tests;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.vecmath.Point2d;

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
 * Code pour simuler la courbe des folioles.
 */
public class FrondCurveFitting
{
	/**
	 * Data for one frond: point vectors relevued from 2 photos per frond
	 */
	public static class FrondData
	{
		/** tree label (progeny number and position) */
		String tree;
		/** Rank of the frond from the top of the tree, i.e. 0 for the terminal frond */
		int rank;
		/** length of the frond (computed from points) */
		double length;
		/** initial zenithal angle */
		double zAngle;
		/** point vectors */
		ArrayList<Point2d> points;
		/** number of points */
		int nbPoints;
		/** x scaling factor */
		double scaling;
		
		/**
		 * Constructor
		 * @param treeName Tree label (progeny number and position)
		 * @param frondRank Rank of the frond from the top of the tree, i.e. 0 for the terminal frond
		 * @param insertionAngle Zenithal angle of the frond
		 * @param pointList Coordinates of points along in frond curve
		 */
		public FrondData(String treeName, int frondRank, double insertionAngle, ArrayList<Point2d> pointList)
		{
			tree = treeName;
			rank = frondRank;
			zAngle = insertionAngle;
			points = pointList;
			length = evalLength();
		}
		
		/**
		 * Compute the length of the frond from the point vectors data 
		 * @return the length of the polyline starting at the origin
		 */
		private double evalLength()
		{
			double length = 0;
			Point2d pt1 = new Point2d();
			// points.get(0) is never read. The first segment runs from the origin to
			// points.get(1).
			for (int p=1; p<points.size(); p++) 
			{
				Point2d pt2 = points.get(p);
				length += pt2.distance(pt1);
				pt1 = new Point2d(pt2);
			}
			return length;
		}
	}
	
	/**
	 * Elastic model for one set of fronds
	 */
	public static class FrondModel implements MultivariateFunction
	{
		ArrayList<FrondData> dataSet;
		
		// model parameters
		double params[];
		// should zAngles be fitted ?
		boolean fitAngles;
		
		// counter of iterations
		
		private int count;
		public FrondModel(ArrayList<FrondData> frondDataSet, double young, double tapering, boolean fitInsertionAngles)
		{			
			dataSet = frondDataSet;
			int nbFronds = dataSet.size();
			fitAngles = fitInsertionAngles;
			// The layout is [bending modulus, tapering, one scale per frond, then one angle per
			// frond if fitted]. With 3 fronds and fitted angles there are 8 parameters.
			if (fitAngles) params = new double[2 + nbFronds + nbFronds];
			else params = new double[2 + nbFronds];
			params[0] = young;
			params[1] = tapering;
			for (int f=0; f<nbFronds; f++) 
			{
				// simul always draws a curve of length 100, so length/100 is the factor that
				// stretches it to the measured length. A 250-long frond starts at 2.5.
				params[2+f] = dataSet.get(f).length/100;
				if (fitAngles) {
					params[2+nbFronds+f] = dataSet.get(f).zAngle;
				}
			}
		}
		
		/**
		 * Evaluate the fronds model with the current parameters and return the summed error over all fronds
		 */
		@Override
		public double value(double[] parameters) {
			double bendingModulus = parameters[0];
			double tapering = parameters[1];
			double mse = 0;
			for (int f=0; f<dataSet.size(); f++) 
			{
				FrondData frondData = dataSet.get(f);
				// simulate the frond curve given the current model parameters 
				
				double zAngle = frondData.zAngle;
				// model of the frond
				if (fitAngles) zAngle = parameters[2+dataSet.size()+f]; 
				PiecewiseFunction pf = FrondCurveFitting.simul(bendingModulus, tapering, zAngle);
				mse += meanSquareError(pf, frondData, parameters, f);
			}
			// Counts calls to the objective, one per optimizer evaluation, across both optimizer
			// runs.
			count++;
			return mse;
		}
		
		/**
		 * Compute mean square deviation between frond profile (piecewiseFunction pf) and datapoints
		 * @param pf Frond profile
		 * @param data Vector of data
		 * @param parameters All parameters of the model
		 * @param frond Index of the current frond
		 * @return Mean Square Deviation
		 */
		public double meanSquareError(PiecewiseFunction pf, FrondData data, double[] parameters, int frond)
		{
			double mse = 0;
			
			ArrayList<Point2d> points = data.points;
			double scaling = parameters[2+frond];
			PiecewiseFunction scaledPF = scalePiecewiseFunction(pf, scaling);
			// Indexing with pf's size is valid on scaledPF, because scaling keeps one control
			// point per original point.
			Point2D.Double lastControlPoint = scaledPF.getControlPoints()[pf.getSize()-1];
			double maxXo = lastControlPoint.x;
			for (int p=1; p<points.size()-1; p++) 
			{
				Point2d po = points.get(p);
				// project the point on the profile
				double xs = Math.min(po.x, maxXo);
				double ys = scaledPF.evaluate(xs);
				// compute projection error
				Point2d ps = new Point2d(xs, ys);
				// Adds the Euclidean distance, not its square. The first point (at the origin) and
				// the last point are left out of this loop.
				mse += ps.distance(po);
			}
			// affect the end-point (start-point is null, and is not involved in the fitting)
			double weight = 50;
			Point2d endPoint = points.get(points.size()-1);
			mse+=weight*endPoint.distance(new Point2d(lastControlPoint.x, lastControlPoint.y));
			// The divisor is the point count plus the weight: with 12 points, the summed distances
			// are divided by 62.
			mse/=(points.size()+weight);
			return mse;
		}
		
		/**
		 * Scale a piecewise function: multiply point coordinates by the scaling factor
		 * @param pf: PiecewiseFunction
		 * @param scaling: scaling factor to be applied 
		 * @return PiecewiseFunction scaled 
		 */
		public static PiecewiseFunction scalePiecewiseFunction(PiecewiseFunction pf, double scaling)
		{
			Point2D.Double[] points = pf.getControlPoints();
			Point2D.Double[] scaledPoints = new Point2D.Double[points.length];
			for (int p=0; p<points.length; p++)
			{
				double x = points[p].x*scaling;
				double y = points[p].y*scaling;
				scaledPoints[p] = new Point2D.Double(x,y);
			}
			return new PiecewiseFunction(scaledPoints);
		}
		
		int getCounts()
		{
			return count;
		}
		
		public double[] getParameters()
		{
			return params;
		}
	}
	
	/**
	 * 
	 * @param young
	 * @param tapering
	 * @param zAngle initial zAngle of the leaf
	 * @return the spatial profile
	 */
	public static PiecewiseFunction simul(double young, double tapering, double zAngle)
	{
		// The profile is built at a fixed length of 100 in 100 sections of length 1. Each frond's
		// own size comes only from the scaling parameter.
		float length = 100;
		double totalDeflection = YoungModulus.finalAngle(young,zAngle,length, tapering);
		int nbSections = 100;
		Point2D.Double[] curve = new Point2D.Double[nbSections+1];
		float x=0, y=0;
		curve[0] = new Point2D.Double(x, y);
		double currentAngle = zAngle;
		float sectionLength = length/nbSections;
		float curvilinearLength = 0;
		for (int s=1; s<=nbSections; s++) 
		{
			curvilinearLength += sectionLength;
			// The last argument is the relative position along the frond, from 0.01 up to 1.
			currentAngle += YoungModulus.localFlexion(currentAngle, totalDeflection, young, tapering, curvilinearLength/ length);
			// The angle is measured from the vertical: sin gives the horizontal step and cos gives
			// the vertical step. A zAngle of 0 starts the frond straight up.
			x+=sectionLength*Math.sin(currentAngle);
			y+=sectionLength*Math.cos(currentAngle);
			curve[s] = new Point2D.Double(x, y);
		}
		return new PiecewiseFunction(curve, true);
	}
	
	/**
	 * BOBYQA Optimization.
	 * 
	 * @param function
	 * @param startPoint
	 * @param boundaries	Parameters bounds (box constraints)
	 * @param maxEvaluations
	 * @return the Point/Value pair giving the optimal value for objective function.
	 */
	private static PointValuePair bobyqaOptimizer(MultivariateFunction function, double[] startPoint, double[][] boundaries,
			GoalType goalType, double fTol, double pointTol, int maxEvaluations)
	{
		int dim = startPoint.length;
		int additionalInterpolationPoints = 0;
		// BOBYQA accepts between dim+2 and (dim+1)(dim+2)/2 interpolation points. 2*dim+1 is the
		// usual choice.
		int numIterpolationPoints = 2*dim + 1 + additionalInterpolationPoints;
		BOBYQAOptimizer optim = new BOBYQAOptimizer(numIterpolationPoints);
		
		// A null boundaries array runs the optimizer without constraints. Otherwise the start
		// point must lie inside the bounds.
		PointValuePair result = boundaries == null ? optim.optimize(new MaxEval(maxEvaluations), 
				new ObjectiveFunction(function), 
					goalType,
					SimpleBounds.unbounded(dim), 
					new InitialGuess(startPoint)) 
				: optim.optimize(new MaxEval(maxEvaluations), 
					new ObjectiveFunction(function), 
					goalType,
					new InitialGuess(startPoint),
					new SimpleBounds(boundaries[0], boundaries[1]));
		System.out.println("\n=============== BOBYQAOptimizer ===============");
		System.out.println(new StringBuilder("nb iters:\t" ).append(optim.getEvaluations()).toString());
		return result;
	}
	
	public static PointValuePair simplexOptimizer(MultivariateFunction function, 
			double[] startPoint, 
			double[][] boundaries, 
			GoalType goalType, 
			double fTol, double pointTol, 
			int maxEvaluations)
	{
		// Initialize the simplex
		int nbParams = startPoint.length;
		// Each simplex vertex is the start point shifted by a random amount within half of that
		// parameter's bound range. The bounds only size this start, since SimplexOptimizer takes
		// no box constraints. Math.random makes every run start differently.
		double[][] simplex = new double[nbParams+1][nbParams];
		double[] minMaxStep = new double[nbParams];
		for (int p=0; p<nbParams; p++) 
			minMaxStep[p] = boundaries[1][p]-boundaries[0][p];

		for (int s=0; s<simplex.length; s++)
			for (int p=0; p<nbParams; p++)
				simplex[s][p] = startPoint[p] + minMaxStep[p]*(Math.random()-0.5);
		// fTol becomes the relative threshold and pointTol the absolute threshold of the
		// convergence check on the objective value.
		SimplexOptimizer optimizer = new SimplexOptimizer(fTol, pointTol);
		PointValuePair result = optimizer.optimize(
				new MaxEval(maxEvaluations), 
				new ObjectiveFunction(function), 
				goalType,
				new InitialGuess(startPoint), 
				new NelderMeadSimplex(simplex));
		System.out.println("\n=============== SimplexOptimizer ===============");
		System.out.println(new StringBuilder("nb iters:\t" ).append(optimizer.getEvaluations()).toString());
		return result;
	}

	public static ArrayList<FrondData> readDataSet() throws IOException
	{
		BufferedReader reader = null;
		String fileName = "D:/Mes donnees/Workspace-Jeeb/Jeeb/data/archimed1/frondCurves2.txt";
		String progeny = null;
		String tree = null;
		int rank = 0;
		double zAngle = 0;
		ArrayList<Point2d> points = null;
		ArrayList<FrondData> dataSet = new ArrayList<FrondCurveFitting.FrondData>();
		FrondData frData;
		try {
			reader = new BufferedReader(new FileReader(fileName));
		} 
		catch (FileNotFoundException exc) {
			System.out.println("File not found: "+fileName);
		}
		
		String line;
		try {
		while ((line=reader.readLine()) != null) 
		{
			StringTokenizer tok = new StringTokenizer(line, "\t");
			// A line with four tab-separated fields opens a new frond: progeny, position, rank and
			// insertion angle in degrees. A line with two fields adds an x, y point to the current
			// frond. Any other line is ignored.
			if (tok.countTokens() == 4) // metadata
			{
				// The previous frond is stored only when the next header arrives. The last frond
				// is stored after the loop.
				if (points != null)
				{
					// register the previous frond
					frData = new FrondData(tree, rank, zAngle, points);
					dataSet.add(frData);				
				}
				progeny = tok.nextToken();
				// The tree label joins progeny and position as "progeny-position".
				tree = new StringBuilder(progeny).append("-").append(tok.nextToken()).toString();
				rank = Integer.valueOf(tok.nextToken());
				zAngle = Math.toRadians(Double.valueOf(tok.nextToken()));
				points = new ArrayList<Point2d>();
			}
			else if (tok.countTokens() == 2)
			{
				double x = Double.valueOf(tok.nextToken());
				double y = Double.valueOf(tok.nextToken());
				points.add(new Point2d(x,y));
			}
		}
		}
		finally {
			reader.close();
		}
		// register the previous frond
		frData = new FrondData(tree, rank, zAngle, points);
		dataSet.add(frData);
		
		return dataSet;
	}
	
	/**
	 * Fits the frond model on the data set and prints the results
	 */
	public static void main(String[] args) throws IOException
	{
		boolean fitAngles = true;
		double bendingModulus = 53000;
		double tapering = 0.35;
		ArrayList<FrondData> dataSet = readDataSet();
		// instantiate the frond model 
		FrondModel model = new FrondModel(dataSet, bendingModulus, tapering, fitAngles);

		int nbFronds = dataSet.size();
		// parameter bounds
		double[][] boundaries=null;
		boundaries = new double[2][];
		for (int par=0; par<boundaries.length; par++)  {
			if (fitAngles) boundaries[par] = new double[2+nbFronds+nbFronds];
			else boundaries[par] = new double[2+nbFronds];
		}
		boundaries[0][0] = 1000; 	// bending modulus lower bound 
		boundaries[1][0] = 200000;	// bending modulus upper bound
		boundaries[0][1] = 0.05; 	// tapering lower bound 
		boundaries[1][1] = 1;		// tapering upper bound
		// bounds for each frond
		double deltaAngle = Math.PI/20;
		for (int f=0; f<nbFronds; f++) {
			// length bounds
			boundaries[0][2+f] = dataSet.get(f).length/100; // lower bound
			// The scale may grow up to 1.5 times the measured length/100, but never below it. The
			// start value therefore lies on the lower bound.
			boundaries[1][2+f] = 1.5*dataSet.get(f).length/100;
			// zenithal angle bounds
			if (fitAngles) {
				// Each angle may move by pi/20 (9 degrees) around its measured value, clipped to
				// the range [0, pi].
				boundaries[0][2+nbFronds+f] = Math.max(0, dataSet.get(f).zAngle-deltaAngle);
				boundaries[1][2+nbFronds+f] = Math.min(Math.PI,dataSet.get(f).zAngle+deltaAngle);
			}
		}
		
		double fTol=1E-13, pointTol = 1E-6;
		int nbEval = 20000;
		// Both optimizers start from model.getParameters(), which neither run modifies, so the
		// simplex fit does not continue from the BOBYQA result.
		System.out.println("Fitting.............");
		// Optimize with bobyqa
		
		PointValuePair resultBoby = bobyqaOptimizer(model, model.getParameters(), boundaries, GoalType.MINIMIZE, fTol, pointTol, nbEval);
		viewResult("BOBY", model.dataSet, resultBoby, fitAngles);
		
		// Optimize the frond model and print the results
		PointValuePair resultSimplex = simplexOptimizer(model, model.getParameters(), boundaries, GoalType.MINIMIZE, fTol, pointTol, nbEval);
		viewResult("SIMPLEX", model.dataSet, resultSimplex, fitAngles);
	}
	
	public static void viewResult(String label, ArrayList<FrondData> dataSet, PointValuePair result, boolean fitAngles)
	{
		System.out.print(label);
		System.out.println(new StringBuilder("-SCE:\t" ).append(result.getValue().floatValue()).append("\n").toString());
		double[] parameters = result.getPoint();
		double bendingModulus = parameters[0];
		double tapering = parameters[1];
		
		// print the point set
		System.out.println("\tX\tYmeasured\tYsimulated");
		int nbFronds = dataSet.size();
		for (int f=0; f<nbFronds; f++)
		{
			FrondData frondData = dataSet.get(f);
			double zAngle = frondData.zAngle;
			if (fitAngles) zAngle = parameters[2+nbFronds+f];
			PiecewiseFunction fit = simul(bendingModulus, tapering, zAngle);
			// scale the model
			PiecewiseFunction scaledFit = FrondModel.scalePiecewiseFunction(fit, parameters[2+f]);
			
			ArrayList<Point2d> points = frondData.points;
			Point2D.Double lastControlPoint = scaledFit.getControlPoints()[scaledFit.getSize()-1];
			for (int d=0; d<points.size(); d++)
			{
				// Here x is passed unclamped, unlike in meanSquareError, so points past the tip
				// use whatever evaluate returns there.
				double yFit = scaledFit.evaluate(points.get(d).x);
				System.out.println(new StringBuilder(frondData.tree).append("\t").append(points.get(d).x).append("\t").append(points.get(d).y).append("\t").append(yFit).toString());
			}
			// print the last control point
			System.out.println(new StringBuilder(frondData.tree).append("\t").append(lastControlPoint.x).append("\t").append("\t").append(lastControlPoint.y).toString());
			System.out.println();
		}
		
		// print parameters
		System.out.println("\nparameters\tfitting\tmeasured");
		System.out.println(new StringBuilder("young:   \t" ).append((float)parameters[0]).toString());
		System.out.println(new StringBuilder("tapering:\t" ).append((float)parameters[1]).toString());
		for (int f=0; f<nbFronds; f++) {
			System.out.println(new StringBuilder("length[" ).append(f).append("]:\t").append((float)parameters[f+2]).toString());
		}
		if (fitAngles){
			for (int f2=0; f2<dataSet.size(); f2++) {
				// Angles are printed in degrees, fitted value first, then measured value.
				System.out.println(new StringBuilder("angle[" ).append(f2).append("]:\t").append((float)Math.toDegrees(parameters[2+nbFronds+f2])).append("\t").append((float)Math.toDegrees(dataSet.get(f2).zAngle)).toString());
			}
		}
	}
}
