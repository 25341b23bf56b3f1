/*
 * Reads a turtle rotation's angle into a field and zeroes the geometry's length, width and height.
 * Subclasses then store that angle under one Euler attribute.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.turtle.Rotation;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.SimpleGeometry;

public class GITypeRotation extends GITypeNode {
	
	/**
	 * Holds the angle of the node most recently converted.
	 */
	protected float angle;
	
	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		// default behavior
		super.copyValues(gi_node, an_node);
		// Rotation specific data
		Rotation rot = (Rotation) gi_node;
		angle = rot.angle;
		SimpleGeometry mg = an_node.getGeometry();
		mg.setLength(0);
		mg.setAverageWidth(0);
		mg.setAverageHeight(0);
	}

}
