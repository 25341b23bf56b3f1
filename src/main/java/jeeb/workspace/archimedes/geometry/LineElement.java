/*
 * Declares a line segment by its end points, direction and length, which can be tested against a
 * Shape for intersections and moved by a vector.
 */
package jeeb.workspace.archimedes.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.workspace.archimedes.geometry.shapes.Shape;

public interface LineElement {

	public Point3f getOrigin();
	public Point3f getEnd();

	public Vector3f getDirection();
	
	public float getLength();

	public boolean doesIntersect(Shape shape);
	public ArrayList<Intersection> getIntersections(Shape shape);
	public Intersection getNearestIntersection(Shape shape);

	public void translate(Vector3f translation);
}
