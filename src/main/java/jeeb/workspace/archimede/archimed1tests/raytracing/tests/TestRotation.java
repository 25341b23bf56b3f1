/*
 * Rotates (0,0,1), as a Vector3d and as a Point3d, by -pi/4 about the axis (10,10,0). It then
 * repeats with the axis normalized and prints each result, adding the vector's length. The return
 * values are ignored, so the output shows only what rotateAroundAxis3d changes in place.
 */
package jeeb.workspace.archimede.archimed1tests.raytracing.tests;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import jeeb.workspace.archimede.archimed1tests.raytracing.geometry.Transformations;

public class TestRotation
{

	public static void main(String[] args)
	{
		Point3d point = new Point3d(0,0,1);
		Vector3d vec = new Vector3d(point);
		Vector3d rotAxis = new Vector3d(10,10,0);
		double angle = - Math.PI/4d;
		Transformations.rotateAroundAxis3d(vec, rotAxis, angle);
		System.out.println(vec+"\t"+vec.length());
		Transformations.rotateAroundAxis3d(point, rotAxis, angle);
		System.out.println(point);
		
		point = new Point3d(0,0,1);
		vec = new Vector3d(point);
		// The second pass uses a unit axis, so its output can be set against the first to see
		// whether the axis length changes the rotation.
		rotAxis.normalize();
		Transformations.rotateAroundAxis3d(vec, rotAxis, angle);
		System.out.println(vec+"\t"+vec.length());
		Transformations.rotateAroundAxis3d(point, rotAxis, angle);
		System.out.println(point);
	}

}
