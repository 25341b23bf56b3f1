package jeeb.lib.structure.geometry.util;

import java.io.Serializable;

import javax.vecmath.Point3d;

/**
 * An axis-aligned box given by its min and max corners, in double precision.
 */
public class BoundingBox3d implements Serializable {

	private static final long serialVersionUID = 1L;

	public Point3d min;
	public Point3d max;

	/** An empty box: any point given to update becomes both corners. */
	public BoundingBox3d() {
		min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	public BoundingBox3d(Point3d min, Point3d max) {
		this.min = min;
		this.max = max;
	}

	public Point3d getMin() {
		return min;
	}

	public Point3d getMax() {
		return max;
	}

	public void update(Point3d p) {
		min.x = Math.min(min.x, p.x);
		min.y = Math.min(min.y, p.y);
		min.z = Math.min(min.z, p.z);
		max.x = Math.max(max.x, p.x);
		max.y = Math.max(max.y, p.y);
		max.z = Math.max(max.z, p.z);
	}

	public void show() {
		System.out.println(this);
	}

	@Override
	public String toString() {
		return "BoundingBox3d min " + min + " max " + max;
	}

}
