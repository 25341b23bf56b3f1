/*
 * Writes small skeleton files in four formats to a temporary directory: QSM text, a SimpleTree
 * CSV, a semicolon SimpleTree V2 CSV and a PlantScan3D MTG. Each is loaded into a Topology, and
 * checkTree verifies the shape they share. edgeTo then finds edges by their end point to check
 * ramification flags, radii, shared vertices and labels. Further tests check that a file without a
 * radius is refused and that a tree can be translated by a scan's barycentre.
 */
package jeeb.scan.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.vecmath.Point3d;

import jeeb.lib.structure.ArchiTree;
import jeeb.scan.labellizer.EdgeLabellizer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The skeleton files imported by Scan, each a trunk of two parts with a branch at the
 * top of the first one.
 */
class SkeletonLoadersTest {

	/**
	 * JUnit gives each test a fresh directory, so file names can repeat across tests.
	 */
	@TempDir
	Path dir;

	private String write(String name, String text) throws Exception {
		File f = dir.resolve(name).toFile();
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/** The edge ending at the vertex of the given position. */
	private static Edge edgeTo(Topology t, double x, double y, double z) {
		// Matches by end vertex within 1e-6; a vertex that no edge ends at, such as the root,
		// cannot be found this way.
		for (Edge e : t.getEdges()) {
			Vertex v = e.getEnd();
			if (new Point3d(v.x, v.y, v.z).distance(new Point3d(x, y, z)) < 1e-6) return e;
		}
		throw new AssertionError("no edge to " + x + " " + y + " " + z);
	}

	/** Checks the tree: one root, connected, two axes, and turns it into an ArchiTree. */
	private static void checkTree(Topology t, int vertices) throws Exception {
		// A connected tree has exactly one edge fewer than it has vertices.
		assertEquals(vertices, t.getVertices().size());
		assertEquals(vertices - 1, t.getEdges().size());
		t.checkIntegrity();
		t.checkRoot();
		assertTrue(t.isFullyConnected());
		// The axis map's values are axis ids; two distinct ids mean a trunk and one branch.
		assertEquals(2, new java.util.HashSet<Integer>(t.computeAxisMap(null, null, null).values()).size());
		ArchiTree tree = t.toArchiTree();
		assertNotNull(tree.getRoot());
	}

	@Test
	void qsm() throws Exception {
		// Parent and extension are row numbers starting at 1, with 0 for none. The branch row
		// starts at z 0.8, but the asserts below show it attached to the parent's top vertex
		// (0,0,1): its axis (1,0,0) times its length 0.5 puts its end at (0.5, 0, 1).
		String f = write("tree.txt", "radius length sx sy sz ax ay az parent extension\n"
				+ "0.1 1 0 0 0 0 0 1 0 3\n"
				+ "0.03 0.5 0 0 0.8 1 0 0 1 0\n" // a branch from the middle of its parent, listed before the extension of its parent
				+ "0.08 1 0 0 1 0 0 1 1 4\n"
				+ "0.06 1 0 0 2 0 0 1 3 0\n");
		Topology t = new QSMLoader(f).load();
		checkTree(t, 5);
		assertTrue(edgeTo(t, 0.5, 0, 1).isRamification());
		assertFalse(edgeTo(t, 0, 0, 2).isRamification());
		assertFalse(edgeTo(t, 0, 0, 3).isRamification());
		// A vertex takes the radius of the row that ends at it: the fourth row, 0.06, ends at z 3.
		assertEquals(0.06, edgeTo(t, 0, 0, 3).getEnd().radius, 1e-9);
		assertEquals(edgeTo(t, 0, 0, 1).getEnd(), edgeTo(t, 0.5, 0, 1).getBegin());
	}

	@Test
	void simpleTree() throws Exception {
		String f = write("tree.csv", "ID, parentID, startX, startY, startZ, endX, endY, endZ, radius, branchOrder\n"
				+ "0, -1, 0, 0, 0, 0, 0, 1, 0.1, 0\n"
				+ "1, 0, 0, 0, 1, 0, 0, 2, 0.08, 0\n"
				+ "2, 0, 0, 0, 1, 0.5, 0, 1.5, 0.03, 1\n");
		// Rows 1 and 2 both start at (0,0,1), the end of row 0, giving 4 vertices: the root, that
		// fork, the top and the branch end.
		Topology t = new SimpleTreeLoader(f).load();
		checkTree(t, 4);
		assertFalse(edgeTo(t, 0, 0, 2).isRamification());
		assertTrue(edgeTo(t, 0.5, 0, 1.5).isRamification());
		// The branchOrder column becomes an integer labellizer whose maximum is the branch's
		// order, 1.
		EdgeLabellizer l = t.getLabellizerMap().get("branchOrder");
		assertTrue(l.isLabelInteger());
		assertEquals(1f, l.getMax());
		assertEquals(1f, edgeTo(t, 0.5, 0, 1.5).getLabel("branchOrder"));
	}

	@Test
	void simpleTreeV2() throws Exception {
		// Segment 0 spans two rows (0 to 0.5, then 0.5 to 1), which adds a vertex, 5 in all. The
		// branch names segment 0 as its parent and starts at that segment's end, (0,0,1), even
		// though it is listed before segment 1.
		String f = write("tree2.csv", "branchID;branchOrder;segmentID;parentSegmentID;startX;startY;startZ;endX;endY;endZ;radius;growthVolume\n"
				+ "0;0;0;-1;0;0;0;0;0;0.5;0.1;1.5\n"
				+ "0;0;0;-1;0;0;0.5;0;0;1;0.1;1.2\n"
				+ "1;1;2;0;0;0;1;0.5;0;1.5;0.03;0.1\n"
				+ "0;0;1;0;0;0;1;0;0;2;0.08;0.8\n");
		Topology t = new SimpleTreeLoaderV2(f).load();
		checkTree(t, 5);
		assertFalse(edgeTo(t, 0, 0, 2).isRamification());
		assertTrue(edgeTo(t, 0.5, 0, 1.5).isRamification());
		assertEquals(edgeTo(t, 0, 0, 1).getEnd(), edgeTo(t, 0.5, 0, 1.5).getBegin());
		// growthVolume has fractional values, so its labellizer is not integer, unlike
		// branchOrder.
		assertFalse(t.getLabellizerMap().get("growthVolume").isLabelInteger());
		assertTrue(t.getLabellizerMap().get("branchOrder").isLabelInteger());
	}

	@Test
	void simpleTreeWithoutRadiusIsRefused() throws Exception {
		String f = write("bad.csv", "ID,parentID,startX,startY,startZ,endX,endY,endZ\n0,-1,0,0,0,0,0,1\n");
		// The file lacks the radius column, so load throws, and the message names the missing
		// column.
		Exception e = assertThrows(Exception.class, () -> new SimpleTreeLoader(f).load());
		assertTrue(e.getMessage().contains("radius"), e.getMessage());
	}

	/** The PlantScan3D import then shifts the skeleton by the barycentre of the scan. */
	@Test
	void plantScan3D() throws Exception {
		// The MTG lists N1 to N4 with their XX, YY, ZZ and radius: N2 and N4 follow their
		// predecessor, and N3 branches from N2.
		String f = write("tree.mtg", "CODE:\tFORM-A\n\nFEATURES:\nNAME\tTYPE\nXX\tREAL\nYY\tREAL\nZZ\tREAL\nradius\tREAL\n\nMTG:\n"
				+ "ENTITY-CODE\t\t\tXX\tYY\tZZ\tradius\n"
				+ "/P1\t\t\t\t\t\t\n"
				+ "^/N1\t\t\t0\t0\t0\t0.1\n"
				+ "^<N2\t\t\t0\t0\t1\t0.08\n"
				+ "\t+N3\t\t0.5\t0\t1.5\t0.03\n"
				+ "^<N4\t\t\t0\t0\t2\t0.06\n");
		Topology t = new PlantScan3DLoader(f).load();
		checkTree(t, 4);
		assertTrue(edgeTo(t, 0.5, 0, 1.5).isRamification());
		assertFalse(edgeTo(t, 0, 0, 2).isRamification());

		Scan scan = new Scan("s");
		scan.addXYZ(9, 19, 29);
		scan.addXYZ(11, 21, 31);
		// The barycentre of (9,19,29) and (11,21,31) is (10,20,30), which moves the root from the
		// origin to that point.
		t.translate(scan.computeBarycentre());
		assertEquals(new Point3d(10, 20, 30), new Point3d(t.getRoot().x, t.getRoot().y, t.getRoot().z));
		// The root's c field is moved along with its coordinates.
		assertEquals(10, t.getRoot().c.x, 1e-9);
	}

}
