/*
 * Converts a parallelogram node. After the inherited colour and axis-length copy, it sets the
 * width attribute and the mesh width and height to twice the axis x component. It then attaches a
 * flat grid mesh.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.imp3d.objects.Parallelogram;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.structure.geometry.mesh.SimpleMesh;
import jeeb.lib.structure.geometry.mesh.SimpleMeshFactory;

public class GITypeParallelogram extends GITypeAxis {
	
	/**
	 * Static and shared; each constructor rebuilds the same rotation and offset.
	 */
	private static Matrix4f transform = new Matrix4f();
	
	public GITypeParallelogram() {
		super();
		// build the transformation matrix
		transform.rotY((float) (Math.PI / 2));
		// setTranslation keeps the rotation part set just above and offsets the grid by 0.5 along
		// Z.
		transform.setTranslation(new Vector3f(0, 0, 0.5f));
	}
	
	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		super.copyValues(gi_node, an_node);
		MeshGeometry mg = (MeshGeometry) an_node.getGeometry();
		Parallelogram gi_node_para = (Parallelogram) gi_node;
		// sets up the width
		an_node.set(GeometryAttributeType.WIDTH.getName(), gi_node_para.getAxis().x*2);
		// sets up the geometry info
		mg.setAverageWidth(gi_node_para.getAxis().x*2);
		// An axis x of 0.3 gives 0.6 for the width attribute and both mesh sizes.
		mg.setAverageHeight(gi_node_para.getAxis().x*2);
		// basic mesh
		try {
			// A grid build failure prints its trace and leaves setMesh uncalled.
			SimpleMesh plane = SimpleMeshFactory.makeGrid(2, 2, 0.5f, 0.5f);
			plane.transform(transform);
			plane.computeNormals();
			mg.setMesh(new Mesh(plane));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
