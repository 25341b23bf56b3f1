package jeeb.workspace.archimedes.tests;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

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
 * Test harness that fits Young-model bending parameters to measured (x,y) frond curves, with
 * helpers to simulate, read, optimise and print.
 */
public class BendingFit
{
    public static class FrondData
    {
	int nbPoints;
	String tree;
	int rank;
	double length;
	double zAngle;
	ArrayList<Point2d> points;

	public FrondData(String tree, int rank, double zAngle, ArrayList<Point2d> points)
	{
	    this.tree = tree;
	    this.rank = rank;
	    this.zAngle = zAngle;
	    this.points = points;
	    this.length = evalLength();
	}

	/**
	 * The running start is the origin, not point 0, so the sum covers origin, point 1, ..., last
	 * point.
	 */
	private double evalLength()
	{
	    double length = 0;
	    Point2d pt1 = new Point2d();
	    for(int p=1; p<this.points.size(); p++)
	    {
		Point2d pt2 = this.points.get(p);
		length += pt2.distance(pt1);
		pt1 = new Point2d(pt2);
	    }
	    System.out.println("length===========> " + length);
	    return length;
	}
    }

    /**
     * A class for simulation of curve (x,y) of insertion angle z following Young's model and for computing the
     * mean square errors of its fitting on a set of measured data.
     *
     */
    public static class MyModel implements MultivariateFunction
    {
	/**
	 * Parameter layout shared by value(), viewRes() and the optimisers: [young, tapering, one
	 * insertion angle per data set, in addData order].
	 */
	boolean fitAngles;
	ArrayList<Double> zAngles;
	ArrayList<ArrayList<Point2d>> dataSet = new ArrayList<ArrayList<Point2d>>();
	private int count = 0;
	double[] params;

	/**
	 * This function defines the parameters of simulation and fitting.
	 * The Young and taperping parameters remain the same along all the data set
	 * whereas the insertion angle is specific for each data.
	 * @param young the Young parameter
	 * @param tapering the tapering parameter=[0,1]: 0->cylinder with constant section, 1->conical
	 */
	public void setInitialParameters(double young, double tapering)
	{
	    // Here the angles come from zAngles, which only addData fills, so all data sets must be
	    // added before this call.
	    this.params = new double[this.dataSet.size()+2];
	    this.params[0] = young;
	    this.params[1] = tapering;
	    for(int d=0; d<this.dataSet.size(); d++)
		this.params[d+2] = this.zAngles.get(d);
	}

	/**
	 * This function defines the parameters of simulation and fitting.
	 * The Young and taperping parameters remain the same along all the data set
	 * whereas the insertion angle is specific for each data.
	 * @param young the Young parameter
	 * @param tapering the tapering parameter=[0,1]: 0->cylinder with constant section, 1->conical
	 * @param insertionAngles the insertion angles of the cylinder/cone; in (open GL), 0 is the vertical axis Z.
	 */
	public void setInitialParameters(double young, double tapering, ArrayList<Double> insertionAngles)
	{
	    // insertionAngles must hold at least one entry per data set already added; extra entries
	    // are ignored.
	    this.params = new double[this.dataSet.size()+2];
	    this.params[0] = young;
	    this.params[1] = tapering;
	    for(int d=0; d<this.dataSet.size(); d++)
		this.params[d+2] = insertionAngles.get(d);
	}

	public double[] getParameters()
	{
	    return this.params;
	}

	/**
	 * Adds a new set of data.
	 * @param data  the new set of data
	 */
	public void addData(ArrayList<Point2d> data)
	{
	    this.dataSet.add(data);
	    // Needs at least two points; point 1 seen from the origin gives the starting direction.
	    Vector2d section0 = new Vector2d(data.get(1).x, data.get(1).y);
	    section0.normalize();
	    // acos of the unit y component is the angle from the vertical y axis, scaled by 0.9 for
	    // the start guess. Example: point (1,1) gives acos(0.707) = 0.785 rad, stored as 0.707.
	    zAngles.add(Math.acos(section0.y) * 0.9);
	}

	/**
	 * The constructor. Its must be called prior to any other methods.
	 */
	public MyModel()
	{
	    this.zAngles = new ArrayList<Double>();
	}

	public int getCount()
	{
	    return this.count;
	}

	@Override
	public double value(double[] parameters)
	{
	    double young = parameters[0];
	    double tapering = parameters[1];

	    double mse = 0;
	    for(int c=0; c<this.dataSet.size(); c++)
	    {
		double zAngle = parameters[c+2];
		PiecewiseFunction pf = simul(young, tapering, zAngle);
		mse += this.meanSquareErrors(pf, dataSet.get(c));
	    }
	    this.count++;
	    return mse;
	}

	/**
	 * For the given set of (x,y) data, the function evaluates the sum of mean square errors between data and simulation.
	 * For all point, x is fixed, y is given and also simulated. Then the difference (y_data - y_simulation) is taken.
	 * It is also done for the last point, i.e. the extremity of the curve; in this case no matter x, it is computed two errors, one about x and one for y.
	 * @param pf the function evaluating the simulation points
	 * @param data  the measured data, set of couple of (x,y)
	 * @return the MSE
	 */
	public double meanSquareErrors(PiecewiseFunction pf, ArrayList<Point2d> data)
	{
	    double mse=0;

	    // Errors for all abscissas between the origin and the tip
	    for(int p=0; p<data.size()-1; p++)
	    {
		double x = data.get(p).x;
		double y = pf.evaluate(x);
		mse += Math.pow(y - data.get(p).y, 2);
	    }

	    // Errors for the tip: the gap between the real tip and simulated tip is computed
	    Point2D.Double lp = pf.getControlPoints()[pf.getControlPoints().length-1];
	    // Tip gaps in x and in y each count ten times a single y error. With 11 points: 10 y terms
	    // plus 2 weighted tip terms, all divided by 11. Empty data makes data.get(-1) throw.
	    double weight = 10;
	    Point2d lastPoint = data.get(data.size()-1);
	    mse += weight * Math.pow(lp.x - lastPoint.x, 2);
	    mse += weight * Math.pow(lp.y - lastPoint.y, 2);
	    mse /= data.size();

	    return mse;
	}
    }

    /**
     * This function simulates the bending curve of one leaf according the given parameters.
     * The list of (x,y) points is returned as a PiecewiseFunction.
     *
     * @param young the Young parameter
     * @param tapering  the tapering parameter (can be set up to 1)
     * @param zAngle  the insertion angle (in radian)
     * @return a PiecewiseFunction giving results
     */
    public static PiecewiseFunction simul(double young, double tapering, double zAngle)
    {
	// The curve always has length 100 and 100 sections of length 1, giving 101 points from (0,0).
	float length = 100;
        double totalDeflection = YoungModulus.finalAngle(young, zAngle, length, tapering);

	// Young's simulation
        int nbSections = 100;
        Point2D.Double[] curve = new Point2D.Double[nbSections+1];
        float x = 0;
        float y = 0;
        curve[0] = new Point2D.Double(x,y);

        double currentAngle = zAngle;
        // Uses the literal 100, which equals length here; both must change together.
        float sectionLength = 100 / (float)nbSections;
        float curvilinearLength=0;

        for(int s=1; s<=nbSections; s++)
        {
            curvilinearLength += sectionLength;
            // The last argument is the relative arc position, 0.01 to 1.
            currentAngle += YoungModulus.localFlexion(currentAngle, totalDeflection, young, tapering, curvilinearLength/length);
            // Angle 0 points along +y: x takes the sine, y the cosine.
            x += sectionLength * Math.sin(currentAngle);
            y += sectionLength * Math.cos(currentAngle);
            curve[s] = new Point2D.Double(x,y);
        }

	return new PiecewiseFunction(curve, true);
    }

    private static PointValuePair bobyOptimizer(MultivariateFunction function, double[] startPoint, double[][] boundaries, GoalType goalType, double fTol, double pointTol, int MAXEVAL)
    {
        int dim = startPoint.length;
        int additionalInterpolationPoints = 0;
        // 2*dim+1 interpolation points lies inside the [dim+2, (dim+1)(dim+2)/2] range BOBYQA
        // accepts; dim must be at least 2.
        int numIterpolationPoints = 2*dim + 1 + additionalInterpolationPoints;
        BOBYQAOptimizer optim = new BOBYQAOptimizer(numIterpolationPoints);

	// Optimisation data are varargs matched by type, so the two branches may list them in any
	// order.
	PointValuePair result = (boundaries==null) ?
	    optim.optimize(new MaxEval(MAXEVAL),
                new ObjectiveFunction(function),
                goalType,
                SimpleBounds.unbounded(dim),
                new InitialGuess(startPoint))
	    :
	    optim.optimize(new MaxEval(MAXEVAL),
                new ObjectiveFunction(function),
                goalType,
                new InitialGuess(startPoint),
                new SimpleBounds(boundaries[0], boundaries[1]));
        return result;
    }

    /**
     *
     * @param function   the function to be minimized
     * @param startPoint    the start point of optimization
     * @param boundaries min[] max[]; the minimum and the maximum range of exploration for each parameter (the step will be: (max-min)/(nbParams*50))
     * @param goalType minimize or maximize
     * @param fTol stopping criterion
     * @param pointTol stopping criterion
     * @param MAXEVAL the maximum number of iterations
     * @return the optimum found
     */
    public static PointValuePair simplexOptimizer(MultivariateFunction function, double[] startPoint, double[][] boundaries, GoalType goalType, double fTol, double pointTol, int MAXEVAL)
    {
        int nbParams = startPoint.length;
	double[][] simplex = new double[nbParams+1][nbParams];
	double[] minMaxStep = new double[nbParams];

	// creating the simplex
	for(int p=0; p<nbParams; p++)
	    minMaxStep[p] = (boundaries[1][p] - boundaries[0][p]) / (nbParams*50);

	int sign = 1;
	// Vertex s moves its first s parameters by one step, the sign flipping between parameters and between
	// vertices; vertex 0 is startPoint itself.
	for(int s=0; s<simplex.length; s++)
	{
	    int plusMinus = 1;
	    for(int p=0; p<nbParams; p++)
	    {
		simplex[s][p] = startPoint[p] + (minMaxStep[p] * (p < s ? 1 : 0) * sign * plusMinus);
		plusMinus *= -1;
	    }
	    sign *= -1;
	}

	// print Simplex
	for(int s=0; s<simplex.length; s++)
	{
	    System.out.println();
	    for(int p=0; p<nbParams; p++)
		System.out.print((float)simplex[s][p] + "\t");
	}

	SimplexOptimizer optimizer = new SimplexOptimizer(fTol,pointTol);
	PointValuePair result =  optimizer.optimize(new MaxEval(MAXEVAL),
				  new ObjectiveFunction(function),
				  goalType,
				  new InitialGuess(startPoint),
				  new NelderMeadSimplex(simplex));
	System.out.println("\nSIMPLEX");
	System.out.println("counts\t"+((MyModel)function).getCount());
	System.out.println("nb iters:\t"+optimizer.getEvaluations());

	return result;
    }

    public static int simulDataSet(double young, double tapering, ArrayList<Double> zAngles, MyModel model) throws IOException
    {
	FileWriter writer = null;
	String fileName = "D:/Mes donnees/Workspace-Jeeb/Jeeb/data/archimed1/frondCurves.txt";
	try {
	    writer = new FileWriter(fileName);
	} catch (IOException e) {
	    System.out.println("Can't open the file!!!");
	    e.printStackTrace();
	    throw e;
	}
	int nbDataSets = 0;

	// Angles 8, 38, ..., 158 degrees: six synthetic data sets.
	for(int angle=8; angle<180; angle+=30)
	{
	    System.out.println("Insertion angle=\t"+angle);
	    writer.write("\nInsertion angle=\t"+angle);

	    ArrayList<Point2d> data = new ArrayList<Point2d>();
	    double zAngle = Math.toRadians(angle);
	    // Kept in radians, in the same order as the model's data sets, so the list can serve as
	    // true angles for viewRes.
	    zAngles.add(zAngle);

	    PiecewiseFunction pf = simul(young, tapering, zAngle);
            // because control points define the Bezier curve, the following of adjacent control points (for example
	    // every 10 control points) gives a very good approximation of the bending curve
	    Point2D.Double[] controlPoints = pf.getControlPoints();

	    // the measured data are taken every 10 section (whose length is 100/100)
	    for(int i=0; i<11; i++)
	    {
		Point2D.Double pt = controlPoints[i*10];
		double x = pt.x;
		double y = pf.evaluate(x);
		System.out.println(x+"\t"+y);
		writer.write("\n"+x+"\t"+y);
		data.add(new Point2d(x, y));
	    }
	    model.addData(data);
	    nbDataSets ++;
	}
	writer.close();
	return nbDataSets;
    }

    public static ArrayList<FrondData> readDataSet() throws IOException
    {
	BufferedReader reader = null;
	String fileName = "D:/Mes donnees/Workspace-Jeeb/Jeeb/data/archimed1/frondCurves.txt";
	String progeny = null;
	String tree = null;
	int rank = 0;
	double zAngle = 0;
	ArrayList<Point2d> points = null;
	ArrayList<FrondData> dataSet = new ArrayList<FrondData>();

	try {
	    reader = new BufferedReader(new FileReader(fileName));
	}
	catch (FileNotFoundException exc) {
	    System.out.println("File not found: " + fileName);
	    throw exc;
	}

	// Reading loop
	for(String line; (line = reader.readLine()) != null; )
	{
	    StringTokenizer tok = new StringTokenizer(line, "\t");

	    // A four-field line starts a new frond (progeny, tree, rank, angle) and stores the
	    // previous one; lines with other field counts are skipped.
	    if(tok.countTokens()==4) // It is a descriptive line
	    {
		if(points!=null)
		{
		    FrondData frData = new FrondData(tree, rank, zAngle, points);
		    dataSet.add(frData);
		}
		progeny = tok.nextToken();
		// The tree label joins the first two fields, e.g. "P1" and "12" give "P1-12".
		tree = progeny + "-" + tok.nextToken();
		rank = Integer.valueOf(tok.nextToken());
		zAngle = Double.valueOf(tok.nextToken());
		System.out.println("tree: "+tree);
		System.out.println("rank: "+rank);
		System.out.println("zAngle: "+zAngle);
		points = new ArrayList<Point2d>();
		continue;
	    }
	    if(tok.countTokens()==2) // It is a data line
	    {
		double x = Double.valueOf(tok.nextToken());
		double y = Double.valueOf(tok.nextToken());
		points.add(new Point2d(x, y));
	    }
	}
	// the last frond has no following descriptive line
	if(points!=null)
	    dataSet.add(new FrondData(tree, rank, zAngle, points));
	reader.close();
	return dataSet;
    }

    public static void main(String[] args) throws IOException
    {
	double young = 8512;
	double tapering = 0.7;
	ArrayList<Double> angles = new ArrayList<Double>();
	MyModel model = new MyModel();

	readDataSet();
    }

    /**
     * paramActual uses the same layout as the fitted point, with angles in radians since both are
     * shown in degrees.
     */
    public static void viewRes(String label, ArrayList<ArrayList<Point2d>> dataSet, double[] paramActual, PointValuePair result)
    {
	// Results
	System.out.println("\n\n================" + label + "=================");
	double[] parameters = result.getPoint();
	double young = parameters[0];
	double tapering = parameters[1];

	System.out.println("X\tYmeasured\tYsimulated");
	for(int s=0; s<dataSet.size(); s++)
	{
	    double zAngle = parameters[s+2];
	    PiecewiseFunction fit = simul(young, tapering, zAngle);

	    ArrayList<Point2d> data = dataSet.get(s);
	    for(int d=0; d<data.size(); d++)
	    {
		double yFit = fit.evaluate(data.get(d).x);
		System.out.println(data.get(d).x+"\t"+data.get(d).y+"\t"+yFit);
	    }
	    System.out.println();
	}

	double[] paramsSim = result.getPoint();
	System.out.println("\nparameters\tactual\tfitting");
	System.out.println("young:   \t"+paramActual[0]+"\t"+(float)paramsSim[0]);
	System.out.println("tapering:\t"+paramActual[1]+"\t"+(float)paramsSim[1]);
	for(int s=0; s<dataSet.size(); s++)
	    System.out.println("angle["+s+"]:\t"+(float)Math.toDegrees(paramActual[s+2])+"\t"+(float)Math.toDegrees(paramsSim[s+2]));
	System.out.println("\nSCE:\t"+result.getValue().floatValue()+"\n");
    }
}
