package jeeb.workspace.archimedes.raytracing.terrestriallidar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import jeeb.Mains;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Voxelisation of terrestrial lidar shots. */
class TerrestrialLidarTest {

	@TempDir
	Path dir;

	/** The columns of the data lines of a _vox.txt file, summed. */
	private static double[] columnSums(Path file, int skip) throws Exception {
		List<String> lines = Files.readAllLines(file);
		double[] sum = null;
		for (String l : lines.subList(skip, lines.size())) {
			String[] f = l.trim().split("\t");
			if (sum == null) sum = new double[f.length];
			for (int i = 0; i < f.length; i++) sum[i] += Double.parseDouble(f[i]);
		}
		return sum;
	}

	/** Every echo of the scan, inside the voxel space, is counted once in its voxel. */
	@Test
	void terrestrialScanCountsEveryHit() throws Exception {
		String name = "D:\\Mes Donnees\\copie_PC\\PROJETS\\Lidar\\TLS\\120725_113455_0.04Deg";
		File in = new File(name + ".txt");
		Random r = new Random(1);
		try (PrintWriter w = new PrintWriter(in)) {
			w.println("X,Y,Z,Range,Theta,Phi,Amplitude");
			// after the quarter turn of the main, these fall in the voxel space (2..52, 2..52, 0..50)
			for (int i = 0; i < 500; i++) {
				double x = 10 + 30 * r.nextDouble(), y = -40 + 30 * r.nextDouble(), z = 1 + 19 * r.nextDouble();
				double range = Math.sqrt(x * x + y * y + z * z);
				w.printf(java.util.Locale.US, "%.3f,%.3f,%.3f,%.3f,%.3f,%.3f,%d%n", x, y, z, range,
						Math.toDegrees(Math.acos(z / range)), (Math.toDegrees(Math.atan2(y, x)) + 360) % 360, 1000);
			}
		}
		try {
			Mains.run(TerrestrialLidarScan.class);
			double[] sum = columnSums(new File(name + "_vox.txt").toPath(), 1);
			assertEquals(500, sum[5], 0);
			// beams cross the space before their hit, and hide the part behind it
			assertTrue(sum[3] > 0 && sum[4] > 0);
			assertEquals(500, Files.readAllLines(new File(name + "_reg.txt").toPath()).size() - 1);
		} finally {
			in.delete();
			new File(name + "_vox.txt").delete();
			new File(name + "_reg.txt").delete();
		}
	}

	/** Shots with one echo each: the echoes inside the space are its interceptions. */
	@Test
	void voxelAnalysisCountsEchoes() throws Exception {
		Path shots = dir.resolve("shots.txt");
		Random r = new Random(2);
		int inside = 0;
		try (PrintWriter w = new PrintWriter(shots.toFile())) {
			w.println("time nbEchos dx dy dz ranges");
			for (int i = 0; i < 300; i++) {
				double dx = 0.2 + 0.8 * r.nextDouble(), dy = 0.2 + 0.8 * r.nextDouble(), dz = 0.1 + 0.4 * r.nextDouble();
				double range = 3 + 5 * r.nextDouble();
				double n = Math.sqrt(dx * dx + dy * dy + dz * dz);
				if (dx / n * range < 10 && dy / n * range < 10 && dz / n * range < 5) inside++;
				w.printf(java.util.Locale.US, "%d 1 %.4f %.4f %.4f %.3f%n", i, dx, dy, dz, range);
			}
		}
		Mains.run(VoxelAnalysis.class, shots.toString(), "0", "0", "0", "10", "10", "5", "10", "10", "5");
		double[] sum = columnSums(dir.resolve("shots_vox.txt"), 5);
		assertEquals(inside, sum[4], 0);
	}

	/** Shots after a registration matrix start from the scanner position it gives, here (15.3, 15.3, 2.3). */
	@Test
	void voxelAnalysisAppliesTheMatrix() throws Exception {
		Path shots = dir.resolve("reg.txt");
		Files.write(shots, ("time nbEchos dx dy dz ranges\nmatrix\n1 0 0 15.3\n0 1 0 15.3\n0 0 1 2.3\n0 0 0 1\n"
				+ "1 1 1 0 0 2.5\n2 1 0 1 0 3.5\n3 1 -1 0 0 4.5\n").getBytes());
		Mains.run(VoxelAnalysis.class, shots.toString(), "10", "10", "0", "20", "20", "5", "10", "10", "5");
		assertEquals(3, columnSums(dir.resolve("reg_vox.txt"), 5)[4], 0);
	}
}
