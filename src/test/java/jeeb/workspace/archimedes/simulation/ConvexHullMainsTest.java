package jeeb.workspace.archimedes.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import jeeb.Mains;
import jeeb.lib.formats.OPFLoader;
import jeeb.lib.structure.ArchiTree;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Convex hull of a point file, written as an OPF. */
class ConvexHullMainsTest {

	@TempDir
	Path dir;

	/** The corners of a 2 x 1 x 1 box and inner points: the hull is the box. */
	@Test
	void hullOfPointsIsTheirBox() throws Exception {
		StringBuilder b = new StringBuilder("x,y,z\n");
		for (int i = 0; i < 8; i++)
			b.append(2 * (i & 1)).append(',').append((i >> 1) & 1).append(',').append((i >> 2) & 1).append('\n');
		b.append("1,0.5,0.5\n0.3,0.2,0.9\n");
		Path xyz = dir.resolve("box.xyz");
		Files.write(xyz, b.toString().getBytes());
		String out = Mains.run(XyzConvexHull.class, xyz.toString());
		assertEquals(10, Mains.line(out, "Nb points =")[0], 0);
		assertEquals(2 * (2 + 2 + 1), Mains.line(out, "Hull Area=")[0], 1e-4);
		ArchiTree hull = new OPFLoader(dir.resolve("box_hull.opf").toString()).load();
		assertTrue(hull.getNodes().size() > 1);
	}
}
