package jeeb.workspace.archimede.mmr;

import java.util.Collection;

import jeeb.lib.archimed1.util.HullMesh;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * The crown envelope of a plant.
 */
public class Star {

	/** The convex hull of the nodes' geometry. */
	public Mesh computeHullMesh(Collection<ArchiNode> nodes) {
		return HullMesh.getMesh(nodes);
	}

}
