/*
 * Holds a line as an origin, a unit direction and a length, and leaves the geometry of each
 * intersection query to the shape it is given. Both constructors copy the given point and vector,
 * so the caller's objects can change afterwards without moving the segment.
 */
package jeeb.lib.archimed2.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.shapes.Shape;

/**
 * A segment from an origin along a unit direction over a length (Float.MAX_VALUE for a ray
 * without end).
 */
public class LineSegment implements LineElement, Cloneable {

	protected Point3f origin;
	protected Vector3f direction;
	protected float length;

	public LineSegment(Point3f origin, Vector3f direction, float length) {
		this.origin = new Point3f(origin);
		this.direction = new Vector3f(direction);
		this.direction.normalize();
		this.length = length;
	}

	/**
	 * Direction is end minus origin and length is its norm, e.g. (0,0,0) to (3,4,0) gives length 5
	 * and direction (0.6,0.8,0); for equal points the length is 0 and the zero direction is left
	 * as is, because normalizing it would give NaN components.
	 */
	public LineSegment(Point3f origin, Point3f end) {
		this.origin = new Point3f(origin);
		this.direction = new Vector3f(end);
		this.direction.sub(origin);
		this.length = this.direction.length();
		if (length > 0) {
			this.direction.normalize();
		}
	}

	/**
	 * Returns the internal point, so changing it moves the segment.
	 */
	public Point3f getOrigin() {
		return origin;
	}

	public Point3f getEnd() {
		// Builds a new point each call as origin + direction × length.
		Point3f end = new Point3f(direction);
		end.scale(length);
		end.add(origin);
		return end;
	}

	public Vector3f getDirection() {
		return direction;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void translate(Vector3f translation) {
		// Only the origin moves; direction and length stay the same.
		origin.add(translation);
	}

	public boolean doesIntersect(Shape shape) {
		return shape.isIntersectedBy(this);
	}

	public ArrayList<Intersection> getIntersections(Shape shape) {
		return shape.getIntersections(this);
	}

	public Intersection getNearestIntersection(Shape shape) {
		return shape.getNearestIntersection(this);
	}

	@Override
	public Object clone() {
		// Goes through the constructor, so the clone gets its own copies of origin and direction.
		return new LineSegment(origin, direction, length);
	}

	@Override
	public String toString() {
		return "LineSegment origin: " + origin + " direction: " + direction + " length: " + length;
	}
}
