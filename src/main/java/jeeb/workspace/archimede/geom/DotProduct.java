/*
 * Static dot products of two points treated as vectors, returned as double.
 */
package jeeb.workspace.archimede.geom;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

public class DotProduct {

	/**
	 * Widens both points to double before multiplying, so the products and their sum keep double
	 * precision.
	 */
	public static double dotPro(Point3f pt1, Point3f pt2)
	{
		Point3d temp1 = new Point3d(pt1);
		Point3d temp2 = new Point3d(pt2);
		return (temp1.getX()*temp2.getX()+temp1.getY()*temp2.getY()+temp1.getZ()*temp2.getZ());
	}

	public static double dotPro(Point3d pt1, Point3d pt2)
	{
		return (pt1.getX()*pt2.getX()+pt1.getY()*pt2.getY()+pt1.getZ()*pt2.getZ());
	}
}
