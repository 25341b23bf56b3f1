/*
 * Keeps an axis-aligned box as its min and max corners, and as a Shape3D applies each
 * transformation to both corners. The no-argument constructor starts with inverted extreme
 * corners, so extendBoundingBox adopts the box of the first shape it meets. findBoundingBox and
 * the one-argument getMin and getMax take per-axis minima and maxima of two boxes, and getCentre
 * halves the sum of the corners.
 */
package jeeb.workspace.archimede.old;

import javax.vecmath.Point3f;

import jeeb.workspace.sunrapp.util.Point3D;
import jeeb.workspace.sunrapp.util.Vecteur3D;
public class BoundingBox extends Shape3D 
{
	/**
	 * The setters store the given Point3D itself, without a copy.
	 */
	public Point3D min, max;

	public BoundingBox(Point3D inf, Point3D sup)
	{
		min = new Point3D(inf);
		max = new Point3D(sup);
	}
	
	public BoundingBox(Point3f min, Point3f max) {
		this.min = new Point3D(min.x,min.y,min.z);
		this.max = new Point3D(max.x,max.y,max.z);
	}
	
	public BoundingBox(BoundingBox bb) {
		min=bb.min.clone();
		max=bb.max.clone();
	}

	public BoundingBox() {
		// With the 999999 sentinels, a first merge takes the other box's values on every axis
		// whose coordinates lie within that range.
		min = new Point3D(999999,999999,999999);
		max = new Point3D(-999999,-999999,-999999);
	}
	
	//returns the minimal BB enclosing 2 bounding boxes
	public BoundingBox findBoundingBox(BoundingBox bb1, BoundingBox bb2)
	{
		// This box is not read; e.g. (0,0,0)-(1,1,1) and (2,-1,0)-(3,0,5) give (0,-1,0)-(3,1,5).
		BoundingBox bb = new BoundingBox();
		bb.min.x = Math.min(bb1.min.x, bb2.min.x);
		bb.min.y = Math.min(bb1.min.y, bb2.min.y);
		bb.min.z = Math.min(bb1.min.z, bb2.min.z);
		bb.max.x = Math.max(bb1.max.x, bb2.max.x);
		bb.max.y = Math.max(bb1.max.y, bb2.max.y);
		bb.max.z = Math.max(bb1.max.z, bb2.max.z);
		return bb;
	}

	public Point3D getMin()
	{
		return min;
	}

	public Point3D getMax()
	{
		return max;
	}
	
	public Point3D getMin(BoundingBox bb)
	{
		// Builds a new point from the smaller min coordinate on each axis; a tie takes bb's value,
		// which is equal.
		Point3D temp = new Point3D(0.0F,0.0F,0.0F);
		
		if (getMin().getX() < bb.getMin().getX())  
		{
			temp.setX(getMin().getX());
		}
		else
		{
			temp.setX(bb.getMin().getX());
		}
		
		
		if (getMin().getY() < bb.getMin().getY())
		{
			temp.setY(getMin().getY());
		}
		else
		{
			temp.setY(bb.getMin().getY());
		}
		
		
		if (getMin().getZ() < bb.getMin().getZ())
		{
			temp.setZ(getMin().getZ());
		} 
		else
		{
			temp.setZ(bb.getMin().getZ());
		}
		
		return temp;
	}

	public Point3D getMax(BoundingBox bb)
	{
		// Builds a new point from the larger max coordinate on each axis, the counterpart of
		// getMin(bb).
		Point3D temp = new Point3D(0.0F,0.0F,0.0F);
		
		if (getMax().getX() > bb.getMax().getX())  
		{
			temp.setX(getMax().getX());
		}
		else
		{
			temp.setX(bb.getMax().getX());
		}
		
		if (getMax().getY() > bb.getMax().getY())
		{
			temp.setY(getMax().getY());
		}
		else
		{
			temp.setY(bb.getMax().getY());
		}
		
		
		if (getMax().getZ() > bb.getMax().getZ())
		{
			temp.setZ(getMax().getZ());
		} 
		else
		{
			temp.setZ(bb.getMax().getZ());
		}
		
		return temp;
	}

	public Point3D getCentre(BoundingBox bb)
	{
		// Only bb's corners count, since bb.getMax(bb) compares bb's max with itself; e.g. (0,0,0)
		// and (2,4,6) give (1,2,3).
		Point3D centre = new Point3D(bb.getMin().add(bb.getMax(bb)));
		centre=centre.divideFloat(2);
		return centre;
	}

	public Point3D getCentre()
	{
		return getCentre(this);
	}

	public void setMin(Point3D p)
	{
		min=p;
	}

	public void setMax(Point3D p)
	{
		max=p;
	}
	
	public void translateBB(Point3D translation) {
		min.add(translation);
		max.add(translation);
	}

	public void show()
	{
		getMin().show();
		getMax().show();
	}
	
	public BoundingBox extendBoundingBox(Shape3D shape) {
		// Copies the shape's corners first, then widens this box in place to enclose them and
		// returns this.
		BoundingBox bb=new BoundingBox();
		bb=new BoundingBox(new Point3D(shape.getBoundingBox().min),new Point3D(shape.getBoundingBox().max));
		min.x = Math.min(min.x, bb.min.x);
		min.y = Math.min(min.y, bb.min.y);
		min.z = Math.min(min.z, bb.min.z);
		max.x = Math.max(max.x, bb.max.x);
		max.y = Math.max(max.y, bb.max.y);
		max.z = Math.max(max.z, bb.max.z);
		return this;
	}
	
	@Override
	public Transformable reScale(float scale) {
		min.multiply(scale);
		max.multiply(scale);
		return this;
	}

	@Override
	public Transformable translate(float X, float Y, float Z) {
		min.x+=X;
		min.y+=Y;
		min.z+=Z;
		max.x+=X;
		max.y+=Y;
		max.z+=Z;
		return this;
	}
	
	@Override
	public Transformable translate(Point3D translation) {
		min = min.add(translation);
		max = max.add(translation);
		return this;
	}
	
	@Override
	public Transformable translate(Vecteur3D translation) {
		min = min.add(translation.getPoint());
		max = max.add(translation.getPoint());
		return this;
	}

	@Override
	public Transformable rotate(float angle, Point3D axis) {
		min.rotateAxis(angle, axis);
		max.rotateAxis(angle, axis);
		return this;
	}

	@Override
	public Transformable rotateAxisX(float angle) {
		min.rotateAxisX(angle);
		max.rotateAxisX(angle);
		return this;
	}

	@Override
	public Transformable rotateTrigoAxisX(float angle) {
		// Rotates by the negated angle, the opposite sense of rotateAxisX.
		min.rotateAxisX(-angle);
		max.rotateAxisX(-angle);
		return this;
	}

	@Override
	public Transformable rotateAxisY(float angle) {
		min.rotateAxisY(angle);
		max.rotateAxisY(angle);
		return this;
	}

	@Override
	public Transformable rotateAxisZ(float angle) {
		min.rotateAxisZ(angle);
		max.rotateAxisZ(angle);
		return this;
	}
}
