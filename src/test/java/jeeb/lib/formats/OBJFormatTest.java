/*
 * Saves the test plant as an OBJ file with a material file, then loads it back as one mesh that
 * must hold every node's points in node order and the sum of their faces. Setting the loader's
 * rotX and scaleFactor fields before load must move those points.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.Mesh;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OBJFormatTest {

	@TempDir
	Path dir;

	@Test
	void treeWrittenThenReadGivesItsMeshes() throws Exception {
		ArchiTree tree = FormatTestTrees.plant();
		String obj = dir.resolve("plant.obj").toString();
		assertTrue(new ObjTreeWriter(obj, dir.resolve("plant.mtl").toString()).save(tree));
		assertTrue(new String(Files.readAllBytes(dir.resolve("plant.mtl")), "UTF-8").contains("Kd 0.5 0.25 0.125"));

		// Points are gathered node by node, skipping nodes without a mesh, because the loaded mesh
		// is compared with this list index by index.
		List<Point3f> points = new ArrayList<Point3f>();
		int faces = 0;
		for (ArchiNode n : tree.getNodes()) {
			Mesh m = n.getMesh();
			if (m != null) {
				for (Point3f p : m.getPoints()) {
					points.add(p);
				}
				faces += m.getPaths().length;
			}
		}
		Mesh back = new ObjMeshLoader(obj).load();
		assertEquals(points.size(), back.getPoints().length);
		assertEquals(faces, back.getPaths().length);
		for (int i = 0; i < points.size(); i++) {
			assertEquals(0, points.get(i).distance(back.getPoints()[i]), 1e-5);
		}

		// turned a quarter around x, then scaled: (x, y, z) gives 2 (x, -z, y)
		ObjMeshLoader loader = new ObjMeshLoader(obj);
		loader.rotX = 90;
		loader.scaleFactor = 2;
		// For instance, a point (1, 2, 3) must come back as (2, -6, 4).
		Point3f p = loader.load().getPoints()[7];
		Point3f q = points.get(7);
		assertEquals(0, p.distance(new Point3f(2 * q.x, -2 * q.z, 2 * q.y)), 1e-5);
	}

}
