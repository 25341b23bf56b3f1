/*
 * Wraps one Point3D as a 3D float vector and provides vector arithmetic on it: norms,
 * normalization, sums, differences, scaling, cross and dot products, an orthogonal vector,
 * rotations and a collinearity test. Most arithmetic methods return a new Vecteur3D built from a
 * Point3D operation and leave this vector as it is. The setters, Normalize, setVector and the
 * rotations act on this instance instead. The Point3D constructor and setVectorPoint keep the
 * given point by reference, so two vectors can share one point and see each other's later edits.
 */
package jeeb.workspace.sunrapp.util;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Vecteur3D {

	/**
	 * Public and possibly shared with other vectors; the setters write its x, y and z fields
	 * directly.
	 */
	public Point3D point;

	public Vecteur3D(Point3D pt)
	{
		point=pt;
	}

	public Vecteur3D(float x,float y,float z)
	{
		Point3D pt=new Point3D(x,y,z);
		point=pt;
	}

	public Vecteur3D()
	{
		point=new Point3D(0,0,0);
	}

	/**
	 * Builds a new Point3D from the other vector's point instead of keeping its reference, unlike
	 * the Point3D constructor.
	 */
	public Vecteur3D(Vecteur3D vector)
	{
		point=new Point3D(vector.getPoint());
	}

	public Vecteur3D(Point3f vector)
	{
		point=new Point3D(vector.x,vector.y,vector.z);
	}

	public Vecteur3D(Vector3f vector)
	{
		point=new Point3D(vector.x,vector.y,vector.z);
	}

	public Point3D getPoint()
	{
		return point;
	}

	public float getNorm()
	{
		return (float)Math.sqrt(getPoint().getX()*getPoint().getX()+getPoint().getY()*getPoint().getY()+getPoint().getZ()*getPoint().getZ());
	}

	/**
	 * Computes the same length as getNorm() and stores this vector divided by that length into
	 * normedNormal; this vector is not changed.
	 */
	public float getNorm(Vecteur3D normedNormal)
	{
		float norm=(float)Math.sqrt(getPoint().getX()*getPoint().getX()+getPoint().getY()*getPoint().getY()+getPoint().getZ()*getPoint().getZ());
		normedNormal.setVector(divideVectorFloat(norm));
		return norm;
	}

	public float getX()
	{
		return getPoint().getX();
	}

	public float getY()
	{
		return getPoint().getY();
	}

	public float getZ()
	{
		return getPoint().getZ();
	}

	public void setX(float X)
	{
		point.x=X;
	}

	public void setY(float Y)
	{
		point.y=Y;
	}

	public void setZ(float Z)
	{
		point.z=Z;
	}

	/**
	 * Zeroes the component with the smallest magnitude and swaps the other two with one sign
	 * flipped, so the dot product with this vector is 0. For (3,1,2), |x|>|y| and |y|<=|z| pick
	 * sm=1, giving (2,0,-3), and 3*2+2*(-3)=0.
	 */
	public Vecteur3D getOrthogonalVector()
	{
		int sm=0;
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		if (Math.abs(getPoint().getX())<=Math.abs(getPoint().getY()))
		{
			if (Math.abs(getPoint().getX())<=Math.abs(getPoint().getZ()))
			{
				sm=0;
			}
			else
			{
				sm=2;
			}
		}
		else
		{
			if (Math.abs(getPoint().getY())<=Math.abs(getPoint().getZ()))
			{
				sm=1;
			}
			else
			{
				sm=2;
			}
		}

		if (sm==0)
		{
			temp.getPoint().setX(0);
			temp.getPoint().setY(getPoint().getZ());
			temp.getPoint().setZ(-getPoint().getY());
		}
		else
			if (sm==1)
			{
				temp.getPoint().setX(getPoint().getZ());
				temp.getPoint().setY(0);
				temp.getPoint().setZ(-getPoint().getX());
			}
			else
			{
				temp.getPoint().setX(getPoint().getY());
				temp.getPoint().setY(-getPoint().getX());
				temp.getPoint().setZ(0);
			}
		return temp;
	}

	public Vecteur3D getNormalized()
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.setVector(divideVectorFloat(getNorm()));
		return temp;
	}

	/**
	 * Replaces this vector's point with one divided by the length and returns the length from
	 * before. (3,4,0) becomes (0.6,0.8,0) and returns 5.
	 */
	public float Normalize()
	{
		float norm=getNorm();
		setVector(divideVectorFloat(norm));
		return norm;
	}

	public Vecteur3D getAdd(Vecteur3D v)
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.setVectorPoint(getPoint().add(v.getPoint()));
		return temp;
	}

	public Vecteur3D getSubtract(Vecteur3D v)
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.setVectorPoint(getPoint().minus(v.getPoint()));
		return temp;
	}

	public Vecteur3D getInvert()
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.getPoint().setX(-getPoint().getX());
		temp.getPoint().setY(-getPoint().getY());
		temp.getPoint().setZ(-getPoint().getZ());
		return temp;
	}

	/**
	 * Keeps the given point without copying it.
	 */
	public void setVectorPoint(Point3D pt)
	{
		point=pt;
	}

	/**
	 * After this call both vectors hold the same Point3D instance.
	 */
	public void setVector(Vecteur3D v)
	{
		setVectorPoint(v.getPoint());
	}

	/**
	 * Hands the rotation to the point and returns this vector so calls can be chained.
	 */
	public Vecteur3D rotateAxis( float angle, Point3D axis)
	{
		point.rotateAxis(angle, axis);
		return this;
	}

	public void rotateAxisX(float angle)
	{
		point.rotateAxisX(angle);
	}

	public void rotateAxisY(float angle)
	{
		point.rotateAxisY(angle);
	}

	public void rotateAxisZ(float angle)
	{
		point.rotateAxisZ(angle);
	}

	public Vecteur3D multiplyVector(float f)
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.setVectorPoint(getPoint().multiply(f));
		return temp;
	}

	public Vecteur3D divideVectorFloat(float f)
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.setVectorPoint(getPoint().divideFloat(f));
		return temp;
	}

	public Vecteur3D divideVector(Vecteur3D f)
	{
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		temp.setVectorPoint(getPoint().dividePoint(f.getPoint()));
		return temp;
	}

	public Vecteur3D crossProduct(Vecteur3D v)
	{
		// Uses the standard cross product formula into a new vector. For example, (1,0,0)×(0,1,0)
		// gives (0,0,1).
		Vecteur3D temp=new Vecteur3D(new Point3D(0,0,0));
		Point3D temp1=new Point3D(0,0,0);
		Point3D temp2=new Point3D(0,0,0);
		temp1.setPoint3D(getPoint());
		temp2.setPoint3D(v.getPoint());
		temp.getPoint().setX(temp1.getY()*temp2.getZ()-temp1.getZ()*temp2.getY());
		temp.getPoint().setY(temp1.getZ()*temp2.getX()-temp1.getX()*temp2.getZ());
		temp.getPoint().setZ(temp1.getX()*temp2.getY()-temp1.getY()*temp2.getX());
		return temp;
	}

	public Vecteur3D crossProduct(Point3f v)
	{
		return crossProduct(new Vecteur3D(v));
	}

	public float dotProduct(Vecteur3D v)
	{
		Point3D temp1=new Point3D(0,0,0);
		Point3D temp2=new Point3D(0,0,0);
		temp1.setPoint3D(getPoint());
		temp2.setPoint3D(v.getPoint());
		return temp1.getX()*temp2.getX()+temp1.getY()*temp2.getY()+temp1.getZ()*temp2.getZ();
	}

	/**
	 * Both parallel and opposite vectors pass because of the absolute value. For (1,2,0) and
	 * (-2,-4,0), the norms are √5 and √20, with a product of 10, and |dot| is 10, so the result is
	 * true.
	 */
	public boolean collinear(Vecteur3D vect)
	{
		boolean b=false;
		// |a.b| matches |a||b| up to float rounding. A zero vector on either side makes both
		// sides 0 and gives true.
		if (getNorm()*vect.getNorm()-Math.abs(dotProduct(vect)) <= 1e-6f*getNorm()*vect.getNorm())
		{
			b=true;
		}
		return b;
	}

	public void show(){
		getPoint().show();
	}
	
	@Override
	public String toString(){
		return getPoint().toString();
	}
	

}
