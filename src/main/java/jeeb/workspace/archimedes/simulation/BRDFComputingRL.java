/*
 * Traces every ray of an emitter through the scene, recording ray directions in a
 * VectorialDistribution. It then writes the distribution as an Octave script and prints its
 * summary.
 */
package jeeb.workspace.archimedes.simulation;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.analysis.VectorialDistribution;
import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * Computation of a BRDF with the Ray-Lost method
 * 
 * traces the rays of the emitter through the scene and records
 * the directions of the rays leaving it
 * 
 */

public class BRDFComputingRL extends Simulation
{
  private static String OUTPUT_RESULT_FILE = "/home/user/Octave/crible/distrib.m";

	  
  public BRDFComputingRL(Scene p_scene, VoxelManagerSettings p_voxelManagerSettings, RayManagerSettings p_rayManagerSettings)
  {
	  super(p_scene, p_voxelManagerSettings, p_rayManagerSettings);
	}

	/**
	 * Each ray is followed while its intensity stays above the threshold. Scattering steps record
	 * nothing. An absorption records the direction with weight 0 and keeps following the ray. A
	 * step that neither scatters nor absorbs records it with weight 10 and ends the ray.
	 */
	public void Start(Emitter sun,float lowIntensityThreshold)
	{
		System.out.println("Computing BRDF (Ray-Lost method)");
		
		VectorialDistribution vd=new VectorialDistribution();
		
		while (sun.getRemainingRays() > 0)
		{
	
			MonitoringUtils.progressbar(sun);
			
			Ray ray = sun.getRay();
			RayShot rayShot;
			while (ray.getIntensity() > lowIntensityThreshold)
			{
				
				rayShot = rayManager.computeRayPropagation(ray);
				Vector3f rayDirection=ray.getLineSupport().getDirection();
				
				if (! rayShot.scattering()) { 
					if (rayShot.absorption()){
						vd.update(rayDirection,0f);
					}else  {
						// the ray leaves the scene
						vd.update(rayDirection,10f);
						break;
					}
						
				}
					
				 

			}
			
		}
		
		
		
		MonitoringUtils.messageDone();
		vd.toOctaveOutput().octaveExportScriptToFile(OUTPUT_RESULT_FILE);
		vd.showInformations();

		
	
}
}
