/*
 * Round-trips a box mesh through the AMAP symbol format and trees through elastic lines. The
 * symbol test compares points and face paths, and a missing file must load as null. The
 * elastic-line tests write a .lig and a .dta file, reload the tree, and compare the type name and
 * placed points of every node with a 3D mesh, node by node in tree order. For the plant they also
 * compare its diffuse colour. plantWithLeaf, meshNodes and assertSamePlacedMeshes are helpers
 * shared by these tests.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.geometry.mesh.Mesh;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AMAP symbol meshes (.smb) and the elastic lines (.lig with .dta and .smb). */
class SymbolFormatsTest {

	@TempDir
	Path dir;

	@Test
	void symbolMeshWrittenThenReadIsTheSame() {
		Mesh box = FormatTestTrees.box();
		String file = dir.resolve("box.smb").toString();
		assertTrue(new AmapPatternsMeshWriter(file).save(box));

		Mesh back = new AmapPatternsMeshLoader(file).load();
		assertEquals(box.getPoints().length, back.getPoints().length);
		for (int i = 0; i < box.getPoints().length; i++) {
			assertEquals(box.getPoints()[i], back.getPoints()[i]);
		}
		for (int f = 0; f < box.getPaths().length; f++) {
			assertArrayEquals(box.getPaths()[f], back.getPaths()[f]);
		}
		assertNull(new AmapPatternsMeshLoader(dir.resolve("missing.smb").toFile()).load());
	}

	/** The plant of the other tests, its branch internode made a leaf. */
	static ArchiTree plantWithLeaf() throws Exception {
		ArchiTree tree = FormatTestTrees.plant();
		for (ArchiNode n : tree.getNodes()) {
			// Each node labelled leafy gets a new Leaf type, and its mesh is left as it was.
			if ("leafy".equals(n.get("Label"))) {
				n.setType(new ArchiType("Leaf", 3));
			}
		}
		return tree;
	}

	static List<ArchiNode> meshNodes(ArchiTree tree) {
		List<ArchiNode> l = new ArrayList<ArchiNode>();
		for (ArchiNode n : tree.getNodes()) {
			if (n.has3DMesh()) {
				l.add(n);
			}
		}
		return l;
	}

	/**
	 * Both lists are compared by index, so they must hold the nodes in the same order. Only e's
	 * length and e's points are walked, so the callers check the sizes first. Placed points may
	 * differ by up to 1e-4.
	 */
	static void assertSamePlacedMeshes(List<ArchiNode> e, List<ArchiNode> a) {
		for (int i = 0; i < e.size(); i++) {
			assertEquals(e.get(i).getType().getName(), a.get(i).getType().getName());
			Mesh em = e.get(i).getMesh();
			Mesh am = a.get(i).getMesh();
			for (int p = 0; p < em.getPoints().length; p++) {
				assertEquals(0, em.getPoints()[p].distance(am.getPoints()[p]), 1e-4, "point " + p + " of node " + i);
			}
		}
	}

	/** Tubes of MeshBuilder: each is a symbol of its own, placed without stretching. */
	@Test
	void tubesAsElasticLinesAreTheSame() throws Exception {
		ArchiTree tree = FormatTestTrees.tubes();
		String lig = dir.resolve("tubes.lig").toString();
		assertTrue(new ElasticLineWriter(lig, dir.resolve("tubes.dta").toString()).save(tree));
		List<ArchiNode> e = meshNodes(tree);
		List<ArchiNode> a = meshNodes(new ElasticLineLoader(lig, null).load());
		assertEquals(e.size(), a.size());
		assertSamePlacedMeshes(e, a);
	}

	@Test
	void elasticLinesWrittenThenReadAreTheSame() throws Exception {
		ArchiTree tree = plantWithLeaf();
		String lig = dir.resolve("plant12.lig").toString();
		assertTrue(new ElasticLineWriter(lig, dir.resolve("plant.dta").toString()).save(tree));

		Set<Symbol> symbols = new SymbolSearcher(dir.resolve("plant.dta").toString()).searchSymbols();
		assertEquals(2, symbols.size());
		assertEquals("Internode.smb", symbols.iterator().next().getSymbolName());

		// the .dta file is found beside the .lig file, its name less the digits
		ArchiTree back = new ElasticLineLoader(lig, null).load();
		List<ArchiNode> e = meshNodes(tree);
		List<ArchiNode> a = meshNodes(back);
		assertEquals(e.size(), a.size());
		assertSamePlacedMeshes(e, a);
		// The loaded diffuse colour must have exactly three components, equal within 1e-5 to the
		// first three of the written one.
		for (int i = 0; i < e.size(); i++) {
			Mesh em = e.get(i).getMesh();
			Mesh am = a.get(i).getMesh();
			float[] d = am.getMaterial().getDiffuse();
			assertArrayEquals(new float[] { em.getMaterial().getDiffuse()[0], em.getMaterial().getDiffuse()[1],
					em.getMaterial().getDiffuse()[2] }, d, 1e-5f);
		}
	}

}
