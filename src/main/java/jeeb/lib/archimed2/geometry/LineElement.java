/*
 * Declares a segment with an origin, an end, a direction and a length, which translate moves.
 */
package jeeb.lib.archimed2.geometry;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public interface LineElement
{
	public Point3f getOrigin();
	public Point3f getEnd();
	public Vector3f getDirection();
	public float getLength();
	public void translate(Vector3f translation);
}
