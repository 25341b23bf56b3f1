package jeeb.lib.structure.geometry.builder;

import java.io.Serializable;

import javax.vecmath.Point3f;

import jeeb.lib.structure.ArchiNode;

/**
 * Places a node from the coordinates of its start and end points, read in its attributes
 * (the X, Y, Z_TRANSLATION and X, Y, Z_END_TRANSLATION keys of the builder).
 */
public class CoordinateDelegate3 implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The point of the three keys, null if the node lacks one. */
	public Point3f getPoint(ArchiNode node, String kx, String ky, String kz) {
		Object x = node.get(kx), y = node.get(ky), z = node.get(kz);
		if (!(x instanceof Number && y instanceof Number && z instanceof Number)) {
			return null;
		}
		return new Point3f(((Number) x).floatValue(), ((Number) y).floatValue(), ((Number) z).floatValue());
	}

}
