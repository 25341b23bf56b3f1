/*
 * Copies an axis node's length onto the archi node, first as the LENGTH attribute and then as the
 * mesh geometry length, after the shader colour copy inherited from the shaded-null converter.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.imp3d.objects.Axis;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;

public class GITypeAxis extends GITypeAxisBase {
	
	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		super.copyValues(gi_node, an_node);
		// The cast relies on the manager having installed a MeshGeometry before dispatching.
		MeshGeometry mg = (MeshGeometry) an_node.getGeometry();
		// sets up the length
		an_node.set(GeometryAttributeType.LENGTH.getName(), ((Axis) gi_node).getLength());
		mg.setLength(((Axis) gi_node).getLength());
	}

}
