/*
 * Runs a lidar pass: each ray from the emitter is followed through the scene by the inherited ray
 * manager, and every scattering shot sends a return to the sensor. After the last ray, a chart
 * shows the sensor's cumulative return intensity profile.
 */
package jeeb.workspace.archimedes.simulation;

import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.workspace.archimedes.instrument.sensors.Sensor;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.ChartsUtils;
import jeeb.workspace.archimedes.util.MonitoringUtils;

public class LidarSimulation extends Simulation {
	
	public LidarSimulation(Scene scene, VoxelManagerSettings vmSettings,
			RayManagerSettings rmSettings) {
		
		super(scene,vmSettings,rmSettings);
		
	}

	public void Start(Emitter lidarEmitter, Sensor lidarSensor,float minReturnStrength ) {

		System.out.println("Lidar simulation");
		
		RayShot hit=null;
		Ray r=null;

		while (lidarEmitter.getRemainingRays()>0) {
			r = lidarEmitter.getRay();
			MonitoringUtils.progressbar(lidarEmitter);

			// Propagates the same ray again and again. The loop stops once its intensity is at or
			// below minReturnStrength, or when a shot neither scatters nor absorbs.
			while (r.getIntensity() > minReturnStrength) {

				hit = rayManager.computeRayPropagation(r);
				
				if (hit.scattering() ) {
					rayManager.computeReturningToSensorFromShot(r,hit,lidarSensor);
				} else if (hit.absorption()) {
					// the ray keeps propagating with its remaining intensity
				}
				else
					break;
			}
		}
		MonitoringUtils.messageDone();
		ChartsUtils.barMultipleCumulReturnsIntensityProfile(lidarSensor, 1.0);
	}
}
