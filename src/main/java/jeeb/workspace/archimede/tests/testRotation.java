package jeeb.workspace.archimede.tests;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.lib.structure.geometry.mesh.Mesh;

public class testRotation
{

	public testRotation()
	{
	}

	/**
	 * Transforms a closed unit square in two ways and prints both results for comparison.
	 */
	public static void main(String[] args)
	{
		Vector3f vf = new Vector3f(0,0,1);

		//rotation de la primitive rectangulaire selon la direction demandee
		float phi=25.f;
	float theta=33;
		//Ici on definit les angles entre le repere de la scene et le repere du capteur
		//sachant qu'un angle de 0  signifie que la normale est le long de l'axe des z
		//theta est l'inclinaison par rapport a l'axe des z et PI/2-phi rotation autour de l'axe z
		theta=(float) Math.toRadians(theta);
		phi=(float) Math.toRadians(phi);

		Matrix4f mat1 = new Matrix4f();
//rotate mod1-->phi
		AxisAngle4f ax = new AxisAngle4f(0,0,1,phi);
		mat1.set(ax);
		// This is the y axis after rotating by phi about z: (-sin phi, cos phi, 0).
		Vector3f newYaxis=new Vector3f(-(float) Math.sin(phi),(float) Math.cos(phi),0);
		Matrix4f mat2 = new Matrix4f();
		ax= new AxisAngle4f(newYaxis,theta);
		mat2.set(ax);

//vecteur d'origine
		Point3f vect1=new Point3f(1,0,0);
		Point3f proj=new Point3f();
//vecteur tourne d'abord selon le modèle 1: multiplication des matrices mat2*mat1;
		Matrix4f mat12=new Matrix4f();
		// mat12 = mat2 * mat1, so the phi rotation about z is applied first, then theta about the
		// rotated y axis.
		mat12.mul(mat2, mat1);

		ArrayList<Point3f> pts = new ArrayList<Point3f>();
		pts.add(new Point3f(0,0,0));
		pts.add(new Point3f(1,0,0));
		pts.add(new Point3f(1,1,0));
		pts.add(new Point3f(0,1,0));
		// The first point is repeated to close the outline.
		pts.add(new Point3f(0,0,0));

			Matrix4f mat = new Matrix4f();
			Point3f point;
		for(Iterator<Point3f> it=pts.iterator();it.hasNext();)
		{
			point=it.next();
			mat12.transform(point,proj );
			System.out.println(proj.x+"\t"+proj.y+"\t"+proj.z);
			//  rotate mod 0 : inversion
			mat.rotY(theta);
			mat.transform(point, proj);
			mat.rotZ(phi);
			mat.transform(proj);
			System.out.println(proj.x+"\t"+proj.y+"\t"+proj.z);
		}

		Mesh m = new Mesh();
	}
}
