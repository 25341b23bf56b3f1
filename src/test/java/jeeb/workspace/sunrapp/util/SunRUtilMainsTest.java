package jeeb.workspace.sunrapp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jeeb.Mains;

/** The fitting mains, the diffuse fraction check and the vector tools. */
class SunRUtilMainsTest {

	/** The voltage of the module at its current of maximum power is its voltage of maximum power. */
	@Test
	void imppVmppSolverFindsVmpp() throws Exception {
		assertEquals(16.5, Mains.line(Mains.run(ImppVmppSolver.class), "i =")[0], 0.1);
	}

	/** The current of the module at its voltage of maximum power is its current of maximum power. */
	@Test
	void intensityFittingFindsImpp() throws Exception {
		assertEquals(3.95, Mains.line(Mains.run(IntensityFitting.class), "i =")[0], 0.05);
	}

	/** Clearness index and diffuse fractions of measured records (year;doy;hour;rG;rD). */
	@Test
	void diffuseFractionOfMeasuredRecords(@TempDir Path dir) throws Exception {
		Path csv = dir.resolve("Classeur1.csv");
		Files.write(csv, "Date;doy;hour;rG;rD\n2012;355;12;400;80\n2012;180;15;0;0\n".getBytes("UTF-8"));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			new PartitionnateDiffuseFraction(csv.toString());
		} finally {
			System.setOut(out);
		}
		String[] lines = buf.toString("UTF-8").trim().split("\\R");
		// the record without global radiation is left out
		assertEquals(1, lines.length);
		String[] f = lines[0].split("\t");
		// winter noon at 43.1 degrees: 400 W/m2 of the 1367 x 1.0325 x cos(66.55 degrees) = 562 above
		assertEquals(0.71, Double.parseDouble(f[0]), 0.01);
		assertEquals(80.0 / 400, Double.parseDouble(f[2]), 1e-6);
		assertEquals(Double.parseDouble(f[2]), Double.parseDouble(f[1]), 0.1);
	}

	/** Parallel and opposite vectors are collinear, whatever the rounding of their norms; crossing ones are not. */
	@Test
	void parallelVectorsAreCollinear() {
		Vecteur3D v = new Vecteur3D(1, 2, 3);
		assertTrue(v.collinear(new Vecteur3D(2, 4, 6)));
		assertTrue(v.collinear(new Vecteur3D(-1, -2, -3)));
		assertTrue(new Vecteur3D(0.1f, 0.2f, 0.3f).collinear(new Vecteur3D(0.3f, 0.6f, 0.9f)));
		assertFalse(v.collinear(new Vecteur3D(1, 2, 3.1f)));
	}
}
