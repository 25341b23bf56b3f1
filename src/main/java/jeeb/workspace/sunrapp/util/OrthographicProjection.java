package jeeb.workspace.sunrapp.util;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Upper half sphere surface to plane projection functions.
 */
public abstract class OrthographicProjection {

	
	/**
	 * XY plane to direction  
	 */
	public static Point3f toDirection(Point2f p, Point2f offset, float radius) {
		Point3f dir = new Point3f();

		// The disk of the given radius around offset maps to the upper hemisphere, with y flipped.
		// Distance r gives zenith r·π/2, so r = 0.5 gives z ≈ 0.707. Outside the disk z stays 0.
		dir.x = (p.x -offset.x) / radius;
		dir.y = -(p.y -offset.y) / radius;

		float hypot2 = (dir.x*dir.x) + (dir.y*dir.y);

		if (hypot2 <= 1) {
			float hypot = (float)Math.sqrt(hypot2);
			if (hypot > 0) {
				dir.x *= Math.sin(hypot*Math.PI / 2) / hypot;
				dir.y *= Math.sin(hypot*Math.PI / 2) / hypot;
			}
			dir.z = (float)Math.cos(hypot*Math.PI / 2);
		}
		return dir;
	}


	/**
	 * Direction to 2D Projection
	 */
	public static Point2f project(Vector3f d) {
		
		Point2f p2d = new Point2f();
		
		// zenith angle of the direction
		float z = (float)Math.acos(d.getZ());

		// Avoids dividing by sin(0); d is expected to be unit length.
		if (z == 0){
			return p2d;
		}
		float coeff = (float)(z / (Math.PI/2));
		coeff /= Math.sin(z);

		p2d.x = d.getX() * coeff;
		p2d.y = d.getY() * coeff;
	    
	    return p2d;
	}
	
	
	/**
	 * @param x = east axis
	 * @param y = south
	 * @return azimuth in radians
	 */
	public static float xyAzimuthNW(float x, float y){

		// Result lies in [0, 2π): 0 along +y, π/2 along +x. x = y = 0 gives NaN.
		float azimuth = (float)Math.atan(x/y);
		
		if (y < 0.)		azimuth += Math.PI;
		else if (x < 0.)	azimuth += 2.*Math.PI;
		
		return azimuth;	
	 }
	
}
