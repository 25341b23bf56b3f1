/*
 * Loads OPF plant files from one folder, keeping those whose names contain the chosen variety and
 * treatment substrings. For each loaded tree it computes an "age" attribute for the trunk, order-2
 * axes, their sub-axes and leaves, then writes the tree to an output folder. Order-2 branch ages
 * come from a piecewise function through per-period breakpoints, and a root-found scaling factor
 * corrects branches that come out too long. The other static methods print tab-separated
 * statistics on trunk and branch sizes. The a2 methods first set "minAge" on trunk metamers and
 * then read it back through each branch's bearer.
 */
package jeeb.workspace.archimedes.tests;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.vecmath.Point2i;

import jeeb.lib.formats.OPFLoaderV2;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.math.PiecewiseFunction;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.conditions.ArchiCondition;
import jeeb.lib.structure.conditions.EqualTypeCondition;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.solvers.BracketingNthOrderBrentSolver;
import org.apache.commons.math3.analysis.solvers.UnivariateSolver;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * age: coffee trunk axis order 1 and 2
 *
 */
public class CafeRetro {

	/**
	 * The root of this function is the scaling base used by fit(). value(x) = -age[0] + sum over i
	 * >= 1 of (age[i-1] - age[i]) * x^i. For ages {3, 2, 0}, value(x) = -3 + 1*x + 2*x^2.
	 * The age list must be non-empty, since get(0) throws on an empty list.
	 */
	private static class PhylloFit implements UnivariateFunction {
		/**
		 * One successive difference age[i-1] - age[i] per age after the first; entry k is the
		 * coefficient of x^(k+1).
		 */
		ArrayList<Double> phyllo;
		/**
		 * The first age, which value() subtracts as the constant term.
		 */
		double ageInit;

		public PhylloFit(ArrayList<Double> age) {
			ageInit = age.get(0);
			phyllo = new ArrayList<Double>();
			for (int i=1;i<age.size();i++) {
				phyllo.add(age.get(i - 1)-age.get(i));
			}
		}

		@Override
		public double value(double x) {
			double y = - ageInit;
			// The first difference takes x^1, and each later difference raises the exponent by
			// one.
			int r = 1;

			for (Double p : phyllo) {
				// r is post-incremented, so the first difference is multiplied by x^1, the second
				// by x^2, and so on.
				y += p * Math.pow(x, r++);
			}

			return y;
		}

	}

	/** Get all opf files in a given directory related to a given variety (or "all") and a given treatment (or "all")
	 */
	public static ArrayList<String> getOpfFiles(String directory, String variety, String treatment)
	{
		// The directory must exist and be a folder: otherwise listFiles() returns null and the for
		// loop throws NullPointerException.
		File folder = new File(directory);
		ArrayList<String> filesPath = new ArrayList<String>();

		for (final File fileEntry : folder.listFiles())
			if (!fileEntry.isDirectory())
			{
				// Only the last three characters are checked, case-sensitively, so "a.opf" and
				// "xopf" both match. A name shorter than three characters makes substring throw.
				String extension = fileEntry.getName().substring(fileEntry.getName().length()-3);
				if (extension.compareTo("opf") == 0)
				{
					String name = fileEntry.getName();
					// These are plain substring tests, with "all" as a wildcard. Treatment "i"
					// therefore also accepts names containing "ii".
					if ((name.contains(variety) || variety.equals("all")) && (name.contains(treatment) || treatment.equals("all")))
					{
						// The returned paths are built by joining with "/", whatever separator the
						// directory string already uses.
						String filePath = directory.concat("/");
						filePath = filePath.concat(name);
						filesPath.add(filePath);
					}
				}
			}

		return filesPath;
	}

	/**
	 * Keeps only points whose absolute residual from the fitted line is strictly below maxDiff.
	 * For example, with prediction 5.2 and maxDiff 3, y = 8 stays (|-2.8| < 3) and y = 8.5 is
	 * dropped. The regression object is only read, not refit.
	 */
	public static ArrayList<Point2i> clearPoints (ArrayList<Point2i> dat, SimpleRegression reg, int maxDiff)
	{
		SimpleRegression reg2 = new SimpleRegression(true);
		ArrayList<Point2i> dat2 = new ArrayList<Point2i>();
		for (Point2i p : dat)
			if (Math.abs(reg.predict(p.x)-p.y)<maxDiff)
				dat2.add(p);

		return dat2;
	}

	/**
	 * One-sided trim that drops only points lying maxDiff or more below the line; points above it
	 * are always kept. For example, with prediction 10 and maxDiff 3, y = 6 is dropped (4 < 3
	 * fails) and y = 20 is kept (-10 < 3).
	 */
	public static ArrayList<Point2i> clearLowestPoints (ArrayList<Point2i> dat, SimpleRegression reg, int maxDiff)
	{
		SimpleRegression reg2 = new SimpleRegression(true);
		ArrayList<Point2i> dat2 = new ArrayList<Point2i>();
		for (Point2i p : dat)
			if (reg.predict(p.x)-p.y<maxDiff)
				dat2.add(p);

		return dat2;
	}

	public static void analysisTrunk(ArchiTree tree)
	{
		// The root's linked node 2 is taken as the trunk; its components are the trunk metamers
		// counted below.
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);
		List<ArchiNode> trunkMetams = trunk.getLinkedComponents();

		if (tree.getRoot().getAttribute("File") != null)
		{
			System.out.print(tree.getRoot().getAttribute("File") + "\t");
			String plot = tree.getRoot().getAttribute("File").toString();
			// The plot code is the first two characters of the File attribute, so a shorter value
			// throws.
			System.out.print(plot.substring(0,2) + "\t");
			System.out.print(tree.getRoot().getAttribute("Variety") + "\t");
			System.out.print(tree.getRoot().getAttribute("Treatment") + "\t");
			System.out.println(trunkMetams.size());
		}
	}

	// Set the age of each trunk metamer (counted from the apex)
	// and print, for each A2, the age of its bearer minus 1 and its number of metamers
	public static void a2SetTrunkAge(ArchiTree tree)
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);
		List<ArchiNode> trunkMetams = trunk.getLinkedComponents();

		// set trunk age
		for (ArchiNode tm : trunkMetams)
		{
			// The age grows toward the base. With 20 trunk metamers, the metamer at position 5
			// gets minAge 15.
			tm.set("minAge", (double) (trunkMetams.size() - tm.getPositionInAxis()));
		}

		// print ages
		if (tree.getRoot().getAttribute("File") != null)
		{
			int range = 12;
			ArrayList<Point2i> dat = new ArrayList<Point2i>();

			for (ArchiNode r : ramifs)
			{
				// This reads minAge set by the loop above, so every order-2 ramification is
				// expected to be borne by a trunk metamer.
				double ageBearer = r.getBearer().getAttribute("minAge").getDoubleValue();
				List<ArchiNode> ramMets = r.getLinkedComponents();

				System.out.println(tree.getRoot().getAttribute("File")+ "\t" + (ageBearer-1) + "\t" + ramMets.size());
			}
		}
	}

	public static void a2_slope1(ArchiTree tree)
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);
		List<ArchiNode> trunkMetams = trunk.getLinkedComponents();

		// set trunk age
		for (ArchiNode tm : trunkMetams)
			tm.set("minAge", (double) (trunkMetams.size() - tm.getPositionInAxis()));

		// print ages
		if (tree.getRoot().getAttribute("File") != null)
		{
			System.out.print(tree.getRoot().getAttribute("File") + "\t");
			String plot = tree.getRoot().getAttribute("File").toString();
			System.out.print(plot.substring(0,2)+ "\t");
			System.out.print(tree.getRoot().getAttribute("Variety") + "\t");
			System.out.print(tree.getRoot().getAttribute("Treatment") + "\t");

			SimpleRegression reg = new SimpleRegression(true);
			int range = 10;
			ArrayList<Point2i> dat = new ArrayList<Point2i>();
			for (ArchiNode r : ramifs)
			{
				double ageBearer = r.getBearer().getAttribute("minAge").getDoubleValue();
				List<ArchiNode> ramMets = r.getLinkedComponents();
				// Only branches whose bearer age is strictly below 10 are used. The x value is the
				// bearer age minus 1, truncated to int.
				if (ageBearer < range)
					dat.add(new Point2i((int)(ageBearer-1),ramMets.size()));
			}

			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			int maxDiff = 3;

			// Two rounds of trimming follow, each refitting on the survivors. A point can be
			// dropped in round two even if it passed round one, because the line has moved.
			dat = clearPoints(dat, reg, maxDiff);
			reg.clear();
			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			dat = clearPoints(dat, reg, maxDiff);
			reg.clear();
			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			// SimpleRegression returns NaN for the slope when fewer than two points remain after
			// trimming.
			System.out.println(reg.getSlope());
		}
	}

	public static void a2_slope2(ArchiTree tree)
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);
		List<ArchiNode> trunkMetams = trunk.getLinkedComponents();

		// set trunk age
		for (ArchiNode tm : trunkMetams)
			tm.set("minAge", (double) (trunkMetams.size() - tm.getPositionInAxis()));

		// print ages
		if (tree.getRoot().getAttribute("File") != null)
		{
			System.out.print(tree.getRoot().getAttribute("File") + "\t");
			String plot = tree.getRoot().getAttribute("File").toString();
			System.out.print(plot.substring(0,2)+ "\t");
			System.out.print(tree.getRoot().getAttribute("Variety") + "\t");
			System.out.print(tree.getRoot().getAttribute("Treatment") + "\t");

			SimpleRegression reg = new SimpleRegression(true);
			int range = 10;
			ArrayList<Point2i> dat = new ArrayList<Point2i>();
			for (ArchiNode r : ramifs)
			{
				double ageBearer = r.getBearer().getAttribute("minAge").getDoubleValue();
				List<ArchiNode> ramMets = r.getLinkedComponents();
				// This is the complement of a2_slope1, using bearer ages strictly above 10. Age
				// exactly 10 is excluded from both.
				if (ageBearer > range)
					dat.add(new Point2i((int)(ageBearer-1),ramMets.size()));
			}

			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			double s1 = reg.getSlope();

			int maxDiff = 3;

			// Four rounds of one-sided trimming follow, each refitting after removing points lying
			// 3 or more below the current line. Only the slope after the fourth round is printed.
			dat = clearLowestPoints(dat, reg, maxDiff);
			reg.clear();
			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			double s2 = reg.getSlope();

			dat = clearLowestPoints(dat, reg, maxDiff);
			reg.clear();
			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			double s3 = reg.getSlope();

			dat = clearLowestPoints(dat, reg, maxDiff);
			reg.clear();
			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			double s4 = reg.getSlope();

			dat = clearLowestPoints(dat, reg, maxDiff);
			reg.clear();
			for (Point2i p : dat)
				reg.addData(p.x, p.y);

			double s5 = reg.getSlope();

			System.out.println(s5);
		}
	}

	/**
	 * Compute the number of phytomers on A2 and on A3s
	 * @throws ArchiNode.ScaleException
	 */
	public static void analysisA2vsA3(ArchiTree tree) throws ArchiNode.ScaleException
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis", 2);
		EqualTypeCondition condType = new EqualTypeCondition(ax);
		// This collects all Axis descendants and then keeps those of order 2. A3 counts come from
		// each A2's direct ramifications only.
		Collection<ArchiNode> axes = trunk.getDescendants(condType);

		// Every tree passed in needs a File attribute, since toString() is called on it directly.
		String plantName = tree.getRoot().getAttribute("File").toString();

		for (ArchiNode a2 : axes)
			if (a2.getOrder()==2)
			{
				System.out.print(plantName + "\t");
				// The columns are plant, bearer position (false flag), A2 metamer count, and the
				// summed metamer count of its A3 branches.
				System.out.print(a2.getBearer().getPositionInAxis(false) + "\t");
				System.out.print(a2.getLinkedComponents().size() + "\t");
				Collection<ArchiNode> a3 = a2.getRamifications(condType);
				int nm3 = 0;
				for (ArchiNode a : a3)
					nm3+=a.getLinkedComponents().size();
				System.out.println(nm3);
			}
	}

	@SuppressWarnings("unchecked")
	private static ArchiTree setMetamerNb(ArchiTree tree)
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);

		double trunkMetP1M = 12.91;
		double trunkMetP2M = 16.60;
		double trunkMetP3M = 22.80;
		double trunkMetP4M = 30.67;
		double trunkMetP5M = 35.71;
		double trunkMetP6M = 42.00;

		// Bearer rank from the trunk base
		double trunkMetP1 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP1M);
		// Each period boundary is placed relative to the trunk top, as N - (42.00 - Pk). With N =
		// 50 trunk metamers, P1 = 50 - 29.09 = 20.91 and P2 = 50 - 25.40 = 24.60.
		double trunkMetP2 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP2M);
		double trunkMetP3 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP3M);
		double trunkMetP4 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP4M);
		double trunkMetP5 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP5M);
		double trunkMetP6 = trunk.getLinkedComponentsNumber();


		double s1 = 1.17867;
		double s2 = 1.117545662;
		double s3 = 1.242651515;
		double s4 = 1.217672414;
		double s5 = 1.094824041;
		double s6 = 1.373800818;

		double lag = 0;
		double size;
		for (ArchiNode r : ramifs)
		{
			double bearerRankBot = r.getBearer().getPositionInAxis(true);

			// The first window has no lower bound, while the others span 10 ranks below their
			// boundary. Windows overlap, so one branch can receive several MetsPk attributes; rank
			// 15 with N = 50 falls in both P1 and P2.
			if (bearerRankBot <= trunkMetP1)
			{
				// Size is the rank distance below the boundary minus one, times that period's
				// slope. For rank 15 and P1 = 20.91, this gives (20.91 - 15 - 1) * 1.17867 ≈
				// 5.787.
				size = (trunkMetP1 - bearerRankBot - 1) * s1;
				r.set("MetsP1", size);
			}

			if (bearerRankBot <= trunkMetP2 && bearerRankBot >= (trunkMetP2 - 10) )
			{
				size = (trunkMetP2 - bearerRankBot - 1) * s2;
				r.set("MetsP2", size);
			}

			if (bearerRankBot <= trunkMetP3 && bearerRankBot >= (trunkMetP3 - 10))
			{
				size = (trunkMetP3 - bearerRankBot - 1) * s3;
				r.set("MetsP3", size);
			}

			if (bearerRankBot <= trunkMetP4 && bearerRankBot >= (trunkMetP4 - 10))
			{
				size = (trunkMetP4 - bearerRankBot - 1) * s4;
				r.set("MetsP4", size);
			}

			if (bearerRankBot <= trunkMetP5 && bearerRankBot >= (trunkMetP5 - 10))
			{
				size = (trunkMetP5 - bearerRankBot- 1) * s5;
				r.set("MetsP5", size);
			}

			if (bearerRankBot <= trunkMetP6 && bearerRankBot >= (trunkMetP6 - 10))
			{
				size = (trunkMetP6 - bearerRankBot - 1) * s6;
				r.set("MetsP6", size);
			}

		}
		// The same tree is returned, modified in place.
		return tree;
	}

	// Set the "age" attribute of the metamers of the trunk, A2, A3, A4 and of the leaves
	@SuppressWarnings("unchecked")
	private static ArchiTree setMetamerNb2(ArchiTree tree) throws ArchiNode.ScaleException
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);

		// set ages in trunk
		List<ArchiNode> tmets = trunk.getLinkedComponents();
		double age = 0;

		for (ArchiNode m : tmets)
		{
			// Trunk metamer age is simply its position with the false flag. The shared variable
			// age is reused by every later loop.
			age = m.getPositionInAxis(false);
			m.set("age", age);
		}

		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);

		double[] tnMetP ={12.91,16.60,22.80,30.67,35.71,42.00}; // narrow recurrent parts
		// Each entry equals 42.00 - tnMetP[p], for example 42.00 - 12.91 = 29.09, so the last
		// entry is 0.
		double[] naMetP ={29.09,25.40,19.20,11.33,6.29,0};
		double[] trunkMetP = new double[6];
		// These are the boundary ranks counted from the trunk base. With N = 50 they run 20.91,
		// 24.60, 30.80, 38.67, 43.71 and 50.
		for (int p=0;p<6;p++)
			trunkMetP[p] =trunk.getLinkedComponentsNumber() - naMetP[p];

		// slope in zone without frost months in recurrent period
		double[] slope1 ={1.17867,1.117545662,1.242651515,1.217672414,1.094824041,1.373800818};	// for arbitrary parts between minima

		// slope in zone without frost months with half weight for the growth period just before recurrent period
		double[] slope2 = { 1,1,1.095315431,0.897336035,1.002808371,0.823344926};

		// for each bearer
		for (ArchiNode r : ramifs)
		{
			double bearerRankBot = r.getBearer().getPositionInAxis(true);
			double bearerRankTop = r.getBearer().getPositionInAxis(false);

			// section lengths for each journal year of leaf emission
			double[] bm =new double[6];

			// The first case has no upper bound and measures from the top rank, whereas later
			// cases use trunkMetP - bearerRankBot - 1. Each later matching case overwrites bm from
			// its own index onward. With top rank 30, bm[0] = (30 - 29.09) * 1.17867 ≈ 1.073 and
			// bm[1] = 1.073 + 3.69 * 1 ≈ 4.763, before case 1 (window 25.40 to 35.40) also matches
			// and replaces bm[1..5].
			if (bearerRankTop>=naMetP[0])
			{
				bm[0] = (bearerRankTop - naMetP[0]) * slope1[0];
				// Each later breakpoint adds the period's trunk length times slope2 to the
				// previous one, so breakpoints accumulate along the branch.
				bm[1] = bm[0] + (tnMetP[1] - tnMetP[0]) * slope2[1];
				bm[2] = bm[1] + (tnMetP[2] - tnMetP[1]) * slope2[2];
				bm[3] = bm[2] + (tnMetP[3] - tnMetP[2]) * slope2[3];
				bm[4] = bm[3] + (tnMetP[4] - tnMetP[3]) * slope2[4];
				bm[5] = bm[4] + (tnMetP[5] - tnMetP[4]) * slope2[5];
			}

			if (bearerRankTop>=naMetP[1] && bearerRankTop<=(naMetP[1]+10))
			{
				bm[1] =(trunkMetP[1]-bearerRankBot-1) * slope1[1];
				bm[2] = bm[1] + (tnMetP[2] - tnMetP[1]) * slope2[2];
				bm[3] = bm[2] + (tnMetP[3] - tnMetP[2]) * slope2[3];
				bm[4] = bm[3] + (tnMetP[4] - tnMetP[3]) * slope2[4];
				bm[5] = bm[4] + (tnMetP[5] - tnMetP[4]) * slope2[5];
			}

			if (bearerRankTop>=naMetP[2] && bearerRankTop<=(naMetP[2]+10))
			{
				bm[2] =(trunkMetP[2]-bearerRankBot-1) * slope1[2];
				bm[3] = bm[2] + (tnMetP[3] - tnMetP[2]) * slope2[3];
				bm[4] = bm[3] + (tnMetP[4] - tnMetP[3]) * slope2[4];
				bm[5] = bm[4] + (tnMetP[5] - tnMetP[4]) * slope2[5];
			}

			if (bearerRankTop>=naMetP[3] && bearerRankTop<=(naMetP[3]+10))
			{
				bm[3] =(trunkMetP[3]-bearerRankBot-1) * slope1[3];
				bm[4] = bm[3] + (tnMetP[4] - tnMetP[3]) * slope2[4];
				bm[5] = bm[4] + (tnMetP[5] - tnMetP[4]) * slope2[5];
			}
			if (bearerRankTop>=naMetP[4] && bearerRankTop<=(naMetP[4]+10))
			{
				bm[4] =(trunkMetP[4]-bearerRankBot-1) * slope1[4];
				bm[5] = bm[4] + (tnMetP[5] - tnMetP[4]) * slope2[5];
			}

			// The last window covers top ranks 0 to 10 and sets only bm[5].
			if (bearerRankTop>=naMetP[5] && bearerRankTop<=(naMetP[5]+10))
				bm[5] =(trunkMetP[5]-bearerRankBot-1) * slope1[5];



			System.out.println(r.getName() + "  " + bearerRankTop + "  " + bm[0] + " " + bm[1] + " " + bm[2] + " " + bm[3] + " " + bm[4] + " " + bm[5] + "  " + r.getLinkedComponentsNumber());

			PiecewiseFunction pf = new PiecewiseFunction(true);
			// point age = 0 is assigned to bearerRank -1
			pf.addControlPoint(0, bearerRankTop-1);

			for (int p=0;p<6;p++)
				if (bm[p]>0)
					pf.addControlPoint(new Point2D.Double(bm[p], naMetP[p]));

			List<ArchiNode> mets = r.getLinkedComponents();

			ArrayList<Double> ageM = new ArrayList<Double>();

			for (ArchiNode m : mets)
			{
				age = pf.evaluate(m.getPositionInAxis());
				// Interpolated ages below zero are clamped to 0. The correction branches below
				// rely on these zeros.
				age = Math.max(age, 0);
				m.set("age", age);
				ageM.add(age);
			}

			boolean shorter = false;

			// Corrections apply only to branches with at least two metamers.
			if (mets.size()>1)
			{
				// This threshold is 1/1.373800818 ≈ 0.728. A last metamer still older than this
				// means the interpolation ran out of metamers before reaching age 0.
				double phyllo = 1/slope1[5];
				if (ageM.get(mets.size()-1)>phyllo)
				{
					shorter = true;
					System.out.println("shorter than expected");

				// The solver finds c in [0.5, 3] such that the sum of diff_i * c^i equals ageM[0].
				// It throws if no root is bracketed there.
				double c = fit(ageM);

				System.out.println("=====> " + c);

				ArrayList<Double> phyllocrone = new ArrayList<Double>();
				// Index 0 holds 1.0 so that index i lines up with metamer i; the loop below reads
				// from index 1 only.
				phyllocrone.add(1.0); // first phyllocrone
				for (int i=1;i<ageM.size();i++)
					phyllocrone.add(ageM.get(i-1)-ageM.get(i));

				double ageC = ageM.get(0);
				for (int i=1;i<mets.size();i++)
				{
					// Scaling difference i by c^i makes the last metamer land on age 0. For ages
					// {3, 2, 1}, c = (-1 + √13)/2 ≈ 1.303, giving ages 3, 1.697 and 0; metamer 0
					// keeps its age.
					double phyl = phyllocrone.get(i)*Math.pow(c, i);

					ageC = ageC-phyl;
					mets.get(i).set("age",ageC);
				}

				}
				else // mets.size() > 1
					if (ageM.get(mets.size()-2)==0)
				{
					System.out.println("greater than expected");

					PiecewiseFunction pwf = new PiecewiseFunction(true);

					double maxa=0;
					for (int i=0;i<ageM.size();i++)
						if (ageM.get(i)==0)
							maxa = i;

					for (int i=0;i<ageM.size();i++)
					{
						double x = i;
						// Positions are stretched by size/maxa (double division, since maxa is
						// double), so the zero-age tail is spread over the whole branch. For ages
						// {4, 2, 0, 0}, x becomes 0, 1.333, 2.667 and 4.
						x = x * (ageM.size()/maxa);
						pwf.addControlPoint(x, ageM.get(i));
					}

					for (int i=0;i<ageM.size();i++)
					{
						System.out.println("age " + "(" + i  + ")= "  +pwf.evaluate(i));
						// Each metamer i is re-evaluated at its index on the stretched curve,
						// overwriting its interpolated age.
						mets.get(i).set("age", pwf.evaluate(i));
					}

				}
			}

			// for each A3
			ArrayList<ArchiNode> a3s =r.getRamifications(condType);

			for (ArchiNode a3 : a3s)
			{
				List<ArchiNode> m3 = a3.getLinkedComponents();
				// The bearer is an A2 metamer whose Double "age" was set above. A marker is
				// printed when the A3 has more metamers than that age.
				if (a3.getLinkedComponentsNumber()>(Double)a3.getBearer().get("age"))
					System.out.println("aiaiaiaiaiiaiaiiaiaiiaiaiiiieieiieiieeiieieiieieiieieiieieiei");

				for (ArchiNode m : m3)
				{
					// A3 and A4 metamers take their own position as age, with no interpolation.
					age = m.getPositionInAxis(false);
					m.set("age", age);
				}

				// for each A4
				ArrayList<ArchiNode> a4s =a3.getRamifications(condType);
				for (ArchiNode a4 : a4s)
				{
					List<ArchiNode> m4 = a4.getLinkedComponents();
					for (ArchiNode m : m4)
					{
						age = m.getPositionInAxis(false);
						m.set("age", age);
					}
				}
			}
		}

		// for Leaf ages
		ArchiType leaf = new ArchiType("Leaf",2);
		ArchiCondition condLeaf = new EqualTypeCondition(leaf);
		Collection<ArchiNode> leaves = trunk.getDescendants(condLeaf);
		System.out.println("leavvvvvves " + leaves.size());
		for (ArchiNode l : leaves)
		{
			// This must run last, because each leaf copies its bearer's age. A bearer without
			// "age" makes the unboxing into double throw NullPointerException.
			age = (Double)l.getBearer().get("age");
			l.set("age", age);
		}

		return tree;
	}

	public static double fit(ArrayList<Double> age)
	{
		UnivariateFunction function = new PhylloFit(age);

		double relativeAccuracy = 1.0e-12;
		double absoluteAccuracy = 1.0e-8;
		int maxOrder = 5;
		// Brent-type bracketing solver of order up to 5. The 1e-12 relative and 1e-8 absolute
		// accuracies bound the returned root.
		UnivariateSolver solver = new BracketingNthOrderBrentSolver(relativeAccuracy, absoluteAccuracy, maxOrder);

		int maxEval = 100;
		double min = 0.5;
		double max = 3.0;
		double startValue = 1.0;

		// The function must change sign between 0.5 and 3; otherwise commons-math throws
		// NoBracketingException. Exceeding 100 evaluations throws TooManyEvaluationsException.
		return solver.solve(maxEval, function, min, max, startValue);

	}

	public static void main(String[] args) throws Exception {

		String directoryIn = "D:/Mes donnees/copie_PC/PROJETS/ATP_PPP/archifiles-cleaned/OP_files";
		String directoryOut = "D:/Mes donnees/Simuls/cafeRetro/opfAge";
		String plot = "P6";
		String variety = "I59";
		String treatment = "i";
		// These reassignments override the values above, so only "Ru" and "ii" are used.
		variety = "Ru";
		treatment = "ii";

		// opf in, for a given variety, treatment and plot
		String pathIn = directoryIn.concat("/" + plot);
		// Files are looked up in the plot's subfolder.
		ArrayList<String> files = getOpfFiles(pathIn, variety, treatment);

		for (String f : files)
		{
			OPFLoaderV2 loader = new OPFLoaderV2(f);
			ArchiTree tree = loader.load();

			// Trees without a File attribute are skipped, since that value names the output file.
			if (tree.getRoot().getAttribute("File") != null)
			{
				// The tree is modified in place and returned, so treeNew and tree are the same
				// object.
				ArchiTree treeNew = setMetamerNb2(tree);

				String fileName = tree.getRoot().getAttribute("File").toString();
				String pathOut = directoryOut.concat("/" + fileName + ".opf");

				System.out.println(pathOut);

				OPFWriterV2 writer = new OPFWriterV2(pathOut);

				writer.save(treeNew);
			}
		}
	}

	/**
	 * Print the trunk positions and the bearer rank of each A2.
	 */
	private static void ageMetamers(ArchiTree tree)
	{
		ArchiNode trunk = tree.getRoot().getLinkedNode(2);
		ArchiType ax = new ArchiType("Axis",2);
		ArchiCondition condType = new EqualTypeCondition(ax);
		ArrayList<ArchiNode> ramifs = trunk.getRamifications(condType);

		// trunk
		double trunkMetP1M = 12.91;
		double trunkMetP2M = 16.60;
		double trunkMetP3M = 22.80;
		double trunkMetP4M = 30.67;
		double trunkMetP5M = 35.71;
		double trunkMetP6M = 42.00;

		double trunkMetP1 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP1M);
		double trunkMetP2 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP2M);
		double trunkMetP3 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP3M);
		double trunkMetP4 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP4M);
		double trunkMetP5 = trunk.getLinkedComponentsNumber() - (trunkMetP6M - trunkMetP5M);
		double trunkMetP6 = trunk.getLinkedComponentsNumber();

		// new trunk positions (without journal year break)
		double[] tm = {12.91,16.60,22.80,30.67,35.71,42.00};
		double[] tt = new double[6];
		for (int p=0;p<6;p++)
		{
			// Each entry is the distance from the last boundary, for example 42.00 - 12.91 =
			// 29.09, matching naMetP in setMetamerNb2.
			tt[p]=tm[6-1]-tm[p];
			System.out.println(tm[p] + "\t" + tt[p]);
		}

		// slope in zone without frost months in recurrent period
		double[] slope1 ={1.17867,1.117545662,1.242651515,1.217672414,1.094824041,1.373800818};	// for arbitrary parts between minima

		// phyllochrones
		double[] phyllo = new double[6];
		// Each phyllochrone is the inverse slope, for example 1/1.17867 ≈ 0.848.
		for (int p=0;p<6;p++)
			phyllo[p]=1/slope1[p];

		// for each bearer
		for (ArchiNode r : ramifs)
		{
			// Prints the branch name and its bearer's position with the false flag, the value also
			// used as rAge.
			System.out.println(r.getName() + "\t" + r.getBearer().getPositionInAxis(false));
			double rAge = r.getBearer().getPositionInAxis(false);

			double mAge = rAge;

			List<ArchiNode> metams = r.getLinkedComponents();

			for (ArchiNode m : metams)
			{
				for (int d=0;d<6;d++);
				if (mAge>tt[0])
				{
					double phy = phyllo[0];
				}
				else
					if(mAge>tt[1])
					{
						double d = phyllo[1];
					}
			}

		}
	}
}
