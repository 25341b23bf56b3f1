/*
 * Static conversions between points on a disk and 3D directions, where distance from the disk
 * centre grows linearly with zenith angle, plus a helper for azimuth.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Projections whose defect is held constant on every half-meridian
 */
public abstract class OrthographicProjection {
	
	/**
	 * Normalised radius r maps to zenith r·π/2: a point half a radius along x gives r=0.5, zenith
	 * π/4 and direction (0.707, 0, 0.707); at r=0 the scaling is skipped and z is 1.
	 */
	public static Point3f toDirection(Point2f proj,Point2f center,float radius){
		Point3f direction=new Point3f();
		
		direction.x=(proj.x-center.x)/radius;
		direction.y=(proj.y-center.y)/radius;
		
		float hypot2=direction.x*direction.x+direction.y*direction.y;
		
		// Points outside the circle keep z = 0
		if(hypot2<=1){
			float hypot=(float) Math.sqrt(hypot2);
			
			if(hypot>0){
				direction.x*=Math.sin(hypot*Math.PI/2)/(hypot);
				direction.y*=Math.sin(hypot*Math.PI/2)/(hypot);
				
			}
			direction.z=(float) Math.cos(hypot*Math.PI/2);
		}
		
		return direction;
	}
	
	/**
	 * Inverse of toDirection for a unit vector, on a unit disk centred at the origin; zenith 0
	 * returns (0,0) so that nothing is divided by sin 0.
	 */
	public static Point2f project(Vector3f direction){
		Point2f projection=new Point2f();
		
		float zenith=(float) Math.acos(direction.getZ());
		
		if(zenith==0){
			return projection;
		}
		
		float coeff=(float)(zenith/(Math.PI/2));
		coeff/=Math.sin(zenith);
		
		projection.x=direction.getX()*coeff;
		projection.y=direction.getY()*coeff;
		
		return projection;
	}
	
	/**
	 * Angle from +y toward +x in [0, 2π); e.g. (-1,-1): atan gives π/4, and y<0 adds π, giving
	 * 5π/4.
	 */
	public static float xyAzimuthNW(float x, float y){
		float azimuth = (float) Math.atan(x/y);
		if(y<0)  { azimuth+=Math.PI; }
		else if(x<0)  { azimuth+=2*Math.PI;  }
		return azimuth;
	}
	
}
