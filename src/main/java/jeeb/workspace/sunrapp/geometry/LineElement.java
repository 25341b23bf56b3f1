package jeeb.workspace.sunrapp.geometry;

import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.lib.archimed2.geometry.shapes.Shape;

/**
 * Interface of a LineElement: a segment with an origin, an end, a direction and a length,
 * which can be tested for intersections with Shapes.
 */
public interface LineElement
{

	/**
	 * @return the origin of the LineElement
	 */
	public Point3f getOrigin();
	/**
	 * @return the end of the LineElement
	 */
	public Point3f getEnd();

	/**
	 * @return the direction of the LineElement
	 */
	public Vector3f getDirection();

	/**
	 * @return the length of the LineElement
	 */
	public float getLength();
	
	/**
	 * Tests whether this segment meets the given Shape.
	 */
	public boolean doesIntersect(Shape shape);

	public ArrayList<Intersection> getIntersections(Shape shape);

	/**
	 * Returns one Intersection with the given Shape, chosen as the nearest.
	 */
	public Intersection getNearestIntersection(Shape shape);

	/**
	 * Moves the whole segment by the given offset.
	 */
	public void translate(Vector3f offset);
	
}
