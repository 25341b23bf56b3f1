/*
 * Converts a turtle F node. After the inherited colour copy, it stores the segment length and
 * diameter both as attributes and as mesh sizes, then attaches a cylinder mesh turned a quarter
 * turn about Y.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.turtle.F;

import javax.vecmath.Matrix4f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;

public class GITypeF extends GITypeShoot {
	
	/**
	 * Static, so every instance shares it; each constructor rewrites it with the same rotation.
	 */
	private static Matrix4f rotY = new Matrix4f();
	
	public GITypeF() {
		super();
		rotY.rotY((float) (Math.PI / 2));
	}
	
	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		super.copyValues(gi_node, an_node);
		MeshGeometry mg = (MeshGeometry) an_node.getGeometry();
		F gi_node_F = (F) gi_node;
		// sets up the length
		an_node.set(GeometryAttributeType.LENGTH.getName(), gi_node_F.length);
		an_node.set(GeometryAttributeType.WIDTH.getName(), gi_node_F.diameter);
		// sets up the geometry info
		mg.setLength(gi_node_F.length);
		mg.setAverageWidth(gi_node_F.diameter);
		mg.setAverageHeight(gi_node_F.diameter);
		// basic cylinder
		try {
			// Radius 0.5 and height 1 make a cylinder of unit diameter and length. If building
			// fails, the stack trace is printed and setMesh is skipped.
			SimpleMesh cylinder = SimpleMeshFactory.createCylinder(0, 0, 0, 0.5, 1, 8, 2);
			cylinder.transform(rotY);
			cylinder.computeNormals();
			cylinder.reverseNormals();
			mg.setMesh(new Mesh(cylinder));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
