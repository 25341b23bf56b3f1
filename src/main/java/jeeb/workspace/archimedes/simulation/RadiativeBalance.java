package jeeb.workspace.archimedes.simulation;

import jeeb.workspace.archimedes.instrument.emitters.Emitter;
import jeeb.lib.archimed2.raytracing.ArtNode;
import jeeb.lib.archimed2.raytracing.ray.Ray;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.ray.RayShot;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;
import jeeb.workspace.archimedes.util.MonitoringUtils;

/**
 * <b> Class identifying the algorithm to
 * launch a radiative balance simulation.</b>
 *
 */
public class RadiativeBalance extends Simulation {

	/**
	 * Kept here because Simulation holds only the ray manager, and the shots are recorded on the
	 * scene.
	 */
	private Scene scene;
	
	public RadiativeBalance(Scene scene, VoxelManagerSettings vmSettings,
			RayManagerSettings rmSettings) {
		
		super(scene,vmSettings,rmSettings);
		this.scene = scene;
	}

	/** The function to launch a radiative balance simulation
	 * @param sun the emitter of the rays
	 * @param minReturnStrength intensity at or below which a ray is no longer followed
	 */
	public void Start(Emitter sun, float minReturnStrength ) {

		System.out.println("Radiative balance");
		
		

		RayShot hit=null;
		Ray r=null;

		while (sun.getRemainingRays()>0) {
			MonitoringUtils.progressbar(sun);

			r = sun.getRay();
			// Same stopping rule as the lidar run: intensity at or below minReturnStrength, or a
			// shot that neither absorbs nor scatters.
			while (r.getIntensity() > minReturnStrength) {

				hit = rayManager.computeRayPropagation(r);

				if (hit.absorption()) {
					// Only absorptions are recorded in the scene; scattering is followed without
					// being stored.
					scene.addAShot(r,hit);
				} else if (hit.scattering() ) {
					// scattered: the ray keeps propagating
				}else
					break;
			}

		}


		MonitoringUtils.messageDone();

		
		// NaN entries of a node's balance are skipped when printing.
		for(ArtNode node:scene.getArtNodes())
		{
			float[] valuesBalance = node.getRadiativeBalance();
				for(float value:valuesBalance)
					if(!Float.isNaN(value))
						System.out.println("Value:"+value);
							
				
		}


	}

}
