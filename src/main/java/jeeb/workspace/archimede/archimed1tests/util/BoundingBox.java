/*
 * An axis-aligned box kept as two mutable corners. update grows the box to include a point, and
 * translateBB shifts both corners.
 */
package jeeb.workspace.archimede.archimed1tests.util;

import java.io.Serializable;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class BoundingBox implements Serializable {
	
	public Point3f min;
	public Point3f max;
	
	/**
	 * The corners start inverted at the float extremes, so the first update sets both min and max
	 * to that point.
	 */
	public BoundingBox() {
		min = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		max = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
	}
	
	public BoundingBox(Point3f inf, Point3f sup) {
		this.min = inf;
		this.max = sup;
	}
	
	public Point3f getMin() {
			return min;
	}
	
	public Point3f getMax() {
			return max;
	}
	
	public void setMin(Point3f p) {
		min = p;
	}

	public void setMax(Point3f p) {
		max = p;
	}
	
	/**
	 * Changes the min and max objects in place, so a Point3f passed to the two-argument
	 * constructor or to a setter is changed too.
	 */
	public void update(Point3f p) {
		min.setX(Math.min(min.getX(), p.x));
		min.setY(Math.min(min.getY(), p.y));
		min.setZ(Math.min(min.getZ(), p.z));

		max.setX(Math.max(max.getX(), p.x));
		max.setY(Math.max(max.getY(), p.y));
		max.setZ(Math.max(max.getZ(), p.z));
	}
	
	public void translateBB(float x, float y, float z)
	{
		this.getMax().add(new Vector3f(x,y,z));
		this.getMin().add(new Vector3f(x,y,z));
	}

	public String toString() {
		return "BoundingBox " + this.getMin() + " " + this.getMax();
    }

}
