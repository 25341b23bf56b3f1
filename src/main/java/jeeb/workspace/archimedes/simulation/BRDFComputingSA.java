/*
 * Places one sensor far out along each Turtle direction, pointing back at the bottom centre of the
 * scene. It then traces the emitter's rays and, at every scattering event, asks each sensor
 * whether the scattered ray reaches it. After all the rays, it writes an Octave script that draws,
 * for each sensor, a green line of the largest measured intensity and a red line of that sensor's
 * own intensity, labelled with its index.
 */
package jeeb.workspace.archimedes.simulation;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import jeeb.lib.archimed1.light.Turtle;
import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.MonitoringUtils;
import jeeb.workspace.archimedes.util.OctaveOutput;

/**
 * Computation of a BRDF with array of sensors for one Emitter
 */

public class BRDFComputingSA extends Simulation
{
	private static String OUTPUT_RESULT_FILE = "/home/user/Octave/crible/distrib_array.m";
	/**
	 * Built by the constructor with one sensor per Turtle direction, in the same order; Start
	 * fills them and plots them by that index.
	 */
	private Sensor[] sensors_; //sensors placed in the turtle directions
	public BRDFComputingSA(Scene p_scene, VoxelManagerSettings p_voxelManagerSettings, RayManagerSettings p_rayManagerSettings)
	{
		super(p_scene, p_voxelManagerSettings, p_rayManagerSettings);
		Turtle turtle = new Turtle();
		// The box diagonal is used as the scene diameter.
		float sceneDiameter = p_scene.getBoundingBox().getMax().distance(p_scene.getBoundingBox().getMin());
		Point3f sceneCenter = new Point3f(p_scene.getBoundingBox().getMax());
		sceneCenter.add(p_scene.getBoundingBox().getMin());
		sceneCenter.scale(0.5f);
		// center put at the bottom of the scene
		sceneCenter.setZ(p_scene.getBoundingBox().getMin().getZ());

		Vector3f[] directions = turtle.directions;
		sensors_ = new Sensor[directions.length];
		for (int i = 0; i < sensors_.length; i++)
		{
			// Each sensor sits 100 scene diameters from the centre along its direction; with a
			// unit direction and a diagonal of 10, that is 1000 units away. It faces back along
			// the negated direction.
			Point3f sensorOrigin = new Point3f(directions[i]);
			sensorOrigin.scale(sceneDiameter * 100f);
			sensorOrigin.add(sceneCenter);
			Vector3d dir = new Vector3d(directions[i]);
			dir.scale(-1);
			sensors_[i] = new Sensor(sensorOrigin, dir, 3.1315927f);
		}
	}

	public void Start(Emitter sun,float  lowIntensityThreshold)
	{
		System.out.println("Computing BRDF (Array of sensors method)");
		
		boolean sensorReached = false;
		int l=sensors_.length;
		
		while (sun.getRemainingRays() > 0)
		{
			Ray ray = sun.getRay();
			RayShot rayShot;
			
			MonitoringUtils.progressbar(sun);
			
			sensorReached = false;
			while (ray.getIntensity() > lowIntensityThreshold)
			{
				rayShot = rayManager.computeRayPropagation(ray);
				// Every scattering event is offered to all sensors. The call sits before the ||,
				// so every sensor is still checked after one has been reached.
				if ( rayShot.scattering())
				{
					for (int i = 0; i < l; i++)
						sensorReached = rayManager.computeReturningToSensorFromShot(ray, rayShot, sensors_[i]).isReachingSensor() || sensorReached;
				
				}
				else
				{
					// A step that neither scatters nor absorbs ends the ray. After an absorption
					// the ray is followed again while its intensity stays above the threshold.
					if (! rayShot.absorption()) 
						break;

				}
				
				
			}
		}
		/*
		 * Script generator for Octave
		 * 
		 */
		
		MonitoringUtils.messageDone();
		 OctaveOutput octaveOutput=new OctaveOutput();
	        
	        octaveOutput.octaveAddScript("clear all; clc; figure; hold on;");
	       
	        Point3f[] measureLine;

	        // The largest total intensity over all sensors gives every green reference line the
	        // same length, so each red line can be compared with it. It stays 0 if no sensor
	        // measured anything.
	        float imax=0f;
	        for(int i=0;i<l;i++) {
	        	if (sensors_[i].getMeasure().getTotalIntensity()>imax) 
	        		imax=sensors_[i].getMeasure().getTotalIntensity();
	        }
	        for (int i=0;i<l;i++) {
	            measureLine= new  Point3f[2];
	            Vector3f scaledDirection=new Vector3f(sensors_[i].getDirection());
	            // The sensor direction points inward, so negating it and scaling by the sensor's
	            // total draws a segment from the origin toward the sensor. A total of 3 with
	            // direction (0,0,-1) gives the point (0,0,3).
	            scaledDirection.scale(-1f*sensors_[i].getMeasure().getTotalIntensity());
	            measureLine[0]=new Point3f(scaledDirection);
	            measureLine[1]=new Point3f(0f,0f,0f);
	            
	            
	             Point3f[] directionLine= new Point3f[2];
	            directionLine[0]=new Point3f(sensors_[i].getDirection());
	           
	           
	            
	            directionLine[0].scale(-1f*imax);
	            directionLine[1]=new Point3f(0f,0f,0f);
	            octaveOutput.octavePlot3(directionLine,"g\", 'linewidth', 1, 'color', \"green");
	            octaveOutput.octavePlot3(measureLine,"r\", 'linewidth', 2, 'color', \"red");
	            // Labels the tip of each green line with the sensor's index.
	            octaveOutput.octaveText3(directionLine[0]," "+i);
	      
	        }
	        octaveOutput.octaveExportScriptToFile(OUTPUT_RESULT_FILE);
		
	}

}
