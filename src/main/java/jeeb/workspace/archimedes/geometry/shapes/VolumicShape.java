/*
 * Declares a volume that tells whether it contains a point and answers the same line intersection
 * queries as Shape.
 */
package jeeb.workspace.archimedes.geometry.shapes;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.archimed2.geometry.Intersection;
import jeeb.workspace.archimedes.geometry.LineElement;

public interface VolumicShape {

	public boolean contains(Point3f point);
	
	public boolean isIntersectedBy(LineElement line);

	public Intersection getNearestIntersection(LineElement line);

	public ArrayList<Intersection> getIntersections(LineElement line);

}
