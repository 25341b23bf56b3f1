package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;
import java.util.ArrayList;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.workspace.archimede.geom.YoungModulus;

/**
 * Bends an axis under its weight. For a complex with a Stiffness attribute (the Young
 * modulus), sets on each of its components the angle (degrees, from the vertical) that the
 * bending gives it, in its StiffnessAngle attribute; the builder then turns the component
 * to that angle.
 */
public class StiffnessDelegate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * currentNode is the complex, sg the geometry of its first component (its start
	 * direction). The other nodes (the profile parent, the bearers of the complex and of the
	 * current node) are there for the delegates that need them.
	 */
	public void execute(ArchiNode currentNode, SimpleGeometry sg, ArchiNode profileParent, ArchiNode complexBearer,
			ArchiNode currentBearer) {
		Object s = currentNode.get(ArchiNode.defaultStiffnessAttribute);
		ArrayList<ArchiNode> components = currentNode.getLinkedComponents();
		if (!(s instanceof Number) || components == null || components.isEmpty() || sg == null) {
			return;
		}
		double young = Math.abs(((Number) s).doubleValue());
		if (young == 0) {
			return;
		}
		double length = 0;
		for (ArchiNode c : components) {
			length += c.getLength();
		}
		if (length <= 0) {
			return;
		}
		double tapering = currentNode.getDouble(ArchiNode.defaultTaperingAttribute, 1);
		double dz = Math.max(-1, Math.min(1, sg.getDirection(false).z));
		double alpha = Math.acos(dz);
		double finalAngle = YoungModulus.finalAngle(young, alpha, length, tapering);
		double angle = alpha;
		double pos = 0;
		for (ArchiNode c : components) {
			pos += c.getLength();
			angle += YoungModulus.localFlexion(angle, finalAngle, young, tapering, pos / length);
			c.set(ArchiNode.defaultStiffnessAngleAttribute, Math.toDegrees(Math.min(angle, Math.PI)));
		}
	}

}
