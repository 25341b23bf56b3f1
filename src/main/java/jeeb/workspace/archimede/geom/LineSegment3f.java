/*
 * Segment between two stored points that also keeps its length and its unit direction from origin
 * to end.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class LineSegment3f {
	
	Point3f origin;
	Point3f end;
	float length;
	Vector3f direction;
	
	public LineSegment3f(Point3f origin, Point3f end) {
		this.origin=origin;
		this.end=end;
		this.direction=new Vector3f(end);
		direction.sub(origin);
		length=direction.length();
		// Normalises direction; length must be nonzero for this to give a unit vector.
		direction.scale(1/length);
	}

}
