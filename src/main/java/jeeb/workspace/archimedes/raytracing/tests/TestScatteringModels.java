/*
 * Exercises two scattering models with console checks. testSpecularScattering compares Specular's
 * direction with a local rotation-based reflection on 100 random pairs, then times one million
 * calls of each and prints the angles between incoming direction, normal and result.
 * testLambertianModel draws ten million directions about the +z normal, bins their zenith angles
 * in 2.5-degree classes and prints each count and that count divided by the cosine of the class
 * centre. main runs only the Lambertian test.
 */
package jeeb.workspace.archimedes.raytracing.tests;

import javax.vecmath.Vector3f;

import jeeb.lib.archimed2.geometry.Transformations;
import jeeb.lib.archimed2.geometry.utils.VectorUtils;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Lambertian;
import jeeb.lib.archimed2.raytracing.scatteringmodel.Specular;
import jeeb.workspace.archimedes.util.Timing;

public class TestScatteringModels {
	
	public static void main (String[] argv){		
		
		testLambertianModel();
	}
	
	
	
	public static void testSpecularScattering(){
		
		Specular model;
		model = new Specular();
		
		Vector3f dirIn;
		Vector3f normal;
		Vector3f d1;
		Vector3f d2;

		System.out.println("Comparison of outputs");
		System.out.println("=====================");
		
		for (int n=0; n<100; n++){
			// Math.random() gives values in [0, 1), so both vectors lie in the positive octant
			// here; the timing section subtracts 0.5 so they may point in any direction.
			dirIn   = new Vector3f((float)Math.random(), (float)Math.random(), (float)Math.random());
			dirIn.normalize();
			normal = new Vector3f((float)Math.random(), (float)Math.random(), (float)Math.random());
			normal.normalize();			
			
			d1 = model.getRandomScatteringDirection(dirIn, normal);
			d2 = specularScatteringDirection(dirIn, normal);
			
			// d1 is overwritten with the difference, so a printed length of zero means both
			// methods gave the same direction.
			d1.sub(d2);
			System.out.println(d1.length());
		}
		
		
		// computation time
		System.out.println("\nComparison of computation time");
		System.out.println("==============================");
		
		int nbReplications = 1000000;
		dirIn   = new Vector3f((float)Math.random()-0.5f, (float)Math.random()-0.5f, (float)Math.random()-0.5f);
		dirIn.normalize();
		normal = new Vector3f((float)Math.random()-0.5f, (float)Math.random()-0.5f, (float)Math.random()-0.5f);
		normal.normalize();		
		
		Vector3f scattDirection = null;
		
		float a1, a2, a;
		
		Timing d = Timing.getInstance();
		for (int n=0; n<nbReplications; n++){
			scattDirection = specularScatteringDirection(dirIn, normal);
		}
		System.out.println("\nElapsed time with rotation method: " + d.elapsedTime() );
		
		
		// Angles come from the last result only; the rotation method is called with the same
		// inputs on every iteration.
		a1 = (float) Math.toDegrees(dirIn.angle(normal));
		a2 = (float) Math.toDegrees(scattDirection.angle(normal));
		a  = (float) Math.toDegrees(dirIn.angle(scattDirection));
		System.out.println("a1: " + a1 + "\ta2: " + a2 + "\ta1+a2: " + (a1+a2) + "\ta: " + a + "\t360-a: " + (360-a) );
		
		
		// This reading is discarded before the second loop.
		d.elapsedTime();
		for (int n=0; n<nbReplications; n++){
			scattDirection = model.getRandomScatteringDirection(dirIn, normal);
		}
		System.out.println("Elapsed time with the scatteringDirection method of SpecularModel: " + d.elapsedTime() );
		
		a1 = (float) Math.toDegrees(dirIn.angle(normal));
		a2 = (float) Math.toDegrees(scattDirection.angle(normal));
		a  = (float) Math.toDegrees(dirIn.angle(scattDirection));
		System.out.println("a1: " + a1 + "\ta2: " + a2 + "\ta1+a2: " + (a1+a2) + "\ta: " + a + "\t360-a: " + (360-a) );
			
		
	}
	
	
	public static Vector3f specularScatteringDirection(Vector3f incomingDirection, Vector3f normal){
		
		// Normalizes the caller's vector in place, so the caller sees the change.
		normal.normalize();
		
		Vector3f oppositeDirection = new Vector3f(incomingDirection);
		oppositeDirection.negate(); 
		

		Vector3f orthoVec = VectorUtils.getOrthogonalVector(incomingDirection, normal);
		// The rotation is twice the angle between the incoming direction and the normal; 30
		// degrees gives a 60-degree turn around the axis from getOrthogonalVector.
		float angle = 2.0f * incomingDirection.angle( normal );
		
		// Rotate the incoming direction around the orthogonal axis by twice its angle to the normal.
		Transformations t = new Transformations();
		t.setRotationAroundAxis(orthoVec, angle);
		
		Vector3f scatteringDirection = new Vector3f(incomingDirection);
		t.apply(scatteringDirection);
		
		return scatteringDirection;		
	
	} 
	
	
	public static void testLambertianModel(){
		
		System.out.println("Test of Lambertian model");
		System.out.println("========================");

		Lambertian model;
		model = new Lambertian();
		
		double zenithStep = 2.5;  // in degrees
		// 90 / 2.5 gives 36 classes, indices 0 to 35.
		int nbClasses  = (int) (90.0 / zenithStep);
		
		int [] intensityZenithClasses = new int [(int) (90.0 / zenithStep)];
		
		Vector3f direction;
		Vector3f normal;
		
		normal = new Vector3f(0, 0, 1);
		normal.normalize();
		double zenith;
		int zenithClass;
		
		Timing d = Timing.getInstance();
		
		int nbRays = 10000000;
		
		System.out.println("Random draw of " + nbRays + " rays");
		
		for (int n=0; n<nbRays; n++){
			
			// One dot per 100000 rays, so 100 dots for the full run.
			if (n%100000 == 0) { System.out.print("."); }
			
			// The incoming direction is passed as null; only the normal is given.
			direction = model.getRandomScatteringDirection(null, normal);
			
			// compute the zenith angle.
			zenith = Math.acos(direction.z);
			zenithClass = (int) (Math.toDegrees(zenith) / zenithStep);
			// A zenith of exactly 90 degrees gives 36, and a negative z gives more than 90
			// degrees; both are clamped into the last class, 35.
			zenithClass = Math.min(zenithClass, nbClasses-1);
			
			intensityZenithClasses[zenithClass]++;
			
		}
		
		System.out.println("duration: " + d.elapsedTime() );
		
		System.out.println("Scattered radiation per class of zenith angle");
		System.out.println("angle(deg)\tintensity\tintensity/cos(angle)");
		
		double angle;
		for (int c=0; c<nbClasses; c++){
			
			// The class centre; class 0 is 1.25 degrees and class 35 is 88.75 degrees.
			angle = c*zenithStep + zenithStep/2.0;
			
			// Near the horizon the cosine is small (about 0.022 at 88.75 degrees), so the last
			// ratio is roughly 46 times its count.
			System.out.println( angle + "\t" + intensityZenithClasses[c] + "\t" + intensityZenithClasses[c] / Math.cos(Math.toRadians(angle)) );
		}
	
	
	}


	
}
