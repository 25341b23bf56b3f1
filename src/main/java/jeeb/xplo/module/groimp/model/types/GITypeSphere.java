/*
 * Converts a sphere node. After the inherited colour copy, it uses the diameter, twice the radius,
 * for the LENGTH and WIDTH attributes and for all three mesh sizes, then attaches an ellipsoid
 * mesh.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.imp3d.objects.Sphere;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;

public class GITypeSphere extends GITypeShadedNull {
	
	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		super.copyValues(gi_node, an_node);
		MeshGeometry mg = (MeshGeometry) an_node.getGeometry();
		Sphere gi_node_Sphere = (Sphere) gi_node;
		// sets up the length
		an_node.set(GeometryAttributeType.LENGTH.getName(), gi_node_Sphere.getRadius()*2);
		an_node.set(GeometryAttributeType.WIDTH.getName(), gi_node_Sphere.getRadius()*2);
		// sets up the geometry info
		mg.setLength(gi_node_Sphere.getRadius()*2);
		mg.setAverageWidth(gi_node_Sphere.getRadius()*2);
		mg.setAverageHeight(gi_node_Sphere.getRadius()*2);
		// basic sphere
		try {
			// Semi-axes of 0.5 give a unit-diameter ellipsoid, while a radius of 2 makes every
			// size 4. A build failure only prints its trace and skips setMesh.
			SimpleMesh sphere = SimpleMeshFactory.createEllipsoid(0, 0, 0, 0.5, 0.5, 0.5, 4, 3);
			sphere.computeNormals();
			sphere.reverseNormals();
			mg.setMesh(new Mesh(sphere));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
