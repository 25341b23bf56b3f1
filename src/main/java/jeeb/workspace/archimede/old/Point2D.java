/*
 * Mutable two-dimensional float point with copying, projection from a 3D point and Euclidean
 * distance.
 */
package jeeb.workspace.archimede.old;


import jeeb.workspace.sunrapp.util.Point3D;
public class Point2D implements Cloneable{
	public float x;
	public float y;
	
	public Point2D(){
		x=0.0f;
		y=0.0f;
	}
  
	public Point2D(float X,float Y){
		x=X;
		y=Y;
	}

	public Point2D(Point2D pt){
		x=pt.x;
		y=pt.y;
	}

	/**
	 * Keeps x and y and drops z, a projection onto the xy plane.
	 */
	public Point2D(Point3D pt){
		x=pt.x;
		y=pt.y;
	}

	public void setPoint(Point2D p){
		x=p.x;
		y=p.y;
	}

	public void setPoint(float X,float Y){
		x=X;
		y=Y;
	}
   
	/**
	 * A shallow copy is enough since both fields are primitives; returns null if cloning fails.
	 */
	@Override
	public Point2D clone(){
		Point2D result = null;
		try{
			result=(Point2D) super.clone();
		} catch (CloneNotSupportedException e){ 
			e.printStackTrace();
		}  
		return result;
	}

	
	@Override
	public String toString(){
		return "("+x+","+y+")";
	}
	
	public Point2D minus(Point2D  pt2){
		float X,Y;
		X=this.x-pt2.x;
		Y=this.y-pt2.y;
		return  new Point2D(X,Y);
	}

	public float norm(){
		return (float)Math.sqrt(this .x*this.x+this.y*this.y); 
	}
	
	/**
	 * Length of the difference vector: from (0,0) to (3,4) gives sqrt(9+16) = 5.
	 */
	public float distanceToPoint(Point2D pt2){
		Point2D pt_pt2; 	
		pt_pt2=new Point2D(this.minus(pt2));
		return pt_pt2.norm();
	}
	
}
