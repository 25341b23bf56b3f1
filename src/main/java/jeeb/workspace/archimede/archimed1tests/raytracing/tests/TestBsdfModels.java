/*
 * Runs console checks of two scattering models, and main starts only the Lambertian one. The
 * specular check compares SpecularModel.scatteringDirection with a local reflection built by
 * rotation. It does so for 100 random direction and normal pairs, then times a million calls of
 * each and prints the resulting angles. The Lambertian check draws ten million directions around a
 * +z normal and counts their zenith angles in 2.5-degree classes. It then prints each count beside
 * that count divided by the cosine of the class centre.
 */
package jeeb.workspace.archimede.archimed1tests.raytracing.tests;

import javax.vecmath.Vector3d;

import jeeb.workspace.archimede.archimed1tests.raytracing.bsdfModels.LambertianModel;
import jeeb.workspace.archimede.archimed1tests.raytracing.bsdfModels.SpecularModel;
import jeeb.workspace.archimede.archimed1tests.raytracing.geometry.Transformations;
import jeeb.workspace.archimede.archimed1tests.raytracing.geometry.Vectors;
import jeeb.workspace.archimede.archimed1tests.util.Duration;

public class TestBsdfModels
{
	public static void main(String[] args)
	{
		testLambertianModel();
	}
	
	
	
	public static void testSpecularScattering()
	{
		
		SpecularModel bsdfModel = new SpecularModel();
		System.out.println("Comparison of outputs");
		System.out.println("=====================");
		for(int n=0; n< 100; n++)
		{
			// Components come from [0,1), so every vector in this loop points into the positive
			// octant.
			Vector3d dirIn = new Vector3d(Math.random(),Math.random(),Math.random());
			dirIn.normalize();
			Vector3d normal = new Vector3d(Math.random(),Math.random(),Math.random());
			normal.normalize();
			Vector3d d1 = bsdfModel.scatteringDirection(dirIn,normal);
			Vector3d d2 = specularScatteringDirection(dirIn,normal);
			// sub works on d1 in place, so the printed length is the distance between the two
			// results, which is 0 when they agree.
			d1.sub(d2);
			System.out.println(d1.length());			
		}
		
		
		System.out.println("\nComparison of computation time");
		System.out.println("==============================");
		
		// Subtracting 0.5 centres each component, so the timed pair can point into any octant.
		Vector3d dirIn = new Vector3d(Math.random()-0.5,Math.random()-0.5,Math.random()-0.5);
		dirIn.normalize();
		Vector3d normal = new Vector3d(Math.random()-0.5,Math.random()-0.5,Math.random()-0.5);
		normal.normalize();
		Vector3d scattDirection = null;
		Duration d = Duration.getInstance();
		for(int n=0; n< 1000000; n++) scattDirection = specularScatteringDirection(dirIn,normal);
		System.out.println("\nElapsed time with rotation method: "+d.elapsedTime());

		// Vector3d.angle gives radians in [0, pi], so a1, a2 and a are printed in degrees between
		// 0 and 180.
		float a1 = (float) Math.toDegrees(dirIn.angle(normal));
		float a2 = (float) Math.toDegrees(scattDirection.angle(normal));
		float a = (float) Math.toDegrees(dirIn.angle(scattDirection));
		System.out.println("a1: "+a1+"\ta2: "+a2+"\ta1+a2: "+(a1+a2)+"\ta: "+a+"\t360-a: "+(360-a));
		
		d.elapsedTime();
		for(int n=0; n< 1000000; n++) scattDirection = bsdfModel.scatteringDirection(dirIn,normal);
		System.out.println("Elapsed time with the scatteringDirection method of SpecularModel: "+d.elapsedTime());
		a1 = (float) Math.toDegrees(dirIn.angle(normal));
		a2 = (float) Math.toDegrees(scattDirection.angle(normal));
		a = (float) Math.toDegrees(dirIn.angle(scattDirection));
		System.out.println("a1: "+a1+"\ta2: "+a2+"\ta1+a2: "+(a1+a2)+"\ta: "+a+"\t360-a: "+(360-a));
	}
	

	
	/**
	 * Reflects by turning the incoming direction about an axis from Vectors.getOrthogonalVector3d
	 * by twice its angle to the normal. An input at 30 degrees to the normal is turned by 60
	 * degrees. The normal is normalized in place, so the caller's vector changes.
	 */
	public static Vector3d specularScatteringDirection(Vector3d incomingDirection, Vector3d normal)
	{
		normal.normalize();
		
		/* Compute the axis going from the location of the intersection to the light source. */
		Vector3d oppositeDirection = new Vector3d(incomingDirection);
		oppositeDirection.negate();
		
		/* Compute the direction of the specular scattering */
		Vector3d orthoVec = Vectors.getOrthogonalVector3d(incomingDirection,normal);
		// Because angle returns a value in [0, pi], the rotation lies in [0, 2 pi].
		double angle = 2.0 * incomingDirection.angle(normal);
		Vector3d scatteringDirection = Transformations.rotateAroundAxis3d(incomingDirection, orthoVec, angle);
		return scatteringDirection;
	}
	
	
	
	public static void testLambertianModel()
	{
		LambertianModel bsdfModel = new LambertianModel();
		
		/* This is for checking the correctness of the lambertian model with respect to cos(theta) */
		double zenithStep = 2.5;
		// 90 / 2.5 gives 36 classes, covering 0 to 90 degrees.
		int nbClasses = (int)( 90.0/zenithStep );
		int[] intensityZenithClasses = new int[ (int)( 90.0/zenithStep) ];
		
		Vector3d normal = new Vector3d(0,0,1);
		normal.normalize();
		
		Duration d = Duration.getInstance();
		for(int n=0; n< 10000000; n++) 
		{
			
			/* Get the scattering directions */
			Vector3d direction = bsdfModel.scatteringDirection(null, normal);
			// With the normal along +z, the z component alone gives the zenith angle, and acos
			// maps it into [0, pi].
			double zenith = Math.acos(direction.z);
			
			/* Get the zenith angle class */
			int zenithClass = (int)(Math.toDegrees(zenith)/zenithStep);
			zenithClass = Math.min(zenithClass,nbClasses-1);
			intensityZenithClasses[ zenithClass ]++;
		}
		
		System.out.println("duration: "+d.elapsedTime());
		System.out.println("angle\u00ef\u00bf\u00bd\tintensity\tintensity/cos(angle)");
		for(int c=0; c< nbClasses; c++) {
			// Class centre: c = 0 gives 1.25 degrees, and c = 35 gives 88.75 degrees.
			double angle = c*zenithStep+zenithStep/2.0;
			System.out.println(angle+"\t"+intensityZenithClasses[c]+"\t"+(intensityZenithClasses[c]/Math.cos( Math.toRadians(angle) )));
		}
	}

}
