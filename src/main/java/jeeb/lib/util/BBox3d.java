package jeeb.lib.util;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * A 3D bounding box. An empty box (built with no point) grows with update ().
 */
public class BBox3d implements Serializable {

	private Point3d min;
	private Point3d max;

	public BBox3d() {
		min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	public BBox3d(Point3d min, Point3d max) {
		this.min = new Point3d(min);
		this.max = new Point3d(max);
	}

	/**
	 * Extends the box to contain the given point.
	 */
	public void update(Point3d p) {
		min.x = Math.min(min.x, p.x);
		min.y = Math.min(min.y, p.y);
		min.z = Math.min(min.z, p.z);
		max.x = Math.max(max.x, p.x);
		max.y = Math.max(max.y, p.y);
		max.z = Math.max(max.z, p.z);
	}

	public boolean contains(double x, double y, double z) {
		return x >= min.x && x <= max.x && y >= min.y && y <= max.y && z >= min.z && z <= max.z;
	}

	public Point3d getMin() {
		return min;
	}

	public Point3d getMax() {
		return max;
	}

	public String toString() {
		return "BBox3d min: " + min + " max: " + max;
	}

	/**
	 * The centre of the box.
	 */
	public Point3d getCenter() {
		return new Point3d((min.x + max.x) / 2, (min.y + max.y) / 2, (min.z + max.z) / 2);
	}

}
