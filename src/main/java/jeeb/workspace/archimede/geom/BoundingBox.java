/*
 * Axis-aligned box stored as two corner points, min and max, with a size derived as max minus min
 * and a union of two boxes. Most constructors and setBoundingBox copy the given points, but
 * setMin, setMax and the getters share the caller's Point3f, so changes made through them alter
 * the box.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import jeeb.workspace.sunrapp.util.Point3D;

public class BoundingBox {
	
	public Point3f min, max;

	

	public BoundingBox(){
		min=new Point3f();
		max=new Point3f();
	}
	
	public BoundingBox(Point3f min, Point3f max){
		this.setMin(new Point3f(min));
		this.max=new Point3f(max);
	}

	public BoundingBox(Point3d mini, Point3d maxi){
		min=new Point3f(mini);
		max=new Point3f(maxi);
	}
	
	public BoundingBox(Point3D min, Point3D max){
		this.min=new Point3f(min.x,min.y,min.z);
		this.max=new Point3f(max.x,max.y,max.z);
	}

	/**
	 * Returns a new point, so the box is not changed; e.g. min (0,1,2) and max (2,3,4) give size
	 * (2,2,2).
	 */
	public Point3f getSize(){
		Point3f temp=new Point3f(max);
		temp.sub(getMin());
		return temp;
	}



	public void setBoundingBox(Point3f min, Point3f max)
	{
		this.min = new Point3f(min);
		this.max = new Point3f(max);
	}

	public Point3f getMin(){
		return min;
	}

	public Point3f getMax(){
		return max;			
	}
	
	public void setMin(Point3f min){
		this.min=min;
	}
	public void setMax(Point3f max){
		this.max=max;
	}

	/**
	 * Reads only its arguments, not this box, and takes the smaller min and larger max per axis;
	 * e.g. boxes (0,0,0)-(1,1,1) and (-1,2,0)-(0,3,5) give (-1,0,0)-(1,3,5).
	 */
	public  BoundingBox findBoundingBox(BoundingBox bb1,BoundingBox bb2)
	{
		BoundingBox bb=new BoundingBox();
		bb.min.x=Math.min(bb1.min.x, bb2.min.x);
		bb.min.y=Math.min(bb1.min.y, bb2.min.y);
		bb.min.z=Math.min(bb1.min.z, bb2.min.z);

		bb.max.x=Math.max(bb1.max.x, bb2.max.x);
		bb.max.y=Math.max(bb1.max.y, bb2.max.y);
		bb.max.z=Math.max(bb1.max.z, bb2.max.z);
		return bb;

	}
	
	public String toString()
	{
		String str = new String("min\t"+min.toString()+"\n");
		str= str.concat("max\t"+max.toString()+"\n");
		return str;
	}

	public static void main(String[] args)
	{

	}

}
