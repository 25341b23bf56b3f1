package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Vector3f;

public class projectPointOnPlane {
	
	/* plane is defined by eq. Ax + By + Cz + D = 0
	 * here is built the equivalent distance-to-plane function.
	 * note: the equation is not normalized. */
	static Point4d planeEquation; 			// plane(x,y,z, D) coordinates
	static double sqrtA2B2C2;
	
	
	/* unsigned distance from a point to the plane */
	double distanceToPlane(Point3d pt) {
		double d = Math.abs(planeEquation.x * pt.x + planeEquation.y * pt.y + planeEquation.z * pt.z + planeEquation.w);
		// Dividing by this square root gives the Euclidean distance only if sqrtA2B2C2 holds
		// A²+B²+C².
		d /= Math.sqrt(sqrtA2B2C2);
		return (d);
	}// f distance to plane
	
	
	/** moves a point along the given direction by its distance to the plane */
	Point3d pointProjection(Point3d pt, Vector3f direction){
		// The distance is unsigned, so the point moves along direction whichever side it is on. It
		// lands on the plane only when direction is the unit normal toward the plane.
		double distToPlane = distanceToPlane(pt);
		Point3d projection = new Point3d(pt);
		projection.x += direction.x * distToPlane;
		projection.y += direction.y * distToPlane;
		projection.z += direction.z * distToPlane;
		return(projection);
	}
	

}
