package jeeb.lib.formats;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;

/**
 * A scene of meshes with attributes (the content of a .gwa file): a flat ArchiTree whose nodes
 * each hold one mesh, already placed in the scene, and attributes. A node is known by its id and
 * named by the name of its type; several nodes may share an id.
 */
public class GeometryWithAttribute {

	/** The type of the root, below the scale of every node. */
	private static final ArchiType ROOT_TYPE = new ArchiType("GWA", -1);
	private static final int DEFAULT_SCALE = 1;

	private ArchiTree tree;

	public GeometryWithAttribute() {
		tree = new ArchiTree(new ArchiNode(ROOT_TYPE));
	}

	public void addNode(int id, String typeName, SimpleMesh mesh) {
		addNode(id, typeName, mesh, DEFAULT_SCALE);
	}

	/** Adds a node holding the mesh, of the type (typeName, scale). */
	public void addNode(int id, String typeName, SimpleMesh mesh, int scale) {
		ArchiNode node = new ArchiNode(id, new ArchiType(typeName, scale));
		node.setName(typeName);
		MeshGeometry geometry = new MeshGeometry();
		geometry.setMesh(mesh instanceof Mesh ? (Mesh) mesh : new Mesh(mesh));
		node.setGeometry(geometry);
		try {
			tree.getRoot().addComponent(node, false);
		} catch (ArchiNode.ScaleException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/** Sets the attribute on the nodes of this id. */
	public void setAttribute(int id, String key, Object value) {
		for (ArchiNode node : tree.getNodes()) {
			if (node.getId() == id && node != tree.getRoot()) {
				node.set(key, value);
			}
		}
	}

	/** Moves the meshes of the nodes of this id. */
	public void translateNode(int id, float x, float y, float z) {
		for (ArchiNode node : tree.getNodes()) {
			if (node.getId() == id && node != tree.getRoot()) {
				((MeshGeometry) node.getGeometry()).getMesh().translate(x, y, z);
			}
		}
	}

	public ArchiTree getArchiTree() {
		return tree;
	}

}
