/*
 * Declares a test for whether a point lies inside a shape that has volume.
 */
package jeeb.lib.archimed2.geometry.shapes;

import javax.vecmath.Point3f;

public interface VolumicShape
{
	public boolean contains(Point3f point);
}
