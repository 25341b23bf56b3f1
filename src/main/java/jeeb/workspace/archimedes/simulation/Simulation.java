/*
 * Base for the simulations. It builds a voxel manager over the scene and prints its information,
 * then passes it with the scene to a RayManager. Subclasses trace rays through the protected
 * rayManager field.
 */
package jeeb.workspace.archimedes.simulation;

import jeeb.workspace.archimedes.raytracing.ray.RayManager;
import jeeb.lib.archimed2.raytracing.ray.RayManagerSettings;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManager;
import jeeb.lib.archimed2.raytracing.voxel.VoxelManagerSettings;
import jeeb.lib.archimed2.scene.Scene;

public class Simulation {
	
	protected RayManager rayManager;
	
	public Simulation(Scene scene, VoxelManagerSettings vmSettings,
			RayManagerSettings rmSettings) {
		
		VoxelManager voxelManager = new VoxelManager(scene,vmSettings);
		voxelManager.showInformations();
		
		// The voxel manager must already be built here, because the ray manager is constructed
		// from it.
		rayManager = new RayManager(voxelManager,scene,rmSettings);
				
	}
}
