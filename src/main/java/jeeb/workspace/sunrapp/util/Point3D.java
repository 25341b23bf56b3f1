/*
 * Mutable single-precision 3D point, used both as a position and as a direction vector. Arithmetic
 * helpers such as add, minus, multiply, the divisions, getInvert, rotatePi, rotateOld and
 * applyTMatrix build and return a new point. Most rotations, plus translate, the setters,
 * Normalize and getNormalized, overwrite the receiver's coordinates instead. Callers that must
 * keep the original therefore copy it first with the copy constructor, setPoint3D or clone.
 * Vecmath Point3d (narrowed to float) and Point3f convert in, and Vecteur3D serves as a direction
 * for line distance and ground projection.
 */
package jeeb.workspace.sunrapp.util;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class Point3D implements Cloneable {
	/**
	 * Public and changed in place by many methods, so a point shared between objects changes for
	 * every holder.
	 */
	public float	x;
	public float	y;
	public float	z;

	public Point3D(float newX, float newY, float newZ) {
		x = newX;
		y = newY;
		z = newZ;
	}

	/*
	 * Point at the origin
	 */
	public Point3D() {
		x = 0;
		y = 0;
		z = 0;
	}

	/*
	 * Point3D p = vecmath.Point3d
	 */
	public Point3D(Point3d pt) {
		x = (float) pt.x;
		y = (float) pt.y;
		z = (float) pt.z;
	}

	/*
	 * This point projected on ground in the direction of argument
	 */
	public Point3D projectOnGround0(Point3D direction) {
		// A direction with no vertical component never reaches z = 0, so null is returned and
		// callers must check for it.
		if (direction.getZ() == 0)
			return null;
		// dZ is the multiple of direction that cancels the height: point (1,2,4) with direction
		// (1,0,-1) gives dZ = 4 and the result (5,2,0).
		float dZ = -z / direction.getZ();
		float X = x + direction.getX() * dZ;
		float Y = y + direction.getY() * dZ;
		return new Point3D(X, Y, 0);
	}

	/*
	 * Copy constructor
	 */
	public Point3D(Point3D pt) {
		// Copies the three values, so later changes to pt do not affect this point.
		setPoint3D(pt);
	}

	/*
	 * Convert Vecmath Point3f
	 */
	public Point3D(Point3f position) {
		x = position.x;
		y = position.y;
		z = position.z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;

	}

	/*
	 * Return distance P->Param
	 */
	public float getDistance(Point3D p) {
		// Euclidean distance computed in double, then narrowed to float.
		return (float) (Math.sqrt((Math.pow((getX() - p.getX()), 2))
				+ Math.pow((getY() - p.getY()), 2) + Math.pow(
				(getZ() - p.getZ()), 2)));
	}

	/*
	 * P.distanceToLinePD(Pd,d) Distance point to line defined by point and
	 * normalized direction
	 */
	public float distanceToLinePD(Point3D pointOnLine, Vecteur3D normedDirection) {
		// The norm of the cross product equals the distance only when normedDirection has unit
		// length; otherwise the result is scaled by that length.
		Vecteur3D vecPP = new Vecteur3D(pointOnLine.minus(this));
		return (vecPP.crossProduct(normedDirection).getNorm());
	}

	/*
	 * P2 = P1.getInvert()
	 */
	public Point3D getInvert() {
		Point3D temp = new Point3D(0, 0, 0);
		temp.setX(-getX());
		temp.setY(-getY());
		temp.setZ(-getZ());
		return temp;
	}

	public void setX(float X) {
		x = X;

	}

	public void setY(float Y) {
		y = Y;

	}

	public void setZ(float Z) {
		z = Z;

	}

	public void setPoint3D(float newX, float newY, float newZ) {
		x = newX;
		y = newY;
		z = newZ;

	}

	/*
	 * P1.setPoint3D(P2) Warning: no reference.(unlike clone())
	 */
	public void setPoint3D(Point3D p) {
		x = p.getX();
		y = p.getY();
		z = p.getZ();

	}

	/*
	 * vecteur = P1.minus(P2)
	 */
	public Point3D minus(Point3D p) {
		// Result is the vector from p to this point.
		Point3D result = new Point3D(0, 0, 0);
		result.setPoint3D(this);
		result.setX(getX() - p.getX());
		result.setY(getY() - p.getY());
		result.setZ(getZ() - p.getZ());
		return result;

	}

	/*
	 * P1.add(P2) opposite of minus
	 */
	public Point3D add(Point3D p) {
		Point3D result = new Point3D(0, 0, 0);
		result.setX(getX() + p.getX());
		result.setY(getY() + p.getY());
		result.setZ(getZ() + p.getZ());
		return result;

	}

	/*
	 * Rotates this point in place by angle around the given axis
	 */
	public Point3D rotateAxis(float angle, Point3D axis) {
		// Rodrigues rotation matrix; it is a pure rotation only for a unit-length axis. X, Y and Z
		// are all computed from the old coordinates before setPoint3D overwrites this point.
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		float cosf = 1 - cosa;
		float xx = axis.x * axis.x * cosf;
		float xy = axis.x * axis.y * cosf;
		float xz = axis.x * axis.z * cosf;
		float yy = axis.y * axis.y * cosf;
		float yz = axis.y * axis.z * cosf;
		float zz = axis.z * axis.z * cosf;
		float ax_x = axis.x * sina;
		float ax_y = axis.y * sina;
		float ax_z = axis.z * sina;

		float X = x * (xx + cosa) + y * (xy - ax_z) + z * (xz + ax_y);
		float Y = x * (xy + ax_z) + y * (yy + cosa) + z * (yz - ax_x);
		float Z = x * (xz - ax_y) + y * (yz + ax_x) + z * (zz + cosa);
		setPoint3D(X, Y, Z);
		return this;
	}

	/*
	 * Point3D P1= new P3D(x,y,z) P.rotateTrigoAxis(theta,axis) angle ->
	 * trigonometric direction
	 */
	public Point3D rotateTrigoAxis(float angle, Point3D axis) {
		// Same matrix as rotateAxis with the angle negated, so rotateTrigoAxis(a, axis) undoes
		// rotateAxis(a, axis).
		float cosa = (float) Math.cos(-angle);
		float sina = (float) Math.sin(-angle);
		float cosf = 1 - cosa;
		float xx = axis.x * axis.x * cosf;
		float xy = axis.x * axis.y * cosf;
		float xz = axis.x * axis.z * cosf;
		float yy = axis.y * axis.y * cosf;
		float yz = axis.y * axis.z * cosf;
		float zz = axis.z * axis.z * cosf;
		float ax_x = axis.x * sina;
		float ax_y = axis.y * sina;
		float ax_z = axis.z * sina;
		float X = x * (xx + cosa) + y * (xy - ax_z) + z * (xz + ax_y);
		float Y = x * (xy + ax_z) + y * (yy + cosa) + z * (yz - ax_x);
		float Z = x * (xz - ax_y) + y * (yz + ax_x) + z * (zz + cosa);
		setPoint3D(X, Y, Z);
		return this;
	}

	public Point3D rotateOld(float angle, Point3D axis) {
		// Same rotation as rotateAxis, but written to a fresh point, leaving this one unchanged.
		Point3D temp = new Point3D(0, 0, 0);
		float cosa = (float) Math.cos(angle);
		float cosf = 1 - cosa;
		float sina = (float) Math.sin(angle);

		float xx = axis.x * axis.x * cosf;
		float xy = axis.x * axis.y * cosf;
		float xz = axis.x * axis.z * cosf;
		float yy = axis.y * axis.y * cosf;
		float yz = axis.y * axis.z * cosf;
		float zz = axis.z * axis.z * cosf;

		float ax_x = axis.x * sina;
		float ax_y = axis.y * sina;
		float ax_z = axis.z * sina;

		temp.x = (x) * (xx + cosa) + (y) * (xy - ax_z) + (z) * (xz + ax_y);
		temp.y = (x) * (xy + ax_z) + (y) * (yy + cosa) + (z) * (yz - ax_x);
		temp.z = (x) * (xz - ax_y) + (y) * (yz + ax_x) + (z) * (zz + cosa);
		return temp;

	}

	public Point3D rotateAxisX(float angle) {
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		// The new values are held in locals so the second formula still reads the old y.
		float Y = y * cosa - z * sina;
		float Z = z * cosa + y * sina;
		y = Y;
		z = Z;
		return this;
	}

	public Point3D rotateTrigoAxisX(float angle) {
		// Negated angle: this turns the opposite way to rotateAxisX by the same amount.
		float cosa = (float) Math.cos(-angle);
		float sina = (float) Math.sin(-angle);
		float Y = y * cosa - z * sina;
		float Z = z * cosa + y * sina;
		y = Y;
		z = Z;
		return this;
	}

	public Point3D rotateAxisY(float angle) {
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		float X = x * cosa + z * sina;
		float Z = z * cosa - x * sina;
		x = X;
		z = Z;
		return this;
	}

	public Point3D rotateTrigoAxisY(float angle) {
		float cosa = (float) Math.cos(-angle);
		float sina = (float) Math.sin(-angle);
		float X = x * cosa + z * sina;
		float Z = z * cosa - x * sina;
		x = X;
		z = Z;
		return this;
	}

	public Point3D rotateAxisZ(float angle) {
		float cosa = (float) Math.cos(angle);
		float sina = (float) Math.sin(angle);
		// Example: (1,0,0) rotated by pi/2 gives X = 0, Y = 1, that is (0,1,0).
		float X = x * cosa - y * sina;
		float Y = y * cosa + x * sina;
		x = X;
		y = Y;
		return this;
	}

	public Point3D rotateTrigoAxisZ(float angle) {
		// With the negated angle, (1,0,0) rotated by pi/2 gives (0,-1,0).
		float cosa = (float) Math.cos(-angle);
		float sina = (float) Math.sin(-angle);
		float X = x * cosa - y * sina;
		float Y = y * cosa + x * sina;
		x = X;
		y = Y;
		return this;
	}

	public Point3D multiply(float f) {
		Point3D temp = new Point3D(0, 0, 0);
		temp.setX(getX() * f);
		temp.setY(getY() * f);
		temp.setZ(getZ() * f);
		return temp;
	}

	public Point3D divideFloat(float f) {
		Point3D temp = new Point3D(0, 0, 0);
		// A zero divisor yields infinite or NaN components, unlike dividePoint, which leaves those
		// components at 0.
		temp.setX(getX() / f);
		temp.setY(getY() / f);
		temp.setZ(getZ() / f);
		return temp;
	}
	
	/*
	 * Component-wise division; components with a zero divisor stay 0
	 */
	public Point3D dividePoint(Point3D f) {
		Point3D temp = new Point3D(0, 0, 0);
		if (f.getX() != 0)
			temp.setX(getX() / f.getX());
		if (f.getY() != 0)
			temp.setY(getY() / f.getY());
		if (f.getZ() != 0)
			temp.setZ(getZ() / f.getZ());
		return temp;
	}

	/**
	 * Computes 2(p·a)a - p, the half-turn of this point about a unit axis a, into a new point.
	 * Example: p = (1,0,0) with a = (0,0,1) gives p·a = 0 and the result (-1,0,0).
	 */
	public Point3D rotatePi(Point3D axis) {
		Point3D temp = new Point3D(0, 0, 0);
		float xx = axis.x * axis.x;
		float xy = axis.x * axis.y;
		float xz = axis.x * axis.z;
		float yy = axis.y * axis.y;
		float yz = axis.y * axis.z;
		float zz = axis.z * axis.z;

		temp.setX(x * xx + y * xy + z * xz);
		temp.setY(x * xy + y * yy + z * yz);
		temp.setZ(x * xz + y * yz + z * zz);
		temp.setPoint3D(temp.multiply(2));
		temp.setPoint3D(temp.minus(this));
		return temp;
	}

	/*
	 * Point3D P1, P2... P1.equals(P2) returns true if equal
	 */
	public boolean equals(Point3D p) {
		// Exact float comparison with no tolerance, so points that differ only by rounding compare
		// unequal.
		if (getX() == p.getX() && getY() == p.getY() && getZ() == p.getZ())
			return true;
		else
			return false;

	}

	/*
	 * Multiplie matrice 4X4
	 */
	public Point3D applyTMatrix(float m[][]) {
		// Treats this point as (x,y,z,1) and reads only the first three rows of m, which need at
		// least 4 columns. Column 3 is added afterwards as the translation, and row 3 is never
		// read.
		Point3D temp = new Point3D(0, 0, 0);
		temp.setPoint3D(this);
		float tempX = 0;
		float tempY = 0;
		float tempZ = 0;
		float[] tempTable = { x, y, z, 1 };

		for (int j = 0; j < 3; j++) {
			tempX += m[0][j] * tempTable[j];
			tempY += m[1][j] * tempTable[j];
			tempZ += m[2][j] * tempTable[j];
		}
		tempX += m[0][3];
		tempY += m[1][3];
		tempZ += m[2][3];
		temp.setX(tempX);
		temp.setY(tempY);
		temp.setZ(tempZ);
		return temp;
	}

	/*
	 * Multiplie matrice 4X4, y and z first scaled by a factor interpolated
	 * between start and end along x
	 */
	public Point3D applyTMatrix(float m[][], float start, float end) {
		Point3D temp = new Point3D(0, 0, 0);
		temp.setPoint3D(this);
		float tempX = 0;
		float tempY = 0;
		float tempZ = 0;
		// The scale factor varies linearly with x, from start at x = 0 to end at x = 1. Example:
		// start 1, end 2 and x 0.5 give dilat 1.5, so y and z are multiplied by 1.5 before the
		// matrix.
		float dilat = start + x * (end - start);
		float[] tempTable = { x, y * dilat, z * dilat, 1 };

		for (int j = 0; j < 3; j++) {
			tempX += m[0][j] * tempTable[j];
			tempY += m[1][j] * tempTable[j];
			tempZ += m[2][j] * tempTable[j];
		}
		tempX += m[0][3];
		tempY += m[1][3];
		tempZ += m[2][3];
		temp.setX(tempX);
		temp.setY(tempY);
		temp.setZ(tempZ);
		return temp;
	}

	public void show() {
		System.out.println("**\t\tx: " + x + "\ty: " + y + "\tz :" + z + "\t**");
		
	}

	/**
	 * This version Normalizes a point pt and returns the vector length
	 */
	public float Normalize(Point3D pt) {
		// Normalizes the argument in place and ignores this point; a zero-length pt gives NaN
		// components because 0/0 is NaN.
		float norm;
		norm = (float) Math.sqrt((pt.getX() * pt.getX()) + (pt.getY() * pt.getY())
				+ (pt.getZ() * pt.getZ()));
		pt.setPoint3D(pt.divideFloat(norm));
		return norm;
	}

	/**
	 * This version normalizes this point and returns the vector length
	 */
	public float Normalize() {
		// Normalizes in place and returns the old length; a zero-length point becomes NaN.
		float norm;
		norm = (float) Math.sqrt((this.getX() * getX()) + (this.getY() * getY())
				+ (this.getZ() * getZ()));
		setPoint3D(divideFloat(norm));
		return norm;
	}

	/**
	 * Returns a new point, the sum of this point and (x, y, z)
	 */
	public Point3D add(float x, float y, float z) {
		// The parameters shadow the fields, so they are wrapped in a new point and this point is
		// added to it.
		Point3D pt = new Point3D(x, y, z);
		pt = pt.add(this);
		return pt;
	}

	public Point3D clone() {
		Point3D result = null;
		try {
			// Object.clone copies the three floats. The exception cannot occur because the class
			// implements Cloneable, so null is not returned in practice.
			result = (Point3D) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String toString() {
		return ("" + x + "\t" + y + "\t" + z);
	}

	/** Translates a point. */
	public Point3D translate(float X, float Y, float Z) {
		// Moves this point in place and returns it for chaining.
		x += X;
		y += Y;
		z += Z;
		return this;
	}

	/** This point projected on ground z=0 in the direction of argument */
	public Point3D projectOnGround0(Vecteur3D direction) {
		// Same projection as the Point3D overload, taking a Vecteur3D direction instead.
		if (direction.getZ() == 0)
			return null;
		float dZ = -z / direction.getZ();
		float X = x + direction.getX() * dZ;
		float Y = y + direction.getY() * dZ;
		return new Point3D(X, Y, 0);

	}

	/**
	 * This version normalizes this point and returns itself
	 */
	public Point3D getNormalized() {
		// Overwrites this point with its unit vector and returns the same object, not a copy.
		float norm;
		norm = (float) Math.sqrt((this.getX() * getX()) + (this.getY() * getY())
				+ (this.getZ() * getZ()));
		setPoint3D(divideFloat(norm));
		return this;

	}

}
