/*
 * Segment held as two points, with its Euclidean length; the constructor copies its points, while
 * the setters and getters share the caller's Point3f.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3f;

public class Segment3f {

	private Point3f origin, end;

	public Segment3f(Point3f pt1, Point3f pt2)
	{
		this.origin = new Point3f(pt1);
		this.end = new Point3f(pt2);
	}
	/**
	 * Measures the argument segment, not this one; this instance's points are not read.
	 */
	public float getNorm(Segment3f v)
	{
		float dx = v.end.x-v.origin.x;
		float dy = v.end.y-v.origin.y;
		float dz = v.end.z-v.origin.z;
		return (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
	}
	public float getNorm()
	{
		float dx = end.x-origin.x;
		float dy = end.y-origin.y;
		float dz = end.z-origin.z;
		return (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
	}
	public void setOrigin(Point3f orig)
	{
		this.origin = orig;
	}
	public void setEnd(Point3f endPoint)
	{
		end = endPoint;
	}
	public Point3f getOrigin()
	{
		return this.origin;
	}
	public Point3f getEnd()
	{
		return this.end;
	}
	public String toString()
	{
		return "Origin: "+origin.toString()+"\t"+"End: "+end.toString();
	}
}
