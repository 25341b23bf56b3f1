package jeeb.workspace.archimedes.raytracing.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point3f;

import jeeb.Mains;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hemispherical photograph of an OPS scene, scanner view of an OPF plant. */
class RayTracedViewsTest {

	@TempDir
	Path dir;

	/**
	 * A plant (cm): a horizontal leaf of 40 x 40 centred 100 above its foot, on a 2 x 2 stem
	 * or not.
	 */
	private void writePlant(Path file, boolean stem) {
		ArchiTree t = new ArchiTree();
		ArchiNode root = new ArchiNode(1, ArchiType.PLANT);
		t.setRoot(root);
		ArchiNode leaf = new ArchiNode(2, ArchiType.LEAF);
		MeshGeometry g = new MeshGeometry();
		g.setMesh(new Mesh(new Point3f[] {new Point3f(-20, -20, 100), new Point3f(20, -20, 100),
				new Point3f(20, 20, 100), new Point3f(-20, 20, 100)}, new int[][] {{0, 1, 2, 3}}));
		leaf.setGeometry(g);
		t.addComponent(root, leaf);
		if (stem) {
			ArchiNode in = new ArchiNode(3, ArchiType.INTERNODE);
			MeshGeometry sg = new MeshGeometry();
			sg.setMesh(new Mesh(new Point3f[] {new Point3f(-1, -1, 0), new Point3f(1, -1, 0), new Point3f(1, 1, 0),
					new Point3f(-1, 1, 0), new Point3f(-1, -1, 100), new Point3f(1, -1, 100), new Point3f(1, 1, 100),
					new Point3f(-1, 1, 100)}, new int[][] {{0, 1, 5, 4}, {1, 2, 6, 5}, {2, 3, 7, 6}, {3, 0, 4, 7}}));
			in.setGeometry(sg);
			t.addComponent(root, in);
		}
		new OPFWriterV2(file.toString()).save(t);
	}

	/**
	 * A camera looking up under the leaf of one plant: the leaf hides the sky around the zenith,
	 * within atan(20/90) of it.
	 */
	@Test
	void hemisphericalPhotoOfOpsScene() throws Exception {
		writePlant(dir.resolve("leaf.opf"), false);
		Files.write(dir.resolve("scene.ops"), ("T 0 0 0 10 10 flat\n1\t1\tleaf.opf\t5\t5\t0\t1.0\t0.0\t0.0\t0.0\n").getBytes());
		Path cfg = dir.resolve("photo.cfg");
		Files.write(cfg, ("opsName = " + dir.resolve("scene.ops") + "\ncameraPosition = 500 500 10\n"
				+ "cameraDirection = 0 0 1\ncameraAngle = 180\npixelNumber = 201\nmaxRayLength = 5000\nvoxelEdge = 50\n").getBytes());
		String out = Mains.run(HemiPhotoOps.class, cfg.toString());
		assertTrue(Files.size(dir.resolve("photo.bmp")) > 0);
		// equidistant fisheye: the hidden disc has a radius of atan(20/90) / (pi/2) of the image's
		double r = Math.atan(20.0 / 90) / (Math.PI / 2);
		assertEquals(1 - r * r, Mains.line(out, "gap fraction:")[0], 0.02);
	}

	/**
	 * A scanner 300 away from the plant, on the -x side, sees its stem and leaf, 284 to 335 away,
	 * across the +x axis of azimuths, not the arc beside it.
	 */
	@Test
	void scannerViewOfOpf() throws Exception {
		writePlant(dir.resolve("leaf.opf"), true);
		Path cfg = dir.resolve("scan.cfg");
		Files.write(cfg, ("opfName = " + dir.resolve("leaf.opf") + "\nscannerPosition = -300 0 150\n"
				+ "maxRayLength = 5000\nvoxelEdge = 10\nazimuthStep = 0.5\nzenithStep = 0.5\n").getBytes());
		String out = Mains.run(TlsViewOpf.class, cfg.toString());
		double dMin = Mains.line(out, "dMin =")[0], dMax = Mains.line(out, "dMax =")[0];
		assertTrue(dMin >= 284 && dMax <= 335 && dMax > dMin, dMin + " " + dMax);
		// the hits span about -4 to 4 degrees
		double[] azimuth = Mains.line(out, "Azimuth:");
		assertTrue(azimuth[0] > -5 && azimuth[0] < 0 && azimuth[1] > 0 && azimuth[1] < 5, azimuth[0] + " " + azimuth[1]);
		assertTrue(Files.size(dir.resolve("scan.bmp")) > 0);
		assertTrue(new String(Files.readAllBytes(dir.resolve("scan_res.txt"))).contains("distance_range(m):"));
	}
}
