package jeeb.lib.archimed1.structure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.Scene;

/**
 * Turns the ArchiNodes that carry a 3D mesh into archimed1 Nodes: same id, the given owner id,
 * and the mesh placed in the scene (the transformed mesh). Nodes without a mesh are skipped. The
 * interception model is left to the caller.
 */
public class ArchimedNodeConverter {

	private List<Node> nodes = new ArrayList<Node>();

	public void addNodes(int ownerId, Collection<ArchiNode> archiNodes) {
		for (ArchiNode a : archiNodes) {
			SimpleGeometry sg = a.getGeometry();
			if (sg instanceof MeshGeometry) {
				SimpleMesh mesh = ((MeshGeometry) sg).getTransformedMesh();
				if (mesh != null && mesh.getPoints() != null && mesh.getPoints().length > 0) {
					nodes.add(new Node(ownerId, a.getId(), mesh));
				}
			}
		}
	}

	public List<Node> getNodes() {
		return nodes;
	}
}
