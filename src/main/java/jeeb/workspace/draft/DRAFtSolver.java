/*
 * Fits six growth parameters of the DRAFt simulation to measured per-shoot data with a
 * Levenberg–Marquardt least-squares optimizer. adjust builds a target vector of three numbers per
 * trunk shoot (length, ramification count plus 0.5, summed length of its branch), taken either
 * from built-in defaults or from an OPF file. It then sets start values, finite-difference steps
 * and weights, and optimizes FUNC. FUNC.value runs a fresh simulation for a parameter vector and
 * measures the simulated plant the same way. All state is static and shared: adjust must set dr,
 * age and inc before FUNC runs, and the jacobian stores its latest evaluation in v2, which
 * getValues hands to outResult.
 */
package jeeb.workspace.draft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.conditions.EqualScaleCondition;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.DifferentiableMultivariateVectorialFunction;
import org.apache.commons.math.analysis.MultivariateMatrixFunction;
import org.apache.commons.math.analysis.MultivariateVectorialFunction;
import org.apache.commons.math.optimization.VectorialPointValuePair;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;

public class DRAFtSolver {
	/**
	 * Shared enclosing instance, needed because adjust creates the inner FUNC with s.new.
	 */
	public static DRAFtSolver s = new DRAFtSolver();
	public static FUNC f;
	public static DRAFt dr;
	public static int age;
	/**
	 * Finite-difference step for each parameter, indexed like startPoint; the jacobian divides by
	 * these, so a zero step would give infinite or NaN entries.
	 */
	static double[] inc = new double[7];
	/**
	 * v2 is overwritten by every jacobian evaluation, so it holds the last point the optimizer
	 * examined even when optimize ends with an exception.
	 */
	static VectorialPointValuePair v = null, v2;

	static VectorialPointValuePair getValues() {
		return v2;
	}

	/**
	 * Runs adjust, then prints either the parameter set stored in v2 with each output beside its
	 * target, or "no solution found".
	 */
	public void process(String args[]) {

		VectorialPointValuePair v = null;
		double[] target = adjust(args);
		v = getValues();
		if (v == null) {
			System.out.println("no solution found");
			return;
		}
		ArrayList<String> res = outResult(v, target);
		
		for (String str : res) {
			System.out.println(str);
		}
	}
	


	/**
	 * Returns the target vector and leaves the fitted result in v2; age afterwards equals the
	 * number of shoots in the target.
	 */
	public double[] adjust(String args[]) {

		dr = new DRAFt();
		LevenbergMarquardtOptimizer solver = new LevenbergMarquardtOptimizer();// ->
																			// LSE
		solver.setMaxIterations(100);
		double target[] = null;
		// With no argument, a built-in 10-year target is used; the final loop adds 0.5 to each
		// ramification count so zero-branch years read 0.5, exactly like file targets.
		if (args.length == 0) {
			age = 10;

			target = new double[age * 3];
			for (int i = 0; i < age; i++) {
				target[2 * i] = 1;
				target[2 * i + 1] = 0;
				target[2 * i + 2] = 0;
			}

			// default target: length, ramifications, branch length per shoot
			target[3 * 0] = 5.4;
			target[3 * 0 + 1] = 0;
			target[3 * 0 + 2] = 0;
			target[3 * 1] = 10.6;
			target[3 * 1 + 1] = 0;
			target[3 * 1 + 2] = 0;
			target[3 * 2] = 20.18;
			target[3 * 2 + 1] = 0;
			target[3 * 2 + 2] = 0;
			target[3 * 3] = 36.32;
			target[3 * 3 + 1] = 2;
			target[3 * 3 + 2] = 32.95;
			target[3 * 4] = 56.34;
			target[3 * 4 + 1] = 7;
			target[3 * 4 + 2] = 41.55;
			target[3 * 5] = 71.06;
			target[3 * 5 + 1] = 15;
			target[3 * 5 + 2] = 37.83;
			target[3 * 6] = 64.69;
			target[3 * 6 + 1] = 11;
			target[3 * 6 + 2] = 25.55;
			target[3 * 7] = 43.69;
			target[3 * 7 + 1] = 3;
			target[3 * 7 + 2] = 15.12;
			target[3 * 8] = 25.86;
			target[3 * 8 + 1] = 0;
			target[3 * 8 + 2] = 0;
			target[3 * 9] = 15.39;
			target[3 * 9 + 1] = 0;
			target[3 * 9 + 2] = 0;
			// ramification counts carry the same +0.5 as targets read from a file
			for (int i = 0; i < age; i++)
				target[3 * i + 1] += 0.5;
		} else {
			// An empty file name sets age to 0 and returns null.
			target = buildTarget(args[0]);
		}

		// Order of the six parameters: Q0, apical dominance, allometry, secondary growth demand,
		// bud birth, sugar, matching the fields set in FUNC.value.
		double startPoint[] = new double[6];
		startPoint[0] = 0.8;
		inc[0] = 0.005;
		startPoint[1] = 0.1;
		inc[1] = 0.01;
		startPoint[2] = 20.0;
		inc[2] = 0.05;
		startPoint[3] = 0.01;
		inc[3] = 0.001;
		startPoint[4] = 30;
		inc[4] = 0.1;
		startPoint[5] = 5;
		inc[5] = 0.05;

		double[] weights = new double[age * 3];
		for (int i = 0; i < age; i++) {

			// A count of 0.5 means a shoot without ramifications; its length and count get weights
			// 1000 and 100, e.g. year 0 of the defaults, while shoots with branches get 5 and 5.
			if (target[3 * i + 1] == 0.5) { // Bud no
				weights[3 * i] = 1000;
				weights[3 * i + 1] = 100;
			} else {
				weights[3 * i] = 5;
				weights[3 * i + 1] = 5;
			}
			weights[3 * i + 2] = 1;
		}

		try {
			v = solver.optimize(s.new FUNC(), target, weights, startPoint);
			v2 = v;
		} catch (Exception e) {

			// The stack trace is printed only when no jacobian evaluation ever stored a point.
			if (v2 == null)
				e.printStackTrace();
		}

		return target;
	}

	private static double[] buildTarget(String string) {
		if (string.isEmpty()) {
			age = 0;
			return null;
		}
		ArchiTree arch = null;
		OPFLoader loader = new jeeb.lib.formats.OPFLoader(string);
		try {
			arch = loader.load();
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		return (buildTarget(arch));
	}

	/**
	 * age is reset to the shoot count so FUNC simulates as many years as the file has shoots.
	 */
	private static double[] buildTarget(ArchiTree arch) {
		double ret[] = null;
		age = 0;
		try {

			ArchiNode trunk = arch.getRoot().getFirstComponent();

			Collection<ArchiNode> shoots = trunk
					.getAllComponents(new EqualScaleCondition((short) 3));
			age = shoots.size();
			ret = new double[3 * age];
			// age is reused as the write index here and ends equal to the shoot count.
			age = 0;
			for (ArchiNode s : shoots) {

				ret[3 * age] = s.getLength();
				ret[3 * age + 1] = s.getRamificationsNumber();
				if (ret[3 * age + 1] != 0) {
					ret[3 * age + 2] = 0;
					// Only the first scale-2 ramification is measured; its scale-3 component
					// lengths are summed into the third slot.
					ArchiNode r = (ArchiNode) s.getRamifications(
							new EqualScaleCondition((short) 2)).toArray()[0];
					for (ArchiNode rr : r.getAllComponents(new EqualScaleCondition((short) 3))) {
						ret[3 * age + 2] += rr.getLength();
					}

				} else {
					ret[3 * age + 2] = 0;
				}

				ret[3 * age + 1] += 0.5;
				age++;
			}

			return (ret);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return (ret);
	}

	/**
	 * Produces six parameter lines, then one line per shoot pairing each fitted output with its
	 * target in parentheses.
	 */
	public static ArrayList<String> outResult(VectorialPointValuePair v, double[] target) {
		ArrayList<String> str = new ArrayList<String>();
		str.add("best solution : ");
		str.add("Q0 :                      " + v.getPoint()[0]);
		str.add("Apical dominance :        " + v.getPoint()[1]);
		str.add("allometry :               " + v.getPoint()[2]);
		str.add("Secondary growth demand : " + v.getPoint()[3]);
		str.add("bud birth :               " + v.getPoint()[4]);
		str.add("sugar :                   " + v.getPoint()[5]);
		str.add("output :");
		int i = 0;
		try {
			// runs until the end of the arrays is reached
			while (true) {
				// Three entries are read per line; for 30 values, ten lines are added and reading
				// index 30 throws, which the empty catch uses to end the loop.
				str.add(" [" + v.getValue()[i] + " " + "(" + target[i++] + ")"
						+ "," + v.getValue()[i] + " " + "(" + target[i++] + ")"
						+ "," + v.getValue()[i] + " " + "(" + target[i++]
						+ ")]");
			}
		} catch (Exception e) {

		}
		
		return str;
		
	}

	public static void main(String args[]) {
		DRAFtSolver dr = new DRAFtSolver();
		dr.process(args);
	}

	/**
	 * Model function for the optimizer: maps a six-value parameter vector to age*3 simulated
	 * outputs laid out like the target.
	 */
	private class FUNC implements DifferentiableMultivariateVectorialFunction {
		private int iter = 1;

		public double[] DRAFtValue(double[] p) {
			return value(p);
		}

		@Override
		public double[] value(double[] p) {
			DRAFtParam param = new DRAFtParam();

			param.age = age;
			param.Q0 = p[0];
			param.DA = p[1];
			param.cf = p[2];
			param.dc = p[3];
			param.b = p[4];
			param.a = p[5];
			param.deathPruning = false;
			param.photosynthesisModel = DRAFtParam.PhotosynthesisModel.Length;
			param.layerDemandModel = DRAFtParam.LayerDemandModel.Paths;
			param.globalBudDemand = DRAFtParam.GlobalBudDemand.ApicalDominance_order;
			param.individualBudDemand = DRAFtParam.IndividualBudDemand.baseDemand_layerSurf;
			param.verbose = false;
			// step equals age, so init and runTo simulate the whole span in one call to the shared
			// dr.
			param.step = (int) param.age;
			dr.init(param, (int) param.age, (int) param.step);

			dr.runTo((int) param.age);
			DRAFtPlant pl = dr.getplant();
			int nbOutput = ((int) param.age) * 3;
			double result[] = new double[nbOutput];
			int index = 0;

			Collection<ArchiNode> l;
			try {
				l = pl.getTrunk().getAllComponents(
						new EqualScaleCondition((short) 3)); // les ramifs sont
															// les shoots
			} catch (Exception e1) {

				e1.printStackTrace();
				return null;
			}

			// One triple per scale-3 trunk component; the second slot is the node's BudRatio
			// attribute rather than a raw count.
			for (ArchiNode r : l) {
				int ind = 0;
				result[index * 3 + ind++] = r.getLength();
				result[index * 3 + ind++] = r.getAttribute("BudRatio")
						.getDoubleValue();

				try {
					Collection<ArchiNode> b = r
							.getRamifications(new EqualScaleCondition((short) 2));

					Iterator<ArchiNode> ib = b.iterator();
					// A shoot without a scale-2 ramification keeps 0 in its third slot from the
					// array's default.
					if (ib.hasNext()) {
						DRAFtAxe rb = (DRAFtAxe) ib.next();
						result[index * 3 + ind] = 0;
						for (ArchiNode rr : rb.getAllComponents(new EqualScaleCondition(
								(short) 3))) {
							result[index * 3 + ind] += rr.getLength();
						}
						ind++;
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

				index++;
			}

			return result;
		}

		public MultivariateVectorialFunction gradient(int component) {

			return null;
		}

		@Override
		public MultivariateMatrixFunction jacobian() {
			return new MultivariateMatrixFunction() {
				// finite-difference approximation of the jacobian
				@Override
				public double[][] value(double[] point)
						throws FunctionEvaluationException,
						IllegalArgumentException {

					System.out.println("iter " + iter++ + " (" + point[0]
							+ "," + point[1] + "," + point[2] + "," + point[3]
							+ "," + point[4] + "," + point[5] + ")");

					// Rows match the target length and columns the parameter count.
					double jac[][] = new double[age * 3][point.length];
					double arg[] = new double[point.length];
					double meanRes[] = DRAFtValue(point);
					// The unperturbed evaluation is recorded before the perturbed ones, so v2
					// always pairs the point with its own outputs.
					v2 = new VectorialPointValuePair(point, meanRes);
					for (int i = 0; i < point.length; i++) {
						for (int j = 0; j < point.length; j++)
							arg[j] = point[j];
						// Forward difference: for Q0 at 0.8 the simulation is rerun at 0.805 and
						// each column entry is (res − meanRes) / 0.005.
						arg[i] = arg[i] + inc[i];
						double res[] = DRAFtValue(arg);
						for (int j = 0; j < age * 3; j++)
							jac[j][i] = (res[j] - meanRes[j]) / inc[i];
					}

					return jac;
				}
			};
		}

		public MultivariateVectorialFunction partialDerivative(int component) {
			return null;
		}

	}
}
