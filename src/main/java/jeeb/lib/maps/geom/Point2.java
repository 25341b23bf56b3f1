package jeeb.lib.maps.geom;

import java.io.Serializable;

/**
 * A point of the plane, with an identifiant (e.g. the id of the plant standing there).
 */
public class Point2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private double x;
	private double y;
	private int identifiant;

	public Point2(double x, double y) {
		this(x, y, -1);
	}

	public Point2(double x, double y, int identifiant) {
		this.x = x;
		this.y = y;
		this.identifiant = identifiant;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int getIdentifiant() {
		return identifiant;
	}

	@Override
	public String toString() {
		return "Point2(" + x + ", " + y + ", " + identifiant + ")";
	}

}
