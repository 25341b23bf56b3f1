/*
 * Converts an RL rotation. The inherited copy reads the angle, which is then stored as the Z Euler
 * attribute of the archi node.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.geometry.builder.GeometryAttributeType;

public class GITypeRL extends GITypeRotation {
	
	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		// default behavior
		super.copyValues(gi_node, an_node);
		// Add attribute
		an_node.set(GeometryAttributeType.Z_EULER.getName(), angle);
	}

}
