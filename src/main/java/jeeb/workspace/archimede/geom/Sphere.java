/*
 * Sphere given by a centre and a radius, with in-place transforms that return this, an
 * axis-aligned bounding box and three segment tests. Rotations move only the centre about the
 * origin, through a Point3D copy, since they leave the radius unaffected; reScale changes only the
 * radius. intersectSegment and doesIntersectSegment answer whether a segment meets the sphere, and
 * firstIntersectionSegment gives the point where it enters.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3f;

import jeeb.workspace.sunrapp.util.Point3D;

public class Sphere extends Shape3D{

	private float radius;
	private Point3f centre;

	/**
	 * Radius is left at 0.
	 */
	public Sphere(){
		centre=new Point3f();
	}
	
	public Sphere(float r){
		this.radius=r;
		centre=new Point3f();
	}
	
	public Sphere(Sphere sphere){
		this.radius=sphere.radius;
		this.centre=new Point3f(sphere.centre);
	}
	
	public Sphere(float r, Point3f c){
		this.radius = r;
		centre = new Point3f(c);
	}

	public float getRadius(){
		return this.radius;
	}

	public Point3f getCentre(){
		return this.centre;
	}

	
	/**
	 * Scales the radius only; the centre stays where it is.
	 */
	public Transformable reScale(float scale){
		radius*=scale;
		return this;
	}

	
	public Sphere translate(float x,float y,float z){
		centre.x+=x;
		centre.y+=y;
		centre.z+=z;
		return this;
	}
	public Sphere translate(Point3f translation){
		centre.add(new Point3f(translation));
		return this;
	}

	
	public Transformable rotate(float angle, Point3f axis){
		Point3D c=new Point3D(centre);
		Point3D a=new Point3D(axis);
		c.rotateAxis(angle,a);
		centre.x=c.x;
		centre.y=c.y;
		centre.z=c.z;
		return this;
	}

	
	public Transformable rotateAxisX(float angle){
		Point3D c=new Point3D(centre);
		c.rotateAxisX(angle);
		centre.x=c.x;
		centre.y=c.y;
		centre.z=c.z;
		return this;
	}

	
	public Transformable rotateAxisY(float angle){
		Point3D c=new Point3D(centre);
		c.rotateAxisY(angle);
		centre.x=c.x;
		centre.y=c.y;
		centre.z=c.z;
		return this;
	}
	
	
	public Transformable rotateAxisZ(float angle){
		Point3D c=new Point3D(centre);
		c.rotateAxisZ(angle);
		centre.x=c.x;
		centre.y=c.y;
		centre.z=c.z;
		return this;
	}

	/**
	 * The BoundingBox constructor copies centre, so adding to min and max leaves the centre
	 * unchanged; e.g. centre (1,2,3) and radius 1 give (0,1,2)-(2,3,4).
	 */
	public BoundingBox getBBox()
	{
		BoundingBox BB;
		BB=new BoundingBox(centre, centre);
		BB.min.add(new Point3f(-radius,-radius,-radius));
		BB.max.add(new Point3f(radius,radius,radius));
		return BB;
	}


	public boolean intersectSegment(Point3D p1, Point3D p2){
		boolean inters=false;

		float x12, y12, z12, x1c, y1c, z1c;
		x12 = p2.x-p1.x;
		y12 = p2.y-p1.y;
		z12 = p2.z-p1.z;
		x1c = centre.x-p1.x;
		y1c = centre.y-p1.y;
		z1c = centre.z-p1.z;
		// <x1c,y1c,z1c>.(x12,y12,z12) / <x12,y12,z12>^2
		float u = x1c*x12+y1c*y12+z1c*z12;
		float dist12 = x12*x12+y12*y12+z12*z12;
		u /= dist12;
		// We now have the projection of x1c,y1c, onto x12,y12-vector
		if (u < 0 || u > 1) // Outside P1-P2, inter. with boundaries p1 et p2
		{
			float d1c, d2c, x2c, y2c, z2c;
			d1c = x1c*x1c+y1c*y1c+z1c*z1c;
			if (d1c < radius*radius)
			{
				inters=true;
			}
			else
			{
				x2c = centre.x-p2.x;
				y2c = centre.y-p2.y;
				z2c = centre.z-p2.z;
				d2c = x2c*x2c+y2c*y2c+z2c*z2c;
				if (d2c < radius*radius)
				{
					inters=true;
				}
			}
			return inters;
		}
		Point3D nearest= new Point3D(p1.x,p1.y,p1.z);
		nearest.x += x12*u;
		// nearest is the point on line closest to centre
		nearest.y += y12*u;
		nearest.z += z12*u;
		nearest.x -= centre.x;
		nearest.y -= centre.y;
		nearest.z -= centre.z;
		// nearest is vector centre --> nearest
		float dist = nearest.x*nearest.x+nearest.y*nearest.y;
		dist+=nearest.z*nearest.z;
		dist= (float) Math.sqrt(dist);
		// A tangent segment counts: p1 (0,0,0), p2 (2,0,0), centre (1,1,0) and radius 1 give u
		// 0.5, nearest (1,0,0) and distance 1, so the result is true.
		if (dist <= radius)
		{
			inters= true;
		}
		return inters;

	}

	/**
	 * Same test as intersectSegment but on Point3f, with U=-b/(2a) equal to u, comparing squared
	 * distances so no square root is needed; U exactly 0 or 1 goes to the strict endpoint test.
	 */
	public boolean doesIntersectSegment(Point3f p1,Point3f p2){

		Point3f v12=new Point3f(p2);
		v12.sub(p1);
		Point3f	v1c=new Point3f(centre);
		v1c.sub(p1);
		float	a=dotPro(v12,v12);
		float	b=-2*dotPro(v1c,v12);		
		float U=-b/(2*a);

		float radius2=radius*radius;

		if (U>0&&U < 1)//le point le plus proche du centre est sur le segment
		{
			Point3f nearest= new Point3f(p1);
			v12.scale(U);
			nearest.add(v12);

			nearest.sub(centre);

			float dist2 = nearest.x*nearest.x+nearest.y*nearest.y+nearest.z*nearest.z;

			if (dist2 <= (radius2)){
				return true;
			} else {
				return false;
			}

		} else { //si ce point n'est pas sur le segment
			if(dotPro(v1c,v1c)<radius2){
				return true;
			} else {
				Point3f v2c=new Point3f(centre);
				v2c.sub(p2);
				if(dotPro(v2c,v2c)<radius2){
					return true;
				} else {
					return false;
				}
			}
		}

	}

	/**
	 * Solves |p1 + t·v12 − centre|² = r², a quadratic with a=|v12|², b=−2·v1c·v12 and
	 * c=|centre−p1|²−r², and returns p1 + t·v12 for the smaller root. E.g. p1 (−2,0,0), p2 (2,0,0)
	 * and a unit sphere at the origin give a=16, b=−16, c=3, delta 64, t=0.25 and point (−1,0,0).
	 * Returns null when p1 equals p2, when the line misses, or when the entry root is negative, as
	 * when p1 is inside. A t above 1 is not rejected, so the point may lie past p2.
	 */
	public Point3f firstIntersectionSegment(Point3f p1, Point3f p2){

		Point3f v12=new Point3f(p2);
		v12.sub(p1);
		Point3f	v1c=new Point3f(centre);
		v1c.sub(p1);
		float	a=dotPro(v12,v12);
		if(a==0){
			return null;
		}
		float	b=-2*dotPro(v1c,v12);		
		float U=-b/(2*a);

		Point3f inters = new Point3f(0,0,0); //inutile pour l'instant

		float radius2=radius*radius;

		float c=(centre.x*centre.x)+(centre.y*centre.y)+(centre.z*centre.z)+(p1.x*p1.x)+(p1.y*p1.y)+(p1.z*p1.z)
				-2*((centre.x*p1.x)+(centre.y*p1.y)+(centre.z*p1.z))-radius2;

		double delta=((b*b)-4*a*c);

		if(delta<0){
			//Erreur - pas d'existence de racine - pas d'intersection
			return null;
		}

		double distance=(-b-Math.sqrt(delta))/(2*a);

		if(distance<0){
			//Erreur distance negative - pas d'intersection
			return null;
		}

		v12.scale((float)distance);
		v12.add(p1);
		return v12;

	}

	public void setRadius(float r){
		this.radius=r;
	}

	/**
	 * Copies c, unlike getCentre, which hands out the live centre.
	 */
	public void setCentre(Point3f c){
		this.centre=new Point3f(c);
	}

	public float dotPro(Point3f p1, Point3f p2)
	{
		return (p1.x*p2.x+p1.y*p2.y+p1.z*p2.z);
	}

	public Transformable rotateTrigoAxisX(float angle) {
		return this;
	}
	

}
