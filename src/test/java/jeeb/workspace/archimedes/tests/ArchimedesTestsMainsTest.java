package jeeb.workspace.archimedes.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point3f;

import jeeb.Mains;
import jeeb.lib.archimed1.SmallScene;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.util.BoundingBox3f;
import jeeb.workspace.archimedes.scene.VoxelSpaceAttributable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchimedesTestsMainsTest {

	/** The root of the calendering function is found in [0.9, 1.5]. */
	@Test
	void rootFinding() throws Exception {
		String[] lines = Mains.run(RootFinding.class).trim().split("\\R");
		double c = Double.parseDouble(lines[lines.length - 1]);
		assertTrue(c > 0.9 && c < 1.5, "root " + c);
		// the last evaluations printed ("age rate f") are at the root, where f is about 0
		String[] f = lines[lines.length - 2].split("\t");
		assertEquals(c, Double.parseDouble(f[1]), 1e-6);
		assertEquals(0, Double.parseDouble(f[2]), 1e-4);
	}

	/**
	 * The leaf area of a plant off the origin, cut on the voxel grid, goes whole into the
	 * voxels, the top leaf on the grid's top face included; the corner voxel under the first leaf
	 * is fully covered.
	 */
	@Test
	void voxelSpaceHoldsTheLeafArea(@TempDir Path dir) throws Exception {
		Path opf = dir.resolve("data/opf/mod_Rauh_14.opf");
		Files.createDirectories(opf.getParent());
		// three flat 20 x 20 cm leaves, at 50, 100 and 150 cm: 1200 cm2
		Files.write(opf, SmallScene.opf(new float[][] {{5, 5, 50}, {35, 5, 100}, {5, 28, 150}}).getBytes("UTF-8"));
		Point3f voxel = new VoxelSpaceAttributable(new BoundingBox3f(new OPFLoader(opf.toString()).load().getBBox()), 5000)
				.getVoxelSize();
		double sum = 0, corner = 0;
		for (String l : Mains.runIn(dir, VoxelSpaceAttributable.class).split("\\R")) {
			String[] f = l.split("\t");
			if (f.length != 4) continue;
			sum += Double.parseDouble(f[3]);
			if (l.startsWith("0\t0\t0\t")) corner = Double.parseDouble(f[3]);
		}
		assertEquals(1200, sum, 0.5);
		assertEquals(voxel.x * voxel.y, corner, 1e-3);
	}

	/**
	 * The MeshCutting main keeps only what lies within |x|, |y| <= 200 and z <= 700: the leaf
	 * lying on z = 700 is cut at y = 200, the leaf above 700 is written without geometry.
	 */
	@Test
	void meshCuttingKeepsOnlyTheBox(@TempDir Path dir) throws Exception {
		Path opf = dir.resolve("data/opf/DY4_107_29_47MAP.opf");
		Files.createDirectories(opf.getParent());
		Files.write(opf, SmallScene.opf(new float[][] {{0, 190, 700}, {0, 0, 800}}).getBytes("UTF-8"));
		Mains.runIn(dir, MeshCutting.class);
		double area = 0;
		int meshes = 0;
		for (ArchiNode n : new OPFLoader(dir.resolve("data/opf/DY4_107_29_47MAP_trimmed.opf").toString()).load().getNodes()) {
			if (n.getMesh() == null) continue;
			meshes++;
			area += n.getMesh().getArea();
		}
		assertEquals(1, meshes);
		assertEquals(200, area, 1e-3);
	}

	/**
	 * A cut keeps every face joined to face 0 whatever order the faces are listed in, and a
	 * mesh that the plane misses keeps all its faces, also right after a cut of another mesh.
	 */
	@Test
	void meshCuttingKeepsTheJoinedFaces() {
		// 14 000 of the strip's 15 000 lie below x = 200
		assertEquals(14000, MeshCutting.cutBeyondX(strip(0, 3, 2, 1, 4), 200).getArea(), 0.1);
		// without quad 1 the strip is two pieces
		assertEquals(12000, MeshCutting.cutBeyondX(strip(0, 2, 3, 4), 500).getArea(), 0.1);
	}

	/** Removing faces leaves the given mesh as it was: its kept faces still index their own points. */
	@Test
	void removeFacesKeepsTheGivenMesh() {
		Point3f[] p = {new Point3f(0, 0, 0), new Point3f(1, 0, 0), new Point3f(0, 1, 0), new Point3f(2, 2, 0)};
		Mesh mesh = new Mesh(p, new int[][] {{0, 1, 2}, {1, 3, 2}});
		Mesh kept = MeshUtils.removeFaces(mesh, new java.util.ArrayList<Integer>(java.util.Arrays.asList(0)));
		assertEquals(1.5, kept.getArea(), 1e-6);
		assertEquals(2.0, mesh.getArea(), 1e-6);
	}

	/** The given quads, 75 x 40, of a strip over x -150..225, triangulated. */
	private static Mesh strip(int... quads) {
		Point3f[] p = new Point3f[12];
		for (int i = 0; i < 12; i++) p[i] = new Point3f(-150 + 75 * (i / 2), i % 2 == 0 ? -20 : 20, 0);
		int[][] f = new int[quads.length][];
		for (int k = 0; k < quads.length; k++) f[k] = new int[] {2 * quads[k], 2 * quads[k] + 2, 2 * quads[k] + 3, 2 * quads[k] + 1};
		Mesh m = new Mesh(p, f);
		m.triangulate();
		return m;
	}

	/** The record is read through the header's column positions. */
	@Test
	void meteoParser() throws Exception {
		String out = Mains.run(MeteoParser.class);
		assertEquals(4.3, Mains.line(out, "Rgh=")[0], 1e-6);
		assertEquals(8, Mains.line(out, "Rdh=")[0], 1e-6);
		assertEquals(2, Mains.line(out, "Rext=")[0], 1e-6);
	}
}
