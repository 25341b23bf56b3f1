/*
 * Builds the fixtures shared by the format tests. box and material make meshes, and internode and
 * plant put together a six-node ArchiTree: plant, two axes, three internodes, with attributes of
 * several types. The two assert methods compare a tree read back from a file with the one written.
 * Both walk getNodes of the two trees in parallel by index, so they need the same node order, not
 * only the same nodes. assertSameMeshes triangulates the meshes it compares in place, so it
 * changes both trees.
 */
package jeeb.lib.formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.builder.MeshBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.MeshMaterial;

/**
 * A small plant with meshes and attributes, and the comparisons of two trees, for the format
 * tests.
 */
class FormatTestTrees {

	/**
	 * Axis at scale 2 and internode at scale 3; plant builds its nodes with these same instances.
	 */
	static final ArchiType AXIS = new ArchiType("Axis", 2);
	static final ArchiType INTERNODE = new ArchiType("Internode", 3);

	/** A box along x from 0 to 1, y and z from -0.5 to 0.5. */
	static Mesh box() {
		Point3f[] p = new Point3f[8];
		for (int i = 0; i < 8; i++) {
			p[i] = new Point3f(i & 1, ((i >> 1) & 1) - 0.5f, ((i >> 2) & 1) - 0.5f);
		}
		// Each face gathers the four corners that share one bit: first z -0.5 and z 0.5, then y,
		// then x. Each face runs counter-clockwise when seen from outside the box.
		int[][] faces = { { 0, 2, 3, 1 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 4, 6, 2 }, { 1, 3, 7, 5 } };
		Mesh m = new Mesh(p, faces);
		m.computeNormals();
		return m;
	}

	/**
	 * Ambient is half the diffuse colour and every alpha is 1, with fixed specular, black emission
	 * and shininess 12, so two materials differ only by colour.
	 */
	static MeshMaterial material(float r, float g, float b) {
		MeshMaterial m = new MeshMaterial();
		m.setAmbiant(new float[] { r / 2, g / 2, b / 2, 1 });
		m.setDiffuse(new float[] { r, g, b, 1 });
		m.setSpecular(new float[] { 0.1f, 0.1f, 0.1f, 1 });
		m.setEmission(new float[] { 0, 0, 0, 1 });
		m.setShininess(12);
		return m;
	}

	/** An internode placed at (x, y, z), turned by angle around z, of the given length and width. */
	static ArchiNode internode(Mesh mesh, float x, float y, float z, float angle, float length, float width) {
		ArchiNode n = new ArchiNode(INTERNODE);
		n.setName("Internode");
		MeshGeometry g = new MeshGeometry();
		Matrix4f t = new Matrix4f();
		// rotZ sets the whole matrix to a rotation about z and clears any translation, so the
		// translation must be set after it.
		t.rotZ(angle);
		t.setTranslation(new Vector3f(x, y, z));
		g.setTransformation(t);
		g.setLength(length);
		g.setBottomWidth(width);
		g.setBottomHeight(width);
		// The top section is half the bottom one, so the internode tapers.
		g.setTopWidth(width / 2);
		g.setTopHeight(width / 2);
		g.setMesh(mesh);
		n.setGeometry(g);
		// Length is stored as a boxed Double and Rank as an Integer. The attribute comparison uses
		// equals, so a reader must give back the same types.
		n.set("Length", (double) length);
		n.set("Rank", 1);
		return n;
	}

	/**
	 * A plant: an axis of two internodes, the first bearing a branch axis of one internode. The
	 * trunk internodes share a brown mesh, the branch one has a green mesh.
	 */
	static ArchiTree plant() throws Exception {
		ArchiNode plant = new ArchiNode(ArchiType.PLANT);
		plant.setName("Plant");
		ArchiTree tree = new ArchiTree(plant);
		Mesh brown = box();
		// The two trunk internodes receive this same Mesh object.
		brown.setMaterial(material(0.5f, 0.25f, 0.125f));
		Mesh green = box();
		green.setMaterial(material(0.25f, 0.75f, 0.5f));

		ArchiNode trunk = new ArchiNode(AXIS);
		trunk.setName("Axis");
		trunk.set("Order", 1);
		plant.addComponent(trunk);
		ArchiNode i1 = internode(brown, 0, 0, 0, 0, 2, 0.5f);
		// Starts at x 2, where i1 of length 2 ends, and is turned by 0.5 radian about z.
		ArchiNode i2 = internode(brown, 2, 0, 0, 0.5f, 1.5f, 0.25f);
		i2.set("Dead", true);
		trunk.addComponent(i1);
		trunk.addComponent(i2);

		ArchiNode branch = new ArchiNode(AXIS);
		branch.setName("Axis");
		branch.set("Order", 2);
		// The branch is a ramification of i1, not a component of the trunk, so the trunk keeps two
		// components.
		i1.addRamification(branch);
		ArchiNode i3 = internode(green, 1, 0, 0, 1.5f, 1, 0.125f);
		i3.set("Label", "leafy");
		branch.addComponent(i3);
		return tree;
	}

	/** The plant, its internodes made tubes by MeshBuilder. */
	static ArchiTree tubes() throws Exception {
		ArchiTree tree = plant();
		MeshBuilder builder = new MeshBuilder();
		builder.setDefaultTube(INTERNODE, new MeshBuilder.ExtrudeData());
		builder.computeMesh(tree);
		return tree;
	}

	/** Same number of nodes, in the same prefix order, of the same types and attributes. */
	static void assertSameTopologyAndAttributes(ArchiTree expected, ArchiTree actual) {
		assertNotNull(actual);
		List<ArchiNode> e = expected.getNodes();
		List<ArchiNode> a = actual.getNodes();
		assertEquals(e.size(), a.size(), "node count");
		for (int i = 0; i < e.size(); i++) {
			ArchiNode en = e.get(i);
			ArchiNode an = a.get(i);
			assertEquals(en.getType().getName(), an.getType().getName(), "type of node " + i);
			assertEquals(en.getScale(), an.getScale(), "scale of node " + i);
			assertEquals(en.getAttributeKeys().size(), an.getAttributeKeys().size(), "attributes of node " + i);
			for (String key : en.getAttributeKeys()) {
				// The cast to Object selects the Object overload of assertEquals, which compares
				// with equals; an Integer 2 and a Double 2.0 therefore differ.
				assertEquals((Object) en.get(key), an.get(key), key + " of node " + i);
			}
			assertEquals(en.getLinkedComponentsNumber(), an.getLinkedComponentsNumber(), "components of node " + i);
			// A node without ramifications may return null, which is counted as 0.
			assertEquals(en.getLinkedRamifications() == null ? 0 : en.getLinkedRamifications().size(),
					an.getLinkedRamifications() == null ? 0 : an.getLinkedRamifications().size(),
					"ramifications of node " + i);
			// Only whether a successor exists is compared, not which node it is.
			assertEquals(en.getLinkedSuccessor() == null, an.getLinkedSuccessor() == null, "successor of node " + i);
		}
	}

	/** The placed meshes of the nodes have the same faces and points, and materials of same colours. */
	static void assertSameMeshes(ArchiTree expected, ArchiTree actual, boolean withMaterials) {
		List<ArchiNode> e = expected.getNodes();
		List<ArchiNode> a = actual.getNodes();
		for (int i = 0; i < e.size(); i++) {
			Mesh em = e.get(i).getMesh();
			Mesh am = a.get(i).getMesh();
			assertEquals(em == null, am == null, "mesh of node " + i);
			if (em == null) {
				continue;
			}
			// Triangulating both first lets a quad and its two triangles compare alike; this
			// changes the meshes held by the trees themselves.
			em.triangulate();
			am.triangulate();
			assertEquals(em.getPaths().length, am.getPaths().length, "faces of node " + i);
			for (int f = 0; f < em.getPaths().length; f++) {
				assertArrayEquals(em.getPaths()[f], am.getPaths()[f], "face " + f + " of node " + i);
			}
			// Points are matched by index and must lie within 1e-4 of each other.
			for (int p = 0; p < em.getPoints().length; p++) {
				assertEquals(0, em.getPoints()[p].distance(am.getPoints()[p]), 1e-4, "point " + p + " of node " + i);
			}
			if (withMaterials) {
				MeshMaterial emat = em.getMaterial();
				MeshMaterial amat = am.getMaterial();
				assertEquals(emat == null, amat == null, "material of node " + i);
				if (emat != null) {
					assertArrayEquals(emat.getDiffuse(), amat.getDiffuse(), 1e-5f, "diffuse of node " + i);
					assertArrayEquals(emat.getAmbiant(), amat.getAmbiant(), 1e-5f, "ambient of node " + i);
					assertArrayEquals(emat.getSpecular(), amat.getSpecular(), 1e-5f, "specular of node " + i);
					assertEquals(emat.getShininess(), amat.getShininess(), 1e-5f, "shininess of node " + i);
				}
			}
		}
	}

}
