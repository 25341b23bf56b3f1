package jeeb.lib.structure.geometry.util;

import java.io.Serializable;

import javax.vecmath.Point3f;

/**
 * An axis-aligned box given by its min and max corners.
 */
public class BoundingBox3f implements Serializable {

	private static final long serialVersionUID = 1L;

	public Point3f min;
	public Point3f max;

	/** An empty box: any point given to update becomes both corners. */
	public BoundingBox3f() {
		min = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		max = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
	}

	public BoundingBox3f(Point3f min, Point3f max) {
		this.min = min;
		this.max = max;
	}

	public BoundingBox3f(BoundingBox3d b) {
		this(new Point3f(b.min), new Point3f(b.max));
	}

	public Point3f getMin() {
		return min;
	}

	public void setMin(Point3f min) {
		this.min = min;
	}

	public Point3f getMax() {
		return max;
	}

	public void setMax(Point3f max) {
		this.max = max;
	}

	/** Extends the box to hold the point. */
	public void update(Point3f p) {
		update(p.x, p.y, p.z);
	}

	public void update(float x, float y, float z) {
		min.x = Math.min(min.x, x);
		min.y = Math.min(min.y, y);
		min.z = Math.min(min.z, z);
		max.x = Math.max(max.x, x);
		max.y = Math.max(max.y, y);
		max.z = Math.max(max.z, z);
	}

	public void show() {
		System.out.println(this);
	}

	@Override
	public String toString() {
		return "BoundingBox3f min " + min + " max " + max;
	}

}
