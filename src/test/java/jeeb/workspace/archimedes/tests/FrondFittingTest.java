/*
 * Writes frond curves drawn by the bending model to the fixed path that FrondCurveFitting's main
 * reads, runs that main, and checks that its printed fit finds the model's values back. The file
 * is deleted after each test.
 */
package jeeb.workspace.archimedes.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintWriter;

import jeeb.Mains;
import jeeb.lib.math.PiecewiseFunction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Fitting the bending model on frond curves. */
class FrondFittingTest {

	/**
	 * The test writes its curves at this absolute path before running the main and removes the
	 * file afterwards.
	 */
	static final String FILE = "D:/Mes donnees/Workspace-Jeeb/Jeeb/data/archimed1/frondCurves2.txt";

	@AfterEach
	void clean() {
		new File(FILE).delete();
	}

	/**
	 * Three fronds, 200 long, drawn by the model itself at 30, 60 and 90 degrees: the fit finds
	 * back their modulus, lengths and angles.
	 */
	@Test
	void fitFindsTheModelBack() throws Exception {
		File f = new File(FILE);
		f.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(f)) {
			int rank = 0;
			for (int angle : new int[] {30, 60, 90}) {
				rank++;
				// One header line per frond: a label, its rank twice, then its angle in degrees.
				w.println("P1\t" + rank + "\t" + rank + "\t" + angle);
				PiecewiseFunction pf = FrondCurveFitting.simul(53000, 0.35, Math.toRadians(angle));
				Point2D.Double[] cp = pf.getControlPoints();
				// Eleven points are taken, at control points 0, 10, …, 100, with both coordinates
				// doubled, so the curve needs at least 101 control points.
				for (int i = 0; i < 11; i++)
					w.println(2 * cp[i * 10].x + "\t" + 2 * pf.evaluate(cp[i * 10].x));
			}
		}
		String out = Mains.run(FrondCurveFitting.class);
		// The curves come from the model itself, so the error printed after this label must be
		// close to zero.
		assertTrue(Mains.line(out, "BOBY-SCE:")[0] < 1e-2, out);
		assertEquals(53000, Mains.line(out, "young:")[0], 530);
		assertEquals(2, Mains.line(out, "length[0]:")[0], 0.01);
		assertEquals(60, Mains.line(out, "angle[1]:")[0], 0.1);
	}
}
