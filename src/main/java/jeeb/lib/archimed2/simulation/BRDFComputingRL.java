package jeeb.lib.archimed2.simulation;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.analysis.VectorialDistribution;
import jeeb.lib.archimed2.instrument.emitters.Emitter;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * This class compute BRDF with the "ray-lost" method
 *
 */
public class BRDFComputingRL  extends Simulation {

		
	/**
	 * Start always writes its Octave script to this fixed path.
	 */
	private static String OUTPUT_RESULT_FILE = "/home/someuser/Octave/crible/distrib_RL.m";

		
	/**
	 * @param scene
	 * @param voxelManagerSettings
	 * @param rayManagerSettings
	 */
	public BRDFComputingRL(Scene scene, VoxelManagerSettings voxelManagerSettings, RayManagerSettings rayManagerSettings) {
		super(scene, voxelManagerSettings, rayManagerSettings);
	}
	
	
	/**
	 * @param sun
	 */
	public void Start(Emitter sun, float lowIntensityThreshold)
	{
		// Debug
		System.out.println("Computing BRDF (Ray-Lost method)");
				
		// Collects exit directions from every ray traced in this run.
		VectorialDistribution vd = new VectorialDistribution();
		
		/*
		 * 1- Compute the trajectories of the rays
		 */
		while(sun.getRemainingRays()>0)
		{
			MonitoringUtils.progressbar(sun);
			
			// New ray tracing
			Ray ray = sun.getRay();
			
			RayShot rayShot;
			Vector3f rayDirection;
						
			// A ray whose intensity drops to the threshold before it leaves the scene adds nothing
			// to vd.
			while(ray.getIntensity() > lowIntensityThreshold)
			{
				/*
				 * Compute Ray propagation
				 */
				rayShot = rayManager.computeRayPropagation(ray);
				
				// Read after the propagation step, so the stored direction is the one the ray has
				// after this step.
				rayDirection = ray.getLineSupport().getDirection(); 
								
				// The ray is still inside the scene: keep propagating it
				if(rayShot.scattering() || rayShot.absorption())
				{
					// The next pass re-tests the intensity threshold before propagating again.
					continue;
				}
				
				// The ray left the scene: store its direction (computes the BRDF)
				vd.update(rayDirection, 10);

				// Each ray is recorded at most once.
				break;
			}
		}

		MonitoringUtils.messageDone();
		
		// Export script
		vd.toOctaveOutput().octaveExportScriptToFile(OUTPUT_RESULT_FILE);	
		vd.showInformations();
		
	}

}
