package jeeb.lib.util;

import java.io.Serializable;

/**
 * A point in 2D, with public coordinates.
 */
public class Vertex2d implements Serializable {

	public double x;
	public double y;

	public Vertex2d(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}

}
