/*
 * Holds three mutable coordinates; distance gives the straight-line length to another point, and
 * copy returns a new point with the same values.
 */
package jeeb.lib.util;

import java.io.Serializable;

/**
 * A point in 3D, with public coordinates.
 */
public class Vertex3d implements Serializable {

	public double x;
	public double y;
	public double z;

	public Vertex3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Euclidean distance, e.g. from (0,0,0) to (1,2,2): sqrt(1+4+4) = 3.
	 */
	public double distance(Vertex3d v) {
		double dx = v.x - x;
		double dy = v.y - y;
		double dz = v.z - z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public Vertex3d copy() {
		return new Vertex3d(x, y, z);
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}

}
