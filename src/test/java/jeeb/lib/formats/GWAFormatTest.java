/*
 * Checks GeometryWithAttribute and its file format. A panel node with id 1 and two cell nodes
 * sharing id 2 get attributes and translations by id, then are turned into an ArchiTree. The tree
 * is written by GWAWriter, read back by GWALoader, and must match the original node by node, ids
 * and names included.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;

import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.geometry.mesh.Mesh;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GWAFormatTest {

	@TempDir
	Path dir;

	/** A panel with two cells, as the sunrapp scenes build them; the two cells share one id. */
	static GeometryWithAttribute panel() {
		GeometryWithAttribute gwa = new GeometryWithAttribute();
		Mesh panel = FormatTestTrees.box();
		panel.setMaterial(FormatTestTrees.material(0.2f, 0.2f, 0.2f));
		gwa.addNode(1, "panel", panel, 0);
		gwa.setAttribute(1, "Color", Color.DARK_GRAY);
		gwa.setAttribute(1, "irradiance_MJ_m2", 12.5);
		gwa.addNode(2, "cell", FormatTestTrees.box().getTranslatedCopy(new Point3f(0, 1, 0)), 1);
		gwa.addNode(2, "cell", FormatTestTrees.box().getTranslatedCopy(new Point3f(0, 2, 0)), 1);
		gwa.setAttribute(2, "utilArea", 1);
		gwa.setAttribute(2, "cellPositionX", 1.5f);
		gwa.setAttribute(2, "Name", "cell");
		gwa.setAttribute(2, "Dead", false);
		return gwa;
	}

	@Test
	void sceneWrittenThenReadIsTheSame() throws Exception {
		ArchiTree tree = panel().getArchiTree();
		// into a folder that the writer makes
		String file = dir.resolve("gwa/row.gwa").toString();
		// The folder gwa does not exist yet; the save must still return true.
		assertTrue(new GWAWriter(file).save(tree));

		ArchiTree back = new GWALoader(file).load();
		FormatTestTrees.assertSameTopologyAndAttributes(tree, back);
		FormatTestTrees.assertSameMeshes(tree, back, true);
		List<ArchiNode> e = tree.getNodes();
		List<ArchiNode> a = back.getNodes();
		for (int i = 0; i < e.size(); i++) {
			assertEquals(e.get(i).getId(), a.get(i).getId());
			assertEquals(e.get(i).getName(), a.get(i).getName());
		}
	}

	@Test
	void attributesAndTranslationGoToAllTheNodesOfTheId() {
		GeometryWithAttribute gwa = panel();
		// Moves both cells with id 2 up by 10, so the box's lowest z of -0.5 becomes 9.5.
		gwa.translateNode(2, 0, 0, 10);
		List<ArchiNode> nodes = gwa.getArchiTree().getNodes();
		assertEquals(4, nodes.size());
		// The last two of the four nodes are the cells. nodes.get(1) has no utilArea, so the id 2
		// attributes reached only the nodes of that id.
		for (ArchiNode n : nodes.subList(2, 4)) {
			assertEquals(Integer.valueOf(1), n.get("utilArea"));
			assertEquals(9.5, n.getMesh().getBBox3f().min.z, 1e-5);
		}
		assertNull(nodes.get(1).get("utilArea"));
	}

}
