/*
 * Estimates the directional distribution of light leaving the scene by placing one sensor per
 * Turtle direction around it. The constructor builds the sensors, each looking back at the scene's
 * ground-level centre. Start traces every emitter ray: at each scattering event it asks the ray
 * manager for the share returning to each sensor. It then writes an Octave script that draws one
 * line per sensor, with length proportional to the total intensity that sensor measured.
 */
package jeeb.lib.archimed2.simulation;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.light.Turtle;
import jeeb.lib.archimed2.instrument.emitters.Emitter;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.MonitoringUtils;
import jeeb.lib.archimed2.util.OctaveOutput;

/**
 * This class is computing BRDF with an array of sensors
 *
 */
public class BRDFComputingSA extends Simulation {

	private static String OUTPUT_RESULT_FILE = "/home/someuser/Octave/crible/distrib_SA.m";

	
	/**
	 * List of sensor
	 */
	private Sensor[] sensors; 
	
	
	/**
	 * @param scene
	 * @param voxelManagerSettings
	 * @param rayManagerSettings
	 */
	public BRDFComputingSA(Scene scene, VoxelManagerSettings voxelManagerSettings, RayManagerSettings rayManagerSettings) {
		
		super(scene, voxelManagerSettings, rayManagerSettings);
		
		// Init sensors
		Turtle turtle = new Turtle(); // Init Turtle 
		// The length of the bounding-box diagonal is the scale used to push sensors far out.
		float sceneDiameter = scene.getBoundingBox().getMax().distance(scene.getBoundingBox().getMin());
		// This takes the midpoint of the box in X and Y, with Z lowered to the box floor.
		Point3f sceneCenter = new Point3f(scene.getBoundingBox().getMax()); sceneCenter.add(scene.getBoundingBox().getMin()); sceneCenter.scale(0.5f); sceneCenter.setZ(scene.getBoundingBox().getMin().getZ()); // Center of the scene on X and Y and min(Z) on Z
		Vector3f directions[] = turtle.directions;
		this.sensors = new Sensor[directions.length];
		for (int i=0; i<directions.length;i++)
		{
			// The sensor sits along its Turtle direction at 100 diagonals from the centre; for
			// example, a diagonal of 10 places it 1000 units out.
			Point3f sensorOrigin = new Point3f(directions[i]); sensorOrigin.scale(100*sceneDiameter); sensorOrigin.add(sceneCenter); 
			// The view direction is the negated placement direction, so the sensor faces the
			// centre.
			Vector3d dir = new Vector3d(directions[i]); dir.scale(-1.);
			sensors[i] = new Sensor(sensorOrigin, dir, 3.1315927505493164);
		}
	}
	
	
	/**
	 * @param sun
	 */
	public void Start(Emitter sun, float lowIntensityThreshold)
	{
				
		// Debug
		System.out.println("Computing BRDF (Array of sensors method)");
		
		/*
		 * 1- Compute the trajectories of the rays
		 */
		
		int nbSensors = sensors.length;
		
		while(sun.getRemainingRays()>0)
		{			
			// New ray tracing
			Ray ray = sun.getRay();
			
			MonitoringUtils.progressbar(sun);
			
			RayShot rayShot;
								
			while(ray.getIntensity() > lowIntensityThreshold)
			{
				rayShot = rayManager.computeRayPropagation(ray);

				// Each scattering event contributes to every sensor before the scattered ray keeps
				// propagating.
				if(rayShot.scattering())
				{	
					for(int i=0; i<nbSensors; i++)
					{
						rayManager.computeReturningToSensorFromShot(ray, rayShot, sensors[i]);
					}
					continue;
				}
				
				// A shot that neither scatters nor absorbs means the ray left the scene. After
				// absorption, the loop continues while intensity stays above the threshold.
				if(!rayShot.absorption())
				{									
					break;
				}
			}
		}
		
		MonitoringUtils.messageDone();	
		
		OctaveOutput octaveOutput = new OctaveOutput();
		octaveOutput.octaveAddScript("clear all; clc; figure; hold on;");
		
		// Display sensor directions (green = max, red = measured intensity)
		float imax = 0;
		// imax, the largest measured total, gives every green reference line a common length.
		for(int i=0; i<nbSensors; i++)
		{
			if(sensors[i].getMeasure().getTotalIntensity()>imax)
				imax = sensors[i].getMeasure().getTotalIntensity();
		}
		Point3f[] p;
		for(int i=0; i<nbSensors; i++)
		{
			
			Vector3f dir = new Vector3f(sensors[i].getDirection());
			// The red line points from the origin toward the sensor, scaled by that sensor's
			// measured total.
			dir.scale(-1f*sensors[i].getMeasure().getTotalIntensity());
			
			p = new Point3f[2]; p[0] = new Point3f(dir); p[1] = new Point3f(0,0,0);
			
			Point3f[] pdir = new Point3f[2];
			pdir[0] = new Point3f(sensors[i].getDirection());
			pdir[0].scale(-1f*imax);
			pdir[1] = new Point3f(0,0,0);
			
			octaveOutput.octavePlot3(pdir, "g\", 'linewidth', 1, 'color', \"green");
			octaveOutput.octavePlot3(p, "r\", 'linewidth', 2, 'color', \"red");
			octaveOutput.octaveText3(pdir[0], " "+i);
		}
				
		octaveOutput.octaveExportScriptToFile(OUTPUT_RESULT_FILE);	
		
	}
}
